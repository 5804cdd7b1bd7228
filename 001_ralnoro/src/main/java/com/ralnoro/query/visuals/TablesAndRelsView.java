/*
 * Shows a query's referable tables as movable table views on a layered pane, draws the join lines
 * between them, and lets the user create a join by dragging a column from one table view onto a
 * column of another. Query property changes arrive in modelChangeCallback, and _refresh then adds
 * or removes views through getNodeView, which places each new view with TablePosition. Two
 * transparent panels share the pane's size: the lower one paints every join through paintJoins and
 * buildJoinParms, and the upper one paints the drag line between m_dragStartRect and
 * m_dragCurRect, which the column mouse listeners keep updated. Clicks on the pane hit-test the
 * join lines to select a join, edit it or show popup menus. Each editing action ends with
 * endQueryChange so that pending messages get shown.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.Operator;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.ParenExpression;
import com.ralnoro.query.models.PropertyChangeConstants;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
Shell (pane) for multiple TablesAndRelsTableView instances.
 * Handles movement, etc., for all of them.
 */
public class TablesAndRelsView extends JLayeredPane implements Scrollable,ModelChangeListener,PropertyChangeConstants
{
    // Instance Data
    protected Query                     m_query;
    /**
     * Scroll pane hosting this view; its viewport size sets the minimum pane size in
     * resizeForNodes and the preferred viewport size, and its scroll bars are moved by
     * makeTableVisible.
     */
    protected JScrollPane               m_scrollPane;
    protected int                       m_ascent = 0;
    protected int                       m_lineHeight = 0;
    /**
     * One table view per displayed table, in creation order; _refresh keeps it matched to the
     * query's referable tables. Hit tests take the first match in this order, and paintComponent's
     * hint logic reads elements 0 and 1.
     */
    protected Vector                    m_views = new Vector();
    /**
     * Hint shown only while no tables are present.
     */
    protected ClueView                   m_message = null; 
    /**
     * Hint about dragging to create joins, shown only when exactly two tables are present and no
     * join has been drawn.
     */
    protected ClueView                   m_joinMessage = null;
    /**
     * Hint about adding columns, shown only when exactly one table is present.
     */
    protected ClueView                   m_addDataItemMessage = null;    
    /**
     * Read by paintComponent: while true, the join hint stays hidden.
     */
    protected boolean                   m_bHasDragged = false;
    /**
     * Set to true after a join is created by dragging a column; from then on the join hint stays
     * hidden.
     */
    protected boolean                   m_joinHasDrawn = false;
    /**
     * While true, paintComponent keeps the add-columns hint hidden.
     */
    protected boolean                   m_addDataItem = false;
    /**
     * The two setters below each clear the other selection, so after either call at most one of
     * these two fields is non-null.
     */
    protected TablesAndRelsTableView    m_selectedTable = null;
    protected JoinRelationship          m_selectedJoinRelationship = null;
    protected Color                     m_selectedBackground = Color.white;
    protected JPopupMenu                m_barPopmenu;
    protected JPopupMenu                m_joinPopmenu;
    protected int                       m_hitLocationType;
    protected Object                    m_hitLocationObject;
    protected static final int          ON_NOTHING = 1;
    protected static final int          ON_TABLE = 2;
    protected static final int          ON_JOIN = 3;
    /**
     * Gap added around a new table's position by TablePosition, and part of the margin by which
     * existing tables are inflated when free space is searched.
     */
    protected static final int          HORIZONTAL_SPACING = 15;
    protected static final int          VERTICAL_SPACING = 15;
    /**
     * Pixel tolerance for treating a click as being on a join line in
     * _getJoinRelationshipByLocation.
     */
    protected static final int          MINIMUM_DISTANCE_TO_LINE = 6;
    /**
     * Replaced on every setSize, so the scroll pane's extent always follows the size last given to
     * this pane.
     */
    protected transient Dimension       m_preferredSize = new Dimension(450,160);
    /**
     * Non-null only while the join expression dialog is open; onEditJoinRelationship uses it to
     * refuse a second dialog.
     */
    protected transient ExpressionEditDialog m_expBuilder;
    protected static QueryResource bundle = new QueryResource(TablesAndRelsView.class);
    protected transient DraggingPanel m_draggingPanel;
    protected transient JoinsRelationshipPanel m_joinsRelationshipPanel;
    /**
     * True from the moment a column drag passes the 3-pixel threshold until the mouse button is
     * released.
     */
    protected transient boolean m_colDragging = false;
    /**
     * Cleared by the motion listener whenever the pointer is not over a column of a table other
     * than the drag's source.
     */
    protected transient boolean m_colDropVaild = false;
    protected transient Dimension m_dragOffset; 
    /**
     * Join anchor of the dragged column and the current end of the drag line, both in this pane's
     * coordinates, painted by DraggingPanel.
     */
    protected transient Rectangle m_dragStartRect = new Rectangle();
    protected transient Rectangle m_dragCurRect = new Rectangle();
    /**
     * Location of the last left-button press, in the coordinates of the component that received
     * it; (-1,-1) until the first press.
     */
    protected transient Point m_dragPoint = new Point(-1, -1);
    /**
     * Column and table view where the current drag started; the release handler joins this column
     * to the drop column.
     */
    protected transient Column m_dragStartColumn;
    protected transient TablesAndRelsTableView m_dragStartTable;
    /**
     * Listener instances created lazily in getNodeView and shared by every table view.
     */
    protected transient ColumnMouseListener m_columnMouseListener;
    protected transient ColumnMouseMotionListener m_columnMouseMotionListener;
    protected transient ColumnViewChangeListener m_columnViewChangeListener;
    protected transient TableComponentListener m_tableComponentListener;
    /**
     * False until the first paint, which does the initial sizing and layout pass instead of
     * updating hints.
     */
    protected transient boolean m_bInitialSizeSet = false;
    /**
     * Only stored and returned by this class.
     */
    protected String m_columnLabelFormat = null;

