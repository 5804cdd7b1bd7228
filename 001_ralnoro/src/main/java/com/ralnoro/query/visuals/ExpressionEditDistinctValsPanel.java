package com.ralnoro.query.visuals;

import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Implement a UI to allow the user to preview a subset of distinct
 * values for a given column in a DataBase.
 */
public class ExpressionEditDistinctValsPanel extends JPanel implements TreeSelectionListener {

    // number of rows to get at a time from the database
    static final int GULP_SIZE = 100;

    // do not display more than this number of records in the Distinct Values list
    static final int MAXIMUM_DRINK = 1000;

    protected JReferableTreeView dataSourcesTree;
    protected JList distinctValuesList;
    protected Vector distinctValuesListList;
    protected JLabel dataSourcesLabel;
    protected JLabel distinctValuesLabel;
    protected JTextField columnDescription;
    protected Component m_actionTrigger;

    protected SqlTextHelper m_drivenSqlHelper;
    protected Column m_currentlySelectedColumn;

    protected ListSelectionListener lsl;
    protected java.awt.event.MouseListener m_mouseListener;
    protected FlatSplitPane splitter;
    protected JPanel left;
    protected JPanel right;
    protected JScrollPane scrollPane;

    protected static com.ralnoro.query.visuals.QueryResource bundle = new com.ralnoro.query.visuals.QueryResource(
            com.ralnoro.query.visuals.ExpressionEditDistinctValsPanel.class
    );

/** Constructor **/
public ExpressionEditDistinctValsPanel (SqlTextHelper drivenSqlHelper, Component actionTrigger ) {
    m_drivenSqlHelper = drivenSqlHelper;
    m_actionTrigger = actionTrigger;

    GridBagLayout gridBagLayout  = new GridBagLayout();
    setLayout(gridBagLayout);

    // enclose data sources tree and distinct values list in a split pane with labels
    splitter = new FlatSplitPane(1);

    // initialize data sources panel that will be added to left side of splitter
    left = new JPanel(new BorderLayout(0, 0));
    dataSourcesLabel = new JLabel(bundle.getString("ExpressionEditDistinctValsPanel.dataSourcesLabel.txt"));
    dataSourcesLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    left.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    left.add(BorderLayout.NORTH, dataSourcesLabel);
    // The tree is built from the helper's query, so drivenSqlHelper must be non-null.
    dataSourcesTree = new JReferableTreeView(m_drivenSqlHelper.getQuery(), 2);
    left.add(BorderLayout.CENTER, dataSourcesTree);
    splitter.getSplitter().setLeftComponent(left);

    // initialize distinct values panel that will be added to right side of splitter
    right = new JPanel(new BorderLayout(0, 0));
    distinctValuesLabel = new JLabel(bundle.getString("ExpressionEditDistinctValsPanel.distinctValuesLabel.txt"));
    distinctValuesLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    right.setBorder(BorderFactory.createEmptyBorder(4,5,4,4));
    right.add(BorderLayout.NORTH, distinctValuesLabel);
    // The list and the Vector share one data set. Any change to distinctValuesListList must be
    // followed by fireChange, or the view shows stale rows.
    distinctValuesList = new JList(); // no vector in constructor; backed by SimpleListModel
    distinctValuesListList = new Vector(); // for use in SimpleListModel
    distinctValuesList.setModel(new SimpleListModel(this, distinctValuesListList));
    distinctValuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    scrollPane = new JScrollPane(distinctValuesList);
    WindowUtil.fixupJScrollPane(scrollPane);
    right.add(BorderLayout.CENTER, scrollPane);
    splitter.getSplitter().setRightComponent(right);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 5, 5, 5);

    ((GridBagLayout)getLayout()).setConstraints(splitter, gbc);
    add(splitter);
    // The divider location is set after the splitter is added.
    splitter.getSplitter().setDividerLocation(160);

    // Read-only textfield sits below the treeview and listview
    columnDescription = new JTextField();

