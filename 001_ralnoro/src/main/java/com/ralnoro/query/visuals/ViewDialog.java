/*
 * Lets the user pick or type a qualified table or view name from a data source tree, so that it
 * can be opened, saved or created. The constructor builds a tree view whose selection and action
 * callbacks fill the name field or confirm the dialog. Both callbacks filter by the m_type bit
 * mask. _addWidgets then lays out the name field and an optional password field. onOK converts the
 * typed name through the query's SQL logic and, in save or create mode, may ask before replacing
 * an existing object; callers then read getViewName, getPassword, overwriteHasOccurred and
 * isCancelPressed. Because dispose only hides the dialog, the same instance is shown again, and
 * setMode resets the password and cancel flag between uses.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceContainerList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.FixedLengthPlainDocument;
import com.ralnoro.query.models.JDataSourceTree;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public class ViewDialog extends StandardDialog{

  /**
   * Shared by all instances and supplies every label and message string used here.
   */
  static QueryResource bundle = new QueryResource(AddTableDialog.class);

  //modes
  public static final int LOAD = 1;
  public static final int SAVE = 2;
  public static final int CREATE = 3;

  //other class data
  protected int m_mode;
  protected String m_viewTemplate;
  protected String m_viewName;
  /**
   * Bit mask of allowed object kinds: 1 allows tables, 2 allows views and 3 allows both;
   * _addWidgets also compares it with exactly 1 to choose the name label.
   */
  protected int m_type;
  /**
   * Cleared by each onOK call that gets past the empty-name check, and set only when the user
   * answers Yes to a replace prompt.
   */
  protected boolean m_overwriteOccured;
  /**
   * Set by onCancel and cleared by setMode, so after setMode it reflects only the current showing.
   */
  protected boolean m_saveCancelled = false;
  /**
   * Read by _addWidgets when the password widgets are built; later changes go through
   * setPasswordPrompting so that visibility follows.
   */
  protected boolean m_promptForPasswords = false;

  //widgets
  protected JDataSourceTreeView m_dataSourceTreeView;
  protected JTextField m_textField;
  /**
   * Declared as JTextField but _addWidgets assigns a JPasswordField, and its contents are read
   * with getText.
   */
  protected JTextField m_passwordField;
  protected JLabel m_passwordLabel;

  /**
   * Convenience constructor that makes the dialog modal.
   */
  public ViewDialog(Query query, Frame parent, int type) {
    this(query, parent, true, type);
  }

  public ViewDialog(Query query, Frame parent, boolean modal, int type) {
    super(query, parent, modal);
    // Runs before _addWidgets creates the password field, so only the OK label takes effect here;
    // setMode's null check allows this early call.
    setMode(LOAD);
    m_viewName = null;
    m_type = type;
    JDataSourceTree metadataModel = new JDataSourceTree(m_query, m_query.getDataSource(), false);
    // The anonymous subclass overrides selection and activation so that only the kinds allowed by
    // m_type reach the name field or confirm the dialog.
    m_dataSourceTreeView = new JDataSourceTreeView(m_query, metadataModel) {
        public void valueChanged(TreeSelectionEvent event) {
          TreePath path = event.getNewLeadSelectionPath();
          // A null lead path means the selection was cleared; the field keeps its current text.
          if (path == null) return;
          Object node = path.getLastPathComponent();
          if (node == null) return;
          if (node instanceof DataSourceTable) {
            DataSourceTable table = (DataSourceTable) node;
            // type flag 1 allows tables, flag 2 allows views
            ViewDialog.this._getSqlProperties();
            // Example: with m_type 1, a view gives 1 & 2 = 0 and is ignored, while a table gives 1
            // & 1 = 1 and its qualified name is copied into the field.
            if (table.isView() && (ViewDialog.this.m_type & 2) == 0) return;
            else if (!table.isView() && (ViewDialog.this.m_type & 1) == 0) return;
            m_textField.setText(table.getQualifiedName());
          } else if (node instanceof DataSourceContainer) {
            DataSourceContainer parent = (DataSourceContainer) node;
            // A selected container writes its name followed by the catalog separator, so the user
            // only has to type the table part.
            m_textField.setText(parent.getQualifiedName() + m_query.getDataSource().getProperties().getCatalogSeparator());
          }
        }
        // Activating an allowed table confirms the dialog directly; activating a container does
        // nothing.
        public void onAction(TreePath path) {
          Object node = path.getLastPathComponent();
          if (node == null) return;
          if (node instanceof DataSourceTable) {
            DataSourceTable table = (DataSourceTable) node;
            // type flag 1 allows tables, flag 2 allows views
            ViewDialog.this._getSqlProperties();
            if (table.isView() && (ViewDialog.this.m_type & 2) == 0) return;
            else if (!table.isView() && (ViewDialog.this.m_type & 1) == 0) return;
            // onOK reads the name from the text field, not from this node.
            ViewDialog.this.onOK();
          }
        }
      };
    _getSqlProperties();
    // Kinds excluded by the mask are also disabled in the tree itself, in addition to the checks
    // in the callbacks.
    if ((type & 1) == 0)
       m_dataSourceTreeView.enableTables(false);
    _getSqlProperties();
    if ((type & 2) == 0)
       m_dataSourceTreeView.enableViews(false);
    m_strCancelLabel = bundle.getString("Standard.ButtonLabel.Cancel.txt");
    _addWidgets();
    setSize(450,270);
  }

  /**
   * Empty override, so nothing extra happens when the window closes.
   */
  public void closing() {
  }

  /**
   * AppSupport shows the same dialog again (its tree and last name are kept), so closing only
   * hides it; StandardDialog.dispose would strip its widgets.
   */
  public void dispose() {
    setVisible(false);
  }

  /**
   * Rows are counted from 1 below the root: containerRow is the container's list index plus one,
   * and tableRow is the table's index among that container's children plus one.
   */
  public void selectNodeinTree(String qualifiedName){
	 int containerRow = 0;
	 int tableRow = 0;
	 String strContainer = qualifiedName;
	 if (qualifiedName != null) {
	    // The container part is everything before the first catalog separator; a name without a
	    // separator is used whole as the container name.
	    if (qualifiedName.indexOf(_getSqlProperties().getCatalogSeparator()) != -1)
	       strContainer = qualifiedName.substring(0, qualifiedName.indexOf(_getSqlProperties().getCatalogSeparator()));
	    String[] containerNames = m_query.getDataSource().getItemNames();
	    for (int i=0; i<containerNames.length; i++){
	    	// The match ignores case; if several names match, the last one wins.
	    	if (containerNames[i].equalsIgnoreCase(strContainer))
	    		containerRow = i+1;
	    }
	    // In a one-level tree the top-level items are the tables themselves, so no table offset is
	    // added.
	    if (!isTreeOneLevel()){
	    	DataSourceTable table = m_query.getDataSource().getTable(qualifiedName);
	    	DataSourceContainerList containerList = m_query.getDataSource().getItems();
	    	if (table != null){
	    	for (int i=0; i<containerList.size(); i++){
	    		  DataSourceContainer containers = containerList.elementAt(i);
	    		  if (containers.getName().equalsIgnoreCase(strContainer)){
	    			  DataSourceContainerList tableList = containers.getItems();
	    			  for (int j=0; j<tableList.size(); j++){
	    				  DataSourceContainer tables =  tableList.elementAt(j);
	    				  // Only table children can match, but j indexes all children, so any
	    				  // non-table siblings before the table also count in the row offset.
	    				  if (tables instanceof DataSourceTable){  
	    					  if (tables.getName().equalsIgnoreCase(table.getName()))
	    						  tableRow = j+1;
	    				  }
	    			  }
	    		  }
	    	  }
	      }
	    }
	    // Example: a container at index 1 and a table at index 2 give containerRow 2 and tableRow
	    // 3, so after row 2 is expanded, row 5 (its third child) is selected.
	    if (containerRow != 0) {
	      // Collapsing the rows first keeps each container's row number equal to its list index
	      // plus one, which the arithmetic above relies on; stale selections are cleared at the
	      // same time.
	      for (int i = 0; i < this.getTree().getRowCount(); i++) {
	        getTree().collapseRow(i+1);
	        if (getTree().isRowSelected(i+1)) {
	          getTree().removeSelectionRow(i+1);
	        }
	      }
	      getTree().expandRow(containerRow);
	      getTree().setSelectionRow(containerRow+tableRow);
	    } else {
	      for (int i = 0; i < this.getTree().getRowCount(); i++) {
	        if (getTree().isRowSelected(i+1)) {
	          getTree().removeSelectionRow(i+1);
	        }
	      }
	    }
	 }
	 
  }

  protected JTree getTree(){
	  return m_dataSourceTreeView.m_tree;
  }
  /**
   * Only the first top-level item is checked. The tree counts as one level when that item is a
   * table. An empty list does not count as one level.
   */
  protected boolean isTreeOneLevel(){
	  DataSourceContainerList container = m_query.getDataSource().getItems();
	  if (container.size() == 0) return false;
  	  DataSourceContainer child = container.elementAt(0);
	  return child instanceof DataSourceTable;
  }
  
  /**
   * Any mode other than LOAD or SAVE gets the Create label.
   */
  public void setMode(int mode) {
    m_mode = mode;
    if(m_mode == LOAD) {
      setOkLabel(bundle.getString("Standard.ButtonLabel.Open.txt"));
    } else if(m_mode == SAVE) {
      setOkLabel(bundle.getString("Standard.ButtonLabel.Save.txt"));
    } else {
      setOkLabel(bundle.getString("Standard.ButtonLabel.Create.txt"));
    }
    // The field is null until _addWidgets has run; clearing it and the cancel flag makes each
    // reuse start fresh.
    if (m_passwordField != null) {
      m_passwordField.setText("");
    }
  m_saveCancelled = false;
  }

  public void setView(String viewTemplate) {
    m_viewTemplate = viewTemplate;
  }

  public String getViewName() {
    return m_viewName;
  }

  /**
   * A missing widget and an empty field both give null, so callers never receive an empty
   * password.
   */
  public String getPassword() {
    if (m_passwordField == null) {
      return null;
    } else if (m_passwordField.getText().length() < 1) {
      return null;
    } else {
      return m_passwordField.getText();
    }
  }

  public void setViewName(String qualifiedName) {
    m_viewName = qualifiedName;
  }

  /**
   * Reaches super.onOK only when a name is present and no replace prompt was answered with No or
   * closed.
   */
  public void onOK(){
    m_viewName = m_textField.getText();
    // An empty field becomes null, and the next check then returns, leaving the dialog open.
    if(m_viewName != null && m_viewName.length() == 0)
      m_viewName = null;

    if(m_viewName == null)
      return;
    // The converted form is used for the lookup and is what getViewName returns.
    m_viewName = getQuery().getSqlLogic().getQualifiedName(m_viewName);

    m_overwriteOccured = false;
    DataSourceTable table = m_query.getDataSource().getTable(m_viewName);
    // stays CANCEL_OPTION when no replace prompt is shown, so the dialog closes without overwriting
    int choice = JOptionPane.CANCEL_OPTION;
    Object[] warningOptions = new Object[] { bundle.getString("Standard.ButtonLabel.Yes.txt"),
                                             bundle.getString("Standard.ButtonLabel.No.txt") };
    // Only save and create modes check for an existing object, so loading an existing name never
    // prompts.
    if ((m_mode == SAVE || m_mode == CREATE) && table != null) {
      if(table.isView()) {
        if (_getSqlProperties().supportsReplacingViews(m_type)) {
          choice = (JOptionPane.showOptionDialog(this, bundle.messageString("Message.Label.ReplaceView.fmt.txt",m_viewName), getTitle(), 
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
                                                 null, warningOptions, warningOptions[1]));
        }
      } else {
        if (_getSqlProperties().supportsReplacingTables(m_type)) {
          choice = (JOptionPane.showOptionDialog(this, bundle.messageString("Message.Label.ReplaceTable.fmt.txt",m_viewName), getTitle(), 
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                 null, warningOptions, warningOptions[1]));
        }
      }
      // With a custom options array, showOptionDialog returns the chosen index: Yes is 0, which
      // equals YES_OPTION; No is 1, which equals NO_OPTION; closing the prompt gives CLOSED_OPTION
      // (-1). No or close keeps the dialog open and returns focus to the name field.
      if (choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION) {
        m_textField.requestFocus();
  return;
      } else if (choice == JOptionPane.YES_OPTION){
        m_overwriteOccured = true;
      }
    }
    super.onOK();
  }

  /**
   * Records the cancel before the base class handles it, so isCancelPressed returns true until
   * setMode is called.
   */
  protected void onCancel() {
    m_saveCancelled = true;
  super.onCancel();
  }

  public boolean isCancelPressed() {
    return m_saveCancelled;
  }

  public boolean overwriteHasOccurred() {
    return m_overwriteOccured;
  }

  /**
   * Fetched from the query's current data source on every call, not cached.
   */
  protected SqlProperties _getSqlProperties() {
    return getQuery().getDataSource().getProperties();
  }

  protected boolean passwordPromptingEnabled() {
    return m_promptForPasswords;
  }

  /**
   * Can be called before or after _addWidgets: the flag is read when the widgets are built, and
   * existing widgets are updated here.
   */
  public void setPasswordPrompting(boolean val) {
    m_promptForPasswords = val;
    if (m_passwordField != null) {
      m_passwordField.setVisible(val);
      m_passwordLabel.setVisible(val);
    }
  }

  /**
   * Puts the tree in the centre and, below it, a two-row grid: name label and field, then password
   * label and field, with both fields stretching horizontally.
   */
  protected void _addWidgets() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(10,10));
    mainPanel.add(m_dataSourceTreeView);
    JLabel textLabel = null;
    _getSqlProperties();
    // Only a mask of exactly 1, tables only, gets the data-set label; 2 and 3 use the view label.
    if (m_type == 1) {
      textLabel = new JLabel(bundle.getString("ViewDialog.DataSetName.txt"));
    } else {
      textLabel = new JLabel(bundle.getString("ViewDialog.ViewName.txt"));
    }
    m_textField = new JTextField();
    // Example: a maximum table name length of 30 and a one-character separator allow 30 + 1 + 30 =
    // 61 characters in a two-level tree, enough for container, separator and table name.
    int maxStrLength = _getSqlProperties().getMaxTableNameLength();
    if (!isTreeOneLevel())
    	maxStrLength = maxStrLength + _getSqlProperties().getCatalogSeparator().length() + maxStrLength;
    m_textField.setDocument(new FixedLengthPlainDocument(maxStrLength));
    m_passwordLabel = new JLabel(bundle.getString("ViewDialog.AlterPassword.txt"));
    m_passwordField = new JPasswordField();
    // Visibility follows the prompting flag as it is at build time; setPasswordPrompting changes
    // it afterwards.
    m_passwordField.setVisible(passwordPromptingEnabled());
    m_passwordLabel.setVisible(passwordPromptingEnabled());
    JPanel textPanel = new JPanel();
    GridBagLayout gridBagLayout = new GridBagLayout();
    textPanel.setLayout(gridBagLayout);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(10,10,0,0);
    gridBagLayout.setConstraints(textLabel, gbc);
    textPanel.add(textLabel);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0d;
    gbc.insets = new Insets(10,10,0,0);
    gridBagLayout.setConstraints(m_textField, gbc);
    textPanel.add(m_textField);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(10,10,0,0);
    gridBagLayout.setConstraints(m_passwordLabel, gbc);
    textPanel.add(m_passwordLabel);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0d;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(10,10,0,0);
    gridBagLayout.setConstraints(m_passwordField, gbc);
    textPanel.add(m_passwordField);
    mainPanel.add("South", textPanel);
    setMainPanel(mainPanel);
  }

}
