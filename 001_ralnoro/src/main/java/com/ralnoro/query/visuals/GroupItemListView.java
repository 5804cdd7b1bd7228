package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.PropertyChangeConstants;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table of group items with a "result" checkbox column, plus Edit, Delete and move buttons whose
 * enabled state follows the selected row.
 */
public class GroupItemListView 
        extends StandardView {

    protected GroupItemList m_GroupItems     = null;

    protected JTable        m_tableView;
    protected JScrollPane   m_scrollpane;       // scrollpane to contain table

    protected JButton       m_editButton;
    protected JButton       m_deleteButton;     // delete selected GroupItem
    protected JButton       m_moveFirstButton;
    protected JButton       m_moveUpButton;
    protected JButton       m_moveDownButton;
    protected JButton       m_moveLastButton;
    
    // Access the resource bundle used to convert messages
    protected static QueryResource bundle = new QueryResource(
        (GroupItemListView.class));

    /**
     * One label per column; the length of this array sets the table's column count, and m_minSize
     * must match it.
     */
    protected String[] m_labels = {
                        "",
                        bundle.getString("GroupItemListView.DataItemToGroupBy.txt") 
                    };

    /**
     * Minimum widths, in pixels, for the checkbox and item columns.
     */
    protected int[] m_minSize   = { 30, 200 };

    // Cached class used to look up the resource bundle

    public GroupItemListView(Query query) {
        super(query);
        
        // Use a GroupItemTableModel instance to supply the table data
        m_tableView = new JTable(new GroupItemTableModel(this, query)) {
                // override the table listeners so the button state is kept current


                // This listener MUST fire AFTER the superclass receives the events
                //   otherwise the table hasn't been resized on column counts.
                public void tableChanged(TableModelEvent e) {
                    // The base class must handle the event first so row counts are current when
                    // _setState reads them.
                    super.tableChanged(e);
                    // JTable's constructor sets the model before m_tableView is assigned.
                    if (m_tableView != null)
                        _setState();        // ensure the state is reset
                }

                // This listener MUST fire AFTER the superclass receives the events
                //   otherwise the table hasn't been refreshed on column counts.
                public void valueChanged(ListSelectionEvent e) {
                    super.valueChanged(e);
                    _setState();        // ensure the state is reset
                }
                
            };
        // Single selection is needed because every action works on getSelectedRow().
        m_tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set the icon/tooltip for the column header
        TableColumn resultCol  = m_tableView.getColumnModel().getColumn(0);
        // The header renderer may be null, and the instanceof check below also skips it in that
        // case.
        TableCellRenderer headerRenderer = resultCol.getHeaderRenderer();
        
        // Only a DefaultTableCellRenderer header can take the icon and tooltip.
        if (headerRenderer instanceof DefaultTableCellRenderer) {

            URL url = getClass().getResource("res/DataSet.gif");
            ImageIcon icon = new ImageIcon(url);
            ((DefaultTableCellRenderer)headerRenderer).setIcon(icon);

            ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
                bundle.getString("GroupItemListView.ReturnItemInResultsTip.txt"));
        }

        // Override default min column sizes
        for (int i = 0; i < m_minSize.length; i++) {
            // Assumes the column model has at least m_minSize.length columns.
            m_tableView.getColumnModel().getColumn(i).setMinWidth(m_minSize[i]);
        }
        m_scrollpane = new JScrollPane(m_tableView);
        WindowUtil.fixupJScrollPane(m_scrollpane);

        //
        // Button control panel (to right of table)
        //
        m_editButton = new JButton(bundle.getString("Common.Edit....txt"));
        m_editButton.addActionListener(new EditButtonHandler());

        m_deleteButton = new JButton(bundle.getString("Common.Delete.txt"));
        m_deleteButton.addActionListener(new DeleteButtonHandler());

        // The icons are loaded here but never set on the buttons, so only the text labels show.
        URL url = getClass().getResource("res/upFirst.gif");
        ImageIcon defaultIcon = new ImageIcon(url);
        m_moveFirstButton = new JButton(bundle.getString("Common.First.txt"));
        m_moveFirstButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveFirstButton.addActionListener(new MoveButtonHandler("First"));

        url = getClass().getResource("res/upArrow.gif");
        defaultIcon = new ImageIcon(url);
        m_moveUpButton = new JButton(bundle.getString("Common.Up.txt"));
        m_moveUpButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveUpButton.addActionListener(new MoveButtonHandler("Up"));

        url = getClass().getResource("res/downArrow.gif");
        defaultIcon = new ImageIcon(url);
        m_moveDownButton = new JButton(bundle.getString("Common.Down.txt"));
        m_moveDownButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveDownButton.addActionListener(new MoveButtonHandler("Down"));

        url = getClass().getResource("res/downLast.gif");
        defaultIcon = new ImageIcon(url);
        m_moveLastButton = new JButton(bundle.getString("Common.Last.txt"));
        m_moveLastButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveLastButton.addActionListener(new MoveButtonHandler("Last"));

        JPanel listPanel = new JPanel();
        GridBagLayout listPanelGridBagLayout = new GridBagLayout();
        listPanel.setLayout(listPanelGridBagLayout);
        listPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8)); 
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(m_editButton, gbc);
        listPanel.add(m_editButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(m_deleteButton, gbc);
        listPanel.add(m_deleteButton);
        JPanel spacer = new JPanel();
        // setSize does not affect GridBagLayout, which uses the preferred size, so this gap may
        // not show at 80 pixels.
        spacer.setSize(10,80);             // blank space between button groups
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(spacer, gbc);
        listPanel.add(spacer);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(m_moveFirstButton, gbc);
        listPanel.add(m_moveFirstButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(m_moveUpButton, gbc);
        listPanel.add(m_moveUpButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(m_moveDownButton, gbc);
        listPanel.add(m_moveDownButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        listPanelGridBagLayout.setConstraints(m_moveLastButton, gbc);
        listPanel.add(m_moveLastButton);

        // The table fills the centre and the button column sits to its east.
        setLayout(new BorderLayout());
        add(m_scrollpane);
        add("East", listPanel);

        // Select the first row, if there is one
        if (m_tableView.getRowCount() > 0)
            m_tableView.setRowSelectionInterval(0,0);  
        // Set explicitly so the buttons are right before any selection event arrives.
        _setState();
 
        // Set a lowered bevel border around the view
        setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                SystemColor.controlLtHighlight,
                SystemColor.controlHighlight,
                SystemColor.controlDkShadow,
                SystemColor.controlShadow),
                BorderFactory.createEmptyBorder(12,12,12,12)));

    }

    public void closing() {
        // Table model registers as an observer of the Query
        GroupItemTableModel model = (GroupItemTableModel)m_tableView.getModel();
        // The table model registered itself with the query; removing it here stops later model
        // changes from reaching a closed view.
        m_query.removePropertyListener(model);
    }


    /**
     * onEdit() - Edit the selected group item in a modal dialog.
     */
    public void onEdit() {
        // May be null when no row is selected, but _setState disables Edit in that case.
        GroupItem item = getSelectedItem(); 
        // This list view allows items to be edited in the property editor pane
        QueryComponentInterface propertyPanel = new GroupItemPropertyView(m_query, item);
        JDialog editDialog  = new QueryComponentDialog(
            WindowUtil.getParentFrame(this),
            m_query,
            propertyPanel,
            "BUG - need Prefix");

        WindowUtil.centerOverWindow(editDialog, this);
        editDialog.setModal(true);
        editDialog.pack();
        editDialog.setVisible(true);
        // Runs after the modal dialog returns, so the panel is closed once editing ends.
        propertyPanel.closing();
    }

    
    /**
     * onDelete() - Delete the selected group item.
     */
    public void onDelete() {
        GroupItem item = getSelectedItem(); 
        m_query.deleteGroupItem(item);
        // The table is updated by the model's query listener, not by this method.
        firePropertyChanges();
    }

    public void valueChanged(ListSelectionEvent e) {
        _setState();
    }
    

    // Helper to enable/disable buttons.
    protected void _setState() {
            // Out of range, or an empty table, is treated as no selection (-1).
            int nSelected = m_tableView.getSelectedRow();

            // Avoid out-of-range selections
            if ((m_tableView.getRowCount() == 0) ||
            (nSelected > (m_tableView.getRowCount() - 1))) {
                nSelected = -1;
            }

            boolean bCanMoveUp = true;
            boolean bCanMoveDown = true;

            // A single row is both first and last, so both move directions are off while Edit and
            // Delete stay enabled for that selected row.
            if(nSelected == 0) {
                bCanMoveUp = false;
                bCanMoveDown = (m_tableView.getRowCount() > 1);
            }
            else if (nSelected == -1) {
                // No rows are selected. Disable both up and down buttons.
                bCanMoveUp = false;
                bCanMoveDown = false;
            }
            else if (nSelected == (m_tableView.getRowCount() - 1)) {
                bCanMoveDown = false;
            }

            m_moveFirstButton.setEnabled(bCanMoveUp);
            m_moveUpButton.setEnabled(bCanMoveUp);
            m_moveDownButton.setEnabled(bCanMoveDown);
            m_moveLastButton.setEnabled(bCanMoveDown);

            /*
             * Enable Edit and Delete when items are selected.
             * They are disabled only when no valid row is selected.
             */
            if (nSelected == -1) {
                // Edit and Delete follow the selection itself, not the move buttons.
                m_editButton.setEnabled(false);
                m_deleteButton.setEnabled(false);
            } else {
                m_editButton.setEnabled(true);
                m_deleteButton.setEnabled(true);
            }
    }
    
    //
    // Helper method to get the group item for the selected table row,
    // or null if no row is selected.
    //
    protected GroupItem getSelectedItem() {
        GroupItem item = null;
        // The row index is used straight as the list index, so the table must not be sorted or
        // filtered.
        int index = m_tableView.getSelectedRow();
        if (index != -1) {
            item = m_GroupItems.elementAt(index);
        }
        return item;
    }


    // INNER CLASS 
    protected class EditButtonHandler implements ActionListener {
        EditButtonHandler() {
             // Default constructor
        }
            
        // The user has clicked the Edit button
        public void actionPerformed(ActionEvent e) {
             onEdit();
        }
    }
    
    // INNER CLASS 
    protected class DeleteButtonHandler implements ActionListener {
        DeleteButtonHandler() {
             // Default constructor
        }
            
        // The user has clicked the Delete button
        public void actionPerformed(ActionEvent e) {
            onDelete();
            // Buttons are reset after delete because the selection may now be out of range.
            _setState();
        }
    }

    // INNER CLASS 
    protected class MoveButtonHandler implements ActionListener {
        String m_strAction = null;
    
        MoveButtonHandler(String myStr) {
            m_strAction = myStr;
        }
    
        public void actionPerformed(ActionEvent e) {
            // The move buttons are only enabled when a valid row makes the move possible, so index
            // stays in range for each action.
            int index = m_tableView.getSelectedRow();
    
             /*
             * Depending on the selected button, move the item to the
             * first, last, previous, or next in the list and select it
             * at its new position.
             */
            if (m_strAction.equals("First")) {
                m_query.moveGroupItem(index, 0);
                m_tableView.setRowSelectionInterval(0,0);
            }
            else if (m_strAction.equals("Up")) {
                m_query.moveGroupItem(index, index-1);
                m_tableView.setRowSelectionInterval(index-1,index-1);
            }
            else if (m_strAction.equals("Down")) {
                // moveGroupItem takes the final index of the moved item.
                m_query.moveGroupItem(index, index+1);
                m_tableView.setRowSelectionInterval(index+1,index+1);
            }
            else if (m_strAction.equals("Last")) {
                m_query.moveGroupItem(index, m_GroupItems.size()-1);
                m_tableView.setRowSelectionInterval(m_GroupItems.size()-1,m_GroupItems.size()-1); 
            }
        }
    }



    // Inner class to supply data to the JTable
    //   NOTE - pass this an instance of GroupItemListView so the 
    //   equivalentTo() method can be called against the query instance
    static class GroupItemTableModel extends AbstractTableModel
            implements PropertyChangeConstants, ModelChangeListener {
    
        /**
         * Not read or written anywhere else in this class.
         */
        Hashtable isItemSelectedList;
        
        /**
         * The model reads the list, labels and query through the owning view.
         */
        private final GroupItemListView listView;

        public GroupItemTableModel(GroupItemListView listView, Query query) {
            this.listView = listView;
            isItemSelectedList = new Hashtable();
        
            // Add this as a listener to the query.
            query.addPropertyListener(this, PCA_GROUP_ITEMS);
        
            // Loads the list now; this also sets the view's m_GroupItems, which getRowCount needs.
            refresh();
        }
        
        
        // TableModel interface methods
        public int getColumnCount() {
            return listView.m_labels.length;
        }
    
        public String getColumnName(int columnIndex) {
            return listView.m_labels[columnIndex];
        }
    
        public Class getColumnClass(int c) {
            // Reads row 0, so this fails on an empty list.
            return getValueAt(0, c).getClass();
        }
    
        public int getRowCount() {
            return listView.m_GroupItems.size();
        }
    
        public Object getValueAt(int row, int col) {
            GroupItem item = listView.m_GroupItems.elementAt(row);
        
            if (col==0) {
                // The checkbox is ticked when the group item is linked to a result item.
                return new Boolean( item.getResultItem() != null );
            }
            else if (col==1) {
                return item.getDisplayString();
            }
            else {
                return bundle.getString("Common.nullinBrackets.txt");
            }
        }
    
        // TableModel interface method - determine if the cell is editable
        public boolean isCellEditable(int row, int col) {    
            boolean bEditable = false;
        
            // The checkbox column is editable
            if (col == 0) {
                bEditable = true;
            }
            return bEditable;
        }
    
        public void setValueAt(Object value, int row, int col) {
        
            GroupItem item = listView.m_GroupItems.elementAt(row);

            // The row's checkbox state is flipped; the value passed in is ignored.
            if (col == 0) {                
                // Handle check box state changes.
                if (item.getResultItem()==null) {
                    // Not yet linked: find or make a matching result item.
                    _shareWithResultItem(item);
                }
                else {
                    try {
                        // Copy the result item expression into the group item
                        item.setExpression( (Expression) item.getResultItem().getExpression().clone() );
                    }
                    catch(Exception e) {
                        MessageHandler.addStaticError("Unable to copy result expression into group item.");
                    }
                }
            }            

            refresh();
            listView.firePropertyChanges();
        }
        
        /**
         * Links the item to the first result item whose expression matches and is not already used
         * by another group item; if none is found, a new result item is added to the query instead
         * of linking one.
         */
        protected void _shareWithResultItem(GroupItem item) {
        
            // Apply the rules to add share with a result item:
            //   1) The result item expression must match that of the GroupItem
            //   2) The result item can only be used once per each group item list            
            ResultItemList resultList = (listView).m_query.getResultItems();
            GroupItemList groupList = (listView).m_query.getGroupItems();
            
            for (int idx=0; idx < resultList.size(); idx++) {
                ResultItem resultItem = resultList.elementAt(idx);
                
                if (resultItem.getExpression().equivalentTo((listView).m_query, item.getExpression())) {
                    boolean bUsed = false;
                    for (int jdx=0; jdx < groupList.size(); jdx++) {
                        GroupItem groupItem = groupList.elementAt(jdx);
                        // Checked by identity, not equality, so each result item is linked at most
                        // once.
                        if (groupItem.getResultItem() == resultItem) {
                            bUsed = true;
                            break;
                        }
                    }
                    if (!bUsed) {
                        // Link in this result item
                        item.setResultItem(resultItem);
                        return;
                    }
                }
            }
            
            (listView).m_query.addResultItem(item.getExpression());
        }
    
        public void refresh() {
            // get the current list of group items.
            listView.m_GroupItems = (listView).m_query.getGroupItems();
        
            // Force the data grid to refresh
            TableModelEvent event = new TableModelEvent(this);
            // Sends a full table-changed event, which also runs tableChanged and _setState.
            fireTableChanged(event);
        }
    
    
        // ModelChangeListener method
        public void modelChangeCallback(ModelChangeEvent e) { 
            refresh(); 
        }
        
    }  // end of GroupItemTableModel

}
