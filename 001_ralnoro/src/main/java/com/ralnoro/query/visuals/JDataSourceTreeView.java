package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceColumn;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.models.JDataSourceTree;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of data sources; double click, Enter or the popup menu adds tables to the query.
 */
public class JDataSourceTreeView extends StandardView implements TreeSelectionListener
{
    public final static int DO_NOTHING = 0;
    public final static int ADD_RECORD_FILTER = 1;
    public final static int ADD_GROUP_FILTER = 2;
    public final static int ADD_RESULT_ITEM = 3;
    public final static int ADD_GROUP_ITEM = 4;
    public final static int ADD_ORDER_ITEM = 5;

    // Tree view
    protected JTree m_tree;
    protected JDataSourceTree m_dataSourceTree = null;
    protected KeyAdapter m_keyAdapter = null;
    protected MouseListener m_mouseListener = null;

    // Tree action
    protected int m_defaultAction = DO_NOTHING;
    protected boolean m_processingAction = false;

    // Resource strings for this class
    protected static QueryResource bundle = new QueryResource(JDataSourceTreeView.class);



    /**
      * JDataSourceTreeView constructor
      *
      * @param   query    the public query interface
      * @param   dataSourceTree    the tree model to display
      */
    public JDataSourceTreeView(Query query, JDataSourceTree dataSourceTree)
    {
        super(query);

        // Save data source tree
        m_dataSourceTree = dataSourceTree;

        // Initialize
        setLayout(new BorderLayout());
        _initialize();
    }

    /**
      * Prepare for close
      * <p/>
      *
      */
    public void closing()
    {
        // Remove mouse listener
        if (m_mouseListener != null)
            m_tree.removeMouseListener(m_mouseListener);

        // Remove key listener
        if (m_keyAdapter != null)
            m_tree.removeKeyListener(m_keyAdapter);
    }

    /**
      * Set the default action
      *
      */
    public void setDefaultAction(int nAction)
    {
        m_defaultAction = nAction;
    }

    /**
      * Obtain the currently selected data source node
      */
    public Object getSelectedObject()
    {
        // Throws NullPointerException when nothing is selected, because path is then null.
        TreePath path = m_tree.getSelectionPath();
        return path.getLastPathComponent();
    }

    /**
      * Control rendering of tables
      */
    public void enableTables(boolean bEnable)
    {
        ((JTreeCellRenderer) m_tree.getCellRenderer()).enableTables(bEnable);
    }

    /**
      * Control rendering of views
      */
    public void enableViews(boolean bEnable)
    {
        ((JTreeCellRenderer) m_tree.getCellRenderer()).enableViews(bEnable);
    }