    //=========================================================================
    // Instance Methods
    //=========================================================================
    public TablesAndRelsView ( Query query, JScrollPane scrollPane )
    {
        m_query = query;
        // Registers for table and join property changes, so any such change reaches
        // modelChangeCallback and rebuilds the views.
        m_query.addPropertyListener(this, PCA_TABLES | PCA_JOINS);
        m_scrollPane = scrollPane;
        // No layout manager: table views, hints and both panels are placed by absolute
        // coordinates.
        setLayout( null);
        // Builds views for tables already in the query. The panels do not exist yet at this point,
        // which is why setSize checks them for null.
        _refresh();

        // Each hint is built from two message strings.
        m_message =
            new ClueView(bundle.messageString("ClueView.insertTablesByDoubleClick.txt"),
                              bundle.messageString("ClueView.insertTablesByDoubleClickpart2.txt"));

        m_addDataItemMessage =
            new ClueView(bundle.messageString("ClueView.addColsToRsltSet.txt"),
                              bundle.messageString("ClueView.addColsToRsltSetpart2.txt"));

        m_joinMessage =
            new ClueView(bundle.messageString("ClueView.createJoinRlshipsByDrag.txt"),
                              bundle.messageString("ClueView.createJoinRlshipsByDragpart2.txt"));

        // Hints are added at fixed positions and hidden; paintComponent decides on each paint
        // which of them to show.
        displayMessage(m_message, 15, 15);
        displayMessage(m_addDataItemMessage, 162, 15);
        displayMessage(m_joinMessage, 347, 15);

        // Layer for the join lines, below the table views
        m_joinsRelationshipPanel = new JoinsRelationshipPanel (this);
        m_joinsRelationshipPanel.setLayout(null);
        // Starting size only; from here on the overridden setSize keeps this panel's size matched
        // to the pane's.
        m_joinsRelationshipPanel.setSize(getSize());
        m_joinsRelationshipPanel.setOpaque(false);
        add(m_joinsRelationshipPanel);
        // One layer below DEFAULT_LAYER, where table views are added, so join lines are drawn
        // behind the tables.
        setLayer(m_joinsRelationshipPanel, DEFAULT_LAYER.intValue() - 1);

        // Layer for the line drawn while dragging a column
        m_draggingPanel = new DraggingPanel(this);
        m_draggingPanel.setLayout(null);
        m_draggingPanel.setSize(getSize());
        m_draggingPanel.setOpaque(false);
        add(m_draggingPanel);
        // DRAG_LAYER sits above the default layer, so the line drawn during a column drag shows
        // over the table views.
        setLayer(m_draggingPanel, DRAG_LAYER.intValue());

        // Handles the Delete key for the selected table or join.
        this.addKeyListener(new MyKeyListener());
        this.addMouseListener(new MouseHandler(this));
        this.addMouseMotionListener(new MouseMotionHandler(this));

        // Second registration for table changes, with the move type, so moving a table also
        // triggers a refresh.
        m_query.addPropertyListener( this, PCA_TABLES, PCT_MOVE );

       }

    /**
     * Overridden setSize used to keep the size of the joins and dragging panels
     * equal to that of this pane.
     */
     public void setSize(int width, int height)
     {
         // Both panels are resized to match, one pixel shorter, so that join lines and drag lines
         // can be drawn across the whole pane.
         super.setSize(width, height);

         // The panels are null while the constructor's first _refresh runs, because getNodeView
         // may call setSize before they are created.
         if (m_draggingPanel != null)
             m_draggingPanel.setSize(width, height - 1);

         if (m_joinsRelationshipPanel != null)
             m_joinsRelationshipPanel.setSize(width, height - 1);

         // Reported by getPreferredSize, so the scroll pane sees the new extent.
         m_preferredSize = new Dimension(width, height);
     }

     public void setSize(Dimension dim)
     {
       // Goes through the int overload so that the panels and the preferred size follow.
       setSize(dim.width, dim.height); // utilize my overloaded setSize
     }


    public void closing()
    {
        // Stops model callbacks; also run from finalize.
        m_query.removePropertyListener( this );
    }

    public void modelChangeCallback(ModelChangeEvent event)
    {
        // Every model change, whatever its type, triggers a full resync of the views.
        _refresh();
    }

    public Query getQuery()
    {
        return m_query;
    }

    public void finalize()
    {
        closing();
    }

    public void addError( String message )
    {
        m_query.getMessageHandler().addError( message );
    }

    public void addInternalError( Exception e )
    {
        m_query.getMessageHandler().addInternalError( e );
    }

    public void endQueryChange()
    {
        // Fires the message handler's pending property changes and then shows the accumulated
        // messages; every on* action ends here.
        m_query.getMessageHandler().firePropertyChanges();
        MessageUtil.displayMessages( m_query.getMessageHandler() );
    }

    /**
     * Convenience method for checking if a failure occurred.
     */
    public boolean failureHasOccurred()
    {
        // Pending property changes are fired before the check, so failures reported by their
        // listeners are counted.
        m_query.getPropertyChangeHandler().firePropertyChanges();
        return m_query.getMessageHandler().failureHasOccurred();
    }

    /**
     * Convenience method for firing property changes.
     */
    public void firePropertyChanges()
    {
        m_query.getPropertyChangeHandler().firePropertyChanges();
    }

    /**
      * Edit a correlation name, rename, etc.
      */
    public void onEditTable()
    {
        Table item;
        // Precondition: a table view must be selected, since getSelectedTable is dereferenced
        // straight away.
        item = getSelectedTable().getTable();

        QueryComponentInterface propertyPanel =
            new TablePropertyView(item);
        // The busy state is switched off in the catch block and again after it, so both the normal
        // path and the failure path end with busyOff.
        WindowUtil.busyOn( this );
        try
        {
            JDialog editDialog =
                new QueryComponentDialog( WindowUtil.getParentFrame( this ), m_query, propertyPanel, "Table.Title.txt" );

            // Modal, so setVisible blocks until the dialog closes, and the property panel's
            // closing runs only after editing is done.
            editDialog.setModal( true );
            editDialog.pack();
            WindowUtil.centerOverWindow( editDialog, this );
            editDialog.setVisible(true);
            // Housekeeping for when dialog closes.
            propertyPanel.closing();
        }
        catch ( Throwable t )
        {
            WindowUtil.busyOff( this );
            // Errors are recorded with the message handler and shown by endQueryChange instead of
            // being propagated.
            m_query.getMessageHandler().addInternalError( t );
        }
        WindowUtil.busyOff( this );
        endQueryChange();
    }

    /**
      * Edit the compare details.  This can be invoked by the double click popup handler,
      * or from popup menus.
      */
    public void onEditJoinRelationship()
    {
        // The check and the assignment of m_expBuilder are done under the lock, so a second call
        // (for example a repeated double-click) while the dialog exists returns at once.
        synchronized(this)
        {
            if(m_expBuilder!=null)
                return;
            // The dialog edits the selected join's comparison details; a join must be selected
            // here.
            m_expBuilder = new ExpressionEditDialog(WindowUtil.getParentFrame(this),true,
                                                                getSelectedJoinRelationship().getComparisonDetails(),m_query);
        }
        WindowUtil.busyOn(this);
        try
        {
            WindowUtil.centerOver(m_expBuilder, getRootPane());
            m_expBuilder.show();
            // A return value of 1 is taken as acceptance; any other value leaves the join
            // unchanged.
            if (m_expBuilder.getReturnValue() == 1)
            {
                Expression e = m_expBuilder.getExpression();
                // If the edited expression generates blank SQL, for example when the user cleared
                // the whole condition, the join is deleted instead of being stored with an empty
                // condition.
                if(e.generateSQL(getQuery().getDataSource().getSqlLogic(getQuery()),1).trim().length()==0)
                {
                    m_query.deleteJoinRelationship(getSelectedJoinRelationship());
                }
                else
                {
                    getSelectedJoinRelationship().setComparisonDetails(e);
                }
                // Re-checks the query's SQL after the join changed.
                m_query.isValidSql();
            }
        }
        catch ( Throwable t )
        {
            WindowUtil.busyOff( this );
            m_query.getMessageHandler().addInternalError( t );
        }
        WindowUtil.busyOff( this );
        // Reset on both the success and the failure path, because the catch block does not return;
        // otherwise no later edit could open a dialog.
        m_expBuilder = null;
        endQueryChange();
    }