    columnDescription.setText("");
    columnDescription.setBorder (BorderFactory.createEmptyBorder());
    columnDescription.setEditable(false);
    columnDescription.setEnabled(true);
    // It is kept enabled but not editable, so the text stays selectable and its tooltip still
    // appears, while the control colour makes it look like a label.
    columnDescription.setBackground(SystemColor.control); // look like a label

    // set constraints for gridbaglayout
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // This is the second grid row. Unlike the splitter, it has no weighty, so extra height all
    // goes to the splitter.
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 5, 5, 5);
    ( (GridBagLayout)getLayout()).setConstraints(columnDescription, gbc);
    add(columnDescription);

    // set up listeners for changes and events
    addAllListeners();

    // set up the GUI to reflect the no column has been selected
    noColumnSelected();
} /* ExpressionEditDistinctValsPanel */

/** Set up listeners for changes and events **/
public void addAllListeners () {
    // string list for distinct values
    lsl = new ListSelListener();
    distinctValuesList.addListSelectionListener(lsl);

    // and the tree
    dataSourcesTree.m_tree.addTreeSelectionListener(this);                   // for these treeviews

    // Listen for double-clicks in the list
    m_mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // Check if double-clicked on a list item
            if(e.getClickCount() == 2) {
                // locationToIndex returns -1 only for an empty list. A double-click below the last
                // row maps to the nearest item and still fires.
                int index = distinctValuesList.locationToIndex( e.getPoint() );
                if( index > -1 ) {
                    // Old and new values are both null, so the event is not suppressed as
                    // unchanged, and every qualifying double-click reaches listeners.
                    firePropertyChange( "newItem", null, null);
                }
            }
        }
    };
    distinctValuesList.addMouseListener( m_mouseListener );
} /* addAllListeners */

/** Free up the listeners **/
public void removeAllListeners () {
    if (lsl != null){
        distinctValuesList.removeListSelectionListener(lsl);
        lsl = null;
    }

    dataSourcesTree.m_tree.removeTreeSelectionListener(this);

    if(m_mouseListener != null ){
        distinctValuesList.removeMouseListener( m_mouseListener );
        m_mouseListener = null;
        // The tree is closed only if the mouse listener was still registered, so a second call
        // does not close it again.
        dataSourcesTree.closing();
    }

    // After this the panel cannot be used again. Every later method dereferences these fields.
    dataSourcesTree = null;
    distinctValuesList = null;
    distinctValuesListList = null;

    // Labels for the two lists
    dataSourcesLabel = null;
    distinctValuesLabel = null;

    // Read-only textfield which holds the column description of the highlighted tree list
    columnDescription = null;

    // Action trigger
    m_actionTrigger = null;
    m_drivenSqlHelper = null;
    m_currentlySelectedColumn = null;

    // This assumes the constructor has run. A second call here would dereference the null
    // splitter.
    splitter.removeAllListeners();
    splitter = null;
    left.removeAll();
    left = null;
    right.removeAll();
    right = null;
    scrollPane.removeAll();
    scrollPane = null;
} /* removeAllListeners */

/** Reflect the fact that a column has been selected by a user **/
private void columnSelected (Column selColumn) {
    // A null column also clears the list inside setCurrentColumn, before the check below clears it
    // again.
    setCurrentColumn(selColumn); // track in instance variable for use by caller

    if (selColumn == null) {
        toolTipMsg(bundle.getString("ExpressionEditDistinctValsPanel.nullColumnTip.txt"));
        clearDistinctValuesList();
        return;
    }

    if (!selColumn.supportsDistinctValues()) {
        // This shows the column label in the message instead of leaving the earlier values in the
        // list.
        String tmp = bundle.messageString("ExpressionEditDistinctValsPanel.cantDisplayDistinctVals.fmt.txt", selColumn.getLabel() );
        toolTipMsg(tmp);
        clearDistinctValuesList();
        return;
    }

    showDistinctValues(selColumn); // here's where it gets long
} /* columnSelected */

