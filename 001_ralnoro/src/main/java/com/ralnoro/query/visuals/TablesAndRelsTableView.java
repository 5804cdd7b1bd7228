/*
 * Draws one query table as a movable, resizable box in the tables-and-relationships area: a bold
 * title label on top and a scrolling single-selection list of the table's columns below, laid out
 * with a GridBagLayout. The list is backed by a ColumnDisplayVector built from the table's
 * ColumnList, and _refresh rebuilds it when the model reports a change and the table returns a
 * different column list object. Mouse listeners on the title bar move the box, those on the box
 * itself resize it according to the parent's cursor type, and those on the list add columns to the
 * query's result items or open popup menus. The parent view supplies the base popup menu, the
 * selected-table state and the cursor that these handlers share. getColumnBounds and
 * getJoinRectangle report column rectangles in this box's coordinates for callers.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;

/**
 * Represents a single table in the table display area of the query.
 */
public class TablesAndRelsTableView extends StandardView
{
    ///////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////////////
    protected static QueryResource bundle = new QueryResource(TablesAndRelsTableView.class);
    /**
     * Sentinel x and y passed to setLocation in the constructor to mark a box whose position has
     * not been assigned yet.
     */
    public static final int UNITIALIZED=-32153;

    protected static final int INTERLINE_SPACE = 2;
    protected static final int LEFT_MARGIN = 6;
    protected static final int RIGHT_MARGIN = 6;
    /**
     * Starting width and preferred size in pixels of a new box; the height constant is used only
     * for the initial size.
     */
    protected static final int DEFAULT_WIDTH=140;
    protected static final int DEFAULT_HEIGHT=140;

    ///////////////////////////////////////////////////////////////////////////////////
    // INSTANCE VARIABLES
    ///////////////////////////////////////////////////////////////////////////////////
    protected TablesAndRelsView m_parent;
    protected Query m_query;
    protected Table m_table;


    protected int m_descent = 0;
    protected int m_lineHeight = 0;
    /**
     * Set on rows whose column is not in the where filter, so every row keeps an icon of the same
     * kind and its text starts at the same indent.
     */
    protected ImageIcon m_blankImage;
    /**
     * Set on rows whose column appears among the where filter tree's used columns; its width also
     * fixes where paintComponent draws the data type icon.
     */
    protected ImageIcon m_filterImage;
    /**
     * Overwritten with the where filter tree's used columns each time a cell is rendered.
     */
    protected ColumnList m_columnsInWhere;
    /**
     * Row index stored by setSelection from a point; getSelectedIndex reads the list itself, not
     * this field.
     */
    protected int m_selectedIndex = -1;

    protected javax.swing.JScrollPane m_scrollPane;
    protected JList m_list;
    /**
     * Model given to m_list; rebuilt only when the table's ColumnList object changes, so a row
     * index equals the column's index in that list.
     */
    protected ColumnDisplayVector m_colDisplayVector;

    /**
     * Both menus start from the parent's overall popup menu with items inserted at the top, and
     * are rebuilt each time they are requested.
     */
    protected javax.swing.JPopupMenu m_tablePopupMenu;
    protected javax.swing.JPopupMenu m_columnPopupMenu;
    protected javax.swing.JLabel m_titleBar;
    protected javax.swing.JPanel m_titlePanel;
    /**
     * One listener shared by the box, the title label and the list, so focus on any of them shows
     * the title as active.
     */
    protected TableFocusListner m_tableFocusListner;

    /**
     * MouseMotionAdapters that receive drag events from the list's overridden
     * processMouseMotionEvent; those drags are not passed to the list's normal motion handling.
     */
    protected Vector columnMouseMotionListeners =new Vector();
    /**
     * Title bar drag state: ready is set on a press without button 3, dragging once the pointer
     * moves more than 2 pixels from the press point; both are cleared on release.
     */
    protected boolean m_bReadyToDrag = false;
    protected boolean m_bDragging = false;

    /**
     * Press point in the coordinates of the component that received the press; shared by the title
     * bar move and the box resize handlers.
     */
    protected Point m_lastMousePoint = new Point(0,0);
    /**
     * True between a press without button 3 on the box itself and the matching release; while set,
     * drags resize and mouse moves leave the cursor alone.
     */
    protected boolean m_bResizing = false;