    public void onDistinct()
    {
        // Toggles distinct: if duplicate rows are allowed the rule is set to 0, otherwise to 2.
        // The popup's check item shows the opposite of getDuplicateRows.
        if (getQuery().getDuplicateRows())
        {
            getQuery().setDuplicateRowsRule(0);
        }
        else
        {
            getQuery().setDuplicateRowsRule(2);
        }
        endQueryChange();
    }

    public void onAdvancedJoins()
    {
        WindowUtil.busyOn( this );
        try
        {
            // Builds the advanced join dialog for the whole query; the selected join, which may be
            // null, is preselected after packing.
            AdvancedJoinPropertyView v = new AdvancedJoinPropertyView(getQuery());

            QueryComponentDialog d = new QueryComponentDialog( WindowUtil.getParentFrame( this ), getQuery(), v, "Join.Title.txt" );

            d.pack();
            WindowUtil.center(d);
            v.setSelectedJoinReleationship(getSelectedJoinRelationship());
            d.setVisible(true);
        }
        catch ( Throwable t )
        {
            WindowUtil.busyOff( this );
            m_query.getMessageHandler().addInternalError( t );
        }
        WindowUtil.busyOff( this );
        endQueryChange();
    }

    public void onInsertTable()
    {
        WindowUtil.busyOn( this );
        try
        {
            // Any tables added through this dialog reach the view through the query's property
            // callbacks, not through this method.
            JDialog dialog = new AddTableDialog(m_query,WindowUtil.getParentFrame(this));            
            dialog.setVisible(true);
        }
        catch ( Throwable t )
        {
            WindowUtil.busyOff( this );
            m_query.getMessageHandler().addInternalError( t );
        }
        WindowUtil.busyOff( this );
        endQueryChange();
    }

    /*
      * Delete the current table;
      */
    public void onDeleteTable()
    {
        // With no table selected, nothing is deleted but pending messages are still shown.
        if (getSelectedTable()!=null)
        {
            getSelectedTable().onDeleteTable();
        }
        endQueryChange();
    }

    public void onDeleteJoinRelationship()
    {
        // The confirmation can be switched off through configuration; it is on by default.
        boolean showDialog =
        QueryConfiguration.getConfigurationBoolean( "DeleteJoinFromQueryWarningDialogEnabled.notrans", true );

        if ( showDialog )
        {
            Object[] options =
            {
                bundle.getString( "Standard.ButtonLabel.Yes.txt" ),
                bundle.getString( "Standard.ButtonLabel.No.txt" ) };

            int annoyedUserSays = JOptionPane.showOptionDialog( null,
                          /* message:     */
                          bundle.messageString("TablesAndRels.Label.DeleteJoin.txt"),
                          /* title:       */
                          bundle.messageString("Title.Confirm.txt"),
                          /* option type: */
                          JOptionPane.YES_NO_OPTION,
                          /* message type:*/
                          JOptionPane.QUESTION_MESSAGE,
                          /* icon:        */
                          null,
                          /* options:     */
                          options,
                          /* initial:     */
                          options[0] );

            // Only the first option (Yes) proceeds; No or closing the dialog, which returns -1,
            // cancels.
            if ( annoyedUserSays != 0 )
            {
              // to get rid of the hot spot
              requestFocus();
              return;
            }
        }

        // Deletes the selected join and repaints only the join layer, which draws the lines.
        m_query.deleteJoinRelationship(getSelectedJoinRelationship());
        m_joinsRelationshipPanel.repaint();
        endQueryChange();
    }

    /**
      * Find the view for a specific table, creating one if needed.
      */
    public TablesAndRelsTableView getNodeView( Table table )
    {
        TablesAndRelsTableView curView;

        // Matching is by object identity, not equality, so every Table instance gets its own view.
        for ( int i = 0; i < m_views.size(); i++ )
        {
            if (((TablesAndRelsTableView)m_views.elementAt(i)).getTable() == table )
            {
                curView = (TablesAndRelsTableView)m_views.elementAt(i);
                return curView;
            }
        }

        // The position is computed before the new view is added to m_views, so TablePosition only
        // avoids views that already exist.
        TablesAndRelsTableView newView = new TablesAndRelsTableView(m_query, this, table);
        TablePosition tablepos = new TablePosition(this, newView.getSize());
        Dimension currentSize = getSize();
        Dimension newSize = new Dimension( currentSize );
        // Grows the pane so that the new view plus a 10-pixel margin fits. Example: x = 300 and
        // width = 200 need 510, so a 450-wide pane grows to 510.
        int tempscalar = tablepos.x + newView.getWidth() + 10;
        if ( currentSize.width < tempscalar )
            newSize.width = tempscalar;
        tempscalar = tablepos.y + newView.getHeight() + 10;
        if ( currentSize.height < tempscalar )
            newSize.height = tempscalar;
        // Resizes only when one of the dimensions actually grew.
        if ( !newSize.equals( currentSize ))
        {
            this.setMinimumSize( newSize );
            setSize(newSize);
        }

        // Created once and shared by all views, so that every view reports column drags to this
        // pane.
        if (m_columnMouseListener == null)
            m_columnMouseListener = new ColumnMouseListener(this);

        if (m_columnMouseMotionListener == null)
            m_columnMouseMotionListener = new ColumnMouseMotionListener(this);

        newView.addColumnMouseListener(m_columnMouseListener);
        newView.addColumnMouseMotionListener(m_columnMouseMotionListener);

        if (m_columnViewChangeListener == null)
            m_columnViewChangeListener = new ColumnViewChangeListener();
        if (m_tableComponentListener == null)
            m_tableComponentListener = new TableComponentListener(this);

        newView.addColumnViewChangeListener(m_columnViewChangeListener);
        // Moving or resizing a view repaints the join lines so they follow it.
        newView.addComponentListener(m_tableComponentListener);

        newView.setLocation( tablepos );
        m_views.addElement( newView );
        newView.setVisible( true );
        add( newView );
        newView.doLayout();
        newView.revalidate();
        newView.requestFocus();
        // Recomputes the pane size from all views and the viewport, which may also shrink the pane
        // from the size set above.
        resizeForNodes();

        // Selection and scrolling are done only once the pane is on screen; views created during
        // construction are left unselected.
        if (isShowing())
        {
            setSelectedTable(newView);
            makeTableVisible(newView);
        }

        return newView;

    }

    /**
      * Get the currently active Table.
      */
    public TablesAndRelsTableView getSelectedTable()
    {
        return m_selectedTable;
    }

    /**
      * Select a TablesAndRelsTableView - if there is one currently selected, we
      * unselect it.
      */
    public synchronized void setSelectedTable( TablesAndRelsTableView t )
    {
        // Selecting a table clears any join selection.
        m_selectedTable = t;
        m_selectedJoinRelationship = null;
        repaint();
    }