/** Method to clear the list of distinct values **/
private void clearDistinctValuesList () {
    distinctValuesListList.removeAllElements();
    ((SimpleListModel)distinctValuesList.getModel()).fireChange();
    disableActionTrigger();
} /* clearDistinctValuesList */

/** Put a message out in the columnDescription text field and as Tooltip **/
private void toolTipMsg (String str) {
    columnDescription.setText(str);
    columnDescription.setToolTipText(str);
    columnDescription.setCaretPosition(0);
    // paintImmediately shows the message right away, because the load that follows keeps the event
    // thread busy and a normal repaint would wait until it finished.
    columnDescription.paintImmediately(columnDescription.getVisibleRect());
} /* toolTipMsg */

/** Support method to allow this call to be driven by a DataBaseUIRequest  **/
public Vector getDistinctValueSet(Object requestInfo, MessageHandler messages) {
    // The result stays null when the cast or the fetch throws. The caller treats null as "nothing
    // to show".
    Vector returnValue = null;
    try {
        Column selColumn = (Column)requestInfo;
        // This fetches only the first GULP_SIZE values. showDistinctValues gets the rest through
        // getNextValueSet.
        returnValue = selColumn.getDistinctValueSet(GULP_SIZE);
    }
    catch (Exception e) {m_drivenSqlHelper.getQuery().getMessageHandler().addInternalError(e);}
    return(returnValue);
} /* getDistinctValueSet */

/** Utility routine to display the Distinct Values in the listbox **/
private void showDistinctValues (Column selColumn) {
    int numReadValues = 0;

    // clear the list of distinct values
    clearDistinctValuesList();

    toolTipMsg(bundle.getString("ExpressionEditDistinctValsPanel.gettingDistinctVals.txt"));
    WindowUtil.busyOn(this);

    try {
        MessageHandler tempMessages = new MessageHandler();
        DataBaseUIRequest dbRequest = new DataBaseUIRequest(selColumn.getQuery(), 
                                                            this, 
                                                            bundle.getString("ExpressionEditDistinctValsPanel.gettingDistinctVals.txt"));
        // The method name is passed as a string, so getDistinctValueSet must keep that exact name
        // and stay public. Renaming it would break this request without a compile error.
        Vector vals = (Vector)dbRequest.exec(this, "getDistinctValueSet", selColumn, tempMessages);
        if (vals == null) {
            WindowUtil.busyOff(this);
            return;
        }
        numReadValues += vals.size();

        // load the values chunk by chunk
        while(selColumn.isThereAnotherDistinctValue() && (numReadValues < MAXIMUM_DRINK) ){
            // put out a message to the user about the status as it may take awhile...
            toolTipMsg(bundle.messageString("ExpressionEditDistinctValsPanel.loadingNumMessage.fmt.txt",
                                  new Integer(numReadValues)));

            // append the current chunk to the list
            for( int i = 0; i < vals.size(); i++ ){
                // Appending to the backing Vector sends no list event. The view is refreshed only
                // by fireChange at the end.
                distinctValuesListList.addElement(((String)vals.elementAt(i)));
            }

            vals = selColumn.getNextValueSet(new Integer(GULP_SIZE));
            if (vals == null) {
                // When a fetch returns null, the values already appended stay in the Vector but
                // are never announced through fireChange.
                WindowUtil.busyOff(this);
                return;
            }

            numReadValues += vals.size();
        } // end while

        // now vals are holding the last chunk gotten, add to the distinctValuesList.
        for( int i = 0; i < vals.size(); i++ ){
            distinctValuesListList.addElement(((String)vals.elementAt(i)));
        }

        // put the info out to the user
        String tmp = ExpressionEditReferencesPanel.describeColumn(selColumn);
        toolTipMsg(tmp);
    }
    catch (Throwable t) {
        // busyOff is called again after the catch. Both calls run on this path.
        WindowUtil.busyOff(this);
        m_drivenSqlHelper.getQuery().getMessageHandler().addInternalError(t);
    }
    WindowUtil.busyOff(this);

    // make sure all appears on the list
    ((SimpleListModel)distinctValuesList.getModel()).fireChange();
} /* showDistinctValues */

