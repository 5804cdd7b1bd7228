package com.ralnoro.query.visuals;

import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 This panel is used to pick a column from any table that is assigned the TableRole 'ReferableTable'.
 */

public class ExpressionEditReferencesPanel
  extends javax.swing.JPanel 
  implements com.ralnoro.query.models.ExpressionConstants
{

  protected javax.swing.JList tablesList;
  protected Vector tablesListList = new Vector();
  protected javax.swing.JList columnsList;
  protected Vector columnsListList = new Vector();
  protected javax.swing.JLabel tablesLabel;
  protected javax.swing.JLabel columnsLabel;
  protected javax.swing.JTextField columnDescription;
  protected java.awt.Component m_actionTrigger; // button to trigger on selection.

  protected SqlTextHelper m_drivenSqlHelper;  // The SqlTextHelper object we drive with the combo boxes.
  protected TableList m_ReferableTables;
  protected ColumnList m_ReferableColumns;
  protected ListSelListener m_selListener;
  protected MouseListener m_mouseListener;
  protected SymFocus m_aSymFocus;
  
  protected FlatSplitPane splitter;
  protected JPanel left;
  protected JPanel right;
  protected javax.swing.JScrollPane scrollPane;

  /**
   Use the resource bundle so we can be localized.
   */
  static QueryResource bundle = new QueryResource(ExpressionEditReferencesPanel.class);

  /**
   Simple wrapper over a vector to use as a list model. With this, we can call fireChange when we know it's changed.
   */
  protected static class SimpleListModel extends javax.swing.AbstractListModel {
    protected Vector m_vector;
    
    SimpleListModel(Vector vector) {
      m_vector = vector;
    }
    public void fireChange(javax.swing.JList me) {
      // With an empty vector the end index is -1, which still signals a change to the whole list.
      fireContentsChanged(me,0,getSize()-1);
    }
    public int getSize() {return m_vector.size();}
    public Object getElementAt(int index) {return m_vector.elementAt(index);}
  }

  /**
   ListSelListener listens for changing selections in the tables and columns lists..
   */
  class ListSelListener implements javax.swing.event.ListSelectionListener {
    public void valueChanged(javax.swing.event.ListSelectionEvent event) {
      // Intermediate events during a drag are skipped so the columns list is rebuilt only once per
      // final selection.
      if ( event.getValueIsAdjusting() ) {
        return;
      }
      javax.swing.JList source = (javax.swing.JList)event.getSource();
      int currentSel = source.getSelectedIndex();
      if ( source == columnsList ) {
        conditionColumnListTrigger();
      }
      else if ( source == tablesList ) {
        if ( currentSel < 0 ) {
          noTableSelected();
        }
        else {
          tableSelected();
        }
      }
    }
  }

  /**
   Create a new ExpressionEditReferencesPanel without specifying a target SqlTextHelper or action.
   */
  public ExpressionEditReferencesPanel() {
    this(null,null);
  }
  
  /**
   Create a new ExpressionEditReferencesPanel linked to the given SqlTextHelper, which will update the given action object after making a selection.

   @param drivenSqlHelper The SqlTextHelper.
   @param actionTrigger A Component we enable when a column is selected and disable otherwise.
   */
  public ExpressionEditReferencesPanel(SqlTextHelper drivenSqlHelper, java.awt.Component actionTrigger) {
    super();

    // bring in the driving components
    //
    m_drivenSqlHelper = drivenSqlHelper;
    m_actionTrigger = actionTrigger;

    // create the visuals
    //
    java.awt.GridBagLayout gridBagLayout = new java.awt.GridBagLayout();
    setLayout(gridBagLayout);

    // splitPane, with tablesList and columnsList in it.
    //
    splitter = new FlatSplitPane(javax.swing.SwingConstants.VERTICAL);

    left = new JPanel(new BorderLayout(0,0));

    tablesLabel = new javax.swing.JLabel(bundle.getString("ExpressionEditReferencesPanel.tablesLabel.txt"));
    tablesLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    left.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    left.add("North",tablesLabel);
    tablesList = new javax.swing.JList();
    scrollPane = new javax.swing.JScrollPane(tablesList);
    tablesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    
    WindowUtil.fixupJScrollPane(scrollPane);
    left.add("Center",scrollPane);

    splitter.getSplitter().setLeftComponent( left );
    
    right = new JPanel(new BorderLayout(0,0));

    columnsLabel = new javax.swing.JLabel(bundle.getString("ExpressionEditReferencesPanel.columnsLabel.txt"));
    columnsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    right.setBorder(BorderFactory.createEmptyBorder(4,5,4,4));
    right.add("North",columnsLabel);
    columnsList = new javax.swing.JList() {
        public String getToolTipText(java.awt.event.MouseEvent e) {
          JList colList = (JList)e.getSource();
          int index = colList.locationToIndex( e.getPoint() );
          // The bound check uses m_ReferableColumns rather than the list model; it is null after
          // noTableSelected, so this lookup assumes a table has been selected.
          if ( index<0 || index>=m_ReferableColumns.size() ) {
              return null;
          }
          else {
            Column c = m_ReferableColumns.elementAt(index);
            // This compares references, not text, so a label equal in content to the name but held
            // in a distinct String object still yields a tooltip.
            if (c.getLabel() != c.getName()) {
              return c.getLabel();
            }
          }
          return null;
        }
    };
    ToolTipManager.sharedInstance().registerComponent(columnsList);
    columnsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    scrollPane = new javax.swing.JScrollPane(columnsList);
    WindowUtil.fixupJScrollPane(scrollPane);
    right.add("Center",scrollPane);
    
    splitter.getSplitter().setRightComponent( right );

    java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = java.awt.GridBagConstraints.BOTH;
    gbc.insets = new java.awt.Insets(0,5,5,5);
    ((java.awt.GridBagLayout)getLayout()).setConstraints(splitter, gbc);
    add(splitter);
    // A divider at 160 pixels gives the tables list its starting width.
    splitter.getSplitter().setDividerLocation(160);
  
    // the column description text widget
    //
    columnDescription = new javax.swing.JTextField();
    columnDescription.setText(""); // initialize to blank.
    // disable the border, by setting it to nothing otherwise.
    columnDescription.setBorder(javax.swing.BorderFactory.createEmptyBorder());
    columnDescription.setEditable(false);
    columnDescription.setEnabled(true);
    columnDescription.setBackground(SystemColor.control);
    
    gbc = new java.awt.GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gbc.insets = new java.awt.Insets(0,5,5,5);
    ((java.awt.GridBagLayout)getLayout()).setConstraints(columnDescription, gbc);
    add(columnDescription);



    // initialize
    //
    noTableSelected();

    // set the list data
    //
    m_ReferableTables = m_drivenSqlHelper == null ? new TableList() : m_drivenSqlHelper.getQuery().getReferableTables();
    tablesListList.removeAllElements();
    for (int i=0; i<m_ReferableTables.size(); i++) {
      tablesListList.addElement(m_ReferableTables.elementAt(i).getDisplayName());
    }
    tablesList.setModel(new SimpleListModel(tablesListList));
    columnsList.setModel(new SimpleListModel(columnsListList));

    // and now pick the first one by default
    //
    if ( m_ReferableTables.size() > 0 ) {
      // The listeners are not added until after this, so tableSelected is called directly to fill
      // the columns list.
      tablesList.setSelectedIndex(0);
      tableSelected();
    }

    // since we got this far, let's go ahead and add all the listeners.
    //
    addAllListeners();

  }

  public void addAllListeners() {
    m_aSymFocus = new SymFocus(this);
    addFocusListener(m_aSymFocus);

    m_selListener = new ListSelListener();
    tablesList.addListSelectionListener(m_selListener);
    columnsList.addListSelectionListener(m_selListener);

    m_mouseListener =
      new java.awt.event.MouseAdapter() {
        public void mouseClicked(java.awt.event.MouseEvent e) {
          if ( e.getClickCount() == 2 ) {
            int index = columnsList.locationToIndex( e.getPoint() );
            if ( index > -1 ) {
              // A double-click on a column fires "newColumn" with null values; the tab panel
              // listens for that name and inserts the column.
              firePropertyChange("newColumn",null,null);
            }
          }
        }
      };
    columnsList.addMouseListener(m_mouseListener);

  }

  public void removeAllListeners() {
    if ( m_selListener != null ) {
      tablesList.removeListSelectionListener(m_selListener);
      columnsList.removeListSelectionListener(m_selListener);
      m_selListener=null;
    }
    if ( m_mouseListener != null ) {
      columnsList.removeMouseListener(m_mouseListener);
      m_mouseListener=null;
    }
    if ( m_aSymFocus != null ) {
      removeFocusListener(m_aSymFocus);
      m_aSymFocus=null;
    }
    // After this the panel cannot be used again; every method that touches these fields would
    // throw.
    tablesList=null;
    tablesListList=null;
    columnsList=null;
    columnsListList=null;
    tablesLabel=null;
    columnDescription=null;
    m_actionTrigger=null;
    m_drivenSqlHelper=null;
    m_ReferableTables=null;
    m_ReferableColumns=null;
    removeAll();
    splitter.removeAllListeners();
    splitter=null;
    left.removeAll();
    left=null;
    right.removeAll();
    right=null;
    // Only the last scroll pane built, the one around columnsList, is still held here.
    scrollPane.removeAll();
    scrollPane=null;
  
  }

  /**
   Handle selection of a new table in the tablesList - update the columnsList and conditionColumnListTrigger's state.
   */
  private void tableSelected() {
    // Clearing first means a table that has no referable columns still leaves the trigger disabled
    // and the description blank.
    noTableSelected(); // default

    // update the columns list.
    //
    m_ReferableColumns = m_drivenSqlHelper.getQuery().getReferableColumns(m_ReferableTables.elementAt(tablesList.getSelectedIndex()));
    columnsListList.removeAllElements();
    for (int i=0; i<m_ReferableColumns.size(); i++) {
      columnsListList.addElement(m_ReferableColumns.elementAt(i).getName());
    }
    // The selection is cleared before the model change fires, so a stale index from the previous
    // table never points past the new, possibly shorter, column list.
    columnsList.setSelectedIndex(-1);
    ((SimpleListModel)(columnsList.getModel())).fireChange(columnsList);

    // With the selection cleared just above, this call always disables the trigger.
    conditionColumnListTrigger();
  }

  /**
   Re-check the conditions around the ColumnsList - enable/disable the m_actionTrigger and columnDescription as needed.
   */
  private void conditionColumnListTrigger() {
    int currentSel = columnsList.getSelectedIndex();
    // Both bounds are checked so the trigger enables only when the index maps to an entry in the
    // current columns list.
    if ( (currentSel >= 0) && (currentSel <= columnsListList.size()-1) ) {
      enableActionTrigger();
    }
    else {
      disableActionTrigger();
    }
  }

  /**
   Set the state for no table selected.
   */
  private void noTableSelected() {
    disableActionTrigger();
    columnsList.removeAll();
    columnsListList.removeAllElements();
    columnsList.setModel(new SimpleListModel(columnsListList));
    m_ReferableColumns = null;
  }


  /**
   Get the currently selected column
   */
  public Column getSelectedColumn() {
    if ( columnsList.getSelectedIndex() == -1 ) {
      return null;
    }
    return m_ReferableColumns.elementAt(columnsList.getSelectedIndex());
  }

  /**
   Get the currently selected table
   */
  public Table getSelectedTable() {
    if ( tablesList.getSelectedIndex() == -1 ) {
      return null;
    }
    return  m_ReferableTables.elementAt(tablesList.getSelectedIndex());
  }

  /**
   Set the non-default state for a new selection.
   */
  public void enableActionTrigger() {
    // enable the action.
    m_actionTrigger.setEnabled(true);

    // display information about the column.
    String tmp = describeColumn(getSelectedColumn());
    tmp = tmp.trim();
    // The field is made editable only while the text is set, then locked again so the user cannot
    // type into it.
    columnDescription.setEditable(true);
    columnDescription.setText(tmp);
    columnDescription.setEditable(false);
    columnDescription.setToolTipText(tmp);
    // Moving the caret to 0 shows the start of a long description instead of its end.
    columnDescription.setCaretPosition(0);
  }
  
  /**
   Return a description of the column's properties
   */
  public static String describeColumn(Column col) {
    // The quotes are added before the cut, so a label such as "ab\0cd" becomes 'ab with the
    // closing quote lost.
    String label = "'"+col.getLabel()+"'"; // add on the quotes.
    // cut the label off at the first null character
    //
    int indexofnull = label.indexOf('\0');
    if ( indexofnull > -1 ) {
      label=label.substring(0,indexofnull);
    }
    String type = Expression.getExpectedTypeStringHuman(col.getDataType());
    String lengthString = "";
    // A length is shown only when it exceeds 1 and the data type is none of the listed codes; for
    // example length 8 of an excluded type prints no length.
    if ( col.getLength()>1 && (col.getDataType() != 16) 
         &&
         (col.getDataType() != 16) 
         &&
         (col.getDataType() != 32) 
         &&
         (col.getDataType() != 64) 
         &&
         (col.getDataType() != 256)
         &&
         (col.getDataType() != 128)
       ) {
      int len = col.getLength();
      lengthString = new Integer(len).toString();
    }
    boolean isNullable = col.isNullable();
    String message = null;
    // Four message formats cover nullable or not, crossed with a length present or absent.
    if ( isNullable ) {
      if ( lengthString.length() > 0 ) {
        message = bundle.messageString( "ExpressionEditReferencesPanel.colDescLenNullable.fmt.txt", label, type, lengthString  );
      }
      else {
        message = bundle.messageString( "ExpressionEditReferencesPanel.colDescNoLenNullable.fmt.txt", label, type );
      }
    }
    else {
      if ( lengthString.length() > 0 ) {
        message = bundle.messageString( "ExpressionEditReferencesPanel.colDescLenNoNull.fmt.txt", label, type, lengthString );
      }
      else {
        message = bundle.messageString( "ExpressionEditReferencesPanel.colDescNoLenNoNull.fmt.txt", label, type );
      }
    }
    return message;
  }

  /**
   Disable the action and column description.
   */
  public void disableActionTrigger() {
    // disable the action.
    if ( m_actionTrigger != null ) m_actionTrigger.setEnabled(false);
    columnDescription.setText("");
    columnDescription.setToolTipText("");
  }


  static class SymFocus
    extends java.awt.event.FocusAdapter {
      private final ExpressionEditReferencesPanel panel;
      
      SymFocus(ExpressionEditReferencesPanel owner) {
        panel = owner;
      }
    public void focusLost(java.awt.event.FocusEvent event) {
      Object object = event.getSource();
      if (object == panel) {
        panel.ExpressionEditReferencesPanel_FocusLost(event);
      }
    }
  }
  
  void ExpressionEditReferencesPanel_FocusLost(java.awt.event.FocusEvent event) {
  }

}