    public JoinRelationship getSelectedJoinRelationship()
    {
        return m_selectedJoinRelationship;
    }

    public synchronized void setSelectedJoinRelationship( JoinRelationship jr )
    {
        // Selecting a join clears the table selection and takes focus, so that the Delete key
        // reaches MyKeyListener.
        m_selectedTable = null;
        requestFocus();        
        m_selectedJoinRelationship = jr;
        repaint();
    }

     public  Dimension        getPreferredSize()
     {
        return m_preferredSize;
     }

    public void makeTableVisible( TablesAndRelsTableView t )
    {
        boolean fPositionChanged = false;
        // Validates first so that the viewport size and scroll bar values reflect the current
        // layout.
        m_scrollPane.validate();
        // A view at x of 0 or less is not scrolled to.
        if ( t.getX() > 0 && m_scrollPane !=null )
        {
            int scrollX = m_scrollPane.getHorizontalScrollBar().getValue();
            int scrollY = m_scrollPane.getVerticalScrollBar().getValue();
            Dimension viewPortSize = m_scrollPane.getViewport().getSize();
            // Negative when the view's right edge plus 20 pixels lies past the visible area.
            // Example: scrollX 0, viewport 400, view at 350 with width 100 gives 400 - 470 = -70,
            // so the scroll moves to 70.
            int change =
                scrollX + viewPortSize.width - (t.getX() + t.getWidth() + 20);
            if ( change < 0 )
            {
                m_scrollPane.getHorizontalScrollBar().setValue(scrollX - change);
                fPositionChanged = true;
            }
            else
            {
                // Positive when the left edge is less than 20 pixels inside the visible area.
                // Example: scrollX 100 and view x 50 give 70, so the scroll moves to 30 and the
                // view starts 20 pixels in.
                change = scrollX - t.getX() + 20;
                if ( change > 0 )
                {
                    m_scrollPane.getHorizontalScrollBar().setValue(scrollX - change);
                    fPositionChanged = true;
                }
            }
            // Same two checks vertically, using the view's bottom edge and then its top edge.
            change = scrollY + viewPortSize.height
                        - (t.getY() + t.getHeight() + 20);
            if ( change < 0 )
            {
                m_scrollPane.getVerticalScrollBar().setValue(scrollY - change);
                fPositionChanged = true;
            }
            else
            {
                change = scrollY - t.getY() + 20;
                if ( change > 0 )
                {
                    m_scrollPane.getVerticalScrollBar().setValue(scrollY - change);
                    fPositionChanged = true;
                }
            }
        }
        if ( fPositionChanged )
            repaint();
    }

    /**
     * Look for the node view at a specific point.
     * Returns the table view hit, or null if there is none.
     */
    public TablesAndRelsTableView getTableViewAt( Point p )
    {
        // Uses pane coordinates; where views overlap, the one earliest in m_views wins.
        for ( int i = 0; i < m_views.size(); i++ )
        {
            if (((TablesAndRelsTableView)m_views.elementAt(i)).getBounds().contains(p ))
            {
                return (TablesAndRelsTableView)m_views.elementAt(i);
            }
        }

        return null;
    }

    public TablesAndRelsTableView getTableViewAt( int x, int y )
    {
        return getTableViewAt( new Point(x, y) );
    }


    /**
     * Used to pick a size a little larger than the largest item,
     * but at least the size of the viewport.
     */
    public void resizeForNodes()
    {
        if ( m_scrollPane == null )
            return;
        // Starts at 5 pixels less than the viewport, so that no scroll bars appear when every view
        // fits.
        int desiredWidth = m_scrollPane.getViewport().getSize().width - 5;
        int desiredHeight = m_scrollPane.getViewport().getSize().height - 5;

        for ( int tableIndex = 0; tableIndex < m_views.size(); tableIndex++ )
        {
            TablesAndRelsTableView view = (TablesAndRelsTableView)m_views.elementAt(tableIndex);
            // Each view contributes its right and bottom edges plus a 10-pixel margin.
            desiredWidth =
                Math.max(desiredWidth, view.getLocation().x + view.getSize().width + 10);
            desiredHeight =
                Math.max(desiredHeight, view.getLocation().y + view.getSize().height + 10);
        }
        // Goes through the overridden setSize so that the panels and the preferred size follow.
        setSize(desiredWidth, desiredHeight);
    }

    /**
     * If things get horked and overlap, we can reset the positions.
     */
    private void repositionNodes()
    {
        // Copies and then empties the list, so each TablePosition only sees the views re-placed
        // before it; views are laid out again in their original order.
        Vector transientviews = new Vector();
        for ( int i = 0; i < m_views.size(); i++ )
        {
            transientviews.addElement(m_views.elementAt(i));
        }
        m_views.removeAllElements();
        for ( int tableIndex = 0; tableIndex < transientviews.size(); tableIndex++ )
        {
            TablesAndRelsTableView view = (TablesAndRelsTableView)transientviews.elementAt(tableIndex);
            TablePosition tablepos = new TablePosition(this, view.getSize());
            view.setLocation( tablepos );
            m_views.addElement( view );
        }
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent( g );
         // The correct sizes for everything are not set until the component is shown.
         if ( !m_bInitialSizeSet )
         {
             m_bInitialSizeSet = true;
             resizeForNodes();
             repositionNodes();
             resizeForNodes();
             return;
         }

        // if more than 0 views, turn Clue View off
        if(m_views.size() == 0)
        {
            if (QueryConfiguration.getConfigurationBoolean( "DisplayTablesHintViews.notrans", true))
                m_message.setVisible(true);
            else
                m_message.setVisible(false);
        }
        else
        {
            m_message.setVisible(false);
        }

        // if no conflicting items and exactly 1 view, turn Clue View on
        if(m_views.size() == 1 && m_addDataItem == false)
        {
            if (QueryConfiguration.getConfigurationBoolean( "DisplayTablesHintViews.notrans", true))
            {
                TablesAndRelsTableView tableView =
                    (TablesAndRelsTableView)m_views.elementAt(0);
                Rectangle msg  = new Rectangle(m_addDataItemMessage.getLocation());
                msg.width   = m_addDataItemMessage.getWidth();
                msg.height  = m_addDataItemMessage.getHeight();
                Rectangle table = new Rectangle(tableView.getLocation());
                table.width   = tableView.getWidth();
                table.height  = tableView.getHeight();
                if(table.intersects(msg) == false)
                    m_addDataItemMessage.setVisible(true);
            }
            else
                m_addDataItemMessage.setVisible(false);
        }
        else
        {
            m_addDataItemMessage.setVisible(false);
        }

        // if no drag has been done and if the number of tables is 2, turn Clue View on
        if ((m_bHasDragged == false) && (m_views.size() == 2) && (m_joinHasDrawn == false))
        {
            if (QueryConfiguration.getConfigurationBoolean( "DisplayTablesHintViews.notrans", true))
            {
                Rectangle Msg     = new Rectangle(m_joinMessage.getLocation());
                Msg.width   = m_joinMessage.getWidth();
                Msg.height  = m_joinMessage.getHeight();
                TablesAndRelsTableView tableView1 =
                    (TablesAndRelsTableView)m_views.elementAt(0);
                Rectangle table1  = new  Rectangle(tableView1.getLocation());
                table1.width    = tableView1.getWidth();
                table1.height   = tableView1.getHeight();
                TablesAndRelsTableView tableView2 =
                    (TablesAndRelsTableView)m_views.elementAt(1);
                Rectangle table2  = new Rectangle(tableView2.getLocation());
                table2.width    = tableView2.getWidth();
                table2.height   = tableView2.getHeight();
                boolean canShow = true;
                if(table1.intersects(Msg) == true)
                    canShow = false;
                if(table2.intersects(Msg) == true)
                    canShow = false;
                if(canShow)
                    m_joinMessage.setVisible(true);
            }
            else
                m_joinMessage.setVisible(false);
        }
        else
        {
            m_joinMessage.setVisible(false);
        }

        // Final guard: with more than two tables or a drawn join, the join hint is hidden.
        if((m_views.size() > 2 || m_joinHasDrawn == true) && m_joinMessage.isVisible() == true)
            m_joinMessage.setVisible(false);
    }

