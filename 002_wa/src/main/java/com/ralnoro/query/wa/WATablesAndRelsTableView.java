/*
 * Shows one query table as a movable, resizable box inside the table-and-join view: a bold title
 * bar above a scrolled, read-only grid of the table's columns, which is loaded from the table's
 * metadata. Listeners on the title bar move the box once a drag passes a 2-pixel threshold and
 * open the table menu. Listeners on the box itself pick a resize cursor near the border and resize
 * from the edge that cursor names. Listeners on the grid raise and select the box and show the
 * column menu. Whenever grid rows move, change margin or remap, or the model reports an update,
 * the parent is asked to redraw its joins. Helper methods turn points or metadata columns into
 * grid rows and into rectangles in this box's coordinates, and editing the table can fire alias
 * added, changed or removed events.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.query.Query;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.AddTableDialog;
import com.ralnoro.query.visuals.PopMenuItem;
import com.ralnoro.query.visuals.QueryComponentDialog;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.swing.visuals.tableview.TableRowModelListener;
import com.ralnoro.wadmin.model.ColumnsTableModel2;
import com.ralnoro.wadmin.visuals.ColumnsTableNameCellRenderer;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class WATablesAndRelsTableView extends StandardView {

    /**
     * Localized strings; used here for the label of the edit entry added to the popup menu.
     */
    private WAdminResource bundle = WAdminResource.getBundle(WATablesAndRelsTableView.class);

    /**
     * Odd coordinate the constructor uses for both x and y, so a new box has a recognizable
     * position until a real one is assigned.
     */
    protected static final int UNITIALIZED = -32153;
    /**
     * Width and height in pixels of a new box, applied both as its size and as its preferred size.
     */
    protected static final int DEFAULT_WIDTH = 150;
    protected static final int DEFAULT_HEIGHT = 150;
    /**
     * Enclosing view: it owns the cursor, the selected-table state, the shared popup menu and the
     * join drawing that this box triggers.
     */
    protected WATablesAndRelsView m_parent;
    protected Query m_query;
    protected Table m_table;
    protected int m_descent = 0;
    protected int m_lineHeight = 0;
    protected ImageIcon m_blankImage;
    protected ImageIcon m_filterImage;
    protected ColumnList m_columnsInWhere;
    /**
     * Grid row last chosen through setSelection; -1 when the point hit no row.
     */
    protected int m_selectedIndex = -1;

    protected JScrollPane m_scrollPane;
    protected WsTable m_tableView;
    protected ColumnsTableModel2 m_tableModel;

    protected JPopupMenu m_tablePopupMenu;
    protected JPopupMenu m_columnPopupMenu;
    protected JLabel m_titleBar;
    protected JPanel m_titlePanel;
    protected TableFocusListner m_tableFocusListner;
    protected TableViewModelListener m_tableModelListener;

    protected MouseInputAdapter m_borderListener;
    /**
     * Listeners added through addColumnMouseMotionListener; the grid's processMouseMotionEvent
     * override hands each of them every drag that is not made with the right button.
     */
    protected Vector columnMouseMotionListeners = new Vector();
    /**
     * Set by a single left press on the title bar; it becomes m_bDragging once the pointer moves
     * more than 2 pixels on either axis, and a non-right release clears both.
     */
    protected boolean m_bReadyToDrag = false;
    protected boolean m_bDragging = false;
    /**
     * Press position in the pressed component's own coordinates: title-bar coordinates for a move,
     * box coordinates for a resize.
     */
    protected Point m_lastMousePoint = new Point(0, 0);

    /**
     * True from a non-right press on the box's own area until a non-right release; while it holds,
     * mouseDragged resizes and mouseMoved keeps the default cursor.
     */
    protected boolean m_bResizing = false;

    protected boolean isSelected = false;

    /**
     * Builds a title row and a grid row in a GridBagLayout, wires the mouse, focus, key and model
     * listeners, loads the columns through _refresh and registers with the query for property
     * changes.
     */
    public WATablesAndRelsTableView( Query query, WATablesAndRelsView parent, Table table ) {
        super(query);
        m_query = query;
        m_parent = parent;
        m_table = table;
        
        this.setLocation(UNITIALIZED, UNITIALIZED);
        query.addPropertyListener(this, PCA_TABLES | PCA_DATASOURCE);
        m_tableFocusListner = new TableFocusListner();

        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        this.setBorder(BorderFactory.createRaisedBevelBorder());
        m_titleBar = new JLabel();
        m_titleBar.setBorder(BorderFactory.createEmptyBorder(1,3,1,1));
        // The tooltip shows the qualified name, while _refresh puts the display name in the label.
        m_titleBar.setToolTipText(table.getDataSourceTable().getQualifiedName());
        m_titlePanel = new JPanel();
        m_titlePanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        m_titlePanel.setLayout(new BorderLayout());
        m_titlePanel.add(m_titleBar);
        Font titleFont = m_titleBar.getFont();
        // OR-ing BOLD into the existing style keeps any italic the platform font already had.
        Font newTitleFont = new Font(titleFont.getName(),Font.BOLD|titleFont.getStyle(),titleFont.getSize());
        m_titleBar.setFont(newTitleFont);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1.0;
        c.weighty = 0.0;
        // Row 0 stretches across but has weighty 0, so all extra height goes to the grid in row 1.
        gbl.setConstraints(m_titlePanel, c);
        m_titleBar.setSize(DEFAULT_WIDTH, 10);
        m_titleBar.setOpaque(true);
        // One adapter gets press, drag and release from the title bar, and the drag state it keeps
        // lives in the outer fields m_bReadyToDrag, m_bDragging and m_lastMousePoint.
        MouseInputAdapter titleBarMouseListener = new TitleBarMouseListner();
        m_titleBar.addMouseListener(titleBarMouseListener);

        m_titleBar.addMouseMotionListener(titleBarMouseListener);
        m_titleBar.addFocusListener(m_tableFocusListner);
        add(m_titlePanel);
        // These listeners sit on the box itself, so they see only events over parts not covered by
        // a child that handles the mouse, which is mostly the bevel border insets where the resize
        // cursors are chosen.
        m_borderListener = new TableMouseMotionListner();
        addMouseListener(m_borderListener);
        addMouseMotionListener(m_borderListener);
        addFocusListener(m_tableFocusListner);

        // The underlying table must be a DataTable, or this cast throws before any grid is built.
        DataTable tblObj = (DataTable)m_table.getDataSourceTable().getUnderlyingTable();

        m_tableModel = new ColumnsTableModel2();
        m_tableModel.setMetadataTable(tblObj);
        m_tableModelListener = new TableViewModelListener();
        // Registered on the model so UPDATE events redraw the joins; closing removes it again.
        addTableModelListener(m_tableModelListener);

        m_tableView = new WsTable(m_tableModel) {
            public void processMouseMotionEvent( MouseEvent e ) {
                // Drags and moves made without the right button are first sent to the column
                // motion listeners or used to reset the parent's cursor, which undoes a resize
                // cursor left from the border, and the default handling still runs afterwards.
                if ((e.getID() == MouseEvent.MOUSE_DRAGGED) &&
                        ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)) {
                    for (int i = 0; i < columnMouseMotionListeners.size(); i++) {
                        (((MouseMotionAdapter)
                                columnMouseMotionListeners.
                                elementAt(i))).
                                mouseDragged(e);
                    }
                } else if ((e.getID() == MouseEvent.MOUSE_MOVED) &&
                        ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)) {
                    m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.
                            DEFAULT_CURSOR));
                } else {
                    super.processMouseMotionEvent(e);
                }
                super.processMouseMotionEvent(e);
            }
        };
        // Raises and selects the box on press, and on a popup trigger selects the row under the
        // pointer and shows the column menu.
        m_tableView.addMouseListener(new ListMouseListner());
        m_tableView.addFocusListener(m_tableFocusListner);
        m_tableView.addKeyListener(new myKeyListener());

        // The (Object) cast lets the row model be cast to the workspace implementation; one
        // listener is added under each of its two interfaces so both the core row events and the
        // hide, show and remap events reach it.
        WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel)(Object)m_tableView.getRowModel();
        cTableRowModelListener tableRowModelListener = new cTableRowModelListener();
        mdlRows.addRowModelListener((TableRowModelListener)tableRowModelListener);
        mdlRows.addRowModelListener((WsTableRowModelListener)tableRowModelListener);

        // The grid only displays columns: no editing, no reordering, no drag, no block selection,
        // and at most one selected row.
        m_tableView.setEditable(false);
        m_tableView.setColumnHidingEnabled(false);
        m_tableView.setColumnHoldingEnabled(false);
        m_tableView.setRowHoldingEnabled(false);
        m_tableView.setColumnSelectionAllowed(false);
        m_tableView.setDragEnabled(false);
        m_tableView.setRowsReorderable(false);
        m_tableView.setRowSelectionAllowed(false);
        m_tableView.setMouseBlockSelectionEnabled(false);
        m_tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ColumnsTableNameCellRenderer rdrName = new ColumnsTableNameCellRenderer();
        rdrName.showKeyIcon(false);  // no key, notes or extended attribute icons in this view
        rdrName.showNotesIcon(false);
        rdrName.showExtAttrsIcon(false);
        // Column 0 is the name column; the renderer configured above replaces its default one.
        TableColumn colName = m_tableView.getColumnModel().getColumn(0);
        colName.setCellRenderer(rdrName);

        // Uses the same key that closing passes to saveSettings; the hideColumn calls come after
        // it, so those columns are hidden whatever the stored settings hold.
        m_tableView.restoreSettings("TablesSQLJoin");

        // hide columns not needed in the join relationship view.
        m_tableView.hideColumn(4);
        m_tableView.hideColumn(5);
        m_tableView.hideColumn(6);
        m_tableView.hideColumn(7);
        m_tableView.hideColumn(8);
        m_tableView.hideColumn(9);
        m_tableView.hideColumn(10);

        m_scrollPane = new JScrollPane(m_tableView);

        // Registering with the shared ToolTipManager lets the grid's cell tooltips appear.
        ToolTipManager.sharedInstance().registerComponent(m_tableView);

        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(m_scrollPane, c);
        add(m_scrollPane);

        revalidate();
        requestFocus();
        // Fills the model and sets the title text before the view is first shown.
        _refresh();
        m_query.addPropertyListener(this, PCA_RESULT_ITEMS | PCA_TABLES | PCA_DATASOURCE);
        // A key listener on the box as well as on the grid makes Escape work whichever of them has
        // focus.
        addKeyListener(new myKeyListener());
    }
    
    /**
     * Undoes the registrations the constructor made and stores the grid layout under the key it
     * restored; without this call the query would keep this view as a property listener.
     */
    public void closing() {
       m_query.removePropertyListener(this);
       removeTableModelListener(m_tableModelListener);
       m_tableView.saveSettings("TablesSQLJoin");
    }
    
    /**
     * Height of the title row that sits above the grid.
     */
    public int getHeaderHeight() {
         return m_titlePanel.getHeight();
     }

    public Table getTable() {
        return m_table;
    }

    /**
     * The index is a position in the query table's column list, not a grid row, so a view row has
     * to be converted before it is used here.
     */
    public Column getColumn( int index ) {
      return m_table.getColumns().elementAt(index);
    }

    /**
     * Saves the current alias, shows TablePropertyView in a modal dialog, and on a return value of
     * 1 fires the matching alias event and marks the parent as changed; firePropertyChanges runs
     * whether the dialog was accepted or not.
     */
    public void onEditTable() {
      String oldAlias = m_table.getCorrelationName();
      QueryComponentInterface propertyPanel = new TablePropertyView(m_table);
      QueryComponentDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, "Table.Title.txt");
      editDialog.setModal(true);
      editDialog.pack();
      WindowUtil.centerOverWindow(editDialog, this.getParent());

      // The busy cursor covers the time setVisible blocks on the modal dialog; if showing it
      // throws, the error goes to the query's message handler and the busy state is turned off.
      WindowUtil.busyOn(this);
      try{
        editDialog.setVisible(true);
      }catch(Throwable t){
        WindowUtil.busyOff(this);
        m_query.getMessageHandler().addInternalError(t);
      }
      WindowUtil.busyOff(this);

      // The property panel is closed after the dialog, whatever button ended it.
      propertyPanel.closing();
      if(editDialog.getReturnValue() == 1){
        // fire out a new/updated or removed table alias event now if applicable.
        String newAlias = m_table.getCorrelationName();
        // For example "A" to null fires removed, null to "B" fires added, and "A" to "B" fires
        // changed carrying old alias "A".
        if( oldAlias != newAlias ){
          if( newAlias == null ){
            if( oldAlias != null )
              fireTableAliasRemovedEvent( m_table, oldAlias );
          }else{
            if( oldAlias == null ) fireTableAliasAddedEvent( m_table, oldAlias );
            else fireTableAliasChangedEvent( m_table, oldAlias );
          }
        }
        m_parent.setDataChanged(true);
      }
        this.firePropertyChanges();
    }

    /**
     * Takes a point in this box's coordinates, selects the grid row under it and tells the parent
     * that this box is the selected table.
     */
    public void setSelection( Point point ) {
      m_selectedIndex = getColumnIndexAtPoint(point);
      m_tableView.addRowToSelection(m_selectedIndex);
      m_parent.setSelectedTable(this);
    }

    /**
     * Maps a point in box coordinates to a grid row by removing the scroll pane and grid offsets
     * and the header height; returns -1 when the point lies left of or above the rows, and
     * rowAtPoint also gives -1 past the last row.
     */
    public int getColumnIndexAtPoint( Point point ) {
      Point listPoint = new Point(point);
      listPoint.x = listPoint.x - m_scrollPane.getLocation().x - m_tableView.getLocation().x;
      // The grid's location sits inside the viewport and turns negative once scrolled, so
      // subtracting it adds the scroll offset. Example: y 60, scroll pane at y 22, grid at y 0,
      // header 18 gives 20, which rowAtPoint maps to row 1 when rows are 16 pixels high.
      listPoint.y = listPoint.y - m_scrollPane.getLocation().y - m_tableView.getLocation().y -
              m_tableView.getColumnHeader().getSize().height;
      if( listPoint.x >= 0 && listPoint.y >= 0 ){
        return m_tableView.rowAtPoint(listPoint);
      }else{
        return -1;
      }
    }

    /**
     * Resolves the grid row under a point to the query table's column by going from view row to
     * model row, then to the metadata column, then to a lookup by its getSASColumnName; returns
     * null when no row is hit or a remote call fails.
     */
    public Column getColumnAtPoint( Point point ) {
      try {
          int colIndex = getColumnIndexAtPoint(point);
          int modelIndex = m_tableView.convertRowIndexToModel(colIndex);
          if (modelIndex < 0) {
              return null;
          } 
          // model column 14 holds the underlying metadata column
          com.ralnoro.metadata.remote.Column metaCol = (com.ralnoro.metadata.remote.Column) m_tableModel.getValueAt(modelIndex, 14);
          return m_table.getColumn(metaCol.getSASColumnName());
      } catch (RemoteException ex) {
          Workspace.handleRemoteException(ex);
          return null;
      }
    }

    /**
     * Returns null when the point is not over a row.
     */
    public Rectangle getColumnBounds( Point point ) {
      int columnIndex = getColumnIndexAtPoint(point);
      if( columnIndex == -1 )
        return null;
      return getColumnBounds(columnIndex);
    }

    /**
     * Returns the cell rectangle of a grid row moved into box coordinates with the same offsets
     * that getColumnIndexAtPoint removes, or null when the row lies outside the first to last
     * visible rows.
     */
    public Rectangle getColumnBounds( int index ) {
      int firstIndex = m_tableView.getFirstVisibleRow();
      int lastIndex = m_tableView.getLastVisibleRow();

      Rectangle colRect = m_tableView.getCellRect(index, index, true);

      if( index < firstIndex || index > lastIndex) {
        colRect = null;
      }

      if (colRect != null) {
        colRect.x = colRect.x + m_scrollPane.getLocation().x
            + m_tableView.getLocation().x;
        colRect.y = colRect.y + m_scrollPane.getLocation().y
            + m_tableView.getLocation().y
            + m_tableView.getColumnHeader().getSize().height;
      }
      return colRect;
    }

    /**
     * Returns the metadata column object of the selected row, read from the model after mapping
     * the view row to the model row, or null when nothing is selected.
     */
    public com.ralnoro.metadata.remote.Column getSelectedColumn() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex == -1) {
            return null;
        }
        int modelIndex = m_tableView.convertRowIndexToModel(selectedIndex);
        return (com.ralnoro.metadata.remote.Column) m_tableModel.getValueAt(modelIndex, 14);
    }

    /**
     * An empty selection gives an empty array, and indexing it throws, which is turned into -1.
     */
    public int getSelectedIndex() {
        try {
            int[] aSelectedRows = m_tableView.getSelectedRowsFromSelectedCells();
            return aSelectedRows[0];
        } catch( ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * Goes from metadata column to model row to view row, then to bounds; the result is null when
     * that row is scrolled out of view.
     */
    public Rectangle getColumnBounds( com.ralnoro.metadata.remote.Column column ) {
        int modelRow = m_tableModel.findColumnsRow(column);
        int viewRow = m_tableView.convertRowIndexToView(modelRow);
        return getColumnBounds(viewRow);
    }

    /**
     * Gives a full-width strip at the column's row where join lines can attach on either side;
     * when the row is scrolled out, the strip is 10 pixels at the top if the row lies above the
     * visible range and otherwise 11 pixels at the bottom edge, so a box 150 high gives y 139.
     */
    public Rectangle getJoinRectangle( com.ralnoro.metadata.remote.Column column ) {
      Rectangle retRect = getColumnBounds(column);
      if(retRect != null){
        retRect.width = getWidth();
        retRect.x = 0;
      }else{
        int modelIndex = m_tableModel.findColumnsRow(column);
        int colIndex = m_tableView.convertRowIndexToView(modelIndex);
        if( colIndex < m_tableView.getFirstVisibleRow() ) {
          retRect = new Rectangle(0, 0, getWidth(), 10);
        }else {
          retRect = new Rectangle( 0, getHeight() - 11, getWidth(), 11);
        }
      }
      return retRect;
    }

    /**
     * Mouse listeners go straight onto the grid, while motion listeners are kept in a list because
     * the grid's override forwards drags to them itself.
     */
    public void addColumnMouseListener( MouseAdapter listener ) {
        m_tableView.addMouseListener(listener);
    }

    public void removeColumnMouseListner( MouseAdapter listener ) {
        m_tableView.removeMouseListener(listener);
    }

    public void addColumnMouseMotionListener( MouseMotionAdapter listener ) {
      columnMouseMotionListeners.addElement(listener);
    }

    public void removeColumnMouseMotionListner( MouseMotionAdapter listener ) {
        columnMouseMotionListeners.removeElement(listener);
    }

    /**
     * The viewport sends change events when the grid scrolls or its view size changes.
     */
    public void addColumnViewChangeListener( ChangeListener listener ) {
        m_scrollPane.getViewport().addChangeListener(listener);
    }

    public void removeColumnViewChangeListner( ChangeListener listener ) {
        m_scrollPane.getViewport().removeChangeListener(listener);
    }

    /**
     * Model listeners hear every change to the columns model, including the reload done by
     * _refresh.
     */
    public void addTableModelListener( TableModelListener listener ) {
        m_tableModel.addTableModelListener(listener);
    }

    public void removeTableModelListener( TableModelListener listener ) {
        m_tableModel.removeTableModelListener(listener);
    }

    /**
     * Takes the parent's shared menu and inserts a separator and then the edit item both at index
     * 0, so the edit item ends up first and the separator second; the item names onEditTable on
     * this view as its action.
     */
    public JPopupMenu getTablePopmenu() {
        m_tablePopupMenu = m_parent.getOverallPopmenu();
        m_tablePopupMenu.insert(new JPopupMenu.Separator(), 0);
        m_tablePopupMenu.insert(new PopMenuItem(bundle.getString("TARTV.EditTable....txt"), "onEditTable", this), 0);
        return m_tablePopupMenu;
    }

    /**
     * The column menu is the same menu as the table menu.
     */
    public JPopupMenu getColumnPopmenu() {
        m_columnPopupMenu = getTablePopmenu();
        return m_columnPopupMenu;
    }

    /**
     * Opens the add-table dialog for this query over the enclosing frame.
     */
    public void onInsertTable() {
        JDialog dialog = new AddTableDialog(m_query, WindowUtil.getParentFrame(this));
        dialog.setVisible(true);
    }

    /**
     * Sets the title text, reads the columns from the metadata into the model's store and then
     * copies them into the rows; metadata and remote errors are reported to the user and are not
     * rethrown.
     */
    protected void _refresh() {
        m_titleBar.setText(m_table.getDisplayName());
        try {
            m_tableModel.populateStore();
            m_tableModel.moveDataToModel();
        } catch (MdException me) {
            MessageUtil.displayMetadataExceptionMessage(me,"Reading");
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }
    }

    /**
     * Any model change from the query reloads the columns and repaints the box.
     */
    public void modelChangeCallback(ModelChangeEvent event ) {
      _refresh();
      repaint();
    }

    //========================================================
    //===================== Table Alias Event =================
    //========================================================
    public void fireTableAliasAddedEvent(Table pTable, String pOldAlias) {
        // The listener array holds class and listener pairs, so the loop steps back by two from
        // the end and notifies the most recently added listener first; with length 4 it visits
        // index 2 and then 0. The event is built only when a matching listener exists and is
        // shared by all of them.
        Object[] alListeners = this.listenerList.getListenerList();
        cNewAliasEvent e = null;
        for (int iListener = alListeners.length - 2; iListener >= 0; iListener -= 2) {
            if (alListeners[iListener] == cAliasEventListener.class) {
                if (e == null){
                    e = new cNewAliasEvent(this,cNewAliasEvent.ALIAS_ADDED,
                                            pTable, pOldAlias);
                }
                ( (cAliasEventListener) alListeners[iListener + 1]).tableAliasAdded(
                        e);
            }
        }
    }

    /**
     * Same walk as the added event, with id ALIAS_CHANGED and the alias held before the edit.
     */
    public void fireTableAliasChangedEvent(Table pTable, String pOldAlias) {
        Object[] alListeners = this.listenerList.getListenerList();
        cNewAliasEvent e = null;
        for (int iListener = alListeners.length - 2; iListener >= 0; iListener -= 2) {
            if (alListeners[iListener] == cAliasEventListener.class) {
                if (e == null){
                    e = new cNewAliasEvent(this, cNewAliasEvent.ALIAS_CHANGED,
                                        pTable, pOldAlias);
                }
                ( (cAliasEventListener) alListeners[iListener + 1]).tableAliasChanged(
                        e);
            }
        }
    }

    /**
     * Stored in the component's listener list under cAliasEventListener.class, the key that the
     * three fire methods look for.
     */
    public void addTableAliasEventListener(cAliasEventListener l) {
        this.listenerList.add(cAliasEventListener.class, l);
    }
    /**
     * Same walk, with id ALIAS_REMOVED; the event carries the alias that was just removed.
     */
    public void fireTableAliasRemovedEvent(Table pTable, String pOldAlias) {
        Object[] alListeners = this.listenerList.getListenerList();
        cNewAliasEvent e = null;
        for (int iListener = alListeners.length - 2; iListener >= 0; iListener -= 2) {
            if (alListeners[iListener] == cAliasEventListener.class) {
                if (e == null){
                    e = new cNewAliasEvent(this,
                                           cNewAliasEvent.ALIAS_REMOVED,
                                           pTable, pOldAlias);
                }
                ( (cAliasEventListener) alListeners[iListener + 1]).tableAliasRemoved(
                        e);
            }
        }
    }

    //==========================================================
    //==================== Inner Classes ===================
    //==========================================================

   class ListMouseListner extends MouseAdapter {

        /**
         * Row and event of the last release over a row, used to spot a quick second click on the
         * same row.
         */
        int previouslySelectedRow = -1;
        MouseEvent previousMouseEvent = null;

        /**
         * Brings this box to the front of its layered parent, takes focus and makes it the
         * parent's selected table.
         */
        public void mousePressed( MouseEvent e ) {
            if (getParent() instanceof JLayeredPane) {
                ( (JLayeredPane) getParent()).moveToFront(WATablesAndRelsTableView.this);
            }
            requestFocus();
            m_parent.setSelectedTable(WATablesAndRelsTableView.this);
            super.mousePressed(e);
        }

        public void mouseReleased( MouseEvent e ) {
            int selectedRow = m_tableView.rowAtPoint(e.getPoint());
            int clickCount = e.getClickCount();

            // Counts a quick repeat as a double click when the platform did not: for example
            // releases at 1000 and 1500 ms on the same row differ by 500, which is under 900, so a
            // count of 1 becomes 2 and the default release handling is skipped.
            if( previousMouseEvent != null  &&
                    (selectedRow == previouslySelectedRow)){
                long timeDiff = (e.getWhen() - previousMouseEvent.getWhen());
                if ( (timeDiff < 900l) && (e.getClickCount() < 2) && !(e.isPopupTrigger())
                        && ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)) {
                    clickCount++;
                }
            }

            // Only releases over a row update the history, so a release in empty space does not
            // reset it.
            if (selectedRow != -1) {
                previousMouseEvent = e;
                previouslySelectedRow = selectedRow;
            }

            // A popup trigger first selects the row under the pointer; with no row there, no menu
            // is shown.
            if (e.isPopupTrigger()) {
                int index = m_tableView.rowAtPoint(e.getPoint());
                if (index == -1) {
                    return;
                }
                m_tableView.setRowSelectionInterval(index, index);
                JPopupMenu popmenu = null;
                popmenu = getColumnPopmenu();
                if (popmenu != null) {
                    JComponent source = (JComponent) e.getSource();
                    source.add(popmenu);
                    popmenu.show(source, e.getX(), e.getY());
                    return;
                }
            } else if (clickCount != 2) {
                super.mouseReleased(e);
            }
        }

    }
    class TableMouseMotionListner extends MouseInputAdapter {
        /**
         * Size in pixels of the corner zone along each edge in which the diagonal resize cursors
         * are chosen.
         */
        int resizeCornerSize = 16;

        /**
         * Raises, focuses and selects the box; a right-button press stops there, and any other
         * press starts a resize from the stored point.
         */
        public void mousePressed( MouseEvent e ){
            if (getParent() instanceof JLayeredPane) {
                ( (JLayeredPane) getParent()).moveToFront(WATablesAndRelsTableView.this);
            }
            requestFocus();
            m_parent.setSelectedTable(WATablesAndRelsTableView.this);
            if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                return;
            }

            // If we are resizing then do not start dnd.
            m_bResizing = true;
            m_lastMousePoint.x = e.getX();
            m_lastMousePoint.y = e.getY();
        }

        /**
         * A non-right release ends the resize and lays the box out again, and the cursor goes back
         * to default whichever button was released.
         */
        public void mouseReleased( MouseEvent e ) {
            if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
                WATablesAndRelsTableView.this.validate();
                m_bResizing = false;
            }
            m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.
                    DEFAULT_CURSOR));
        }

        /**
         * The edge to move comes from the parent's current cursor, set earlier by mouseMoved, and
         * the event coordinates are relative to the box. For north or west the offset from the top
         * or left is how much the box shrinks, and the location moves by the real change: height
         * 150 dragged to y 20 gives 130 and y grows by 20. For south or east the pointer position
         * itself becomes the size, and every result is clamped to the minimum size.
         */
        public void mouseDragged( MouseEvent e ) {
            if (m_bResizing) {
                Dimension curSize = WATablesAndRelsTableView.this.
                                    getSize();
                Dimension newSize = new Dimension(curSize);
                Point curLocation = WATablesAndRelsTableView.this.getLocation();
                Point newLocation = new Point(curLocation);
                int curX = e.getX();
                int curY = e.getY();
                int curCursorType = m_parent.
                                    getCursor().
                                    getType();
                int change = 0;
                int minWidth = WATablesAndRelsTableView.
                               this.getMinimumSize().width;
                int minHeight = WATablesAndRelsTableView.
                                this.getMinimumSize().height;

                // if the movement will put the component off the screen, set
                // new x/y to the current minX/minY that will keep the comp just on the screen
                curX = Math.max(curX,-curLocation.x);
                curY = Math.max(curY,-curLocation.y);

                // When the height is clamped to the minimum, change is smaller than the pointer
                // movement, so the top edge stops moving with it.
                if (curCursorType == Cursor.N_RESIZE_CURSOR) {
                    // the height will shrink by moving down by the same amount
                    newSize.height = Math.max(curSize.
                            height - curY, minHeight);
                    // the amount to move the topLeftCorner
                    change = newSize.height - curSize.height;
                    newLocation.y = curLocation.y - change;
                } else if (curCursorType == Cursor.NW_RESIZE_CURSOR) {
                    // the height will shrink by moving down by the same amount
                    newSize.height = Math.max(curSize.height - curY, minHeight);
                    // the amount to move the topLeftCorner
                    change = newSize.height - curSize.height;
                    newLocation.y = curLocation.y - change;
                    // the width will shrink by moving down by the same amount
                    newSize.width = Math.max(curSize.width - curX, minWidth);
                    // the amount to move the topLeftCorner
                    change = newSize.width - curSize.width;
                    newLocation.x = curLocation.x - change;
                } else if (curCursorType == Cursor.W_RESIZE_CURSOR) {
                    // the width will shrink by moving down by the same amount
                    newSize.width = Math.max(curSize.width - curX, minWidth);
                    // the amount to move the topLeftCorner
                    change = newSize.width - curSize.width;
                    newLocation.x = curLocation.x - change;
                } else if (curCursorType == Cursor.SW_RESIZE_CURSOR) {
                    // the height will be the mouse current y
                    newSize.height = Math.max(curY, minHeight);
                    // the width will shrink by moving down by the same amount
                    newSize.width = Math.max(curSize.width - curX, minWidth);
                    // the amount to move the topLeftCorner
                    change = newSize.width - curSize.width;
                    newLocation.x = curLocation.x - change;
                } else if (curCursorType == Cursor.S_RESIZE_CURSOR) {
                    // the height will be the mouse current y
                    newSize.height = Math.max( curY, minHeight );
                } else if (curCursorType == Cursor.SE_RESIZE_CURSOR) {
                      // the height will be the mouse current y
                    newSize.height = Math.max( curY, minHeight );
                    // adjust the width to be the mouse current x
                    newSize.width = Math.max( curX, minWidth );
                } else if (curCursorType == Cursor.E_RESIZE_CURSOR) {
                      // adjust the width to be the mouse current x
                    newSize.width = Math.max( curX, minWidth );
                } else if (curCursorType == Cursor.NE_RESIZE_CURSOR) {
                      // the height will shrink by moving down by the same amount
                    newSize.height = Math.max(curSize.height - curY, minHeight);
                    // the amount to move the topLeftCorner
                    change = newSize.height - curSize.height;
                    newLocation.y = curLocation.y - change;
                      // adjust the width to be the mouse current x
                    newSize.width = Math.max( curX, minWidth );
                } else {
                    return;
                }
                // The size is set before the location, so a north or west drag keeps the opposite
                // edge in place.
                WATablesAndRelsTableView.this.setSize(newSize);
                WATablesAndRelsTableView.this.setLocation(newLocation);
            }
        }

        /**
         * Chooses the parent's cursor from the pointer position: the left and right insets are
         * checked before the top and bottom, and within the corner zone a diagonal cursor is used.
         * With width 150, insets 2, x 149 and y 5 the pointer is on the right edge and under 18,
         * so NE is chosen; a point inside the insets leaves the cursor unchanged.
         */
        public void mouseMoved( MouseEvent e ) {
            if (!m_bResizing) {
                Insets i = WATablesAndRelsTableView.this.getInsets();
                if (e.getX() <= i.left) {
                    if (e.getY() < resizeCornerSize + i.top) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.NW_RESIZE_CURSOR));
                    } else if (e.getY() > WATablesAndRelsTableView.this.getHeight() -
                            resizeCornerSize - i.bottom) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.SW_RESIZE_CURSOR));
                    } else {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.W_RESIZE_CURSOR));
                    }
                } else if (e.getX() >= (WATablesAndRelsTableView.this.getWidth() - i.right)) {
                    if (e.getY() < resizeCornerSize + i.top) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.NE_RESIZE_CURSOR));
                    } else if (e.getY() > WATablesAndRelsTableView.this.getHeight() -
                            resizeCornerSize - i.bottom) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.SE_RESIZE_CURSOR));
                    } else {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.E_RESIZE_CURSOR));
                    }
                } else if (e.getY() <= i.top) {
                    if (e.getX() < resizeCornerSize + i.left) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.NW_RESIZE_CURSOR));
                    } else if (e.getX() > WATablesAndRelsTableView.this.getWidth() -
                            resizeCornerSize - i.right) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.NE_RESIZE_CURSOR));
                    } else {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.N_RESIZE_CURSOR));
                    }
                } else if (e.getY() >= (WATablesAndRelsTableView.this.getHeight() - i.bottom)) {
                    if (e.getX() < resizeCornerSize + i.left) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.SW_RESIZE_CURSOR));
                    } else if (e.getX() > WATablesAndRelsTableView.this.getWidth() -
                            resizeCornerSize - i.right) {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.SE_RESIZE_CURSOR));
                    } else {
                        m_parent.setCursor(Cursor.getPredefinedCursor(
                                Cursor.S_RESIZE_CURSOR));
                    }
                }
            } else {
                m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.
                        DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Resets the parent's cursor to default on every move or drag it receives.
     */
    class MouseMotionListener extends MouseMotionAdapter {
        public void mouseMoved( MouseEvent e ) {
            m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        public void mouseDragged( MouseEvent e ) {
           m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    class TitleBarMouseListner extends MouseInputAdapter {
        /**
         * Raises and focuses the box; a left or middle press selects it, and a single click is
         * consumed and arms a drag from the stored point.
         */
        public void mousePressed( MouseEvent e ) {
            if (getParent() instanceof JLayeredPane) {
                ( (JLayeredPane) getParent()).moveToFront(WATablesAndRelsTableView.this);
            }
            requestFocus();

          if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
                m_parent.setSelectedTable(WATablesAndRelsTableView.this);
                if (e.getClickCount() == 1) {
                    e.consume();
                    // we use a logic, when the mouse is dragged to determine if this is a drag operation
                    // we can't do it here because we can't be sure that the event is on the same point it was pressed last
                    m_bReadyToDrag = true;
                    m_lastMousePoint.x = e.getX();
                    m_lastMousePoint.y = e.getY();
                }
            } else {
                return;
            }
        }

        /**
         * A non-right release ends any move; a right release shows the table menu on the parent
         * container, placing it by adding the box's location to the title-bar point.
         */
        public void mouseReleased( MouseEvent e ) {
            if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
                    m_bReadyToDrag = false;
                    m_bDragging = false;
            } else if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                JPopupMenu popmenu = null;
                popmenu = getTablePopmenu();
                if (popmenu != null) {
                    JComponent source = (JComponent) getParent();
                    source.add(popmenu);
                    popmenu.setVisible(true);
                    popmenu.show(source, getLocation().x+e.getX(), getLocation().y+e.getY());
                    return;
                }
            }
        }

        public void mouseMoved( MouseEvent e ) {
            m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * A drag starts only after more than 2 pixels of movement, so a press at (10,5) moved to
         * (12,8) starts it because y changed by 3. The title bar moves with the box, so the
         * pointer's offset from the press point is the step to move, m_lastMousePoint never needs
         * updating, and the new position is clamped at 0; the parent then resizes to fit its
         * boxes.
         */
        public void mouseDragged( MouseEvent e ) {
            if (m_bReadyToDrag) {
                Point p = e.getPoint();
                if (Math.abs(m_lastMousePoint.x - p.x) > 2 ||
                    Math.abs(m_lastMousePoint.y - p.y) > 2) {
                    m_bDragging = true;
                    m_bReadyToDrag = false;
                }
            }
            if (m_bDragging) {
                // Make sure that we don't drag it off the left/top.
                int curX = Math.max(e.getX(),-WATablesAndRelsTableView.this.getLocation().x);
                int curY = Math.max(e.getY(),-WATablesAndRelsTableView.this.getLocation().y);
                Point newpos = new Point(Math.max(WATablesAndRelsTableView.this.getX() +
                                            (curX - m_lastMousePoint.x), 0),
                                         Math.max(WATablesAndRelsTableView.this.getY() +
                                            (curY - m_lastMousePoint.y), 0));
                WATablesAndRelsTableView.this.setLocation(newpos);
                m_parent.resizeForNodes();
                WATablesAndRelsTableView.this.revalidate();
            }
        }
    }

    class myKeyListener implements KeyListener {

        /**
         * Escape clears the parent's m_colDragging flag and repaints the parent.
         */
        public void keyPressed( KeyEvent event ) {
            if (event.getID() != KeyEvent.KEY_PRESSED) {
                return;
            }
            switch (event.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                m_parent.m_colDragging = false;
                m_parent.repaint();
            }
        }

        public void keyReleased( KeyEvent event ) {}

        public void keyTyped( KeyEvent event ) {}
    }
    /**
     * Registered on the box, the title bar and the grid, so focus on any of them shows the active
     * caption colors and also brings the box to the front.
     */
    class TableFocusListner extends FocusAdapter {
        public void focusGained( FocusEvent e ) {
            m_titleBar.setBackground(SystemColor.activeCaption);
            m_titleBar.setForeground(SystemColor.activeCaptionText);
            if (getParent() instanceof JLayeredPane) {
                ((JLayeredPane) getParent()).moveToFront(WATablesAndRelsTableView.this);
            }
        }

        public void focusLost( FocusEvent e ) {
            m_titleBar.setBackground(SystemColor.inactiveCaption);
            m_titleBar.setForeground(SystemColor.inactiveCaptionText);
        }
    }

    protected class TableViewModelListener implements TableModelListener {

        /**
         * Only UPDATE events matter here; joins are redrawn with this box's Graphics and the
         * parent's m_draggingPanel is laid out again and repainted.
         */
        public void tableChanged( TableModelEvent e ) {
          if(e.getType() != TableModelEvent.UPDATE) return;
          m_parent.paintJoins(getGraphics(), m_query.getJoinRelationships());
          m_parent.m_draggingPanel.validate();
          m_parent.m_draggingPanel.repaint();
        }

    }
    //our row listener. needs to repaint joins on row changes
    protected class cTableRowModelListener implements TableRowModelListener,
            WsTableRowModelListener {

        /**
         * Moving a row changes where its column sits, so the joins attached to it are redrawn.
         */
        public void rowMoved(TableRowModelEvent e) {
          m_parent.paintJoins( getGraphics(), m_query.getJoinRelationships());
          m_parent.m_draggingPanel.validate();
          m_parent.m_draggingPanel.repaint();
        }

        /**
         * Nothing happens during a row drag; joins are redrawn once rowMoved reports the move.
         */
        public void rowDragged(TableRowModelEvent e) {
        }

        /**
         * A margin change shifts row positions, so the joins are redrawn.
         */
        public void rowMarginChanged(ChangeEvent e) {
          m_parent.paintJoins( getGraphics(), m_query.getJoinRelationships());
          m_parent.m_draggingPanel.validate();
          m_parent.m_draggingPanel.repaint();
        }

        public void rowSelectionChanged(ListSelectionEvent e) {
        }

        /**
         * Hiding and showing rows are ignored by this listener.
         */
        public void rowsHidden(WsTableRowModelEvent e) {
        }

        public void rowsShown(WsTableRowModelEvent e) {
        }

        /**
         * A remap changes which model row each view row shows, so the joins are redrawn.
         */
        public void rowsRemapped(ChangeEvent e) {
          m_parent.paintJoins( getGraphics(), m_query.getJoinRelationships());
          m_parent.m_draggingPanel.validate();
          m_parent.m_draggingPanel.repaint();
        }

    }
    //==========================================================
    //==================== Inner Objects ===================
    //==========================================================
    public class cNewAliasEvent extends AWTEvent {
        /**
         * Event id: a new alias was added.
         */
        public static final int ALIAS_ADDED = 1;

        /**
         * Event id: an existing alias was changed.
         */
        public static final int ALIAS_CHANGED = 2;

        /**
         * Event id: an alias was removed.
         */
        public static final int ALIAS_REMOVED = 3;

        /**
         * The alias that was used on this table when we fired this event
         */
        public String oldAliasUsed;

        /**
         * The table
         */
        public Table table;

        /**
         * pId is one of ALIAS_ADDED, ALIAS_CHANGED or ALIAS_REMOVED, and the source is the view
         * firing the event.
         */
        public cNewAliasEvent(WATablesAndRelsTableView pSrc, int pId, Table pTable, String pOldAlias) {
            super(pSrc, pId);
            oldAliasUsed = pOldAlias;
            table = pTable;
        }
        /**
         * Returns the old alias if applicable to the event.
         */
        public String getOldAliasUsed() {
            return oldAliasUsed;
        }

        public Table getTable() {
            return table;
        }
    }
    /**
     * Each fire method calls just one of these methods on every registered listener.
     */
    public interface cAliasEventListener extends EventListener {
        /**
         * Called when a table alias has been added.
         */
        public void tableAliasAdded( cNewAliasEvent pAliasEvent );
        /**
         * Called when a table alias has been changed.
         */
        public void tableAliasChanged( cNewAliasEvent pAliasEvent );
        /**
         * Called when a table alias has been removed.
         */
        public void tableAliasRemoved( cNewAliasEvent pAliasEvent );
    }

}