    /**
      * Build the tree, its scroll pane and its listeners.
      */
    protected void _initialize()
    {
        m_tree = new JTree() {
            public void expandPath(TreePath path)
            {
                // busyOn and busyOff wrap every expansion; an expansion error is swallowed so busy
                // is always switched off.
                busyOn();
                try { super.expandPath(path); } catch (Exception ex) {}
                ;
                busyOff();
            }
        };

        // Setup foundation for event handling
        m_tree.addTreeSelectionListener(this);

        // Single selection
        m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Setup cell renderer
        m_tree.setCellRenderer(new JTreeCellRenderer(m_tree, bundle));

        // register the tree so we can show tool tips
        ToolTipManager.sharedInstance().registerComponent(m_tree);

        // Create scroll pane for tree
        JScrollPane scrollPane = new JScrollPane(m_tree);
        // The tree is added inside its scroll pane, not directly to the view.
        WindowUtil.fixupJScrollPane(scrollPane);
        add(scrollPane);

        // Assign the data to the tree
        m_tree.setModel(m_dataSourceTree);

        // Install a mouse listener
        m_mouseListener = new MouseInputAdapter()
        {
            // State for detecting double clicks by hand, kept across releases on the same row.
            int previouslySelectedRow = -1;
            MouseEvent previousMouseEvent = null;

            /**
             * On a double click do the default action for a treeePath
             */
            public void mouseReleased(MouseEvent e)
            {
                int nTestRow = m_tree.getRowForLocation(e.getX(), e.getY());
                TreePath p = m_tree.getPathForLocation(e.getX(), e.getY());
                int clickCount = e.getClickCount();

                if ((previousMouseEvent != null) && (nTestRow == previouslySelectedRow)) {
                    // Two releases on the same row within 900 ms count as a double click even when
                    // the event reports one click. Right button and popup triggers are excluded,
                    // so they never fire the default action.
                    long timeDiff = e.getWhen() - previousMouseEvent.getWhen();
                    if ((timeDiff < 900) && (clickCount < 2) && !e.isPopupTrigger() && ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0))
                        clickCount += 1;
                }

                // Take a snapshot
                if (nTestRow != -1) {
                    // Only hits on a row are remembered; releases on empty space keep the earlier
                    // snapshot.
                    previousMouseEvent = e;
                    previouslySelectedRow = nTestRow;
                }

                // Something selected?
                if (nTestRow != -1) {

                    boolean processed = false;

                    // Do the default action if the already selected row was double clicked
                    if ((clickCount == 2) && p.equals(m_tree.getSelectionPath())) {
                        onAction(p);
                        processed = true;
                    }

                    // Select the row and pop up a context menu
                    else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                        // The row is selected before the menu opens so the menu and the selection
                        // match.
                        m_tree.setSelectionRow(nTestRow);
                        displayPopmenu(e, p);
                    }

                    // Consume this
                    if (processed) {
                        // Clearing the snapshot stops a third quick click being counted as another
                        // double click.
                        previousMouseEvent = null;
                        nTestRow = -1;
                    }
                }
            }
        };
        m_tree.addMouseListener(m_mouseListener);

        // Key listener if the user presses enter
        m_keyAdapter = new KeyAdapter() {
            // Enter runs the default action on the lead selection.
            public void keyPressed(KeyEvent event)
            {
                // Get the selected node
                TreePath lp = m_tree.getLeadSelectionPath();

                // Carriage return for now
                if (lp != null)
                    if (event.getKeyChar() == '\n') {
                        onAction(lp);
                        ;
                    }
            }
        };
        m_tree.addKeyListener(m_keyAdapter);

        // Special minimum size
        setMinimumSize(new Dimension(0, 0));
    }

    /**
      * Referesh call back
      */
    public void modelChangeCallback(ModelChangeEvent event)
    {
    }

    /**
      * Perform the default action on the selected path
      */
    public void onAction()
    {
        TreePath tp = m_tree.getSelectionPath();
        onAction(tp);
    }

    /**
      * Perform a default action on a path within the tree
      */
    public void onAction(TreePath tp)
    {
        // Re-entry guard: set while a table action runs, so clicks or keys during a password
        // dialog are ignored.
        if (m_processingAction) return;

        // Can this really happen?
        if (tp == null) return;

        // Grab the last node (the actual entity selected)
        Object oNode = tp.getLastPathComponent();
        if (oNode == null) return;

        // Perform an action
        if (oNode instanceof DataSourceTable) {
            DataSourceTable table = (DataSourceTable) oNode;
            _performTableAction(table);
        }

        // Not an else branch, so a node that is both a table and a column would get both actions.
        if (oNode instanceof DataSourceColumn) {
            DataSourceColumn col = (DataSourceColumn) oNode;
            _performColumnAction(col);
        }
    }

    /**
      * Perform an action on a table
      */
    public void _performTableAction(DataSourceTable table)
    {
        // Turn on busy
        busyOn();

        // Set before the try and cleared after the catch, so an exception cannot leave the guard
        // stuck on.
        m_processingAction = true;

        try {
            // The password prompt appears only for a read-protected table with no password stored
            // yet.
            if (!table.getReadPassword() || table.isPasswordSet()) {
                getQuery().addTable(table);
            }

            // Table is password protected
            else {
                String password = JOptionPane.showInputDialog(this, bundle.messageString("JDataSourceTreeView.enterReadPasswordMsg.fmt.txt", table.getName()), bundle.getString("JDataSourceTreeView.passwordDialogTitle.txt"), JOptionPane.QUESTION_MESSAGE);

                // Cancelled?
                if (password != null) {
                    // The password is kept on the table before addTable so the open can use it; it
                    // is cleared again if the add returns null.
                    table.addPassword(password);

                    // Add a table to the query
                    Table htable = getQuery().addTable(table);

                    // Failed?
                    if (htable == null)
                        table.clearPassword();
                }
            }

            // Setup for propertyChange event
            firePropertyChanges();
        }

        // Error occurred
        catch (Exception ex) {
            // Errors go to the message handler and appear in the displayMessages call below.
            m_query.getMessageHandler().addInternalError(bundle.messageString("Standard.Message.InternalError.fmt.txt", ex));
        }

        m_processingAction = false;

        // Turn off busy and display any outstanding messages
        busyOff();
        displayMessages();

        // Did the opening fail?
        if (failureHasOccurred()) {
            // Any failure after a password was given clears it, so the next attempt prompts again.
            table.clearPassword();
            return;
        }
    }

    /**
      * Perform an action on a column
      */
    public void _performColumnAction(DataSourceColumn column)
    {
        // Turn on busy
        busyOn();

        // The guard is set and cleared at once; the column action performs no work between them.
        m_processingAction = true;

        m_processingAction = false;

        // Turn off busy
        busyOff();
    }

    /**
      * Refresh the contents of this data source
      */
    public void onRefreshDataSource(DataSource source)
    {
        // Refresh runs synchronously between busy on and off; messages are shown before busy ends.
        busyOn();

        // Refresh
        source.refresh();

        // Notify listeners of the change; the tree listens for data source changes (1024)
        m_query.getPropertyChangeHandler().queueStructureChange(PCA_DATASOURCE);
        firePropertyChanges();

        // Display any outstanding messages
        displayMessages();

        busyOff();
    }

    /**
      * Refresh the contents of this container
      */
    public void onRefreshContainer(DataSourceContainer container)
    {
        busyOn();

        // Refresh
        container.refresh();

        // Notify listeners of the change; the tree listens for data source changes (1024)
        m_query.getPropertyChangeHandler().queueStructureChange(PCA_DATASOURCE);
        firePropertyChanges();

        // Display any outstanding messages
        displayMessages();

        busyOff();
    }

    /**
      * On right click popup a menu with some choices on what to do with the selected node
      */
    protected void displayPopmenu(MouseEvent ev, TreePath tp)
    {
        // Nodes of no known type get no menu.
        Object oNode = tp.getLastPathComponent();
        if (oNode == null) return;

        JPopupMenu popmenu = null;

        // Setup popmenu with appropriate options
        popmenu = new JPopupMenu();

        // Data source?
        if (oNode instanceof DataSource) {
            DataSource selectedDs = (DataSource) oNode;
            // Menu items call the named method by reflection with the node as argument, typed by
            // the Class given here.
            popmenu.add(new PopMenuItem(bundle.getString("Common.Refresh.txt"), "onRefreshDataSource", this, selectedDs, DataSource.class));
        }

        // Table?
        else if (oNode instanceof DataSourceTable) {
            DataSourceTable table = (DataSourceTable) oNode;
            // DataSourceTable is tested before DataSourceContainer so tables get Add To Query as
            // well as Refresh.
            popmenu.add(new PopMenuItem(bundle.getString("Common.AddToQuery.txt"), "_performTableAction", this, table, DataSourceTable.class));
            // Refresh on a table runs onRefreshContainer, so the node is passed as a
            // DataSourceContainer.
            popmenu.add(new PopMenuItem(bundle.getString("Common.Refresh.txt"), "onRefreshContainer", this, table, DataSourceContainer.class));
        }

        // Group generic?
        else if (oNode instanceof DataSourceContainer) {
            DataSourceContainer container = (DataSourceContainer) oNode;
            popmenu.add(new PopMenuItem(bundle.getString("Common.Refresh.txt"), "onRefreshContainer", this, container, DataSourceContainer.class));
        }

        // Column?
        else if (oNode instanceof DataSourceColumn) {
            DataSourceColumn col = (DataSourceColumn) oNode;
            popmenu.add(new PopMenuItem(bundle.getString("Common.AddToQuery.txt"), "_performColumnAction", this, col, DataSourceColumn.class));
        }

        // Don't pop up an empty menu
        if (popmenu.getSubElements().length == 0) return;

        // Position popmenu
        JComponent jcomp = (JComponent) ev.getSource();
        // The popup is added to the tree before it is shown at the click point.
        jcomp.add(popmenu);
        popmenu.show(jcomp, ev.getX(), ev.getY());
    }

    /**
      * Hear about selection changes
      *
      * @param       event   the selection event
      */
    public void valueChanged(TreeSelectionEvent event)
    {
    }

}