    /**
     * Add and position a message.
     */
    public void displayMessage (ClueView message , int xpos, int ypos)
    {
        // Added without a layer constraint, so the hint sits on the layered pane's default layer
        // alongside the table views.
        add(message);                   // add a component
        // With no layout manager, the hint must be given its own size.
        message.setSize(message.getPreferredSize());    // set new size
        message.setLocation(xpos, ypos);    // set location
        message.setVisible(false);      // hidden until needed
    }

    /**
     * Draw join relationships
     */
    public void paintJoins(Graphics g, JoinRelationshipList joinsToPaint)
    {
        // The two rectangles are reused for every join; buildJoinParms overwrites both each time.
        Rectangle R = new Rectangle();
        Rectangle L = new Rectangle();
        JoinRelationship joinRelationship;

        for (int j = 0; j < joinsToPaint.size(); j++)
        {
            joinRelationship = joinsToPaint.elementAt(j);
            int comparisonType = joinRelationship.getComparisonType();
            // comparison type 1 gets no join line
            if (comparisonType != 1)
            {
                buildJoinParms(joinRelationship, R, L);
                // The selected join is drawn highlighted.
                DrawUtil.drawJoinLine(g, joinRelationship == getSelectedJoinRelationship(), 0, R, L);
            }
        }
    }

    /**
     * Fills dest with the left end of the join line and source with the right end, in pane
     * coordinates; column-level anchors are used only when the condition is a plain column
     * operator column comparison.
     */
    public void buildJoinParms(JoinRelationship join, Rectangle dest, Rectangle source)
    {
        int comparisonType = join.getComparisonType();
        Expression details = join.getComparisonDetails();
        Rectangle r = null;
        Rectangle l = null;

        // Type 4 conditions are unwrapped from one level of parentheses before being checked.
        if (comparisonType == 4)
        {
            if (details instanceof ParenExpression)
                details = ((ParenExpression) details).getExpression();

            if (details instanceof CompoundExpression)
            {
                CompoundExpression compound = (CompoundExpression)details;
                ExpressionList paramList = compound.getParameters();
                Function function = compound.getCurrentFunction();
                Column rightColumn = null;
                Column leftColumn = null;

                // Reads the first two parameters as the left and right operands; anything other
                // than a column expression leaves that side null.
                if (paramList.elementAt(0) instanceof ColumnExpression)
                    leftColumn = ((ColumnExpression) paramList.elementAt(0)).getColumn();

                if (paramList.elementAt(1) instanceof ColumnExpression)
                    rightColumn = ((ColumnExpression) paramList.elementAt(1)).getColumn();

                // Only an operator with columns on both sides anchors the line to the column rows;
                // otherwise the fallback below is used.
                if (function instanceof Operator &&
                    leftColumn != null &&
                    rightColumn != null)
                {
                    TablesAndRelsTableView tmptbl;
                    // getNodeView creates a view if the column's table has none yet, so building
                    // line geometry can add a table view as a side effect.
                    tmptbl = getNodeView(leftColumn.getParent());
                    r = tmptbl.getJoinRectangle(leftColumn);
                    // The join rectangle is relative to its table view; adding the view's
                    // location, plus 2 pixels vertically, moves it into pane coordinates. The drag
                    // code applies the same offset so that lines line up.
                    r.setLocation(r.getLocation().x + tmptbl.getLocation().x,
                                  r.getLocation().y + tmptbl.getLocation().y + 2);
                    tmptbl = getNodeView(rightColumn.getParent());
                    l = tmptbl.getJoinRectangle(rightColumn);
                    l.setLocation(l.getLocation().x + tmptbl.getLocation().x,
                                  l.getLocation().y + tmptbl.getLocation().y + 2);
                }
            }
        }

        // Fallback: whole table bounds cut to the right table's header height, so the line joins
        // the two headers.
        if (l == null || r == null)
        {
            l = getNodeView( join.getRightTable() ).getBounds();
            r = getNodeView( join.getLeftTable() ).getBounds();
            // Readjust to make join point at right place
            int height = getNodeView( join.getRightTable() ).getHeaderHeight();
            l.height = height;
            r.height = height;
        }
        // Copies the results into the caller's rectangles, which paintJoins and hit testing reuse.
        dest.setBounds(r);
        source.setBounds(l);
    }

        protected void _refresh()
        {
        TableList tables = m_query.getReferableTables();
        int cTables = tables.size();

        // Walks backwards so that removeElementAt(i) does not shift entries that have not been
        // checked yet.
        for ( int i = m_views.size() - 1; i >= 0; i-- )
        {
            TablesAndRelsTableView view = (TablesAndRelsTableView)m_views.elementAt(i);
            boolean bFound = false;
            for ( int j = 0; j < cTables; j++ )
            {
                // Identity check, the same as in getNodeView.
                if ( tables.elementAt( j ) == view.getTable() )
                {
                    bFound = true;
                    break;
                }
            }
            if ( !bFound )
            {
                remove( (Component)m_views.elementAt(i) );
                m_views.removeElementAt( i );
            }
        }

        // Adds views for new tables; existing ones are found by getNodeView and left where they
        // are.
        for ( int i = 0; i < cTables; i++ )
        {
            getNodeView( tables.elementAt(i));
        }

        repaint();
    }