/** Clear the list and put out a message about column selection **/
private void noColumnSelected () {
    clearDistinctValuesList();
    columnDescription.setText(bundle.messageString("ExpressionEditDistinctValsPanel.selectColExpr.txt"));
    columnDescription.setToolTipText(bundle.messageString("ExpressionEditDistinctValsPanel.selectColExpr.txt"));
    columnDescription.setCaretPosition(0);
} /* noColumnSelected */

/** Handle selection changes in the data sources tree **/
public void valueChanged(TreeSelectionEvent tse) {
    TreePath t = ((JTree)tse.getSource()).getSelectionPath();
    // A null path, as when the selection is cleared, leaves the current list and message
    // unchanged.
    if(t!=null) {
        Object node = t.getLastPathComponent();
        if(node != null) {
            // Any node that is not a Column, such as a table node, resets the panel to the prompt.
            if ( node instanceof Column )
                columnSelected((Column)node);
            else
                noColumnSelected();
        }
    }
}

/** Enabling of the action to be triggered from outside **/
public void enableActionTrigger () {
    // m_actionTrigger must be non-null. The constructor already calls this through
    // noColumnSelected.
    m_actionTrigger.setEnabled(true);
} /* enableActionTrigger */
/** Disabling of the action to be triggered from outside **/
public void disableActionTrigger () {
    m_actionTrigger.setEnabled(false);
} /* disableActionTrigger */

/** Set the currently selected column **/
private void setCurrentColumn (Column c) {
    m_currentlySelectedColumn = c;
    if (c == null)
        clearDistinctValuesList();
}

/** Getter for the currently selected column **/
public Column getCurrentColumn () {
    return m_currentlySelectedColumn;
}

/** Getter for the currently selected value from the list **/
public String getCurrentValue () {
    String retval = "";
    // This returns an empty string, never null, when no row is selected.
    int cursel = distinctValuesList.getSelectedIndex();
    if (cursel >= 0) {
        retval = distinctValuesList.getModel().getElementAt(cursel).toString();
    }
    return retval;
} /* getCurrentValue */

/** Class to back up the distinctValuesList. **/
protected static class SimpleListModel extends javax.swing.AbstractListModel {
    protected Vector m_vector;
    private final ExpressionEditDistinctValsPanel panel;

    SimpleListModel (ExpressionEditDistinctValsPanel panel, Vector vect) {
        this.panel = panel;
        m_vector = vect;
    }
    public int getSize() {
        return m_vector.size();
    }
    public Object getElementAt(int index) {
        return m_vector.elementAt(index);
    }
    public void fireChange () {
        // On an empty list this reports the range 0 to -1.
        fireContentsChanged(panel.distinctValuesList, 0, getSize() - 1);
    }
} /* class SimpleListModel */

/** Class to support listening to the distinctValues List. **/
class ListSelListener implements javax.swing.event.ListSelectionListener {
    public void valueChanged(ListSelectionEvent event) {
        // Intermediate events while a selection is being dragged are skipped, so the trigger is
        // toggled only once per final selection.
        if(event.getValueIsAdjusting() )
            return;

        JList source = (JList)event.getSource();
        int currentSel = source.getSelectedIndex();

        // only care what the user selected
        if(source == distinctValuesList) {
            // With single selection, a negative index means the selection was cleared. The outside
            // action is then unavailable.
            if(currentSel < 0)
                disableActionTrigger();
            else
                enableActionTrigger();
        }
    }
} /* class ListSelListener */

} /* class ExpressionEditDistinctValsPanel */
