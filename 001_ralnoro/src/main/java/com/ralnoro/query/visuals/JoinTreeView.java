/*
 * Renders a query's join list as nested Swing boxes and lets the user reorder joins by dragging a
 * tile. layoutWidgets walks the JoinList in order and fills m_joinBoxList, which is also the index
 * space for selection, drag targets and painting. Selection lives in m_selectedJoinBox and
 * m_selectedJoinTile, which are assigned only in setSelectedJoinBox; that method fires a
 * "selected" property change. A press on a tile arms a drag, and moving more than 2 pixels starts
 * it. paintChildren then draws the floating tile and a drop marker, and on release _dropNode moves
 * the join in the JoinList and rebuilds the boxes. While the pointer is within 2 pixels of the
 * viewport edge, an AutoScrollTimerThread scrolls the enclosing pane.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class JoinTreeView extends StandardView {

    /**
     * Ordered joins shown by this view. It may be null: layoutWidgets and setSelectedJoin check it
     * before reading it.
     */
    protected transient JoinList m_joinList;

    protected transient JoinRelationshipList m_joinRelationshipList;

    /**
     * Shared by every instance and loaded only once, by the first _initialize call that finds it
     * null.
     */
    protected static transient ImageIcon m_dataSourceImage;

    
    /**
     * Set by a mouse press on a tile. It is cleared when the pointer moves past the 2 pixel
     * threshold, on release, and by _cancelCurrentAction.
     */
    protected transient boolean m_bReadyToDrag = false;
    
    /**
     * True from the moment the drag threshold is crossed until the drop or a cancel. paintChildren
     * draws drag feedback only while this is set and m_dropRegions is non-null.
     */
    protected transient boolean m_bDragging = false;
    
    protected transient boolean m_bControlKeyPressed = false;
    
    protected transient boolean m_processingNodeAction = false;
    
    protected transient Cursor m_previousCursor = null;
    
    /**
     * Last pointer position in view coordinates. On a press it is offset by getAdjustment. While a
     * drag is armed, ScrollListener shifts it against scroll changes.
     */
    protected transient Point m_dragPoint = new Point(-1, -1);
    
    /**
     * Shallow copy of m_joinBoxList taken when a drag starts, so it holds the same JoinBox
     * objects. It is null whenever no drag is running, and getSelectedIndex treats null as "no
     * index".
     */
    protected transient Vector m_dropRegions;
    
    /**
     * Bounds of the dragged tile, shifted by the negative of its box adjustment at the moment the
     * drag starts.
     */
    protected transient Rectangle m_dragOrigin;
    
    protected transient Point m_realDragOrigin;

    /**
     * May be null. Auto-scroll, paging, Home, makeNodeVisible and resizeForNodes all do nothing
     * when it is null.
     */
    protected transient JScrollPane m_scrollPane = null;

    /**
     * displayPopmenu builds a menu only when this equals ON_BOX. The field starts at 0, which
     * matches neither ON_BOX nor NOT_ON_A_BOX.
     */
    private transient int m_nodeHitLocation;

    /**
     * Bit flags that are ORed together; for example, a pointer in the top-left corner gives
     * AUTO_SCROLL_LEFT | AUTO_SCROLL_UP = 0x05.
     */
    static final int NO_AUTO_SCROLL = 0x00;

    static final int AUTO_SCROLL_LEFT = 0x01;

    static final int AUTO_SCROLL_RIGHT = 0x02;

    static final int AUTO_SCROLL_UP = 0x04;

    static final int AUTO_SCROLL_DOWN = 0x08;

    /**
     * At most one thread is kept here. It is created on the first edge hit, retargeted through
     * setScrollType, and interrupted and dropped when the pointer leaves the edges, on release, or
     * on cancel.
     */
    private transient AutoScrollTimerThread m_autoScrollThread = null;

    private transient JPopupMenu popup = null;

    /**
     * Property name fired by setSelectedJoinBox. The old and new values are the primary joins of
     * the previously and newly selected boxes.
     */
    public static final String selectedPropertyChange = "selected";

    /**
     * Property name fired by _dropNode after every drop, with null as the old value and the join
     * list as the new value.
     */
    public static final String joinPropertyChange = "joins";

    private static final int NOT_ON_A_BOX = -1;

    private static final int ON_BOX = 2;

    /**
     * Currently selected box. It is paired with m_selectedJoinTile, which says which of the box's
     * one or two tiles is selected.
     */
    protected transient JoinBox m_selectedJoinBox;

    protected transient JoinBox.JoinTile m_selectedJoinTile;
    
    /**
     * JoinBox objects in the order layoutWidgets creates them. layoutWidgets only appends, so
     * refresh clears the list first.
     */
    protected transient Vector m_joinBoxList = new Vector();
    
    /**
     * The resource bundle for this class.
     */
    protected static QueryResource bundle = new QueryResource(
            JoinTreeView.class);

    /**
     * Returned by getPreferredSize. setSize can only enlarge it, and resizeForNodes replaces it
     * with a size computed from the boxes.
     */
    protected Dimension m_preferredSize = new Dimension(160, 340);

    protected ImageIcon m_datasetIcon = ImageHandler.getImageIcon(bundle,
            "dataSetIcon");

    /**
     * Border style codes read by JoinBox.setBorder(int). Any value other than RAISED or LOWERED
     * gets the normal etched border.
     */
    protected static int BOX_RAISED = 1;

    protected static int BOX_NORMAL = 2;

    protected static int BOX_LOWERED = 3;


    public JoinTreeView(Query query, JoinList joinList,
            JoinRelationshipList joinRelationshipList, JScrollPane scrollPane) {
        super(query);
        // Runs before the lists are stored; it sets the grey background, enables the raw event
        // types the process* overrides rely on, and loads the shared icon.
        _initialize();
        m_joinList = joinList;
        m_joinRelationshipList = joinRelationshipList;
        query.addPropertyListener(this, PCA_JOINS, PCT_MOVE);
        m_scrollPane = scrollPane;
        if (m_scrollPane != null) {
            // The scroll listener is registered only when a pane is supplied, because auto-scroll
            // and drag-point correction both need the pane.
            addPropertyChangeListener(new ScrollListener());
        }
        layoutWidgets();
        // Passing null selects the last join in the list, if the list has any.
        setSelectedJoin(null);
    }

    public void closing() {
        // Undoes the listener registration made in the constructor; call it when the view is
        // discarded.
        m_query.removePropertyListener(this);
    }

    protected void _initialize() {
        setBackground(new Color(128, 128, 128));
        // Enabling these masks delivers events to the processFocusEvent, processKeyEvent and
        // processMouseMotionEvent overrides even when no listener is registered.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        if (m_dataSourceImage == null) {
            m_dataSourceImage = ImageHandler.getImageIcon(bundle,"dataSourceIcon");
        }
    }

    public void setJoinLists(JoinList joinList,
            JoinRelationshipList joinRelationshipList) {
        m_joinList = joinList;
        m_joinRelationshipList = joinRelationshipList;
        // Remember the selected node.
        JoinBox.JoinTile selectedJoinTile = getSelectedJoinTile();
        Join selectedJoin = null;
        if (selectedJoinTile != null) {
            selectedJoin = selectedJoinTile.getJoin();
        }
        // refresh reselects by Join identity, which fails when the new lists hold new Join
        // objects. The selection is then reset to the last join and restored below by table.
        refresh();
        // Select a Join
        setSelectedJoin(null);
        // reset selection
        if (selectedJoin != null) {
            for (int index = 0; index < m_joinBoxList.size(); index++) {
                JoinBox box = (JoinBox) m_joinBoxList.elementAt(index);
                // Compares table objects with ==, so a join in the new list that refers to the
                // same table instance is reselected even if the Join object itself differs.
                if (box.getJoin().getTable() == selectedJoin.getTable()) {
                    setSelectedJoinBox(box, box.getJoinTile());
                    break;
                } else if (box.getSecondJoin() != null
                        && box.getSecondJoin().getTable() == selectedJoin.getTable()) {
                    setSelectedJoinBox(box, box.getSecondJoinTile());
                    break;
                }
            }
        }
        update();
        repaint();
    }

    public Query getQuery() {
        return m_query;
    }

    protected void layoutWidgets() {
        // Example with A (new group), B, C, D: A and B share one box, with A in the North tile.
        // C's box gets the A/B box nested inside it, and D's box wraps C's. The box of the latest
        // join therefore ends up outermost.
        JoinBox previousBox = null;
        JoinBox newBox = null;
        removeAll();
        for (int index = 0; m_joinList != null && index < m_joinList.size(); index++) {
            Join join = m_joinList.elementAt(index);
            boolean nextJoinIsNewGroup = false;
            // If the next join is NewGroup the current Join is the last.
            if (index + 1 < m_joinList.size()
                    && m_joinList.elementAt(index + 1).getNewJoinGroupValue()) {
                nextJoinIsNewGroup = true;
            }
            if (join.getNewJoinGroupValue()) {
                if (!nextJoinIsNewGroup
                        && index + 1 != m_joinList.size()) {
                    // The following join becomes the box's primary join and the group-start join
                    // becomes its second join. The index is then advanced so the successor is not
                    // laid out again.
                    newBox = new JoinBox(this, m_joinList.elementAt(index + 1),
                            join);
                    index++;
                } else {
                    newBox = new JoinBox(this, join);
                }
                m_joinBoxList.addElement(newBox);
                add(newBox);
            } else {
                newBox = new JoinBox(this, join);
                m_joinBoxList.addElement(newBox);
                if (previousBox == null) {
                    add(newBox);
                } else {
                    add(newBox);
                    // Container.add removes a component from its current parent, so the previous
                    // box moves from this view into the new box and becomes its child.
                    newBox.add(previousBox);
                }
            }
            previousBox = newBox;
        }
    }

    public void onAction() {
        // Handler for the Enter key; it reads the selection without changing it.
        getSelectedJoinBox();
    }

    public JoinBox getRoot() {
        return null;
    }

    public JoinBox.JoinTile getSelectedJoinTile() {
        return m_selectedJoinTile;
    }

    public JoinBox getSelectedJoinBox() {
        return m_selectedJoinBox;
    }

    /**
     * Returns the index of the first drop region that contains the point once the point is shifted
     * by that region's adjustment. If no region contains it, the result is the region count, which
     * means past the last box; with 3 regions and the pointer below all of them, it returns 3.
     */
    protected int getTargetIndex(Point pnt) {
        int targetIndex = m_dropRegions.size();
        for (int index = 0; index < m_dropRegions.size(); index++) {
            JoinBox region = (JoinBox) m_dropRegions.elementAt(index);
            Point adjustment = getAdjustment(region, m_dragPoint,
                    m_dropRegions, index);
            Point adjustedDragPoint = new Point(pnt.x + adjustment.x, pnt.y
                    + adjustment.y);
            if (region.contains(adjustedDragPoint)) {
                targetIndex = index;
                break;
            }
        }
        return targetIndex;
    }

    /**
     * Finds the drop region whose first or second join equals the selected tile's join, using
     * equals. It returns -1 when no drag is active or nothing matches, and it expects a selected
     * tile whenever regions exist.
     */
    protected int getSelectedIndex() {
        int selIndex = -1;
        if (m_dropRegions != null) {
            for (int index = 0; index < m_dropRegions.size(); index++) {
                JoinBox region = (JoinBox) m_dropRegions.elementAt(index);
                if (region.getJoin().equals(m_selectedJoinTile.getJoin())
                        || m_selectedJoinTile.getJoin().equals(region.getSecondJoin())) {
                    selIndex = index;
                    break;
                }
            }
        }
        return selIndex;
    }

    /**
     * Searches by Join identity; if the join is in no box, the selection is left unchanged. A null
     * argument recurses with the last join, and an empty or null list selects nothing.
     */
    public void setSelectedJoin(Join join) {
        if (join != null) {
            for (int index = 0; index < m_joinBoxList.size(); index++) {
                JoinBox box = (JoinBox) m_joinBoxList.elementAt(index);
                if (box.getJoin() == join) {
                    setSelectedJoinBox(box, box.getJoinTile());
                    break;
                } else if (box.getSecondJoin() == join) {
                    setSelectedJoinBox(box, box.getSecondJoinTile());
                    break;
                }
            }
        } else
            // No join passed in. Select last join
            if (m_joinList != null && m_joinList.size() > 0) {
                setSelectedJoin(m_joinList.elementAt(m_joinList.size() - 1));
            }
    }

    /**
     * Synchronized so it shares the view's monitor with AutoScrollTimerThread and ScrollListener.
     */
    public synchronized void setSelectedJoinBox(JoinBox joinBox,
            JoinBox.JoinTile joinTile) {
        // Returning early avoids redundant border changes and a duplicate event when the same box
        // and tile are chosen again.
        if (m_selectedJoinBox == joinBox && m_selectedJoinTile == joinTile) {
            return;
        }
        Join oldSelected = null;
        if (m_selectedJoinBox != null) {
            oldSelected = m_selectedJoinBox.getJoin();
            m_selectedJoinBox.setUnselected();
        }
        m_selectedJoinBox = joinBox;
        m_selectedJoinTile = joinTile;

        Join newSelected = null;
        if (m_selectedJoinBox != null) {
            newSelected = m_selectedJoinBox.getJoin();
            m_selectedJoinBox.setSelected();
        }
        // Both values are the boxes' primary joins. Switching between the two tiles of one box
        // passes equal non-null values, and the property change support does not fire for equal
        // values.
        firePropertyChange(JoinTreeView.selectedPropertyChange, oldSelected,
                newSelected);
    }

    public Object[] getSelectedObjects() {
        // Returns a one-element array holding the selected box, or null when nothing is selected.
        if (getSelectedJoinBox() == null) {
            return null;
        }
        Object[] obj = { getSelectedJoinBox() };
        return obj;
    }

    /**
     * Walks backwards until it reaches a group-start join, counting the steps from -1. For the
     * list A (new), B, C, box C yields 1. A box whose join starts a group yields -1. A group-start
     * join must precede the box's join, or index -1 is read.
     */
    protected int joinNestedDepth(JoinBox box) {
        Join join = box.getJoin();
        int retval = -1;
        while (!join.getNewJoinGroupValue()) {
            retval++;
            int myindex = m_joinList.indexOf(join);
            join = m_joinList.elementAt(myindex - 1);
        }
        return retval;
    }

    /**
     * Walks forwards over joins without the group flag until the next group start or the end of
     * the list, then subtracts 1. With A (new), B, C, D (new), box B gives 1 and box C gives 0. A
     * group-start join gives -1.
     */
    protected int joinNestingDepth(JoinBox box) {
        Join join = box.getJoin();
        int retval = 0;
        while (join != null && !join.getNewJoinGroupValue()) {
            retval++;
            int myindex = m_joinList.indexOf(join);
            if (myindex == m_joinList.size() - 1) {
                join = null;
            } else {
                join = m_joinList.elementAt(myindex + 1);
            }
        }
        return retval - 1;
    }

    /**
     * Zero offset for a box whose nesting depth is 0, which is the last join before the next
     * group. Otherwise it returns the box's screen offset from this view, minus 2 pixels per
     * nested level beyond the first. For example, a view at (100,200), a box at (110,230) and a
     * nested depth of 2 give (8,28). Both components must be showing for getLocationOnScreen to
     * work.
     */
    protected Point getAdjustment(JoinBox box, Point local, Vector list,
            int index) {

        int depth = joinNestedDepth(box);
        int myOwndepth = joinNestingDepth(box);
        int deltax;
        int deltay;

        Point ret;
        if (myOwndepth == 0) {
            ret = new Point(0, 0);
        } else {
            depth = depth - 1;

            Point treeLoc = getLocationOnScreen();
            Point myLoc = box.getLocationOnScreen();

            deltax = myLoc.x - treeLoc.x;
            deltay = myLoc.y - treeLoc.y;

            deltax -= 2 * depth;
            deltay -= 2 * depth;

            ret = new Point(deltax, deltay);
        }
        return ret;
    }

    protected Point getSizeAdjustment(JoinBox box, Point local, Vector list,
            int index) {

        // Shrinks by 5 pixels per nesting level on each axis, so depth 2 gives (-10,-10) and depth
        // -1 gives (5,5).
        int depth = joinNestingDepth(box);

        Point ret = new Point(-depth * 5, -depth * 5);
        return ret;
    }

    public void processFocusEvent(FocusEvent event) {
        switch (event.getID()) {
        case FocusEvent.FOCUS_GAINED:
            focusGained(event);
            break;
        case FocusEvent.FOCUS_LOST:
            // Losing focus aborts any armed or running drag before the repaint.
            _cancelCurrentAction();
            focusLost(event);
            break;
        }
    }

    /**
     * Returns every piece of drag state to idle, stops auto-scrolling and ends the busy indicator,
     * so the next press starts clean.
     */
    protected void _cancelCurrentAction() {
        m_dropRegions = null;
        m_bReadyToDrag = false;
        m_bDragging = false;
        m_bControlKeyPressed = false;
        busyOff();
        if (m_autoScrollThread != null) {
            m_autoScrollThread.interrupt();
            m_autoScrollThread = null;
        }
        repaint();
    }

    public void processKeyEvent(KeyEvent event) {

        // Handled before the KEY_PRESSED filter, so releasing Control clears the flag even when no
        // box is selected.
        if (event.getID() == KeyEvent.KEY_RELEASED
                && event.getKeyCode() == KeyEvent.VK_CONTROL
                && m_bControlKeyPressed) {
            m_bControlKeyPressed = false;
            repaint();
        }

        if (event.getID() != KeyEvent.KEY_PRESSED) {
            return;
        }

        JoinBox node = getSelectedJoinBox();

        // Every key press other than a Control release is ignored while no box is selected, and
        // super.processKeyEvent is then skipped as well.
        if (node == null) {
            return;
        }

        switch (event.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
            if (!m_bControlKeyPressed) {
                m_bControlKeyPressed = true;
                repaint();
            }
            break;
        case KeyEvent.VK_DELETE:
            if (ensureNodeIsSelected())
            {
                onDelete();
                makeNodeVisible(getSelectedJoinBox());
            }
            break;
        case KeyEvent.VK_ENTER:
            onAction();
            break;

        case KeyEvent.VK_ESCAPE:
            _cancelCurrentAction();
            break;

        case KeyEvent.VK_PAGE_UP:
            if (ensureNodeIsSelected())
                pageUp();
            break;

        case KeyEvent.VK_PAGE_DOWN:
            if (ensureNodeIsSelected())
                pageDown();
            break;

        case KeyEvent.VK_END:
            if (ensureNodeIsSelected()) {
            }
            break;

        case KeyEvent.VK_HOME:
            if (m_scrollPane != null) {
                // Home scrolls both bars back to the origin regardless of the selection.
                m_scrollPane.getHorizontalScrollBar().setValue(0);
                m_scrollPane.getVerticalScrollBar().setValue(0);
            }
            // getRoot() may return null, so the selection changes only when a root box is available.
            if (getRoot() != null) {
                setSelectedJoinBox(getRoot(), getRoot().getTopJoinTile());
            }
            makeNodeVisible(getSelectedJoinBox());
            break;

        case KeyEvent.VK_LEFT:
            if (ensureNodeIsSelected())
                moveLeft();
            break;

        case KeyEvent.VK_UP:

            if (ensureNodeIsSelected()) {
                if (event.isControlDown()) {
                } else {
                    moveUp();
                }
            }
            break;

        case KeyEvent.VK_RIGHT:
            if (ensureNodeIsSelected()) {
                if (event.isControlDown()) {
                } else
                    _selectNextAndItem();
            }
            break;

        case KeyEvent.VK_DOWN:
            if (ensureNodeIsSelected()) {
                if (event.isControlDown()) {
                } else {
                    _selectNextOrItem();
                }
            }
            break;
        }
        // Reached only for key presses that have a selected box, so key listeners registered on
        // this view see only those events.
        super.processKeyEvent(event);
    }

    protected void _dropNode(MouseEvent event) {
        if (m_bDragging && m_selectedJoinTile != null) {
            // The event has the tree view as its source but keeps the tile-local coordinates, so
            // the tile's bounds are added to bring the point into view coordinates.
            int selectedIndex = getSelectedIndex();
            JoinBox.JoinTile atile = getSelectedJoinTile();
            Rectangle arect = atile.getBounds();
            Point eventPoint = event.getPoint();
            Point adjustedPoint = new Point(eventPoint.x + arect.x,
                    eventPoint.y + arect.y);
            int targetIndex = getTargetIndex(adjustedPoint);
            int rowShift = targetIndex - selectedIndex;
            if (rowShift > 0) {
                // Moving down performs rowShift - 1 steps, because a target one below is treated
                // as no move, as in paintChildren. For example, selected index 1 and target 4 give
                // rowShift 3 and two moveJoinDown calls.
                for (int i = 1; i < rowShift; i++) {
                    m_joinList.moveJoinDown(m_selectedJoinTile.getJoin(),
                            m_joinRelationshipList);
                }
            } else if (rowShift < 0) {
                // Moving up performs |rowShift| steps; for example, selected index 3 and target 1
                // give two moveJoinUp calls.
                for (int i = 0; i > rowShift; i--) {
                    m_joinList.moveJoinUp(m_selectedJoinTile.getJoin(),
                            m_joinRelationshipList);
                }
            }
        }
        // The boxes are rebuilt and the "joins" event fires even when no drag was active; the null
        // old value ensures the event always fires.
        removeAll();
        refresh();
        update();
        m_dropRegions = null;
        m_bDragging = false;
        repaint();
        firePropertyChange(JoinTreeView.joinPropertyChange,null,m_joinList);
    }

    protected void displayPopmenu(MouseEvent event) {
        JPopupMenu popmenu = null;
        // A menu is built only when the stored hit location says a box was hit; the items invoke
        // onEdit and onDelete by name.
        if (m_nodeHitLocation == ON_BOX) {
            popmenu = new JPopupMenu();
            popmenu.add(new PopMenuItem(bundle.getString("Common.Edit....txt"),"onEdit",this));
            popmenu.add(new PopMenuItem(bundle.getString("Common.Delete.txt"),"onDelete",this));
        }
        if (popmenu != null) {
            JComponent source = (JComponent) event.getSource();
            // The popup is added to the source component before it is shown at the event position.
            source.add(popmenu);
            popmenu.show(source, event.getX(), event.getY());
        }
    }

    public void onEdit() {
    }

    public void onDelete() {
        if (!ensureNodeIsSelected()) {
            return;
        }
        // removeNode returns null here, so the selection is cleared. A non-null box would be
        // selected with its top tile.
        JoinBox box = removeNode(getSelectedJoinBox());
        JoinBox.JoinTile joinTile = box != null ? box.getTopJoinTile() : null;
        setSelectedJoinBox(box, joinTile);
        update();
    }

    protected void processMouseMotionEvent(MouseEvent event) {
        int id = event.getID();
        if (id == MouseEvent.MOUSE_DRAGGED) {
            // The drag starts only after the pointer moves more than 2 pixels on either axis from
            // the press point. This keeps a plain click from reordering joins.
            if (m_bReadyToDrag) {
                Point p = event.getPoint();
                if (Math.abs(m_dragPoint.x - p.x) > 2
                        || Math.abs(m_dragPoint.y - p.y) > 2) {
                    m_bDragging = true;
                    m_bReadyToDrag = false;
                    m_dragOrigin = m_selectedJoinTile.getBounds();
                    Point adjustment = getAdjustment(
                            m_selectedJoinBox,
                            new Point(0, 0),
                            m_joinBoxList,
                            m_joinBoxList.indexOf(m_selectedJoinBox.getJoin()));
                    m_dragOrigin.translate(-adjustment.x, -adjustment.y);
                    try {
                        // Vector.clone copies only the list, so the snapshot fixes the drop order
                        // at drag start while sharing the JoinBox objects.
                        m_dropRegions = (Vector) m_joinBoxList.clone();
                    } catch (Exception e) {
                    }
                }
            }

            if (m_bDragging && m_scrollPane != null) {
                m_dragPoint = event.getPoint();
                int scrollType = NO_AUTO_SCROLL;
                Point shouldScrollPoint = event.getPoint();
                // Subtracting the scroll positions turns content coordinates into viewport
                // coordinates. For example, with a 300-wide viewport and a horizontal scroll of
                // 100, x=399 becomes 299, which is past 298, so right scrolling starts.
                shouldScrollPoint
                        .translate(
                                -(m_scrollPane.getHorizontalScrollBar().getValue()),
                                -(m_scrollPane.getVerticalScrollBar().getValue()));
                if (shouldScrollPoint.x < 2) {
                    scrollType |= AUTO_SCROLL_LEFT;
                }
                if (shouldScrollPoint.y < 2) {
                    scrollType |= AUTO_SCROLL_UP;
                }

                Dimension viewPortSize = m_scrollPane.getViewport().getSize();
                if (shouldScrollPoint.x > (viewPortSize.width - 2)) {
                    scrollType |= AUTO_SCROLL_RIGHT;
                }
                if (shouldScrollPoint.y > (viewPortSize.height - 2)) {
                    scrollType |= AUTO_SCROLL_DOWN;
                }
                if (scrollType != NO_AUTO_SCROLL) {
                    if (m_autoScrollThread == null) {
                        m_autoScrollThread = new AutoScrollTimerThread(this,
                                scrollType);
                        m_autoScrollThread.start();
                    } else {
                        m_autoScrollThread.setScrollType(scrollType);
                    }
                } else if (scrollType == NO_AUTO_SCROLL
                        && m_autoScrollThread != null) {
                    m_autoScrollThread.interrupt();
                    m_autoScrollThread = null;
                }
                repaint();
            } else if (m_bDragging) {
                m_dragPoint = event.getPoint();
                repaint();
            }
        } else if (id == MouseEvent.MOUSE_MOVED) {
            // Plain moves also update the point, so the last known pointer position is always
            // available.
            m_dragPoint = event.getPoint();
        }
    }

    protected void refresh() {

        // The selected join is captured before the list is cleared, because layoutWidgets replaces
        // every box and tile.
        JoinBox.JoinTile selectedJoinTile = getSelectedJoinTile();
        Join selectedJoin = null;
        if (selectedJoinTile != null) {
            selectedJoin = selectedJoinTile.getJoin();
        }
        m_joinBoxList.removeAllElements();

        layoutWidgets();

        for (int index = 0; index < m_joinBoxList.size(); index++) {
            JoinBox box = (JoinBox) m_joinBoxList.elementAt(index);
            // The match is by Join identity against either join of a box, and the matching tile is
            // selected. If nothing matches, the selection fields are left as they were.
            if (box.getJoin() == selectedJoin) {
                setSelectedJoinBox(box, box.getJoinTile());
                break;
            } else if (box.getSecondJoin() == selectedJoin) {
                setSelectedJoinBox(box, box.getSecondJoinTile());
                break;
            }
        }
    }

    public void modelChangeCallback(ModelChangeEvent event) {

        // Only structural changes rebuild the boxes; other changes just resize and repaint.
        if (event.isStructureChange()) {
            refresh();
            // After an add, the selected box is scrolled into view.
            if (event.didThisStructureTypeChange(PCT_ADD)) {
                JoinBox selectedNode = getSelectedJoinBox();
                if (selectedNode != null) {
                    makeNodeVisible(selectedNode);
                }
            }
        }
        update();
    }

    public void paintChildren(Graphics g) {
        // Children are painted first so that the floating tile and drop marker are drawn on top of
        // them.
        super.paintChildren(g);
        if (m_dropRegions != null && m_bDragging) {
            int selectedIndex = getSelectedIndex();
            JoinBox.JoinTile atile = getSelectedJoinTile();
            Rectangle arect = atile.getBounds();
            Point test = new Point(m_dragPoint.x + arect.x, m_dragPoint.y
                    + arect.y);
            int targetIndex = getTargetIndex(test);
            int deltatiles = targetIndex - selectedIndex;
            Rectangle targetRect;

            int tileHeight;
            Point adjustment;

            // A target past the last box uses the bottom edge of the last box: zero height, 10
            // pixels wider, and no adjustment.
            if (targetIndex < m_joinBoxList.size()) {
                JoinBox targetBox = (JoinBox) m_joinBoxList.elementAt(targetIndex);
                targetRect = targetBox.getBounds();
                tileHeight = targetBox.getJoinTile().getSize().height;
                adjustment = getAdjustment(targetBox, new Point(0, 0),
                        m_joinBoxList, targetIndex);
            } else {
                JoinBox lastBox = (JoinBox) m_joinBoxList.elementAt(m_joinBoxList.size() - 1);
                targetRect = lastBox.getBounds();
                adjustment = getAdjustment(lastBox, new Point(0, 0),
                        m_joinBoxList, m_joinBoxList.size() - 1);
                tileHeight = lastBox.getJoinTile().getSize().height;
                targetRect.y += targetRect.height;
                targetRect.width += 10;
                adjustment = new Point(0, 0);
                targetRect.height = 0;
            }

            boolean bDropCausesTileToMove = true;
            // A delta of 0 (the box itself) or 1 (just below it) leaves the order unchanged. No
            // drop line is drawn, and the tile is painted in the view's background instead of
            // blue.
            if (deltatiles == 1 || deltatiles == 0) {
                bDropCausesTileToMove = false;
            } else if (deltatiles < 1) {
                if (targetIndex == 0) {
                    targetRect.width += 10;
                }
                // The line sits tileHeight + 20 pixels above the bottom of the adjusted target box
                // and spans the view's width.
                _drawDropPosition(g, targetRect.x + adjustment.x + 20,
                       targetRect.y + targetRect.height + adjustment.y
                                - (tileHeight + 20), getWidth(),
                                targetRect.y + targetRect.height + adjustment.y
                                        - (tileHeight + 20));
            } else {
                if (targetRect.height == 0) {
                    _drawDropPosition(g, targetRect.x,
                            targetRect.y,
                            getWidth(), targetRect.y);
                } else {
                    _drawDropPosition(g, targetRect.x + adjustment.x + 20,
                            targetRect.y +targetRect.height + adjustment.y
                                    - (tileHeight + 20), getWidth(),
                                    targetRect.y +targetRect.height + adjustment.y
                                            - (tileHeight + 20));
                }
            }
            JoinBox.JoinTile tile = getSelectedJoinTile();
            Rectangle rect = tile.getBounds();
            // Places the tile so that it follows the pointer, offset by the target's adjustment,
            // and keeps the tile's original offset within its box.
            rect.x = m_dragPoint.x - (adjustment.x - rect.x);
            rect.y = m_dragPoint.y - (adjustment.y - rect.y);
            DrawUtil.draw3DBox(g, getParent().getBackground(), Color.white,
                    Color.darkGray, rect.x, rect.y, rect.width - 1,
                    rect.height - 1);
            if (bDropCausesTileToMove) {
                DrawUtil.draw3DBox(g, Color.blue, Color.white, Color.white,
                        rect.x + 3, rect.y + 3, rect.width - 7,
                        rect.height - 7);
            } else {
                DrawUtil.draw3DBox(g, getBackground(), Color.white,
                        Color.white, rect.x + 3, rect.y + 3, rect.width - 7,
                        rect.height - 7);
            }
            // The label text is drawn 7 pixels in from the left and 7 pixels above the bottom of
            // the floating tile.
            g.drawString(tile.m_label.getText(),
                    rect.x
                            + 7,
                    rect.y + rect.height - 7);
        }
    }

    protected void _drawDropPosition(Graphics g, int x, int y, int width,
            int height) {
        // The bar is always 10 pixels high and always starts at the left edge, at x 0; only y and
        // width shape it.
        Rectangle rect = new Rectangle(x, y, width, 10);
        DrawUtil.draw3DBox(g, getParent().getBackground(), Color.white,
                Color.darkGray, 0, rect.y, rect.width - 1, rect.height - 1);
        DrawUtil.draw3DBox(g, getBackground(), Color.blue, Color.white, 3,
                rect.y + 3, rect.width - 7, rect.height - 7);
    }

    public void repositionNodes() {
        if (getRoot() == null) {
            return;
        }
    }

    public JoinBox removeNode(JoinBox nodeToRemove) {
        // Fires the pending property changes and returns null, which leaves onDelete with no box
        // to select.
        JoinBox retval = null;

        firePropertyChanges();

        return retval;
    }

    /**
     * Redraws the view.
     */
    public void update() {
        // Resizing and repainting are skipped while the view is not showing, since the box bounds
        // are not meaningful then.
        repositionNodes();
        if (isShowing()) {
            resizeForNodes();
            repaint();
        }
    }

    public boolean isProcessingNodeAction() {
        return m_processingNodeAction;
    }

    public void startProcessingNodeAction() {
        m_processingNodeAction = true;
        // Must be paired with endProcessingNodeAction, which turns the busy indicator off and
        // clears the flag.
        busyOn();
    }

    public void endProcessingNodeAction() {
        busyOff();
        m_previousCursor = null;
        m_processingNodeAction = false;
    }

    // Selection is not checked here; always reports that no node is selected.
    private boolean ensureNodeIsSelected() {
        return false;
    }

    private void focusGained(FocusEvent event) {
        repaint();
    }

    private void focusLost(FocusEvent event) {
        repaint();
    }

    protected void moveLeft() {
    }

    protected void moveUp() {
    }

    private synchronized void pageDown() {
        if (m_scrollPane != null) {
            // Scrolls by one viewport height; for example, position 100 with a 250-high viewport
            // goes to 350. The scroll bar keeps the value within its range.
            int position = m_scrollPane.getVerticalScrollBar().getValue();
            Dimension viewPortSize = m_scrollPane.getViewport().getSize();
            m_scrollPane.getVerticalScrollBar().setValue(
                    position + viewPortSize.height);
        }
    }

    private synchronized void pageUp() {
        if (m_scrollPane != null) {
            int position = m_scrollPane.getVerticalScrollBar().getValue();
            Dimension viewPortSize = m_scrollPane.getViewport().getSize();
            m_scrollPane.getVerticalScrollBar().setValue(
                    position - viewPortSize.height);
        }
    }

    /**
     *  Taking care of scrolling if necessary
     */
    private void makeNodeVisible(JoinBox joinBox) {
        // The view is resized and the pane validated first, so the scroll bar ranges reflect the
        // current box bounds before any value is set.
        int scrollX;
        int scrollY;
        int change;
        boolean fPositionChanged = false;

        if (joinBox == null)
            return;
        
        resizeForNodes();
        if (m_scrollPane != null) {
            m_scrollPane.validate();
        }
        // Make the node visible if necessary
        if (joinBox.getX() > 0 && m_scrollPane != null) {
            scrollX = m_scrollPane.getHorizontalScrollBar().getValue();
            scrollY = m_scrollPane.getVerticalScrollBar().getValue();

            // HORIZONTAL
            Dimension viewPortSize = m_scrollPane.getViewport().getSize();
            // is joinBox.getX < scrollX || joinBox.getX + joinBox.getWidth
            // > scrollX + viewPortSize.width
            change = (scrollX + viewPortSize.width)
                    - (joinBox.getX() + joinBox.getWidth() + 20);
            if (change < 0) {
                m_scrollPane.getHorizontalScrollBar()
                        .setValue(scrollX - change);
                fPositionChanged = true;
            } else {
                // Otherwise the left edge is checked: scroll 200 and box x 150 give 70, so the bar
                // moves back to 130.
                change = scrollX - joinBox.getX() + 20;
                if (change > 0) {
                    m_scrollPane.getHorizontalScrollBar().setValue(
                            scrollX - change);
                    fPositionChanged = true;
                }
            }

            // VERTICAL
            // is joinBox.getY < scrollY || joinBox.getY + joinBox.getHeight
            // > scrollY + viewPortSize.height
            change = (scrollY + viewPortSize.height)
                    - (joinBox.getY() + joinBox.getHeight() + 20);
            if (change < 0) {
                m_scrollPane.getVerticalScrollBar()
                        .setValue(scrollY - change);
                fPositionChanged = true;
            } else {
                change = scrollY - joinBox.getY() + 20;
                if (change > 0) {
                    m_scrollPane.getVerticalScrollBar().setValue(
                            scrollY - change);
                    fPositionChanged = true;
                }
            }
        }
        if (fPositionChanged) {
            repaint();
        }
    }

    public Dimension getPreferredSize() {
        return m_preferredSize;
    }

    public void setSize(Dimension d) {
        // Each dimension only grows, so a smaller size never shrinks the preferred size.
        if (d.width > m_preferredSize.width) {
            m_preferredSize.width = d.width;
        }
        if (d.height > m_preferredSize.height) {
            m_preferredSize.height = d.height;
        }
        super.setSize(d);
    }

    private void resizeForNodes() {
        if (m_scrollPane != null) {
            int maxWidth = 0;
            int maxHeight = 0;
            // Takes the largest right and bottom edges over all boxes. For example, bounds
            // (10,10,200,300) give 210 by 310, which the margins turn into a preferred size of 270
            // by 330.
            for (int index = 0; index < m_joinBoxList.size(); index++) {
                JoinBox node = (JoinBox) m_joinBoxList.elementAt(index);
                Rectangle bounds = node.getBounds();
                if ((bounds.x + bounds.width) > maxWidth) {
                    maxWidth = bounds.x + bounds.width;
                }
                if ((bounds.y + bounds.height) > maxHeight) {
                    maxHeight = bounds.y + bounds.height;
                }
            }
            Dimension newSize = new Dimension(maxWidth + 60, maxHeight + 20);
            m_preferredSize = newSize;
            // revalidate lets the enclosing scroll pane pick up the new preferred size.
            revalidate();
        }
    }

    private void _selectNextOrItem() {
        JoinBox selectedView = getSelectedJoinBox();
        // Returns immediately when nothing is selected.
        if (selectedView == null) {
            return;
        }
    }

    private void _selectNextAndItem() {
        JoinBox selectedView = getSelectedJoinBox();
        if (selectedView == null) {
            return;
        }
    }


    /**
     * Panel holding one join tile, or two when a group-start join is paired with its successor;
     * the second join's tile is North and the primary join's tile is South. A nested child box
     * added by layoutWidgets goes to the center.
     */
    static class JoinBox extends JPanel {
        protected Join m_join;

        protected Join m_secondJoin;

        protected JoinTile m_joinTile;

        protected JoinTile m_secondJoinTile;
        
        private final JoinTreeView treeView;

        public JoinBox(JoinTreeView treeView, Join join) {
            this(treeView, join, null);
        }

        public JoinBox(JoinTreeView treeView, Join join, Join secondJoin) {
            this.treeView = treeView;
            int lineWidth = 1;

            m_join = join;
            m_secondJoin = secondJoin;
            setLayout(new BorderLayout(3, 3));
            // The join type codes 1, 2 and 3 select a line width of 2; any other code keeps 1.
            if (join.getJoinType() == 2
                    || join.getJoinType() == 1
                    || join.getJoinType() == 3) {
                lineWidth = 2;
            }

            // If No relationships are specified the joins should be
            // drawn in red.
            Color lineColor = Color.black;
            if (join.getRelationships() == null
                    || join.getRelationships().size() == 0)

            {
                lineColor = Color.red;
            }

            // Calls the int overload defined below, not JComponent.setBorder(Border).
            setBorder(JoinTreeView.BOX_NORMAL);

            setBackground(SystemColor.control);

            if (m_secondJoin != null) {
                m_secondJoinTile = new JoinTile(this, m_secondJoin);
                add("North", m_secondJoinTile);
            }
            m_joinTile = new JoinTile(this, join);
            add("South", m_joinTile);
        }

        public Join getJoin() {
            return m_join;
        }

        public Join getSecondJoin() {
            return m_secondJoin;
        }

        public JoinTile getJoinTile() {
            return m_joinTile;
        }

        public JoinTile getSecondJoinTile() {
            return m_secondJoinTile;
        }

        /**
         * The second join's tile is drawn above the primary one, so it counts as the top tile when
         * present.
         */
        public JoinTile getTopJoinTile() {
            if (m_secondJoinTile != null) {
                return m_secondJoinTile;
            }
            return m_joinTile;
        }

        public void setSelected() {
            // Selecting raises this box, lowers its nested child box, and switches to a lighter
            // grey.
            setBorder(JoinTreeView.BOX_RAISED);
            JoinBox child = getChildBox();
            if (child != null) {
                child.setBorder(JoinTreeView.BOX_LOWERED);
            }
            setBackground(new Color(211,211,211));
        }

        public void setUnselected() {
            setBorder(JoinTreeView.BOX_NORMAL);
            JoinBox child = getChildBox();
            if (child != null) {
                child.setBorder(JoinTreeView.BOX_NORMAL);
            }
            setBackground(Color.lightGray);

        }

        /**
         * An overload chosen by argument type. Each branch passes a Border, so those calls go to
         * the Swing setter, not back into this method.
         */
        public void setBorder(int borderType) {
            if (borderType == JoinTreeView.BOX_RAISED) {
                setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createRaisedBevelBorder(), BorderFactory
                        .createEmptyBorder(5, 5, 5, 5)));
            } else if (borderType == JoinTreeView.BOX_LOWERED) {
                Border border = BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.black),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5));
                setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createLoweredBevelBorder(), border));
            } else {
                setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createEtchedBorder(), BorderFactory.createEmptyBorder(
                        5, 5, 5, 5)));
            }
        }

        /**
         * The component at index 1 is the nested child only in a single-tile box (tile, then
         * child). In any other case the index is missing or holds a tile, and the caught exception
         * yields null.
         */
        protected JoinBox getChildBox() {
            JoinBox child = null;
            try {
                child = (JoinBox) getComponent(1);
            } catch (Exception e) {
            }
            return child;
        }

        /**
         * Labelled tile for one join, showing the table's display name on green with the dataset
         * icon to the West. It is repainted white while its join is the selected tile's join.
         */
        static class JoinTile extends JPanel {
            protected Join m_join;

            protected boolean m_selected;
            
            protected JLabel m_label;

            protected JLabel m_iconLabel;
            
            protected Color m_greenColor;
            
            private final JoinBox box;
            
            public JoinTile(JoinBox box, Join join) {
                this.box = box;
                m_selected = false;
                
                m_greenColor = new Color(102,204,153);

                m_join = join;
                setLayout(new BorderLayout());
                setBackground(Color.lightGray);
               
                m_label = new JLabel(join.getTable().getDisplayName());
                m_label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
                setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                m_label.setBackground(m_greenColor);
                m_label.setOpaque(true);
                m_label.setForeground(Color.black);
                add(m_label);

                // Reads the icon from the owning view, so the box must be fully constructed before
                // its tiles.
                m_iconLabel = new JLabel(box.treeView.m_datasetIcon);
                m_iconLabel.setOpaque(true);
                m_iconLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
                        3));
                add("West", m_iconLabel);
                // Enabled so that tile mouse events reach the processMouseEvent and
                // processMouseMotionEvent overrides, which forward them to the view.
                enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK
                        | AWTEvent.MOUSE_EVENT_MASK);
            }

            public Join getJoin() {
                return m_join;
            }

            public void setSelected(boolean val) {
                m_selected = val;
                // Reads the view's selected tile without a null check, so a tile must be selected
                // before this is called.
                if (box.treeView.m_selectedJoinTile.getJoin() == m_join) {
                    m_label.setBackground(Color.white);
                } else {
                    m_label.setBackground(m_greenColor);
                }
            }

            public void paint(Graphics g) {
                // Colours are chosen before super.paint, so the labels render with them. The
                // comparison is by join identity, which makes the matching tile white.
                if (box.treeView.m_selectedJoinTile != null
                        && box.treeView.m_selectedJoinTile.getJoin() == m_join) {
                	m_label.setBackground(Color.white);
                    m_iconLabel.setBackground(Color.white);
                } else {
                	m_label.setBackground(m_greenColor);
                    m_iconLabel.setBackground(m_greenColor);
                }
                super.paint(g);
            }

            public void paintComponent(Graphics g) {
                Rectangle rect = getBounds();

                // Draws an outer frame in the parent's background colour and an inner frame in the
                // tile's own background, 3 pixels in.
                DrawUtil.draw3DBox(g, getParent().getBackground(), Color.white,
                        Color.darkGray, 0, 0, rect.width - 1, rect.height - 1);

                DrawUtil.draw3DBox(g, getBackground(), Color.darkGray,
                        Color.white, 3, 3, rect.width - 7, rect.height - 7);
            }

            protected void processMouseEvent(MouseEvent event) {
                int id = event.getID();
                int modifiers = event.getModifiers();
                // Re-creates the event with the tree view as its source but keeps the tile-local
                // coordinates; _dropNode and displayPopmenu rely on that pairing.
                MouseEvent newevent = new MouseEvent(box.treeView, event.getID(),
                        event.getWhen(), modifiers, event.getX(), event.getY(),
                        event.getClickCount(), event.isPopupTrigger());
                if (id == MouseEvent.MOUSE_PRESSED) {
                    Point point = newevent.getPoint();
                    box.treeView.m_bReadyToDrag = true;
                    box.treeView.m_dragPoint = newevent.getPoint();
                    // Uses the box that was selected before this press, since setSelectedJoinBox
                    // runs only afterwards, so a box must already be selected.
                    Point adjustment = box.treeView.getAdjustment(box.treeView.m_selectedJoinBox,
                            box.treeView.m_dragPoint,
                            box.treeView.m_joinBoxList, box.treeView.m_joinBoxList
                                    .indexOf(box.treeView.m_selectedJoinBox.getJoin()));
                    box.treeView.m_dragPoint = new Point(box.treeView.m_dragPoint.x + adjustment.x, 
                            box.treeView.m_dragPoint.y + adjustment.y);
                    Join selectedJoin = getJoin();
                    if (box.getSecondJoin() != null && point.y < getHeight() / 2) {
                        selectedJoin = box.getSecondJoin();
                    }
                    // Selects this tile's box and tile even when the press lands in the upper half
                    // of a two-tile box.
                    box.treeView.setSelectedJoinBox(box, this);
                }else if (id == MouseEvent.MOUSE_RELEASED) {         
                    // A release either completes a drag or, with the right button, opens the
                    // popup; in both cases the drag state and scroll thread are cleared below.
                    if (box.treeView.m_bDragging == true) {
                        box.treeView._dropNode(newevent);
                    } else if ((modifiers & MouseEvent.BUTTON3_MASK) != 0) {
                        box.treeView.displayPopmenu(newevent);
                    }
                    box.treeView.m_bReadyToDrag = false;
                    box.treeView.m_dropRegions = null;
                    if (box.treeView.m_autoScrollThread != null) {
                        box.treeView.m_autoScrollThread.interrupt();
                        box.treeView.m_autoScrollThread = null;
                    }
                }
                super.processMouseEvent(newevent);
            }

            protected void processMouseMotionEvent(MouseEvent event) {
                // Motion on a tile is handed to the view with tile-local coordinates; m_dragPoint
                // therefore mixes these with the press-time adjustment.
                MouseEvent newevent = new MouseEvent(box.treeView, event.getID(),
                        event.getWhen(), event.getModifiers(), event.getX(),
                        event.getY(), event.getClickCount(), event
                                .isPopupTrigger());
                box.treeView.processMouseMotionEvent(newevent);
            }           
        }
    }

    /**
     * Scrolls the view's pane every 40 ms by 10 pixels in each active direction; for example,
     * LEFT|DOWN moves x by -10 and y by +10 per tick.
     */
    public static class AutoScrollTimerThread extends Thread {
        long delay;

        int type;
        private final JoinTreeView treeView;

        AutoScrollTimerThread(JoinTreeView treeView, int type) {
            this.treeView = treeView;
            delay = 40;
            this.type = type;
        }

        public void setScrollType(int type) {
            this.type = type;
        }

        /**
         * The loop ends only through an interrupt. An interrupt arriving between sleeps stays
         * pending, and the next sleep throws and returns.
         */
        public void run() {
            while (true) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                // Holds the view's monitor so that the scroll step does not interleave with
                // synchronized selection or paging calls or with ScrollListener.
                synchronized (treeView) {
                    int newX = treeView.m_scrollPane.getHorizontalScrollBar().getValue();
                    int newY = treeView.m_scrollPane.getVerticalScrollBar().getValue();
                    if ((type & AUTO_SCROLL_LEFT) == AUTO_SCROLL_LEFT) {
                        newX -= 10;
                    }
                    if ((type & AUTO_SCROLL_RIGHT) == AUTO_SCROLL_RIGHT) {
                        newX += 10;
                    }
                    if ((type & AUTO_SCROLL_UP) == AUTO_SCROLL_UP) {
                        newY -= 10;
                    }
                    if ((type & AUTO_SCROLL_DOWN) == AUTO_SCROLL_DOWN) {
                        newY += 10;
                    }
                    treeView.m_scrollPane.getHorizontalScrollBar().setValue(newX);
                    treeView.m_scrollPane.getVerticalScrollBar().setValue(newY);
                }
            }
        }
    }

    /**
     * Reacts to "verticalPosition" and "horizontalPosition" property changes on this view, moving
     * the armed drag point against the scroll. For example, vertical 100 to 130 subtracts 30 from
     * its y.
     */
    public class ScrollListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            synchronized (JoinTreeView.this) {
                if (e.getPropertyName().equals("verticalPosition")) {
                    int delta = ((Integer) e.getNewValue()).intValue()
                            - ((Integer) e.getOldValue()).intValue();
                    // The correction applies only while a drag is armed but not yet started.
                    if (m_bReadyToDrag) {
                        m_dragPoint.y -= delta;
                    }
                } else if (e.getPropertyName().equals("horizontalPosition")) {
                    int delta = ((Integer) e.getNewValue()).intValue()
                            - ((Integer) e.getOldValue()).intValue();
                    if (m_bReadyToDrag) {
                        m_dragPoint.x -= delta;
                    }
                }
            }
        }
    }

}