    /**
     * Lookup a JoinRelationship by the location of the paint area(s).
     */
    protected JoinRelationship _getJoinRelationshipByLocation(Point p)
    {
        JoinRelationshipList joins = m_query.getJoinRelationships();
        if(joins.size() == 0)
            return null;

        Rectangle R = new Rectangle();
        Rectangle L = new Rectangle();
        Rectangle Rt = new Rectangle();
        Rectangle Lt = new Rectangle();
        Point T = new Point();
        Point B = new Point();
        int minJoinIndex = -1;
        // Starts at 10, but a line is accepted only when its distance is under 6 pixels.
        double minDist = 10.0;
        double dist = -1;

        for (int j = 0; j < joins.size(); j++)
        {
            JoinRelationship join = joins.elementAt(j);
            int comparisonType = join.getComparisonType();
            if (comparisonType != 1)
            {
                buildJoinParms(join, R, L);

                // Computes the end areas of the line and its two endpoints T and B from the same
                // geometry used for drawing.
                DrawUtil.getJoinLineAreas(false, 0, L, R, Rt,  Lt, T, B);

                // A click on either end area returns that join at once, before any closer line is
                // considered.
                if (Rt.contains(p) || Lt.contains(p))
                {
                    return join;
                }

                dist = DrawUtil.distanceToLine(T, B, p);
                // Among lines within the tolerance, the one with the smallest returned distance
                // wins; for example, distances of 4 and 2 select the second join.
                if (Math.abs(dist) < MINIMUM_DISTANCE_TO_LINE && dist < minDist)
                {
                    minDist  = dist;
                    minJoinIndex = j;
                }
            }
        }

        // The index refers to the same join list fetched at the start.
        if(minJoinIndex != -1)
            return m_query.getJoinRelationships().elementAt(minJoinIndex);
        else
            return null;
    }

    /**
    * Determines and returns the pop-up menu when
    * you right click over the scrollpanel.
    */
     public JPopupMenu getOverallPopmenu()
     {
        // A new menu is built on every call, so the distinct check state reflects the query's
        // current duplicate rule. Items call the named methods on this view.
        m_barPopmenu = new JPopupMenu ("BarViewMenu");
        m_barPopmenu.add(new PopMenuCheckBoxItem (!getQuery().getDuplicateRows(), bundle.getString("TARV.SelectDistinct.txt"), "onDistinct", this));
        m_barPopmenu.add(new PopMenuItem(bundle.getString("TARV.InsertTable....txt"), "onInsertTable", this));
         return m_barPopmenu;
    }

     public JPopupMenu getJoinPopmenu()
     {
        // Starts from the overall menu; each insert goes at index 0, so the final order is Edit,
        // Delete, Advanced, separator, then Distinct and Insert Table.
        m_joinPopmenu =  getOverallPopmenu();
        m_joinPopmenu.insert(new JPopupMenu.Separator(), 0);
        m_joinPopmenu.insert(new PopMenuItem(bundle.getString("TARV.AdvancedJoins.txt"), "onAdvancedJoins", this), 0);
        m_joinPopmenu.insert(new PopMenuItem(bundle.getString("TARV.DeleteRelationship.txt"), "onDeleteJoinRelationship", this), 0);
        m_joinPopmenu.insert(new PopMenuItem(bundle.getString("TARV.EditRelationship....txt"), "onEditJoinRelationship", this), 0);
        return m_joinPopmenu;
    }

     public void setJoinPopmenu(JPopupMenu jp)
     {
        m_joinPopmenu = jp;
     }

  /**
   * Repaints join lines whenever a table view moves or resizes, so the lines follow the table.
   */
  protected static class TableComponentListener extends ComponentAdapter
  {
         /** Outer "this"*/
     private final TablesAndRelsView owner;

     protected TableComponentListener(TablesAndRelsView owner)
     {
         this.owner = owner;
     }
      /** Invoked when the component's size changes. */
      public void componentResized(ComponentEvent e)
      {
           // Only the join layer is repainted, not the whole pane.
           owner.m_joinsRelationshipPanel.repaint();
      }

      /** Invoked when the component's position changes. */
      public void componentMoved(ComponentEvent e)
      {
          owner.m_joinsRelationshipPanel.repaint();
      }
  }

    public String getColumnLabelFormat()
    {
        return m_columnLabelFormat;
    }

    public void setColumnLabelFormat(String s)
    {
        m_columnLabelFormat = s;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // The pane asks for exactly the viewport's current size.
        return m_scrollPane.getViewport().getSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Block scrolling moves 60 pixels and unit scrolling 15; because neither dimension tracks
        // the viewport, the pane can be larger than it and scroll bars appear.
        return 60;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return 15;
    }

