/*
 * Shows a query's order items in a three-column table, whose columns flag a link to a result item,
 * show the item's display text and hold its sorting direction, beside buttons that edit, delete
 * and reorder the selected item. The nested table model registers with the query for order-item
 * changes. Each time it refreshes, it re-reads the list into m_OrderItems and fires a full table
 * change, and the table subclass then calls _setState to enable or disable the buttons for the
 * current selection. Button handlers act on the query directly, through moveOrderItem,
 * deleteOrderItem or a modal property dialog, and only the model's refresh copies the query's list
 * into the view. closing must be called to unregister the model from the query.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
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
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

public class OrderItemListView extends StandardView {
    /**
     * Holds the query's order item list as last fetched by OrderItemTableModel.refresh; it stays
     * null until the model's constructor runs, and each table row index is a position in this
     * list.
     */
    protected OrderItemList m_OrderItems = null;

    protected JTable m_tableView;
    protected JScrollPane m_scrollpane;
    protected JButton m_editButton;
    protected JButton m_deleteButton;
    protected JButton m_moveFirstButton;
    protected JButton m_moveUpButton;
    protected JButton m_moveDownButton;
    protected JButton m_moveLastButton;

    /**
     * The resource bundle for this class.
     */
    protected static QueryResource bundle = new QueryResource(
            OrderItemListView.class);

    /**
     * Column headers, one per table column; the model takes its column count from this array, so
     * adding a label adds a column. Column 0 has empty header text, so it is labelled only by the
     * icon and tooltip set below when its header renderer allows.
     */
    protected String[] m_labels = { "", OrderItemListView.bundle.getString("OrderItemListView.DataItemToOrderBy.txt"), OrderItemListView.bundle.getString("OrderItemListView.Direction.txt") };
    /**
     * Minimum widths in pixels for columns 0, 1 and 2; the loop below indexes the column model by
     * this array, so it must not be longer than m_labels.
     */
    protected int[] m_minSize = { 30, 200, 80 };

    public OrderItemListView(final Query query) {
        super(query);

        // Setup the table view
        //
        m_tableView = new JTable(new OrderItemTableModel(this, query)) {
            // Every table model change, including the full refresh fired by OrderItemTableModel,
            // re-runs _setState so the buttons match the new row count.
            @Override
			public void tableChanged(final TableModelEvent e) {
                super.tableChanged(e);
                // JTable's constructor sets the model before m_tableView is assigned.
                if (m_tableView != null)
                    _setState();
            }

            // Selection changes reach JTable.valueChanged, so overriding it here keeps the buttons
            // in step with the selected row.
            @Override
			public void valueChanged(final ListSelectionEvent e) {
                super.valueChanged(e);
                _setState();
            }
        };
        // Single selection matches getSelectedItem and the move handlers, which act on
        // getSelectedRow alone.
        m_tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set the result column category label as a 'preferred' item
        //
        final TableColumn resultCol = m_tableView.getColumnModel().getColumn(0);
        // The icon and tooltip are applied only when this column already has a
        // DefaultTableCellRenderer as its header renderer; with any other renderer, or none, the
        // header stays as created.
        final TableCellRenderer headerRenderer = resultCol.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            URL url = getClass().getResource("res/DataSet.gif");
            ImageIcon icon = new ImageIcon(url);
            ((DefaultTableCellRenderer) headerRenderer).setIcon(icon);
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText(OrderItemListView.bundle.getString("OrderItemListView.ReturnItemInResults.txt"));
        }

        // Set the column minimum sizes
        //
        for (int index = 0; index < m_minSize.length; index++) {
            m_tableView.getColumnModel().getColumn(index).setMinWidth(m_minSize[index]);
        }

        m_scrollpane = new JScrollPane(m_tableView);
        WindowUtil.fixupJScrollPane(m_scrollpane);

        // The editor's entries are the same bundle strings, in the same order, that getValueAt
        // returns for directions 0, 1 and 2 and that setValueAt compares against, so changing one
        // resource text changes both sides together.
        final JComboBox cell = new JComboBox();
        cell.addItem(OrderItemListView.bundle.getString("Common.defaultinBrackets.txt"));
        cell.addItem(OrderItemListView.bundle.getString("Common.Ascending.txt"));
        cell.addItem(OrderItemListView.bundle.getString("Common.Descending.txt"));

        m_tableView.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(cell));

        // Setup the list control panel
        //
        m_editButton = new JButton(OrderItemListView.bundle.getString("Common.Edit....txt"));
        m_editButton.addActionListener(new EditButtonHandler());
        m_deleteButton = new JButton(OrderItemListView.bundle.getString("Common.Delete.txt"));
        m_deleteButton.addActionListener(new DeleteButtonHandler());

        // Move button
        URL url = getClass().getResource("res/upFirst.gif");
        ImageIcon defaultIcon = new ImageIcon(url);
        m_moveFirstButton = new JButton(OrderItemListView.bundle.getString("Common.First.txt"));
        m_moveFirstButton.setMargin(new Insets(2, 2, 2, 2));
        // Each handler's action string must be one of the four literals tested in
        // MoveButtonHandler.actionPerformed; any other string makes the button do nothing.
        m_moveFirstButton.addActionListener(new OrderItemListView.MoveButtonHandler("First"));

        url = getClass().getResource("res/upArrow.gif");
        defaultIcon = new ImageIcon(url);
        m_moveUpButton = new JButton(OrderItemListView.bundle.getString("Common.Up.txt"));
        m_moveUpButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveUpButton.addActionListener(new OrderItemListView.MoveButtonHandler("Up"));

        url = getClass().getResource("res/downArrow.gif");
        defaultIcon = new ImageIcon(url);
        m_moveDownButton = new JButton(OrderItemListView.bundle.getString("Common.Down.txt"));
        m_moveDownButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveDownButton.addActionListener(new OrderItemListView.MoveButtonHandler("Down"));

        url = getClass().getResource("res/downLast.gif");
        defaultIcon = new ImageIcon(url);
        m_moveLastButton = new JButton(OrderItemListView.bundle.getString("Common.Last.txt"));
        m_moveLastButton.setMargin(new Insets(2, 2, 2, 2));
        m_moveLastButton.addActionListener(new OrderItemListView.MoveButtonHandler("Last"));

        // Now set the button widgets and position them correctly
        //
        final JPanel listPanel = new JPanel();
        final GridBagLayout listPanelGridBagLayout = new GridBagLayout();
        listPanel.setLayout(listPanelGridBagLayout);
        listPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // All buttons and the spacer share grid column 2 and stack in rows 1 to 7; edit and delete
        // anchor NORTH while the move buttons anchor CENTER.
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

        // Add a spacer to separate the delete button from the move buttons
        //
        final JPanel spacer = new JPanel();
        spacer.setSize(10, 80);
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

        // Lay it out in a border layout and let 'er rip
        //
        setLayout(new BorderLayout());
        // The scroll pane takes the BorderLayout center by default, so the table gets the spare
        // space and the button column sits on the east.
        add(m_scrollpane);
        add("East", listPanel);

        // Row 0 is selected only when the query has order items.
        if (m_tableView.getRowCount() > 0)
            m_tableView.setRowSelectionInterval(0, 0);
        // Runs _setState once more because an empty list makes no selection here and so fires no
        // selection event; without this call the buttons would keep their default enabled state.
        _setState();

        // Set the border on the whole she-bang
        //
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(
                BevelBorder.LOWERED, SystemColor.controlLtHighlight, SystemColor.controlHighlight, SystemColor.controlDkShadow,
                SystemColor.controlShadow), BorderFactory.createEmptyBorder(12, 12, 12, 12)));
    }

    /**
     * Must be called when the view is dismissed; otherwise the table model stays registered as a
     * property listener on the query.
     */
    @Override
	public void closing() {
        // Disconnect from the query model
        //
        m_query.removePropertyListener((OrderItemTableModel) m_tableView.getModel());
    }

    /**
     * Opens OrderItemPropertyView for the selected item in a modal dialog; since the dialog is
     * modal, setVisible blocks until it closes, and only then is the panel's closing called. The
     * Edit button is enabled only with a selection, so item is normally non-null here.
     */
    public void onEdit() {
        // Get selected item
        //
        final OrderItem item = getSelectedItem();

        // Pop-up a property dialog on the item
        //
        final QueryComponentInterface propertyPanel = new OrderItemPropertyView(m_query, item);

        // Ok, hold onto your hat and let 'er rip!
        //
        final JDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, "BUG - need Prefix");
        WindowUtil.centerOverWindow(editDialog, this);
        editDialog.setModal(true);
        editDialog.pack();
        editDialog.setVisible(true);

        propertyPanel.closing();
    }

    /**
     * Removes the selected item from the query, then calls firePropertyChanges; the view's own
     * list is replaced only when OrderItemTableModel.refresh runs.
     */
    public void onDelete() {
        // Get selected item
        //
        final OrderItem item = getSelectedItem();

        // remove from collection
        //
        m_query.deleteOrderItem(item);

        // Update the model for others
        //
        firePropertyChanges();
    }

	/**
	 * Recomputes button state on a list selection event; the table subclass above already does the
	 * same from its own valueChanged.
	 */
	public void valueChanged(final ListSelectionEvent e) {
        _setState();
    }

    /**
     * Derives button enablement from the selected row and row count. With three rows, row 0
     * disables First and Up, row 2 disables Down and Last, and row 1 enables all four; with no
     * selection every button, Edit and Delete included, is off.
     */
    protected void _setState() {
        // Get the selection state
        //
        int nSelected = m_tableView.getSelectedRow();
        // A selection index past the last row, as can happen after the list shrinks, counts as no
        // selection.
        if (m_tableView.getRowCount() == 0 || nSelected > m_tableView.getRowCount() - 1) {
            nSelected = -1;
        }

        boolean bCanMoveUp = true;
        boolean bCanMoveDown = true;

        // Compute the state of the move buttons
        //
        if (nSelected == 0) {
            bCanMoveUp = false;
        } else if (nSelected == -1) {
            bCanMoveUp = false;
            bCanMoveDown = false;
        }
        // This test also runs after the row 0 case, so a single-row list disables moving both
        // ways; with zero rows, -1 equals getRowCount() - 1 and moving down stays off.
        if (nSelected == m_tableView.getRowCount() - 1) {
            bCanMoveDown = false;
        }

        m_moveFirstButton.setEnabled(bCanMoveUp);
        m_moveUpButton.setEnabled(bCanMoveUp);

        m_moveDownButton.setEnabled(bCanMoveDown);
        m_moveLastButton.setEnabled(bCanMoveDown);

        // Compute enable/disable state of the dialog buttons
        //
        if (nSelected == -1) {
            m_editButton.setEnabled(false);
            m_deleteButton.setEnabled(false);
        } else {
            m_editButton.setEnabled(true);
            m_deleteButton.setEnabled(true);
        }

    }

    /**
     * Returns null when no row is selected; the row index maps straight to the position in
     * m_OrderItems because the model serves rows in list order.
     */
    protected OrderItem getSelectedItem() {
        // Find the selected item
        //
        OrderItem item = null;
        final int index = m_tableView.getSelectedRow();
        if (index != -1)
            item = m_OrderItems.elementAt(index);

        return item;
    }

    /**
     * Moves the selected item by asking the query to move it, then selects its new row so the
     * highlight follows the item. The index is used unchecked, so it depends on _setState having
     * disabled the buttons where a move would leave the list, such as Up on row 0 or any move
     * without a selection.
     */
    protected class MoveButtonHandler implements ActionListener {
        String m_strAction;

        MoveButtonHandler(final String action) {
            super();
            m_strAction = action;
        }

        @Override
		public void actionPerformed(final ActionEvent event) {
            // Get the current selection
            //
            final int index = m_tableView.getSelectedRow();

            // Example with four items and row 1 selected: First calls moveOrderItem(1, 0) and
            // selects row 0, Up targets 0, Down targets 2, and Last calls moveOrderItem(1, 3) and
            // selects row 3.
            if (m_strAction.equals("First")) {
                m_query.moveOrderItem(index, 0);
                m_tableView.setRowSelectionInterval(0, 0);

            } else if (m_strAction.equals("Up")) {
                m_query.moveOrderItem(index, index - 1);
                m_tableView.setRowSelectionInterval(index - 1, index - 1);

            } else if (m_strAction.equals("Down")) {
                // moveOrderItem takes the final index of the moved item.
                m_query.moveOrderItem(index, index + 1);
                m_tableView.setRowSelectionInterval(index + 1, index + 1);

            } else if (m_strAction.equals("Last")) {
                // The cached list's size gives the last index; a move does not change the count,
                // so it matches the query's list whether or not a refresh has run yet.
                m_query.moveOrderItem(index, m_OrderItems.size() - 1);
                m_tableView.setRowSelectionInterval(m_OrderItems.size() - 1, m_OrderItems.size() - 1);

            }
        }
    }

    /**
     * Runs _setState after onDelete so Edit, Delete and the move buttons reflect the shorter list
     * and a selection that may now point past its end.
     */
    protected class DeleteButtonHandler implements ActionListener {
        // constructor
        //
        DeleteButtonHandler() {
            super();
        }

        // EventListener implementation
        //
        @Override
		public void actionPerformed(final ActionEvent event) {
            onDelete();

            _setState();
        }
    }

    protected class EditButtonHandler implements ActionListener {
        // constructor
        //
        EditButtonHandler() {
            super();
        }

        // EventListener implementation
        //
        @Override
		public void actionPerformed(final ActionEvent event) {
            onEdit();
        }
    }

    /**
     * Table model over owner.m_OrderItems, registered with the query for order-item changes. It is
     * a static class, so it reaches the view's labels, list and query through the owner field
     * rather than an enclosing instance.
     */
    static class OrderItemTableModel extends AbstractTableModel implements PropertyChangeConstants, ModelChangeListener {
        Hashtable isItemSelectedList;
        private final OrderItemListView owner;

        // Constructor
        //
        public OrderItemTableModel(final OrderItemListView owner, final Query query) {
            super();
            this.owner = owner;
            isItemSelectedList = new Hashtable();

            query.addPropertyListener(this, PCA_ORDER_ITEMS);

            refresh();
        }

        // TableModel Interface
        //
        @Override
		public int getColumnCount() {
            return owner.m_labels.length;
        }

        @Override
		public String getColumnName(final int columnIndex) {
            return owner.m_labels[columnIndex];
        }

        /**
         * Column type comes from the value in row 0: Boolean for column 0, so JTable renders and
         * edits it as a check box, and the classes of the display value and direction text for the
         * others.
         */
        @Override
		public Class getColumnClass(final int c) {
            return getValueAt(0, c).getClass();
        }

        @Override
		public int getRowCount() {
            return owner.m_OrderItems.size();
        }

        @Override
		public Object getValueAt(final int row, final int col) {
            // Column 0 is true when the item is linked to a result item. Column 2 maps direction
            // 0, 1 and 2 to the default, ascending and descending texts; any other direction, or
            // any column past 2, yields the bracketed null text.
            final OrderItem item = owner.m_OrderItems.elementAt(row);

            // return value
            //
            if (col == 0) {
                return new Boolean(item.getResultItem() != null);
            }

            if (col == 1) {
                return item.getDisplayString();
            }

            if (col == 2) {
                if (item.getSortingDirection() == 0) {
                    return OrderItemListView.bundle.getString("Common.defaultinBrackets.txt");
                }

                if (item.getSortingDirection() == 1) {
                    return OrderItemListView.bundle.getString("Common.Ascending.txt");
                }

                if (item.getSortingDirection() == 2) {
                    return OrderItemListView.bundle.getString("Common.Descending.txt");
                }
            }

            return OrderItemListView.bundle.getString("Common.nullinBrackets.txt");
        }

        /**
         * Only the link check box and the direction combo are edited in place; the expression
         * shown in column 1 changes through the Edit dialog.
         */
        @Override
		public boolean isCellEditable(final int row, final int col) {
            boolean bEditable = false;

            if (col == 0 || col == 2) {
                bEditable = true;
            }

            return bEditable;
        }

        @Override
		public void setValueAt(final Object value, final int row, final int col) {
            // For column 0 the new value is ignored and the current link decides the action: an
            // unlinked item is linked to a result item, and a linked item gets its expression
            // replaced by a clone of the result item's. If cloning throws, an error is recorded on
            // the query and the expression stays as it was.
            final OrderItem item = owner.m_OrderItems.elementAt(row);

            if (col == 0) {
                if (item.getResultItem() == null) {
                    _shareWithResultItem(item);
                } else {
                    try {
                        item.setExpression((Expression) item.getResultItem().getExpression().clone());
                    } catch (final Exception e) {
                        (owner).m_query.addError("Unable to copy result expression into order item.");
                    }
                }
            }

            // The combo editor hands back the chosen text, which is matched against the bundle
            // strings; text matching none of them leaves the direction unchanged.
            if (col == 2) {
                final String defStr = OrderItemListView.bundle.getString("Common.defaultinBrackets.txt");
                final String ascStr = OrderItemListView.bundle.getString("Common.Ascending.txt");
                final String descStr = OrderItemListView.bundle.getString("Common.Descending.txt");

                // Save the chosen sorting direction
                //
                if (value.equals(defStr)) {
                    item.setSortingDirection(0);
                } else if (value.equals(ascStr)) {
                    item.setSortingDirection(1);
                } else if (value.equals(descStr)) {
                    item.setSortingDirection(2);
                }

            }

            // Re-reads the list from the query and fires a full-table change, which also re-runs
            // _setState through the table subclass, before other listeners are told through
            // firePropertyChanges.
            refresh();

            owner.firePropertyChanges();
        }

        /**
         * Links the item to the first result item whose expression is equivalent to its own and
         * that no order item already references, compared by identity. Example: result items A and
         * B both match and another order item already uses A, so the item is linked to B. When
         * none qualifies, the item's expression is added to the query as a new result item
         * instead.
         */
        protected void _shareWithResultItem(final OrderItem item) {
            final ResultItemList resultList = (owner).m_query.getResultItems();
            final OrderItemList orderList = (owner).m_query.getOrderItems();

            int index;
            for (index = 0; index < resultList.size(); index++) {
                final ResultItem resultItem = resultList.elementAt(index);

                if (resultItem.getExpression().equivalentTo((owner).m_query, item.getExpression())) {
                    boolean bUsed = false;

                    int orderIndex;
                    for (orderIndex = 0; orderIndex < orderList.size(); orderIndex++) {
                        final OrderItem orderItem = orderList.elementAt(orderIndex);

                        if (orderItem.getResultItem() == resultItem) {
                            bUsed = true;
                            break;

                        }
                    }

                    if (bUsed == false) {
                        item.setResultItem(resultItem);
                        return;
                    }

                }
            }

            // put the expression into the result list
            //
            (owner).m_query.addResultItem(item.getExpression());
        }

        /**
         * Replaces the owner's list with the query's current one and fires a TableModelEvent
         * carrying only the source, which in Swing means all rows may have changed, so the table
         * re-reads the row count and every cell.
         */
        public void refresh() {
            owner.m_OrderItems = (owner).m_query.getOrderItems();

            final TableModelEvent event = new TableModelEvent(this);
            fireTableChanged(event);
        }

        /**
         * Callback for the order-item changes this model registered for in its constructor; each
         * one triggers a full refresh.
         */
        @Override
		public void modelChangeCallback(final ModelChangeEvent event) {
            refresh();
        }

    }

}