    /**
     * Builds the title and column list, registers listeners and fills the list from the table. The
     * table's data source table must be non-null, because its qualified name becomes the title
     * tooltip.
     */
    public TablesAndRelsTableView(Query query, TablesAndRelsView parent, Table table)
    {
        super(query);
        m_query = query;
        m_parent = parent;
        m_table = table;
        setLocation(UNITIALIZED, UNITIALIZED);	// indicates that this is a new table yet to be formatted
        query.addPropertyListener(this, PCA_TABLES | PCA_DATASOURCE);

        m_tableFocusListner = new TableFocusListner();
        // Format the table contents
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setPreferredSize(new java.awt.Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        setBorder(BorderFactory.createRaisedBevelBorder());

        // Titlebar
        m_titleBar= new JLabel();
        m_titleBar.setBorder(BorderFactory.createEmptyBorder(1,3,1,1));
        m_titleBar.setToolTipText(table.getDataSourceTable().getQualifiedName());
        m_titlePanel=new JPanel();
        m_titlePanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        m_titlePanel.setLayout(new BorderLayout());
        m_titlePanel.add(m_titleBar);
        Font f=m_titleBar.getFont();
        // Bold variant of the label's own font, keeping its name and size and adding bold to
        // whatever style it already has.
        Font newFont=new Font(f.getName(), f.getStyle()|Font.BOLD, f.getSize());
        m_titleBar.setFont(newFont);

        setSize(DEFAULT_WIDTH, getSize().height);
        GridBagLayout gbl=new GridBagLayout();
        TablesAndRelsTableView.this.setLayout(gbl);
        GridBagConstraints c=new GridBagConstraints();
        // Row 0: the title panel fills horizontally, takes all extra width and no extra height, so
        // the list row below gets every spare pixel of height.
        c.gridx=0;
        c.gridy=0;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.anchor=GridBagConstraints.NORTH;
        c.weightx=1;
        c.weighty=0;
        gbl.setConstraints(m_titlePanel, c);
        m_titleBar.setSize(DEFAULT_WIDTH,10);
        m_titleBar.setOpaque(true);
        m_titleBar.addMouseListener(new TitleBarMouseListner());
        m_titleBar.addMouseMotionListener(new TitleBarMouseMotionListner());
        m_titleBar.addFocusListener(m_tableFocusListner);
        TablesAndRelsTableView.this.add(m_titlePanel);
        this.addMouseListener(new TableMouseListner());
        this.addMouseMotionListener(new TableMouseMotionListner());
        this.addFocusListener(m_tableFocusListner);

        // Columns
        m_scrollPane=new JScrollPane();
        WindowUtil.fixupJScrollPane(m_scrollPane);

        // Anonymous JList subclass that shows column labels as tooltips and routes drags to
        // columnMouseMotionListeners instead of normal handling.
        m_list=new JList()
        {
            //This override provides tooltips over potentially ellipsized text.
            public String getToolTipText(MouseEvent e)
            {
                int index;
                JList l=(JList)e.getSource();
                // locationToIndex gives -1 for an empty list, so the index is checked against the
                // table's column count before use.
                index=l.locationToIndex(e.getPoint());
                if (index>=0 && index < m_table.getColumns().size())
                {
                    Column c = getColumn(index);
                    // When no distinct label is found, returning null suppresses the tooltip for
                    // this row.
                    if (c.getLabel() !=  c.getName())
                        return c.getLabel();
                    else
                        return null;
                }

                return null;
            }

            //Override for custom Drag&Drop
            public void processMouseMotionEvent(MouseEvent e)
            {
                // A drag without button 3 goes only to the registered column motion listeners and
                // never to super, so the list's own drag selection and listeners added through
                // addMouseMotionListener do not see it.
                if ( e.getID() == MouseEvent.MOUSE_DRAGGED &&
                        (e.getModifiers () & MouseEvent.BUTTON3_MASK)==0)	// right button does not drag
                {
                    // notify listeners
                    for (int i=0;i<columnMouseMotionListeners.size();i++)
                    {
                        ((java.awt.event.MouseMotionAdapter)columnMouseMotionListeners.elementAt(i)).mouseDragged(e);
                    }
                }
                else if ( e.getID() == MouseEvent.MOUSE_MOVED && (e.getModifiers () & MouseEvent.BUTTON3_MASK)==0)
                {
                    // Moving over the list without button 3 resets the parent's cursor, undoing
                    // any resize cursor set near the box border; this event also skips super.
                    m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                else super.processMouseMotionEvent(e);
            }
        };

        // The renderer derives bold text, filter icon and data type icon from current query state
        // at every paint.
        m_list.setCellRenderer(new TableColumnCellRenderer());
        m_list.addMouseListener(new ListMouseListner());
        m_list.addFocusListener(m_tableFocusListner);
        m_list.addKeyListener(new myKeyListener());
        m_scrollPane.getViewport().setView(m_list);
        m_scrollPane.setVisible(true);
        m_list.setVisible(true);
        setVisible(true);
        ToolTipManager.sharedInstance().registerComponent(m_list);	// required for tooltips to work

        // make sure we are in only-one selection mode
        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row 1: the scroll pane fills both ways and takes all extra height.
        c.gridx=0;
        c.gridy=1;
        c.fill=GridBagConstraints.BOTH;
        c.anchor=GridBagConstraints.CENTER;
        c.weightx=1;
        c.weighty=1;
        gbl.setConstraints(m_scrollPane, c);
        TablesAndRelsTableView.this.add(m_scrollPane);
        TablesAndRelsTableView.this.revalidate();

        //initialize the filter and blank icons
        m_blankImage=ImageHandler. getImageIcon(bundle, "blank9x9Icon");
        // Both icons come from the resource bundle; the filter icon's width positions the data
        // type icon in paintComponent.
        m_filterImage=ImageHandler.getImageIcon(bundle,"smallFilterIcon");

        requestFocus();
        // Sets the title and builds the first ColumnDisplayVector; the list has no rows until this
        // runs.
        _refresh();
        // listen to 'where' property emits (to pick up changes in filter items)
        m_query.addPropertyListener(this, PCA_RESULT_ITEMS | PCA_TABLES | PCA_DATASOURCE);

        TablesAndRelsTableView.this. addKeyListener(new myKeyListener());
    }

    /**
     * Unregisters this view from the query's property notifications; call it when the box is
     * removed.
     */
    public void closing() {
        m_query.removePropertyListener(this);
    }

    /**
     * Height of the title panel, which is 0 before layout has run.
     */
    public int getHeaderHeight()
    {
        return m_titlePanel.getHeight();
    }

    public Table getTable() { return m_table; }
    /**
     * The index follows the table's ColumnList order, which matches the list rows because the
     * display vector is built from that list in order.
     */
    public Column getColumn(int index) { return (m_table.getColumns().elementAt(index)); }

    /**
     * Adds each column of the given table as a result item in column order without firing property
     * changes; callers fire them.
     */
    protected void _addResultItems(Table table)
    {
        ColumnList columnList = table.getColumns();

        for(int i=0; i < columnList.size(); i++)
        {
            _addResultItem(columnList.elementAt(i));
        }
    }

    protected void _addResultItem(Column column)
    {
        // The query returns the result item for the column, whose label, format and informat are
        // then copied from the column.
        ResultItem resultItem = m_query.addResultItem(column);

        // The label is set only when labels are shown and the column label differs from the item's
        // display name; it is passed through QueryUtils.stripAndDouble with the single quote
        // character.
        if (m_query.isShowLabels() && (!column.getLabel().equals(resultItem.getDisplayName()))) {
            resultItem.setLabel(QueryUtils.stripAndDouble(column.getLabel(), '\'', "'"));
        }
        resultItem.setFormat(column.getFormat());
        resultItem.setInformat(column.getInformat());
    }

    /**
     * Default action: adds the selected column as a result item, or asks the parent to edit the
     * table when no row is selected. It does not fire property changes itself.
     */
    public void onAction()
    {
        if( getSelectedIndex() != -1 )
        {
            Column col = getSelectedColumn();
            _addResultItem(col);
        }
        else m_parent.onEditTable();
    }

    /**
     * Selects the row under a point given in this box's coordinates and makes this the parent's
     * selected table, then runs onAction on whatever row the list reports as selected.
     */
    public void onAction(Point point)
    {
        setSelection(point);
        onAction();
    }

    /**
     * Shows the table property panel in a modal dialog centered over the parent; after the dialog
     * closes, the panel's closing and firePropertyChanges run.
     */
    public void onEditTable()
    {
        QueryComponentInterface propertyPanel = new TablePropertyView(m_table);

        JDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, "Table.Title.txt");
        editDialog.setModal(true);
        editDialog.pack();
        WindowUtil.centerOverWindow(editDialog, getParent());
        WindowUtil.busyOn(this);

        try
        {
            // Modal, so this returns only after the dialog is dismissed.
            editDialog.setVisible(true);
        }
        catch (Throwable t)
        {
            // Any throwable from the dialog is reported through the query's message handler
            // instead of propagating; the busy state is cleared here and again below.
            WindowUtil.busyOff(this);
            m_query.getMessageHandler().addInternalError(t);
        }

        WindowUtil.busyOff(this);

        // let the panel clean up
        propertyPanel.closing();
        firePropertyChanges();
    }

    /**
     * Adds the list's selected column under the busy indicator. With no selection getSelectedValue
     * is null, so the dereference throws and the catch reports it through the message handler.
     */
    public void onInsertColumn()
    {
        busyOn();

        try
        {
            ColumnDisplayVector.ColumnDisplayObject cdo = (ColumnDisplayVector.ColumnDisplayObject)m_list.getSelectedValue();
            Column col = cdo.m_column;
            _addResultItem(col);
        }
        catch (Throwable t)
        {
            busyOff();
            m_query.getMessageHandler().addInternalError(t);
        }

        busyOff();
    }

    /**
     * Adds the selected column as an order item and fires pending property changes; a null column
     * from an empty selection is passed on as is.
     */
    public void onOrderBy() {
        Column col = getSelectedColumn();
        m_query.addOrderItem(col);
        m_query.getPropertyChangeHandler().firePropertyChanges();
    }

    /**
     * Same as onAction for a selected row, but also fires property changes at once.
     */
    public void onAddResultItem()
    {
        Column col = getSelectedColumn();
        _addResultItem(col);
        m_query.getPropertyChangeHandler().firePropertyChanges();
    }

    /**
     * Adds all columns as result items under the busy indicator; failures are reported, and
     * property changes fire whether or not an error occurred.
     */
    public void onAddAllResultItems()
    {
        busyOn();

        try
        {
            _addResultItems(m_table);
        }
        catch (Throwable t)
        {
            busyOff();
            m_query.getMessageHandler().addInternalError(t);
        }

        busyOff();
        m_query.getPropertyChangeHandler().firePropertyChanges();
    }

    public void setSelection(Point point)
    {
        m_selectedIndex = getColumnIndexAtPoint(point);
        m_list.setSelectedIndex(m_selectedIndex);
        m_parent.setSelectedTable(this);
    }

    /**
     * Converts a point in this box's coordinates to list coordinates by subtracting the scroll
     * pane's location and the list's location inside the viewport, e.g. point (20, 50) with the
     * scroll pane at (2, 18) and the list scrolled to (0, -32) gives (18, 64). Points left of or
     * above the list give -1; otherwise locationToIndex picks the row.
     */
    public int getColumnIndexAtPoint(Point point)
    {
        Point listPoint=new Point(point);
        listPoint.x=listPoint.x-m_scrollPane.getLocation().x-m_list.getLocation().x;
        listPoint.y=listPoint.y-m_scrollPane.getLocation().y-m_list.getLocation().y;
        if (listPoint.x<0 || listPoint.y<0) return -1;
        return m_list.locationToIndex(listPoint);
    }

    public Column getColumnAtPoint(Point point)
    {
        int colIndex=getColumnIndexAtPoint(point);
        // Returns null for -1 and for any index outside the display vector.
        if (colIndex>=0 && colIndex< m_colDisplayVector.size())
            return m_colDisplayVector.columnAt(colIndex);
        return null;
    }

    /**
     * Returns bounds (in coordinates of this node component) of a column at
     *  the specified point (in coordinates of this node component)
     */
    public Rectangle getColumnBounds(Point point)
    {
        // A point that maps to no row yields null instead of a rectangle.
        int columnIndex = getColumnIndexAtPoint(point);
        if (columnIndex == -1) return null;
        return getColumnBounds(columnIndex);
    }

    /**
     * Returns bounds (in coordinates of this node component) of a column at the specified index
     */
    public Rectangle getColumnBounds(int i)
    {
        // Only rows currently in the viewport get a rectangle: those between the first and last
        // visible index, or at or after the first visible one when the list reports no last
        // visible index. Rows scrolled out of view return null, which getJoinRectangle turns into
        // an edge strip.
        if( (i >= m_list.getFirstVisibleIndex() && i <= m_list.getLastVisibleIndex()) ||  // list may not start at top!
                ((i >= m_list.getFirstVisibleIndex() && m_list.getLastVisibleIndex() == -1) && m_list.getFirstVisibleIndex() != -1 )
        )
        {
            Rectangle colRect=m_list.getCellBounds(i,i);
            if (colRect==null) return null;	// no information because no data
            // Cell bounds are in list coordinates; adding the scroll pane and list offsets
            // converts them to this box's coordinates, the inverse of getColumnIndexAtPoint.
            colRect.x+=m_scrollPane.getLocation().x+m_list.getLocation().x;
            colRect.y+=m_scrollPane.getLocation().y+m_list.getLocation().y;
            return colRect;
        }
        else return null;
    }

    /**
     * Reads the list selection rather than m_selectedIndex and maps it through the display vector;
     * null when nothing is selected.
     */
    public Column getSelectedColumn()
    {
        int selectedIndex = m_list.getSelectedIndex();
        if(selectedIndex == -1 ) return null;
        return m_colDisplayVector.columnAt(selectedIndex);
    }

    public int getSelectedIndex() {
        return m_list.getSelectedIndex();
    }

    /**
     * Returns bounds (in coordinates of this node component) of a specified column
     */
    public Rectangle getColumnBounds(Column column)
    {
        // Matches by identity, so a column object not held in this table's list returns null, as
        // do rows out of view.
        ColumnList columns = m_table.getColumns();

        for(int i=0; i<columns.size(); i++)
        {
            if( columns.elementAt(i) == column )
                return getColumnBounds(i);
        }

        return null;
    }

    /**
     * Returns bounds (in coordinates of this node component) of a specified column
     */
    public Rectangle getJoinRectangle(Column column)
    {
        // A visible column gives its row stretched to the full box width at x 0. An off-screen
        // column gets an edge strip: 10 pixels high at the top when its index is before the first
        // visible row, otherwise 11 pixels ending at the bottom edge, e.g. a 140 high box gives y
        // 129.
        Rectangle retRect=getColumnBounds(column);
        if (retRect!=null)
        {
            retRect.width=getWidth();
            retRect.x=0;
        }
        else
        {
            int colIndex=m_colDisplayVector.indexOf(column);
            if (colIndex<m_list.getFirstVisibleIndex()) // we are above the viewport
                retRect=new Rectangle(0,0,getWidth(),10);
            else
                retRect=new Rectangle(0,getHeight()-11,getWidth(),11);
        }
        return retRect;
    }

    /**
     * Mouse listeners go straight onto the list; motion listeners are held in
     * columnMouseMotionListeners and receive only drags without button 3, the one case the
     * overridden processMouseMotionEvent sends to them.
     */
    public void addColumnMouseListener(java.awt.event.MouseAdapter listener)
    {m_list.addMouseListener(listener);}
    public void removeColumnMouseListner(java.awt.event.MouseAdapter listener)
    {m_list.removeMouseListener(listener);}
    public void addColumnMouseMotionListener(java.awt.event.MouseMotionAdapter listener)
    {columnMouseMotionListeners.addElement(listener);}
    public void removeColumnMouseMotionListner(java.awt.event.MouseMotionAdapter listener)
    {columnMouseMotionListeners.removeElement(listener);}
    /**
     * Viewport change listeners fire when the list scrolls or changes size, which moves the
     * rectangles getColumnBounds reports.
     */
    public void addColumnViewChangeListener(ChangeListener listener)
    {m_scrollPane.getViewport().addChangeListener(listener);}
    public void removeColumnViewChangeListner(ChangeListener listener)
    {m_scrollPane.getViewport().removeChangeListener(listener);}
    /**
     * Takes the parent's overall popup menu and inserts each item at index 0, so the final
     * top-down order is add all columns, edit table, delete table, separator, then the parent's
     * items.
     */
    public JPopupMenu getTablePopmenu()
    {
        m_tablePopupMenu = m_parent.getOverallPopmenu();

        m_tablePopupMenu.insert(new JPopupMenu.Separator (), 0);

        m_tablePopupMenu.insert( new PopMenuItem(bundle.getString("TARTV.DeleteTable.txt"),"onDeleteTable",this), 0 );
        m_tablePopupMenu.insert( new PopMenuItem(bundle.getString("TARTV.EditTable....txt"),"onEditTable",this), 0 );
        m_tablePopupMenu.insert( new PopMenuItem(bundle.getString("TARTV.AddAllColumnsToResults.txt"),"onAddAllResultItems",this), 0 );
        return m_tablePopupMenu;
    }
    /**
     * Builds on getTablePopmenu, then inserts a separator and the add-to-results item above it, so
     * the column item ends up first.
     */
    public JPopupMenu getColumnPopmenu()	{
        m_columnPopupMenu = getTablePopmenu();

        // separator line between the column item and the table items
        m_columnPopupMenu.insert(new JPopupMenu.Separator (), 0);

        m_columnPopupMenu.insert( new PopMenuItem(bundle.getString("TARTV.AddToResults.txt"),"onAddResultItem", this), 0);

        return m_columnPopupMenu;
    }

    /**
     * Opens the add-table dialog for the query; nothing is fired here afterwards.
     */
    public void onInsertTable()
    {
        JDialog dialog = new AddTableDialog(m_query, WindowUtil.getParentFrame(this));
        dialog.setVisible(true);
    }

    public void onDeleteTable ()	{
        // The confirmation appears only when the configuration flag is true or absent, since the
        // default is true. Any answer other than Yes, including closing the dialog, keeps the
        // table and returns focus to this box.
        if (QueryConfiguration.getConfigurationBoolean("DeleteTableFromQueryWarningDialogEnabled.notrans", true)) {
            Object[] options={bundle.getString("Standard.ButtonLabel.Yes.txt"),bundle.getString("Standard.ButtonLabel.No.txt")};
            int annoyedUserSays=JOptionPane.showOptionDialog(null,
                    bundle.messageString("TablesAndRels.Label.DeleteTable.txt"),
                    bundle.messageString("Title.Confirm.txt"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (annoyedUserSays!=JOptionPane.YES_OPTION)
            {
                requestFocus();
                return;	// user said no
            }
        }
        // endQueryChange runs only after the deletion, not on the cancel path.
        m_query.deleteTable(m_table);
        endQueryChange();
    }

    /**
     * Updates the title and rebuilds the display vector only when there is none yet or the table
     * returns a different ColumnList object; a list changed in place keeps the existing rows.
     */
    protected void _refresh()
    {
        m_titleBar.setText(m_table.getDisplayName());
        // check to build the display vector
        if( m_colDisplayVector == null || m_colDisplayVector.m_cList != m_table.getColumns() )
        {
            m_colDisplayVector = new ColumnDisplayVector(m_table.getColumns());
            // setListData installs a new model from the vector, so the list shows the new rows and
            // its selection is cleared.
            m_list.setListData(m_colDisplayVector);
        }
    }

    /**
     * Refreshes on model change events, then repaints so the renderer recomputes bold text and
     * filter icons.
     */
    public void modelChangeCallback(ModelChangeEvent mce){
        _refresh();
        repaint();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Inner Classes
    /////////////////////////////////////////////////////////////////////////////////
    class TableColumnCellRenderer extends javax.swing.DefaultListCellRenderer
    {
        /**
         * Fonts are taken from the enclosing view at construction; later font changes on the view
         * are not picked up.
         */
        protected Font m_normalFont;
        protected Font m_boldFont;
        /**
         * Column of the row configured most recently, read again by paintComponent for its data
         * type icon.
         */
        protected Column m_column;

        public TableColumnCellRenderer()
        {
            m_normalFont = TablesAndRelsTableView.this.getFont();
            m_boldFont = new Font(m_normalFont.getName(), m_normalFont.getStyle() | Font.BOLD, m_normalFont.getSize());
        }

        /**
         * Sets the row's look from live query state on every call: selection colors only while
         * this box or the list has focus, blue text for indexed columns otherwise, bold when any
         * result item expression references the column, and the filter icon when the where filter
         * tree uses it.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            m_column = ((ColumnDisplayVector.ColumnDisplayObject)value).m_column;

            // Without focus a selected row draws like an unselected one, so only the focused table
            // shows its selection.
            if (isSelected && (TablesAndRelsTableView.this.hasFocus() || list.hasFocus()) )
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
                if (m_column.isIndexed())
                    setForeground(Color.blue);
            }

            ColumnList columnsInTable = m_table.getColumns();	// List of columns in the table

            m_columnsInWhere = m_query.getWhereFilterTree().getUsedColumns();

            ResultItemList resultItems = m_query.getResultItems();

            setFont(m_normalFont);

            // Identity match across every result item; the inner break ends only the current
            // item's scan, and the font stays bold once set.
            for( int jIndex=0; jIndex < resultItems.size(); jIndex++ )
            {
                ColumnList referencedColumns = resultItems.elementAt(jIndex).getExpression().getReferencedColumns();

                // Expressions that return null referenced columns are skipped.
                for( int kIndex=0; referencedColumns != null && kIndex < referencedColumns.size(); kIndex++ )
                {
                    if( referencedColumns.elementAt(kIndex) == m_column )
                    {
                        setFont(m_boldFont);
                        break;
                    }
                }
            }

            ColumnList filterTreeColumns = m_query.getWhereFilterTree().getUsedColumns();

            // initialize to nothing (in case re-using)
            setIcon(m_blankImage);

            // A null filter icon skips the search, leaving the blank icon in place.
            for (int kIndex=0; m_filterImage!=null && kIndex < filterTreeColumns.size(); kIndex++)
            {
                if( filterTreeColumns.elementAt(kIndex) == m_column )
                {
                    setIcon(m_filterImage);
                    break;
                }
            }

            // The wide gap between icon and text leaves room for the data type icon that
            // paintComponent draws there.
            setIconTextGap(18);

            setText(value.toString());

            return this;
        }



        /**
         * Paints the normal label, then the column's data type icon, if any, one pixel right of
         * the filter icon width and centered vertically, e.g. a 16 high row and a 9 high icon give
         * y 3.
         */
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            ImageIcon icon=WindowUtil.getDataTypeIcon(m_column.getDataType());

            if (icon!=null)
                icon.paintIcon(this,g,m_filterImage.getIconWidth()+1,(getHeight()-icon.getIconHeight())/2);
        }
    }

    class ColumnDisplayVector extends Vector
    {
        /**
         * Source list kept by reference so _refresh can tell by identity whether the table's
         * column list was replaced.
         */
        ColumnList m_cList;

        protected ColumnDisplayVector(ColumnList cList)
        {
            m_cList = cList;
            // One ColumnDisplayObject per column in the same order, so a row index equals the
            // column's index in m_cList.
            for( int jIndex = 0; jIndex < cList.size(); jIndex++ )
                addElement(new ColumnDisplayObject(cList.elementAt(jIndex)));
        }

        /**
         * Identity search over the wrapped columns, -1 when absent. It overloads Vector's
         * indexOf(Object), which would compare against the wrapper objects instead.
         */
        public int indexOf(Column column)
        {
            for (int i=0; i < size(); i++ )
            {
                if (column == ((ColumnDisplayObject)elementAt(i)).m_column)
                    return i;
            }
            return -1;
        }

        public Column columnAt(int i)
        {
            // Throws for an index out of range, as Vector.elementAt does.
            return ((ColumnDisplayObject)elementAt(i)).m_column;
        }

        /** OBJECT TO CHOSE THE PROPER DISPLAY FOR THR COLUMN LABEL */
        class ColumnDisplayObject
        {
            java.lang.String m_displayString;
            Column m_column;

            protected ColumnDisplayObject(Column col)
            {
                m_column = col;

                // The label is used only when the query shows labels and the column has a
                // non-empty label; otherwise the name. With a parent label format, MessageFormat
                // fills {0} with the label and {1} with the name, e.g. format "{0} ({1})" with
                // label Price and name PRC gives Price (PRC). The string is fixed when built, so
                // later setting changes appear only after the vector is rebuilt.
                if (m_query.isShowLabels() && col.getLabel() != null && col.getLabel().length() > 0)
                {
                    String labelFmt = (m_parent).getColumnLabelFormat();
                    if (labelFmt != null)
                    {
                        Object[] columnNameAndLabel={col.getLabel(),col.getName()};
                        m_displayString = java.text.MessageFormat.format(labelFmt,columnNameAndLabel);
                    }
                    else
                        m_displayString = col.getLabel();
                }
                else
                    m_displayString = col.getName();
            }

            public String toString() { return m_displayString; }
        }
    }

    class ListMouseListner extends MouseAdapter
    {
        /**
         * Row and event of the last release over a row, used to detect a quick second click that
         * the event itself did not count as a double click.
         */
        int previouslySelectedRow  = -1;
        MouseEvent previousMouseEvent = null;

        public ListMouseListner()
        {
            super();
        }

        public void mousePressed(MouseEvent e)
        {
            // Raises the box in a layered parent, focuses it and marks it as the parent's selected
            // table before normal list handling.
            if (getParent() instanceof JLayeredPane)
                ((JLayeredPane)getParent()).moveToFront(TablesAndRelsTableView.this);
            TablesAndRelsTableView.this.requestFocus();
            m_parent.setSelectedTable(TablesAndRelsTableView.this);
            super.mousePressed(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            JComponent source;
            int selectedRow=m_list.locationToIndex(e.getPoint());
            int clickCount=e.getClickCount();

            // Workaround for non triple clicker bug
            if(previousMouseEvent != null && selectedRow == previouslySelectedRow)
            {
                // A second release on the same row within 900 ms without button 3 is treated as a
                // double click when the event reports fewer than 2 clicks, e.g. two releases 400
                // ms apart with click count 1 give clickCount 2.
                long millis = e.getWhen() - previousMouseEvent.getWhen();

                if(millis < 900 && e.getClickCount() < 2 && !e.isPopupTrigger() && ((e.getModifiers () & MouseEvent.BUTTON3_MASK)==0))
                {
                    clickCount++;
                }
            }

            // Only a release that maps to a row updates the remembered click.
            if (selectedRow != -1)
            {
                previousMouseEvent = e;
                previouslySelectedRow = selectedRow;
            }

            // A popup trigger on release selects the row under the pointer and shows the column
            // menu at that point.
            if (e.isPopupTrigger())
            {
                int index = m_list.locationToIndex(e.getPoint());
                if( index == -1 ) return; // INDICATES POINT IS NOT OVER COLUMN NAME
                                          // SO DON'T PUT UP MENU

                // highlight column with popup menu trigger
                m_list.setSelectedIndex(index);
                JPopupMenu popmenu = null;
                popmenu = getColumnPopmenu();

                if (popmenu != null)
                {
                    source = (JComponent)e.getSource();
                    source.add(popmenu);
                    // Show popup menu
                    popmenu.show(source, e.getX(), e.getY());
                }
            }
            else if (clickCount == 2)
            {
                // A double click adds the selected column, sets the parent's m_addDataItem and
                // forgets the previous event so the next single release cannot be promoted to a
                // double click.
                if( m_list.getSelectedIndex() > -1 )
                {
                    onInsertColumn();
                    selectedRow = -1;
                    m_parent.m_addDataItem = true;
                    previousMouseEvent = null;
                    m_query.getPropertyChangeHandler().firePropertyChanges();
                }
            }
            else super.mouseReleased(e);
        }
    }

    class TableMouseListner extends MouseAdapter
    {
        public TableMouseListner()
        {
            super();
        }

        /**
         * A press without button 3 on the box itself starts a resize; the press point is stored,
         * while the drag handler works from the current point and the cursor set by mouseMoved.
         */
        public void mousePressed(MouseEvent e)
        {
            if ((e.getModifiers () & MouseEvent.BUTTON3_MASK)==0)   // right button does not resize
            {
                m_bResizing = true;
                m_lastMousePoint.x = e.getX();
                m_lastMousePoint.y = e.getY();
            }
        }

        public void mouseReleased(MouseEvent event)
        {
            if ((event.getModifiers () & MouseEvent.BUTTON3_MASK)==0)
            {
                // Ends the resize and revalidates so the layout fits the new size.
                revalidate();
                m_bResizing = false;
            }
        }
    }

    class TableMouseMotionListner extends MouseMotionAdapter
    {
        public TableMouseMotionListner()
        {
            super();
        }

        /**
         * Resizes according to the parent's cursor type, set by mouseMoved before the press.
         * Pointer coordinates are relative to this box, so for top and left edges the pointer
         * offset shrinks the size and the location moves by the same amount, keeping the opposite
         * edge fixed; for bottom and right edges the pointer coordinate becomes the new size.
         * Sizes never drop below the minimum size.
         */
        public void mouseDragged(MouseEvent e)
        {
            if( m_bResizing )
            {
                Dimension curSize = getSize();
                Dimension newSize = new Dimension(curSize);
                Point curLocation = getLocation();
                Point newLocation = new Point(curLocation);
                int curX = e.getX();
                int curY = e.getY();
                int curCursorType = m_parent.getCursor().getType();
                int change = 0;
                int minWidth = getMinimumSize().width;
                int minHeight = getMinimumSize().height;

                // don't allow negative location to be supplied
                curX = Math.max(curX, -curLocation.x);
                curY = Math.max(curY, -curLocation.y);

                if( curCursorType == Cursor.N_RESIZE_CURSOR )		// Update top height and location
                {
                    // Example: height 140 at y 100 with the pointer at y 20 gives height 120,
                    // change -20 and new y 120, so the bottom edge stays at 240.
                    newSize.height = Math.max(curSize.height - curY, minHeight);
                    change = newSize.height - curSize.height;
                    newLocation.y = curLocation.y - change;
                }
                else if( curCursorType == Cursor.NW_RESIZE_CURSOR )	// Update top & left height and width and location
                {
                    newSize.height = Math.max(curSize.height - curY, minHeight);
                    change = newSize.height - curSize.height;
                    newLocation.y = curLocation.y - change;

                    newSize.width = Math.max(curSize.width - curX, minWidth);
                    change = newSize.width - curSize.width;
                    newLocation.x = curLocation.x - change;
                }
                else if( curCursorType == Cursor.W_RESIZE_CURSOR )	// Update left width and location
                {
                    newSize.width = Math.max(curSize.width - curX, minWidth);
                    change = newSize.width - curSize.width;
                    newLocation.x = curLocation.x - change;
                }
                else if( curCursorType == Cursor.SW_RESIZE_CURSOR )	// Update bottom & left width and location (updated by scrollbars)
                {
                    // For bottom edges the pointer's y within the box becomes the height, e.g. y
                    // 180 gives height 180.
                    newSize.height = Math.max(curY, minHeight);
                    newSize.width = Math.max(curSize.width - curX, minWidth);
                    change = newSize.width - curSize.width;
                    newLocation.x = curLocation.x - change;
                }
                else if( curCursorType == Cursor.S_RESIZE_CURSOR )	// Update bottom height (updated by scrollbars)
                {
                    newSize.height = Math.max(curY, minHeight);
                }
                else if( curCursorType == Cursor.SE_RESIZE_CURSOR )	// Update bottom & right height (updated by scrollbars) and width
                {
                    newSize.height = Math.max(curY, minHeight);
                    newSize.width = Math.max(curX, minWidth);
                }
                else if( curCursorType == Cursor.E_RESIZE_CURSOR )	// Update right width
                {
                    newSize.width = Math.max(curX, minWidth);
                }
                else if( curCursorType == Cursor.NE_RESIZE_CURSOR )	// Update top & right height and width and location
                {
                    newSize.height = Math.max(curSize.height - curY, minHeight);
                    change = newSize.height - curSize.height;
                    newLocation.y = curLocation.y - change;

                    newSize.width = Math.max(curX, minWidth);
                }
                else return;

                setSize(newSize);
                setLocation(newLocation);	// do size first just in case
            }
        }

        /**
         * Picks a resize cursor from a 5 pixel band along each edge, corners first, and sets it on
         * the parent only when its type changes; interior points reset it to the default.
         */
        public void mouseMoved(MouseEvent e)
        {
            // set the resize cursor according to the edge or corner under the mouse
            if (!m_bResizing)
            {
                Dimension maxSize = getSize();
                int maxX = maxSize.width;
                int maxY = maxSize.height;
                int curX = e.getX();
                int curY = e.getY();
                int newCursor=Cursor.DEFAULT_CURSOR;
                // e.g. in a 140 by 140 box the point (138, 3) falls in the top right corner band
                // and gets the NE cursor.
                if (curX<=5 && curY <= 5)
                    newCursor=Cursor.NW_RESIZE_CURSOR;
                else
                    if (curX<=5 && curY >= maxY-5)
                        newCursor=Cursor.SW_RESIZE_CURSOR;
                    else
                        if (curX>=maxX-5 && curY <=5)
                            newCursor=Cursor.NE_RESIZE_CURSOR;
                        else
                            if (curX>=maxX-5 && curY>=maxY-5)
                                newCursor=Cursor.SE_RESIZE_CURSOR;
                            else
                                if (curY<=5)
                                    newCursor=Cursor.N_RESIZE_CURSOR;
                                else
                                    if (curX<=5)
                                        newCursor=Cursor.W_RESIZE_CURSOR;	// west edge
                                    else
                                        if (curX>=maxX-5)
                                            newCursor=Cursor.E_RESIZE_CURSOR;	// east edge
                                        else
                                            if (curY >= maxY-5) // south edge
                                                newCursor=Cursor.S_RESIZE_CURSOR;
                Cursor existingCursor=m_parent.getCursor();
                if (existingCursor==null || newCursor!=existingCursor.getType())
                    m_parent.setCursor(Cursor.getPredefinedCursor(newCursor));
            }
        }
    }
    class TitleBarMouseListner extends MouseAdapter
    {
        public TitleBarMouseListner()
        {
            super();
        }

        /**
         * Raises and focuses the box; without button 3, a double click opens the parent's table
         * editor, fires property changes and shows messages, while a single press arms a drag from
         * the press point.
         */
        public void mousePressed(MouseEvent e) {
            if (getParent() instanceof JLayeredPane)
                ((JLayeredPane)getParent()).moveToFront(TablesAndRelsTableView.this);
            TablesAndRelsTableView.this.requestFocus();
            if ((e.getModifiers () & MouseEvent.BUTTON3_MASK)==0)
            {
                m_parent.setSelectedTable(TablesAndRelsTableView.this);
                if (e.getClickCount()==2)
                {
                    e.consume();
                    // trigger editing dialog
                    m_parent.onEditTable();
                    firePropertyChanges();
                    displayMessages();		// print diagnostics if any
                }
                else
                {
                    e.consume();
                    // prepare for dragging the table around
                    m_bReadyToDrag = true;
                    m_lastMousePoint.x = e.getX();
                    m_lastMousePoint.y = e.getY();
                }
            }
        }

        /**
         * A release without button 3 ends any drag; a button 3 release shows the table menu in the
         * parent, offsetting the event point by this box's location to get parent coordinates.
         */
        public void mouseReleased(MouseEvent e)
        {
            if ((e.getModifiers () & MouseEvent.BUTTON3_MASK)==0)
            {
                m_bReadyToDrag = false;
                m_bDragging = false;
            }
            else if ( (e.getModifiers () & MouseEvent.BUTTON3_MASK)!=0)
            {
                JComponent source;
                JPopupMenu popmenu = null;
                popmenu = getTablePopmenu();

                if (popmenu != null) {

                    source = (JComponent)getParent();

                    source.add(popmenu);
                    popmenu.setVisible(true);
                    popmenu.show(source, getLocation().x+e.getX(), getLocation().y+e.getY()); // Get the 'event' coord relative to the m_parent.
                }
            }
        }
    }

    class TitleBarMouseMotionListner extends MouseMotionAdapter
    {
        public TitleBarMouseMotionListner()
        {
            super();
        }

        /**
         * Over the title bar the cursor is always the default one, clearing any resize cursor from
         * the border.
         */
        public void mouseMoved(MouseEvent e) {
            m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        public void mouseDragged(MouseEvent e)
        {
            // The move starts only after the pointer leaves a 2 pixel dead zone around the press
            // point, so a plain click does not nudge the box.
            if (m_bReadyToDrag)
            {
                Point p = e.getPoint();
                if (Math.abs(m_lastMousePoint.x - p.x) > 2 ||
                    Math.abs(m_lastMousePoint.y - p.y) > 2)
                {
                    m_bDragging = true;
                    m_bReadyToDrag = false;
                }
            }

            if (m_bDragging)
            {
                // don't let negative locations be supplied
                int curX = Math.max(e.getX(), -getLocation().x);
                int curY = Math.max(e.getY(), -getLocation().y);
                Point newpos = new Point(Math.max(getX() + (curX - m_lastMousePoint.x), 0),
                                         Math.max(getY() + (curY - m_lastMousePoint.y), 0));
                setLocation(newpos);
                m_parent.resizeForNodes();
                revalidate();
            }
        }

    }
    class myKeyListener implements KeyListener
    {
        /**
         * Attached to both the box and the list, so Delete on either starts table deletion; Escape
         * clears the parent's m_colDragging flag and repaints the parent.
         */
        public void keyPressed(KeyEvent event)
        {
            if (event.getID() != KeyEvent.KEY_PRESSED)
                return;

            switch(event.getKeyCode())
            {
            case 127: // delete key
                onDeleteTable ();
                event.consume();
                break;

            case KeyEvent.VK_ESCAPE:
                m_parent. m_colDragging = false;
                m_parent.repaint();
                break;
            }
        }

        public void keyReleased(KeyEvent event) {}
        public void keyTyped(KeyEvent event) {}
    };

    class TableFocusListner extends FocusAdapter
    {
        /**
         * Focus on the box, title or list shows the title in active caption colors and raises the
         * box in a layered parent; losing focus switches to inactive colors but does not lower it.
         */
        public void focusGained(FocusEvent e)
        {
            m_titleBar.setBackground(SystemColor.activeCaption);
            m_titleBar.setForeground(SystemColor.activeCaptionText);
            if (getParent() instanceof JLayeredPane)
                ((JLayeredPane)getParent()).moveToFront(TablesAndRelsTableView.this);
        }
        public void focusLost(FocusEvent e)
        {
            m_titleBar.setBackground(SystemColor.inactiveCaption);
            m_titleBar.setForeground(SystemColor.inactiveCaptionText);
        }
    }
}