    // Repaints the join lines when a column view changes
    public class ColumnViewChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
           m_joinsRelationshipPanel.repaint();
        }
    }

  /**
     * Mouse listener for selecting and editing joins and showing popup menus.
     */
    static class MouseHandler extends MouseAdapter
    {
        /** Outer "this". */
        private final TablesAndRelsView owner;

        MouseHandler(TablesAndRelsView owner)
        {
            this.owner = owner;
        }

        /**
        * Mouse button-down may hit a line; a double click on it edits the join.
        *
         * @param event Mouse event.
      */
     public void mousePressed(MouseEvent event)
        {
      // Every press hit-tests the join lines; a hit selects that join and clears the table
      // selection.
      JoinRelationship jr = owner._getJoinRelationshipByLocation(event.getPoint());
      if(jr != null)
          owner.setSelectedJoinRelationship(jr);

      // Mask 4 is the right-button bit (InputEvent.BUTTON3_MASK), so a double-click without it on
      // a join opens the condition editor.
      if(event.getClickCount() == 2  && ((event.getModifiers() & 4) == 0)
                                     && jr != null)
          owner.onEditJoinRelationship();
      
      owner.repaint();
        }
    public void mouseReleased(MouseEvent event)
    {
        // A right-button release shows a popup: the join menu when over a join, the overall menu
        // when released on this pane itself.
        if((event.getModifiers() & 4)!=0)
        {
            JPopupMenu popmenu = null;
            JoinRelationship jr = owner._getJoinRelationshipByLocation(event.getPoint());
            if(jr != null)
            {
                owner.setSelectedJoinRelationship(jr);
                popmenu = owner.getJoinPopmenu();
            }
            else if(event.getSource()  instanceof TablesAndRelsView)
            {
                popmenu  = owner.getOverallPopmenu();
            }
           if(popmenu != null)
           {
             // The popup is shown at the pointer, relative to the component that received the
             // event.
             JComponent comp = (JComponent) event.getSource();
             comp.add(popmenu);
             popmenu.show(comp, event.getX(), event.getY());
           }
        }
    }
  }

  /**
     * Mouse motion listener that resets the cursor.
     */
  static class MouseMotionHandler extends MouseMotionAdapter
  {
        /** Outer "this". */
        private final TablesAndRelsView owner;

        MouseMotionHandler(TablesAndRelsView owner)
    {
            this.owner = owner;
    }

        public void mouseMoved(MouseEvent event)
        {
            // Any move over the pane resets the cursor to the default.
            owner.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
        }
  }

  class MyKeyListener implements KeyListener
  {
     /**
      * Key press handler
      */
    public void keyPressed(KeyEvent event)
    {
        if ( event.getID() != KeyEvent.KEY_PRESSED )
         return;

        switch( event.getKeyCode())
        {
         case    KeyEvent.VK_DELETE:
            // With a table selected, Delete removes the table; otherwise it removes the selected
            // join, if any.
            if (getSelectedTable() != null)
                onDeleteTable();
            else if (getSelectedJoinRelationship() != null)
                onDeleteJoinRelationship();
                // Consumed whenever Delete is pressed, even with nothing selected; then falls
                // through to the default case's break.
                event.consume();
         default:
         break;
        }
    }
    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }
  }
  
  /**
  Layer that draws the join line while a column is being dragged.
  */
  static class DraggingPanel extends JPanel
  {
     private final TablesAndRelsView owner;
     
      DraggingPanel(TablesAndRelsView owner)
      {
        this.owner = owner;      
      }

      public void paintComponent(Graphics g)
      {
          // Draws only while a column drag is active, from the start column's anchor to the
          // current end.
          if (owner.m_colDragging)
              DrawUtil.drawJoinLine(g, false , 0, owner.m_dragStartRect, owner.m_dragCurRect);
      }
  }


  /**
  Static layer for line drawing.
  */
  static class JoinsRelationshipPanel extends JPanel
  {
      private final TablesAndRelsView owner;
      
      JoinsRelationshipPanel(TablesAndRelsView owner)
      {
        this.owner = owner;        
      }

      public void paintComponent(Graphics g)
      {
          // Paints every join in the query on each repaint.
          owner.paintJoins(g, owner.m_query.getJoinRelationships());
      }
  }


  /**
  Mouse Listener for columns in tabs
  */
  static class ColumnMouseListener extends MouseAdapter
  {
      private final TablesAndRelsView owner;

      ColumnMouseListener(TablesAndRelsView owner)
      {
        this.owner = owner;      
      }

      public void mouseReleased(MouseEvent e)
      {
      int curX;
      int curY;
      Component comp;
      Column dropCol;
      TablesAndRelsTableView dropTbl;
      Point p;

      // Only releases without the right-button bit end a drag.
      if ((e.getModifiers() & 4) == 0)
      {
          // A plain click with no drag only repaints.
          if (owner.m_colDragging == false)
          {
              owner.repaint();
              return;
          }

          // The drag flag is cleared before the drop is handled, so the drag line stops being
          // painted whatever happens next.
          owner.m_colDragging = false;
          curX = e.getX();
          curY = e.getY();
          comp = (Component)e.getSource();

          // Adds each parent's location up to this pane, converting from the source's coordinates
          // to pane coordinates. Example: a release at (10,5) in a child at (0,20) inside a view
          // at (100,50) gives (110,75).
          while (owner != comp)
          {
              curX += comp.getLocation().x;
              curY += comp.getLocation().y;
              comp = comp.getParent();
          }

          dropTbl = owner.getTableViewAt(curX, curY);

          if (dropTbl != null)
          {
              // Dropping back onto the source table creates nothing.
              if (dropTbl != owner.m_dragStartTable)
              {
                  // Converts back to coordinates relative to the drop table to find the column
                  // under the pointer.
                  p = new Point(curX - dropTbl.getLocation().x,  curY - dropTbl.getLocation().y);
                  dropCol = dropTbl.getColumnAtPoint(p);

                  if (dropCol != null)
                  {
                    try
                    {
                      // Joins the drag's start column to the drop column; failures are recorded as
                      // internal errors instead of being thrown.
                      owner.m_query.addJoinRelationship(owner.m_dragStartColumn, dropCol);
                      // Marks that a join was drawn, which keeps the join hint hidden from now on.
                      owner.m_joinHasDrawn = true;
                      owner.m_query.isValidSql();
                      owner.endQueryChange();
                    }
                    catch (Exception X)
                    {
                        owner.addInternalError(X);
                    }
                  }
              }
              else
              {
                  owner.repaint();
                  return;
              }
          }
          else
              ((Component)e.getSource()).requestFocus();

          owner.repaint();
      }
      }

      public void mousePressed(MouseEvent e)
      {
      if ((e.getModifiers() & 4) == 0)
      {
        // Stored in the source's own coordinates, matching e.getPoint() in mouseDragged when the
        // drag comes from the same component.
        owner.m_dragPoint = new Point(e.getX(), e.getY());
      }
      }
  }


  /**
  Mouse Motion Listener for columns in tabs
  */
  static class ColumnMouseMotionListener extends MouseMotionAdapter
  {
      private final TablesAndRelsView owner;

      ColumnMouseMotionListener(TablesAndRelsView owner)
      {
        this.owner = owner;      
      }

      public void mouseDragged(MouseEvent e)
      {
      int curX;
      int curY;
      Component comp;
      Column col;
      TablesAndRelsTableView tbl;
      Point p;
      Point point;

      curX = e.getX();
      curY = e.getY();
      comp = (Component)e.getSource();

      // Converts to pane coordinates the same way as the release handler.
      while (owner != comp)
      {
          curX += comp.getLocation().x;
          curY += comp.getLocation().y;
          comp = comp.getParent();
      }

      tbl = owner.getTableViewAt(curX,  curY);

      if (owner.m_colDragging)
      {
          comp = owner.getComponentAt(curX,  curY);

          // Over empty space or the source table, the line ends at the pointer and no drop is
          // valid.
          if (tbl == null || tbl == owner.m_dragStartTable)
          {
              owner.m_dragCurRect.setBounds(curX,  curY,  0, 0);
              owner.m_colDropVaild = false;
          }
          else
          {
              // Over another table, the column under the pointer is selected and the line snaps to
              // its join anchor, offset into pane coordinates like the start anchor.
              tbl.requestFocus();
              p = new Point(curX - tbl.getLocation().x,  curY - tbl.getLocation().y);
              col = tbl.getColumnAtPoint(p);

              if (col == null)
              {
                  owner.m_dragCurRect.setBounds(curX,  curY,  0, 0);
                  owner.m_colDropVaild = false;
              }
              else
              {
                  tbl.setSelection(p);
                  owner.m_dragCurRect = tbl.getJoinRectangle(tbl.getSelectedColumn());
                  owner.m_dragCurRect.setLocation(owner.m_dragCurRect.getLocation().x + tbl.getLocation().x,
                                                  owner.m_dragCurRect.getLocation().y + tbl.getLocation().y + 2);
              }
          }

      }
      else if (tbl != null)
      {
          point = e.getPoint();

          // A drag starts only after the pointer moves at least 3 pixels on either axis from the
          // press. Example: a press at (10,10) ignores (12,11) but starts at (13,10).
          if (Math.abs(owner.m_dragPoint.x - point.x) < 3 &&
              Math.abs(owner.m_dragPoint.y - point.y) < 3)
              return;

          // The drag starts from the table's selected column; with no selection there is nothing
          // to drag.
          if (tbl.getSelectedColumn() == null)
              return;
          owner.m_colDragging = true;

          // The start anchor is converted to pane coordinates with the same +2 vertical offset
          // that buildJoinParms uses.
          owner.m_dragStartRect = tbl.getJoinRectangle(tbl.getSelectedColumn());
          owner.m_dragStartRect.setLocation(owner.m_dragStartRect.getLocation().x + tbl.getLocation().x,
                                            owner.m_dragStartRect.getLocation().y + tbl.getLocation().y + 2);
          owner.m_dragStartColumn = tbl.getSelectedColumn();
          owner.m_dragStartTable = tbl;
          owner.m_dragCurRect.setBounds(curX,  curY,  0, 0);
      }

      // Repaints the drag layer on every motion so the line follows the pointer.
      owner.m_draggingPanel.repaint();
      }
  }

  /**
  This Point like structure is used to represent the place to draw a new table.
  These coordinates are relative to the table frame.
  */
  static class TablePosition extends Point
  {
      /** Outer "this". */
      private final TablesAndRelsView owner;
      
      /**
       * Finds a free spot for a table of the given size: starts from one free area, carves out
       * each existing table inflated by a margin, keeps only pieces large enough, and then takes
       * the topmost piece, using the leftmost one on ties.
       */
      protected TablePosition(TablesAndRelsView owner, Dimension size2find)
      {
          this.owner = owner;        
      // The first table goes at (15,15).
      if(owner.m_views.size() == 0)
      {
          x = HORIZONTAL_SPACING;
          y = VERTICAL_SPACING;
          return;
      }

      Dimension panelSize = owner.getSize();
      Rectangle masterRect = new Rectangle(0,0,panelSize.width,panelSize.height);
      Rectangle tempRect = owner.getVisibleRect();
      // If the visible area can hold the table, the search runs from the visible top-left down to
      // the pane's bottom, so new tables tend to appear where the user is looking.
      if(bigenough(size2find,tempRect.getSize()))
      {
          masterRect.setBounds(tempRect.x, tempRect.y, tempRect.width, masterRect.height - tempRect.y);
      }

      Vector  tableRects = new Vector();
      for ( int i = 0; i < owner.m_views.size(); i++ )
      {
          // getBounds returns a fresh rectangle, so the view is not changed. Each table is
          // inflated by 30 pixels in width and height; for example (15,15,120,90) becomes
          // (15,15,150,120).
          tempRect = ((TablesAndRelsTableView)owner.m_views.elementAt(i)).getBounds();
          tempRect.width += (HORIZONTAL_SPACING+15);
          tempRect.height += (VERTICAL_SPACING+15);
          tableRects.addElement(tempRect);
      }
      Vector availableRects = new Vector();
      Vector workRects;
      Rectangle cantBeHereRect;
      Rectangle bigTestRect;
      Rectangle newRect;
      availableRects.addElement(masterRect);
      for(int i = 0; i < tableRects.size(); i++)
      {
          workRects = new Vector();
          cantBeHereRect = (Rectangle)tableRects.elementAt(i);
          for(int j = 0; j < availableRects.size(); j++)
          {
              bigTestRect = (Rectangle)availableRects.elementAt(j);
              // A free area that misses this table is kept whole.
              if(cantBeHereRect.intersects(bigTestRect) == false)
                  addWithoutDuplicates(workRects, bigTestRect);
              else
              {
                  // 1st up, above
                  if(cantBeHereRect.y - bigTestRect.y > 0)
                  {
                      // Strip of the free area above the table.
                      newRect = new Rectangle(bigTestRect.x, bigTestRect.y, bigTestRect.width, cantBeHereRect.y - bigTestRect.y);
                      if(bigenough(size2find,newRect.getSize()))
                          addWithoutDuplicates(workRects, newRect);
                  }
                  // 2nd down below
                  if(bigTestRect.y + bigTestRect.height - (cantBeHereRect.y + cantBeHereRect.height) > 0)
                  {
                      // Strip below the table, starting 15 pixels above its inflated bottom edge.
                      newRect = new Rectangle(bigTestRect.x, cantBeHereRect.y + cantBeHereRect.height - 15, bigTestRect.width,
                                                    (bigTestRect.y + bigTestRect.height)- cantBeHereRect.y + cantBeHereRect.height);
                      if(bigenough(size2find,newRect.getSize()))
                          addWithoutDuplicates(workRects, newRect);
                  }
                  // 3rd left side
                  if(cantBeHereRect.x - bigTestRect.x > 0)
                  {
                      // Strip of the free area to the left of the table.
                      newRect = new Rectangle(bigTestRect.x, bigTestRect.y, cantBeHereRect.x - bigTestRect.x, bigTestRect.height);
                      if(bigenough(size2find,newRect.getSize()))
                          addWithoutDuplicates(workRects, newRect);
                  }
                  // 4th right side
                  if(bigTestRect.x + bigTestRect.width - (cantBeHereRect.x + cantBeHereRect.width) > 0)
                  {
                      // Strip of the free area to the right of the table.
                      newRect = new Rectangle(cantBeHereRect.x + cantBeHereRect.width, bigTestRect.y,
                                                    (bigTestRect.x + bigTestRect.width)- (cantBeHereRect.x + cantBeHereRect.width), bigTestRect.height);
                      if(bigenough(size2find,newRect.getSize()))
                          addWithoutDuplicates(workRects, newRect);
                  }
              }
          }
          // After each table the free list is replaced, so the remaining areas avoid every table
          // processed so far.
          availableRects = workRects;
      }
      if(availableRects.size() != 0)
      {
          // Picks the area with the smallest y, breaking ties by smaller x.
          int bestY = 5555;
          int bestX = masterRect.x;
          for(int i = 0; i < availableRects.size(); i++)
          {
              tempRect = (Rectangle)availableRects.elementAt(i);
              if(tempRect.y < bestY)
              {
                  bestY=tempRect.y;
                  bestX=tempRect.x;
              }
              else if(tempRect.y == bestY && tempRect.x < bestX)
              {
                  bestY=tempRect.y;
                  bestX=tempRect.x;
              }
          }
          // The chosen free area's corner is offset by the spacing on both axes.
          x = bestX + HORIZONTAL_SPACING;
          y = bestY + VERTICAL_SPACING;
      }
      else
      {
          // No free area is large enough: the table is placed at the search region's left, one
          // table height plus 45 pixels below its top; for example, a height of 100 gives
          // masterRect.y + 145.
          x = masterRect.x + HORIZONTAL_SPACING;
          y = masterRect.y + size2find.height + (2*VERTICAL_SPACING) + 15;
      }
      }

      /**
       * Skips rectangles exactly equal to one already listed, which stops identical pieces from
       * multiplying through the splitting loop.
       */
      private void addWithoutDuplicates(Vector workRects, Rectangle newRect)
      {
          Rectangle tempRect;
          for(int i = 0; i < workRects.size(); i++)
          {
              tempRect = (Rectangle)workRects.elementAt(i);
              if(tempRect.x == newRect.x &&  tempRect.y == newRect.y &&
                 tempRect.width == newRect.width &&  tempRect.height == newRect.height)
                  return;
          }
          workRects.addElement(newRect);
      }

      private boolean bigenough(Dimension desired, Dimension test)
      {
          // Both dimensions must fit, with equal sizes counting as a fit.
          if(desired.width <= test.width && desired.height <= test.height)
              return true;
          else
              return false;
      }
  }

}
