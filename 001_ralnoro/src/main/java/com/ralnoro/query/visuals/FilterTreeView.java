package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.DataSourceResultSet;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/********************************************
 * This JPanel show a graphical representation
 * of a FilterTree.  It also allows you to
 * edit the filter tree by using drag & drop
 * and popup menus.
 ********************************************/

public class FilterTreeView extends StandardView {
	protected transient FilterTree  m_model = null;
	protected transient FilterNodeViewList m_views =  new FilterNodeViewList();
	protected transient boolean     m_doActionOnNewNode = true;
	protected transient boolean     m_bShowArrangeMessage = true;
	protected transient boolean     m_bHasUsedDrag = false;
	protected static transient ImageIcon m_dataSourceImage;            
    protected static transient ImageIcon m_bulbImage;
    protected static transient ImageIcon m_pipeFilterIcon;
    protected static transient ImageIcon m_pipeFilterCollarIcon;
    protected static transient ImageIcon m_pipeElboSouthWestIcon;
    protected static transient ImageIcon m_pipeTeeEastIcon;
    protected static transient ImageIcon m_pipeHorizontalIcon;
    protected static transient ImageIcon m_pipeNodeConnectWestIcon;

    protected transient boolean     m_fReadyToDrag = false;   // mouse pressed on a node, a drag may start
    protected transient boolean     m_fDragging = false;      // is drag in progress
    protected transient boolean     m_fControlKeyPressed= false;
    protected transient boolean 	m_processingNodeAction = false;
    protected transient Cursor      m_previousCursor=null;
    protected transient Dimension   m_dragOffset;
    protected transient Point       m_dragPoint = new Point(-1, -1);
    protected transient Vector      m_dropRegions;
	protected transient JScrollPane m_scrollPane = null;
    protected transient Vector      m_terminatorDropRegions;
	private   transient int         m_nodeHitLocation;              // internal hit test data
	protected transient Vector      m_cutRegions = new Vector();
	protected transient CutRegion   m_lastCutRegion = null;

	static ImageIcon m_cutImage = null;

    static  final int NO_AUTO_SCROLL = 0x00;
    static 	final int AUTO_SCROLL_LEFT = 0x01;
    static 	final int AUTO_SCROLL_RIGHT = 0x02;
    static  final int AUTO_SCROLL_UP   = 0x04;
    static  final int AUTO_SCROLL_DOWN = 0x08;
    private   transient AutoScrollTimerThread m_autoScrollThread = null;   	
    private   transient JPopupMenu  popup = null;
 
    private static final int NOT_ON_A_NODE = -1;
    private static final int ON_TERMINATOR = 0;
    private static final int ON_EXPANDER = 1;
    private static final int ON_NODE = 2;

    protected static QueryResource bundle =
            new QueryResource(FilterTreeView.class);
    protected static Dimension m_preferredSize =new Dimension(300, 125);
    protected boolean m_dataFlowAnalysisState = false;
    protected long m_totalRowCount = 0;
    protected long m_resultRowCount = 0;
	/**
	 * Creates a view of the given filter tree of the query.
	 */
	public FilterTreeView(Query query, FilterTree model, JScrollPane scrollPane) {
		super(query);
		_initialize();
		m_model = model;
		// The listener is removed again in closing().
		query.addPropertyListener(this, PCA_RECORD_FILTERS, PCT_MOVE);
		m_scrollPane = scrollPane;
		if (m_scrollPane != null) {
			addPropertyChangeListener(new ScrollListener());
		}
        query.addPropertyListener(this, PCA_TABLES | PCA_JOINS);
	}
    /**
     * The model has been removed from the view.
     */
    public void closing() {
    	m_query.removePropertyListener(this);
    }
	/**
	 * We have to set everything up, this is some rodent
	 * scutery...so isolated, on one special method.
	 */
	protected void _initialize() {
		setBackground(SystemColor.control);
		enableEvents(
			AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK |
			AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		// The icons are static and loaded once; the last one assigned serves as the marker that
		// loading has been done.
		if (m_pipeNodeConnectWestIcon == null) {
			m_dataSourceImage = ImageHandler.getImageIcon(bundle, "dataSourceIcon");
			m_cutImage = ImageHandler.getImageIcon(bundle, "scissorsIcon");
            m_bulbImage = ImageHandler.getImageIcon(bundle, "bulbBlueIcon");  
            m_pipeFilterIcon = ImageHandler.getImageIcon(bundle, "pipeFilterIcon");
            m_pipeFilterCollarIcon = ImageHandler.getImageIcon(bundle, "pipeFilterCollarIcon");
            m_pipeElboSouthWestIcon = ImageHandler.getImageIcon(bundle, "pipeElboSouthWestIcon");
            m_pipeTeeEastIcon = ImageHandler.getImageIcon(bundle, "pipeTeeEastIcon");
            m_pipeHorizontalIcon = ImageHandler.getImageIcon(bundle, "pipeHorizontalIcon");
            m_pipeNodeConnectWestIcon = ImageHandler.getImageIcon(bundle, "pipeNodeConnectWestIcon");
		}
	}
	/**
	 * Return the Query that this tree refers to.
	 */
	public Query getQuery() {
		return m_query;
	}
	/**
	 * Return the tree model.
	 */
	public FilterTree getModel() {
		return m_model;
	}
	/**
	 * Fetches the node view for the model..
	 */
	public FilterNodeView getNodeView(FilterNode node) {
		for (int i=0; i<m_views.size(); i++) {
			if (m_views.elementAt(i).getNode() == node) {
				return m_views.elementAt(i);
			}
		}
		FilterNodeView newView = new FilterNodeView(this, node);
		m_views.addElement(newView);
		// A new view is selected and laid out only while the view is showing and
		// m_doActionOnNewNode is set; paintNodesAndPipes turns the flag off while it builds views
		// in bulk.
		if (m_doActionOnNewNode && isShowing()) {
			setSelectedNode(newView);
			newView.getPreferredSize();   // compute so we derive its size
			update();                // reposition all nodes on the screen
		}
		return newView;
	}
	/**
	 * Finds a node view at the location specified.  A 
	 * null is returned is no view if there.
	 */
	public FilterNodeView getNodeAtPoint(Point point) {
		FilterNodeView node = internalNodeHitTest(getRoot(), point);
		if (m_nodeHitLocation == ON_NODE) {
			return node;
		}
		return null;
	}
	/**
	 * Called when the user presses Enter or double clicks, this
	 * method instructs the selected node to display its appropriate user
	 * interface.
	 */
	public void onAction() {
		FilterNodeView view = getSelectedNode();
		if (view != null) {
			view.onAction();
		}
	}
	/**
	 * Return the root node of the tree view.
	 */
	public FilterNodeView getRoot() {
		FilterNode rootNode = m_model.getRoot();
		if (rootNode == null) {
			return null;
		}
		return getNodeView(rootNode);
	}
	/**
	 * Return the current selected node in the filter tree.
	 */
	public FilterNodeView getSelectedNode() {
		FilterNode node = m_model.getSelectedNode();
		if (node != null) {
			return getNodeView(node);
		}
		return null;
	}
	/**
	 * Sets the current selected node in the filter tree.
	 */
	public synchronized void setSelectedNode(FilterNodeView nodeView) {
		if (nodeView == null) {
			m_model.setSelectedNode(null);
		} else {
			m_model.setSelectedNode(nodeView.getNode());
		}
		firePropertyChanges();
	}
	/**
	 * Returns the selected node as an array, or null if none is selected.
	 */
	public Object[] getSelectedObjects() {
		if (getSelectedNode() == null) {
			return null;
		}
		Object[] obj = {getSelectedNode()};
		return obj;
	}
	/**
	 * Route the focus events 'by hand'.  Losing the focus cancels
	 * the current action.
	 */
	public void processFocusEvent(FocusEvent e) {
		switch (e.getID()) {
			case FocusEvent.FOCUS_GAINED :
				focusGained(e);
				break;
			case FocusEvent.FOCUS_LOST :
				_cancelCurrentAction();
				focusLost(e);
				break;
		}
	}
	/**
	 * Cancels the current action being edited.
	 */
	protected void _cancelCurrentAction() {
		m_dropRegions = null;
		m_terminatorDropRegions = null;
		m_fReadyToDrag = false;
		m_fDragging = false;
		m_fControlKeyPressed = false;
		busyOff();
		if (m_autoScrollThread != null) {
			m_autoScrollThread.interrupt();
			m_autoScrollThread = null;
		}
		repaint();
	}
	/**
	 * Process the event(s).
	 */
	public void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_RELEASED &&
			e.getKeyCode() == KeyEvent.VK_CONTROL &&
			m_fControlKeyPressed) {

			m_fControlKeyPressed = false;
			repaint();
		}
		// Releasing Control is handled above; every other key acts only when pressed, and only
		// when a node is selected.
		if (e.getID() != KeyEvent.KEY_PRESSED) {
		   return;
		}
		FilterNodeView node = getSelectedNode();
		if (node == null) {
			return;
		}
		switch (e.getKeyCode()) {
			case KeyEvent.VK_CONTROL :   // ctrl key...
				if (!m_fControlKeyPressed) {
					m_fControlKeyPressed = true;
					repaint();
				}
				break;
			case KeyEvent.VK_ENTER :
				onAction();
				break;
			case KeyEvent.VK_ESCAPE :
				_cancelCurrentAction();
				break;
			case KeyEvent.VK_PAGE_UP :
				if (!ensureNodeIsSelected()) {
					break;
				}
				pageUp();
				break;
			case KeyEvent.VK_PAGE_DOWN :
				if (!ensureNodeIsSelected()) {
					break;
				}
				pageDown();
				break;
			case KeyEvent.VK_DELETE:
				if (!ensureNodeIsSelected()) {
					break;
				}
				onDelete();
				makeNodeVisible(getSelectedNode());
				break;
			case KeyEvent.VK_LEFT :
				if (!ensureNodeIsSelected()) {
					break;
				}
				moveLeft();
				break;
			case KeyEvent.VK_UP :
				if (!ensureNodeIsSelected()) {
					break;
				}
				if (!e.isControlDown()) {
					moveUp();
				}
				break;
			case KeyEvent.VK_RIGHT :
				if (!ensureNodeIsSelected()) {
					break;
				}
				if (!e.isControlDown()) {
					_selectNextAndItem();
				}
				break;
			case KeyEvent.VK_DOWN :
				if (!ensureNodeIsSelected()) {
					break;
				}
				if (!e.isControlDown()) {
					_selectNextOrItem();
				}
				break;
			case KeyEvent.VK_HOME :
				if (m_scrollPane != null) {
					m_scrollPane.getHorizontalScrollBar().setValue(0);
					m_scrollPane.getVerticalScrollBar().setValue(0);
				}
				setSelectedNode(getRoot());
				makeNodeVisible(getSelectedNode());
				break;
			case KeyEvent.VK_END :
				if (!ensureNodeIsSelected()) {
					break;
				}
				node = getSelectedNode();
				// End follows AND links to the last node in the chain.
				while (node.getAndNodeView() != null) {
					node = node.getAndNodeView();
				}
				setSelectedNode(node);
				makeNodeVisible(getSelectedNode());
				break;
			default :
				break;
		}
		super.processKeyEvent(e);      // broadcast whatever
	}
    /**
     * Process the event(s).  In this view we check and see if they
     * clicked on a particular node and we set the current selected
     * node.
     */
	protected void processMouseEvent(MouseEvent e) {
		int id = e.getID();
		int modifiers = e.getModifiers();

		super.processMouseEvent(e);
		if (id == MouseEvent.MOUSE_PRESSED) {  // translate to drag
			requestFocus();
			mouseDown(e);
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			if (m_fDragging) {
				_dropNode(e);                  // do drop processing
			} else if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
                 // The popup shows only for button 3 when no drag is in progress.
                 displayPopmenu(e);    
            }
		    m_fReadyToDrag = false;
		    m_dropRegions = null;
		    m_terminatorDropRegions = null;
			if (m_autoScrollThread != null) {
				m_autoScrollThread.interrupt();
				m_autoScrollThread= null;
			}
		}
	}
	/**
	 * Determines the best drop region based on the current location.
	 */
	protected DropRegion _findDropRegion(Point point, boolean bCopying) {
		int       cPixels;
		// Regions farther than 145 pixels from the point are never chosen, so dropping far from
		// every node does nothing.
		int       cShortestDistance = 145;
		DropRegion returnValue = null;

		for (int i=0; m_dropRegions != null && i<m_dropRegions.size(); i++) {
			DropRegion region = (DropRegion)m_dropRegions.elementAt(i);
			cPixels = region.getDistanceFromPoint(point);
			// On equal distance the earlier region in the vector wins, because only a strictly
			// shorter distance replaces the current choice.
			if (cPixels < cShortestDistance) {
                // regions that need a copy only count when copying
                if (bCopying || !region.isCopyRequired()) {
                    cShortestDistance = cPixels;
                    returnValue = region;
                }
			}
		}
		return returnValue;
	}
	/**
	 * The drop has been initiated.  Click up and we have to
	 * drop the node into a particular location. After we drop
	 * the node, reposition all nodes to fill in any gaps
	 * created by removing the node.
	 */
	protected void _dropNode(MouseEvent e) {
	    // find the closest region to the mouse...
	    try {
            DropRegion region = _findDropRegion(m_dragPoint,
                                                e.isControlDown());
            if (region != null) {
                m_bHasUsedDrag = true;
                FilterNodeView existingArray[] = null;
                FilterNodeView nodeBeingDragged = getSelectedNode();
                if (e.isControlDown()) {
                    // clone the node being dropped...
                    nodeBeingDragged = (FilterNodeView)nodeBeingDragged.clone();
                    m_views.addElement(nodeBeingDragged);
                } else {
                    // When a node is dropped between its own parents and its AND child, its
                    // parents must be captured before removeNode unhooks it, because afterwards
                    // they can no longer be read from the view.
                    if (region.getDropType() == 4 &&
                        region.getTargetView().equals(nodeBeingDragged)) {
                        existingArray = nodeBeingDragged.getParentViews();
                    }
                    // unhook the node from where it was previously...
                    removeNode(nodeBeingDragged);
                }
                // and into all the location which its needed...
                if (region.getDropType() == 0 ||
                    region.getDropType() == 2) {
                    region.getTargetView().getNode().addAnd(nodeBeingDragged.getNode());
                } else if (region.getDropType() == 1) {
                     region.getTargetView().getNode().addOr(nodeBeingDragged.getNode());
                     // An OR branch shares the AND continuation of the node it hangs from, so the
                     // dropped node takes the target's AND as its own.
                     nodeBeingDragged.getNode().setAnd(region.getTargetView().getNode().getAnd());
                } else if (region.getDropType() == 4) {
                    FilterNode oldAbove = null;
                    if (!region.getTargetView().equals(nodeBeingDragged)) {
                        existingArray = region.getTargetView().getParentViews();
                    }
                    // Every parent that pointed at the target's position is rewired to the dragged
                    // node; oldAbove ends as the AND of the last parent in the array, which the
                    // dragged node then takes over.
                    for (int i=0; i < existingArray.length; i++) {
                        FilterNode filterNode = existingArray[i].getNode();
                        oldAbove = filterNode.getAnd();
                        filterNode.setAnd(nodeBeingDragged.getNode());
                    }
                    nodeBeingDragged.getNode().setAnd(oldAbove);
                    nodeBeingDragged.getNode().setOr(null);
                } else if (region.getDropType() == 3) {
                    if (!region.getTargetView().getNode().equals(m_model.getRoot())) {
                        // add above AndView...
                        existingArray = region.getTargetView().getParentViews();
                        for (int i=0; i < existingArray.length; i++) {
                            FilterNode filterNode = existingArray[i].getNode();
                            if (region.getTargetView().getNode().equals(filterNode.getOr())) {
                                filterNode.setOr(nodeBeingDragged.getNode());
                            } else {
                                filterNode.setAnd(nodeBeingDragged.getNode());
                            }
                        }
                        nodeBeingDragged.getNode().setAnd(region.getTargetView().getNode());
                        nodeBeingDragged.getNode().setOr(region.getTargetView().getNode().getOr());
                        region.getTargetView().getNode().setOr(null);
                    } else {
                        // the dragged node becomes the new root
                        nodeBeingDragged.getNode().setAnd(m_model.getRoot());
                        nodeBeingDragged.getNode().setOr(m_model.getRoot().getOr());
                        m_model.getRoot().setOr(null);
                        // The model's root is replaced only after the old root has been chained
                        // under the dragged node, so the model never holds a root that is cut off
                        // from the rest of the tree.
                        m_model.setRoot(nodeBeingDragged.getNode());
                    }
                } else if (region.getDropType() == 5) {
                    region.getTargetView().getNode().addAnd(nodeBeingDragged.getNode());
                }
                // we've moved the nodes, so the layout is all jacked up.
                update();
                setSelectedNode(nodeBeingDragged);
            }
            // Terminator regions are checked separately from the nearest-region search; only a
            // region that actually contains the drop point counts, and the first one found wins.
            for (int i=0; m_terminatorDropRegions != null && i<m_terminatorDropRegions.size(); i++) {
                TerminatorRegion termRegion = (TerminatorRegion)m_terminatorDropRegions.elementAt(i);
                if (termRegion.contains(m_dragPoint)) {
                    m_bHasUsedDrag = true;
                    FilterNodeView nodeBeingDragged = getSelectedNode();
                    // add an and node...
                    nodeBeingDragged.getNode().setAnd(termRegion.getTargetView().getNode());
                    break;
                }
            }
            firePropertyChanges();
	    }
	    catch (Exception ignore) {
	       m_query.getMessageHandler().addError(
	       bundle.messageString("Message.FilterTree.DropAndClone.fmt.txt",ignore.toString())); 
	    }	    
	    // Drag state is reset whether or not the drop succeeded, so a failed drop never leaves the
	    // view stuck in dragging mode.
	    m_dropRegions = null;
	    m_terminatorDropRegions = null;
	    m_fDragging = false;
	    update();
	}
    /**
     * Display a popmenu for the select node.
     */
    protected void displayPopmenu(MouseEvent e) {
        JPopupMenu popmenu = null;
        if (m_nodeHitLocation == ON_NODE) {
            popmenu = new JPopupMenu();
            popmenu.add(new PopMenuItem(bundle.getString("Common.Edit....txt"), "onEdit", this));
            popmenu.add(new PopMenuItem(bundle.getString("Common.Delete.txt"), "onDelete", this));
            boolean dispCount = QueryConfiguration.getConfigurationBoolean(
                                   "Queries.FilterTreeViewDisplayCountOptionAvailable.notrans", false);
            boolean dispResults = QueryConfiguration.getConfigurationBoolean(
                                   "Queries.FilterTreeViewDisplayResultsOptionAvailable.notrans", false);
            if (dispCount || dispResults) {
                popmenu.addSeparator();
            }
            if (dispCount) {
                popmenu.add(new PopMenuItem(
                        bundle.getString("Common.DisplayResultCount.txt"),
                        "onDisplayCount",
                        this));
            }
            if (dispResults && m_query.canResultsBeGotten()) {
                popmenu.add(new PopMenuItem(
                        bundle.getString("Common.DisplayResults.txt"),
                        "onDisplayResults",
                        this));
            }
        } else if (m_nodeHitLocation == ON_TERMINATOR) {
            popmenu = new JPopupMenu();
            boolean dispCount = QueryConfiguration.getConfigurationBoolean(
                                   "Queries.FilterTreeViewDisplayCountOptionAvailable.notrans", false);
            boolean dispResults = QueryConfiguration.getConfigurationBoolean(
                                   "Queries.FilterTreeViewDisplayResultsOptionAvailable.notrans", false);
            if (dispCount) {
                popmenu.add(new PopMenuItem(
                        bundle.getString("Common.DisplayResultCount.txt"),
                        "onDisplayCount",
                        this));
            }
            if (dispResults && m_query.canResultsBeGotten()) {
                popmenu.add(new PopMenuItem(
                        bundle.getString("Common.DisplayResults.txt"),
                        "onDisplayResults",
                        this));
            }
        }
        if (popmenu != null) {
            JComponent source = (JComponent)e.getSource();
            source.add(popmenu);
            popmenu.show(source, e.getX(), e.getY());
        }
    }
    /**
     * Called to edit the current selected node.
     */
    public void onEdit() {
        getSelectedNode().onAction();
    }
    /**
     * Called to delete the current selected node.
     */
    public void onDelete() {
        if (!ensureNodeIsSelected()) {
            return;
        }
        String prefString = "DeleteFilterWarningDialogEnabled.notrans";
        if (QueryConfiguration.getConfigurationBoolean(prefString, true)) {
            
            // ask the user whether to proceed with this action first
            Object options[] = {bundle.getString("Standard.ButtonLabel.Yes.txt"), bundle.getString("Standard.ButtonLabel.No.txt")};
            int annoyedUserSays = JOptionPane.showOptionDialog(null,
                                              bundle.messageString("FilterTree.Label.DeleteFilter.txt"),
                                              bundle.messageString("Title.Confirm.txt"),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE,
                                              null,
                                              options,
                                              options[0]);
            if (annoyedUserSays != JOptionPane.YES_OPTION) {
                requestFocus();
                return;
            }
        }
        setSelectedNode(removeNode(getSelectedNode()));
        requestFocus();
        update();
        firePropertyChanges();
    }
    /**
     * Called to display the count of rows which pass the selected node.
     */
    public void onDisplayCount() {
        CrossJoinWarningDialog dlg =
                        new CrossJoinWarningDialog(
                              WindowUtil.getParentFrame(this),
                              getQuery());
        if (dlg.isProcessCrossJoinCancelled()) {
            return;
        }
		
        long cRows = getRowCount(getNodeCountStringQuery(getSelectedNode().getNode()));
        JOptionPane.showMessageDialog(null,  
                bundle.messageString("FilterTreeView.ResultCountMessage.fmt.txt",new Long(cRows)), 
                bundle.getString("FilterTreeView.ResultCountDialogTitle.txt"), 
                JOptionPane.INFORMATION_MESSAGE);

    }
    public String getTotalCountStringQuery() 
    {
        SqlLogic sqlLogic = m_query.getSqlLogic();
        
        String strQuery = "SELECT count(*) FROM ";
        strQuery += sqlLogic.genFromClause();
        
        displayMessages();
        if (failureHasOccurred()) {
                return null;
        }
        return strQuery;
    }
    public String getNodeCountStringQuery(FilterNode node) {
        // If the base query fails it comes back null, and appending to it then gives text that
        // starts with "null".
        String strQuery = getTotalCountStringQuery();
        // The WHERE tree counts the rows that reach the node; any other tree is the HAVING tree,
        // whose node counts the groups of the query cut at that node.
        if (m_model == m_query.getWhereFilterTree()) {
            strQuery += " WHERE " + m_query.getSqlLogic().genWhereClause(node);
        } else {
            strQuery = "SELECT count(*) FROM (" + m_query.getSql(null, node) + ") grouped";
        }

        displayMessages();
        if (failureHasOccurred()) {
            return null;
        }
        return strQuery;
    }
    public String getResultCountStringQuery() {
        String strQuery = getTotalCountStringQuery();
        String strWhere = getQuery().getWhereString();
        if (strWhere != null && strWhere.length() > 0) {
            strQuery += " WHERE " + strWhere;
        }

        displayMessages();
        if (failureHasOccurred()) {
            return null;
        }
        return strQuery;
    }

    public long getTotalRowCount() {
        return m_totalRowCount;
        
    }

    public long getResultRowCount() {
        return m_resultRowCount;
        
    }

    public long getRowCount(String strQuery) {
		DataSourceResultSet SQLResultSet = 
        m_query.getDataSource().getResultSet(strQuery);
		// A failed query or an unreadable cell gives a count of 0; a String cell must parse as an
		// int.
		SQLResultSet.initialize();
		if (failureHasOccurred()) {
			displayMessages();
			// On failure here the result set is not closed before returning.
			return (long)0;
		}                
		displayMessages();
        
        long rowCount = 0;
        try  {

			Object cell = SQLResultSet.getCell(1, 1);
			if (cell instanceof Integer) {
				rowCount = ((Integer) cell).longValue();
			} else if (cell instanceof Long) {
				rowCount = ((Long) cell).longValue();
			} else if (cell instanceof Double) {
				rowCount = ((Double) cell).longValue();
			} else if (cell instanceof String) {
				Integer tmpInt = new Integer( (String) cell);
				rowCount = tmpInt.longValue();
			}

        }  catch (Exception e) {
            displayMessages();
            return 0;
        }

		SQLResultSet.close();
        return rowCount;
    }
	/**
	 * This method produces a modeless dialog which display query data
	 * to the user.
	 */
	public void onDisplayResults() {
		ResultDialog sqlDialog;
		
		if (m_model == m_query.getWhereFilterTree()) {
			sqlDialog = new ResultDialog(m_query, getModel(), getSelectedNode().getNode(), null,
			WindowUtil.getParentFrame(this), false);
		} else {
			sqlDialog = new ResultDialog(m_query, getModel(),null, getSelectedNode().getNode(),
			WindowUtil.getParentFrame(this), false);
		}
		sqlDialog.show();
	}	
    /**
     * Handle mouse motion events.  While dragging a node, track the
     * drag point and scroll automatically near the edges; otherwise
     * track the mouse over the cut regions.
     */
     protected void processMouseMotionEvent(MouseEvent e) {
        Point p;
        int id = e.getID();

        if (id == MouseEvent.MOUSE_DRAGGED) {
            if (m_fReadyToDrag) {
                p = e.getPoint();
                // A drag starts only after the mouse moves more than 2 pixels on either axis from
                // the press point, so a slightly unsteady click still counts as a click.
                if (Math.abs(m_dragPoint.x-p.x) > 2 ||
                    Math.abs(m_dragPoint.y-p.y) > 2) {
                    m_dragOffset = new Dimension(m_dragPoint.x-getSelectedNode().x,
                                                 m_dragPoint.y-getSelectedNode().y);
                    m_fDragging = true;
                    m_fReadyToDrag = false;
                }
            }
            if (m_fDragging && m_scrollPane != null) {
                m_dragPoint = e.getPoint();
                int scrollType = NO_AUTO_SCROLL;
                Point shouldScrollPoint = e.getPoint();
                // The point is converted to viewport coordinates; within 2 pixels of an edge sets
                // that direction's bit, and corners set two bits.
                shouldScrollPoint.translate(-m_scrollPane.getHorizontalScrollBar().getValue(),
                                            -m_scrollPane.getVerticalScrollBar().getValue());
                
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
                        
                // One scroll thread is kept per drag; it is retargeted while the mouse stays near
                // an edge and stopped once the mouse moves back inside.
                if (scrollType != NO_AUTO_SCROLL) {
                    if (m_autoScrollThread == null) {                    
                        m_autoScrollThread = new AutoScrollTimerThread(this,
                                                                       scrollType);
                        m_autoScrollThread.start();
                    } else {
                        m_autoScrollThread.setScrollType(scrollType);
                    }
                } else if (scrollType == NO_AUTO_SCROLL &&
                          m_autoScrollThread != null) {
                        m_autoScrollThread.interrupt();
                        m_autoScrollThread= null;
                }
                repaint();
            } else if (m_fDragging) {
                m_dragPoint = e.getPoint();
                repaint();
            }
         } else if (id == MouseEvent.MOUSE_MOVED) {
             CutRegion region = null;
             m_dragPoint = e.getPoint();
             for (int i=0; i<m_cutRegions.size(); i++) {
                 region = (CutRegion)m_cutRegions.elementAt(i);
                 if (region.contains(e.getPoint())) {
                     repaint();
                     break;
                 }
                 region = null;
             }               
             // Leaving every cut region moves m_dragPoint off-screen to (-1,-1), so
             // paintComponent's check on positive coordinates stops drawing the scissors.
             if (region == null && m_lastCutRegion != null) {
                 m_dragPoint = new Point(-1,-1);
                 repaint();
             }
             m_lastCutRegion = region;
         }
     }
	/**
	 * Called when the query model changes.  Structure changes other
	 * than filter changes, and filter data changes, turn off data flow
	 * analysis; the view is then refreshed.
	 */
	public void modelChangeCallback(ModelChangeEvent event) {
	    if (event.isStructureChange()) {
             // Structure changes limited to type 8 keep analysis on; any other change makes the
             // stored counts stale, so analysis is turned off.
             if (!event.didOnlyThisStructureTypeChange(PCT_SELECTED)) {
                 setDataFlowAnalysisEnable(false);
             }
             if (event.didThisStructureTypeChange(PCT_ADD)) {
                 FilterNodeView selectedNodeView = getSelectedNode();
                 if (selectedNodeView != null) {
                     makeNodeVisible(selectedNodeView);
                 }
             }
         }
	    if (event.isDataChange() && is3DEnabled() &&
             event.didThisDataAreaChange(PCA_RECORD_FILTERS)) {
             setDataFlowAnalysisEnable(false);
         }
	    // repaint the whole mesh...
	    update();
    }
	/**
	 * Paint the background and then the nodes.
	 */
	public void paintComponent(Graphics g) {
		Rectangle rect = getBounds();
	 
		g.setColor(getBackground());
		g.fillRect(0,0,rect.width-rect.x,rect.height-rect.y);
		paintNodesAndPipes(g);
		if (is3DEnabled()) {
			drawRecordStrings(g);
        }
        if (m_fDragging) {
            g.setColor(getBackground().brighter());
            g.drawRect(m_dragPoint.x+10, m_dragPoint.y+12, 12, 10);
            if (m_fControlKeyPressed) {
                g.setColor(Color.black);
                int startX = m_dragPoint.x + 8,
                    startY = m_dragPoint.y - 4,
                    width = 6, height = 6;
                g.drawLine(startX, startY-(height/2), startX, startY+(height/2));
                g.drawLine(startX-(width/2), startY, startX+(width/2), startY);
            }
			g.setColor(Color.black);
            DropRegion region = _findDropRegion(m_dragPoint, m_fControlKeyPressed);
            if (region != null) {
                Rectangle targetRect = region.getTargetView().getBounds();
                region.paint(g, targetRect);
            }
            for (int i=0; m_terminatorDropRegions != null && i<m_terminatorDropRegions.size(); i++) {
                TerminatorRegion termRegion = (TerminatorRegion)m_terminatorDropRegions.elementAt(i);
                if (termRegion.contains(m_dragPoint)) {
                    termRegion.paint(g,m_dragPoint);
                }
            }            
        } else if (m_dragPoint.x > 0 && m_dragPoint.y > 0) {
            for (int i=0; i<m_cutRegions.size(); i++) {
              CutRegion region = (CutRegion)m_cutRegions.elementAt(i);
              if (region.contains(m_dragPoint)) {
                  region.paint(g, m_dragPoint, m_cutRegions);
              }
          }
		}
	}

	/**
	 * Reposition all the nodes based on user input.
	 */
	public void repositionNodes() {
		int maxRow = 1, maxColumn = 1;
		
		if (getRoot() != null) {
			getRoot().repositionNode(this, null, 0, maxRow, maxColumn);
		}
	}
	/**
	 * Paint each of the nodes, only one will be selected.
	 */
	protected void paintNodesAndPipes(Graphics g) {
		FilterNodeView nodeView;
		FilterNode[] nodeArray = m_model.getNodesArray();

		// On the first paint the node views are created with selection and layout turned off, so
		// building them does not select each new node in turn.
		if (getRoot() == null) {        // no root view yet, so create the node views
			boolean bOldOnAction = m_doActionOnNewNode;
			m_doActionOnNewNode = false;
			for (int i=0; i < nodeArray.length; i++) {
				getNodeView(nodeArray[i]);
			}
			m_doActionOnNewNode = bOldOnAction;
			if (nodeArray.length > 0) {
				repositionNodes();
			}
		}
		if (getRoot() == null) {
                if (QueryConfiguration.getConfigurationBoolean("DisplayFilterHintViews.notrans",true)) {
	                String fyiString = bundle.messageString("Message.FilterTree.NoData.Prompt.1.txt");
	                String fyiString2 = bundle.messageString("Message.FilterTree.NoData.Prompt.2.txt");
	                displayFYI(g, fyiString, fyiString2,10, 10);
                }
			return;
		}
		// Hint about drag and drop until the user has used it.
		if (!m_bHasUsedDrag && nodeArray.length >= 2 && m_bShowArrangeMessage &&
			QueryConfiguration.getConfigurationBoolean("DisplayFilterHintViews.notrans",true)) {
			String fyiString = bundle.messageString("Message.FilterTree.DragAndDrop.Prompt.1.txt");
            String fyiString2 = bundle.messageString("Message.FilterTree.DragAndDrop.Prompt.2.txt");
            int xOffset;
            
            if (getRoot().getAndNodeView() == null) {
                xOffset = getRoot().x + getRoot().width + FilterNodeView.INTER_NODE_AND_SPACE;
            } else {
                xOffset = getRoot().getAndNodeView().x;
            }
			displayFYI(g, fyiString, fyiString2, xOffset, 5);
		}

		nodeView = getRoot();
		ImageIcon leftSideIcon = m_pipeElboSouthWestIcon;
		FilterNodeView orNode = nodeView.getOrNodeView();
		if (orNode  != null) {
			leftSideIcon = m_pipeTeeEastIcon;
		}
		if (is3DEnabled()) {
			// With data flow analysis on, the shared static connector icon is replaced with the
			// plain horizontal pipe for every view, and it stays replaced.
			m_pipeNodeConnectWestIcon = m_pipeHorizontalIcon;
		}
		DrawUtil.tileHorizontal(this, g,
				new Rectangle(nodeView.x - m_pipeFilterCollarIcon.getIconWidth()*2, 
							nodeView.y + 27 - m_pipeHorizontalIcon.getIconHeight()/2, 
							0,
							0),
				new Rectangle(nodeView.x - 1, 
							nodeView.y + 27 - m_pipeHorizontalIcon.getIconHeight()/2, 
							0,
							0),
				leftSideIcon,
				m_pipeHorizontalIcon,
				m_pipeNodeConnectWestIcon);

		for (int i=0; i < nodeArray.length; i++) {
			nodeView = getNodeView(nodeArray[i]);
			nodeView.paintView(g);
		}
		if (m_pipeFilterIcon != null) {
			nodeView = getRoot();
			int x = nodeView.x - m_pipeFilterIcon.getIconWidth(),
				y = nodeView.y + 27 - m_pipeFilterIcon.getIconHeight() - m_pipeFilterCollarIcon.getIconHeight()*2 + 8;
			g.drawImage(m_pipeFilterIcon.getImage(),
						x, y, this);
			x = nodeView.x - m_pipeFilterCollarIcon.getIconWidth()*2;
			y = nodeView.y + 27 - m_pipeFilterCollarIcon.getIconHeight()*2 + 8;
			g.drawImage(m_pipeFilterCollarIcon.getImage(), x, y, this);
		} else {  //draw single pipe
			Color c = g.getColor();
			g.setColor(Color.green);
			g.fillArc(FilterNodeView.INTER_NODE_AND_SPACE / 3 + 3, getRoot().y + 27 - 8, 16, 16, 0, 360);
			g.setColor(c);
		}
	}
	/**
	 * displays the total record color and the selected record count.
	 */
	 protected void drawRecordStrings(Graphics g) {
		long totalRecordCount = getTotalRowCount();
		long resultRecordCount = getResultRowCount();
		String strTotalRecordCount, strResultRecordCount;
		FontMetrics fontmetrics;
			
		// store the current color and font
		Color currentColor = g.getColor();
		Font currentFont = g.getFont();
		g.setColor(Color.black);

		strTotalRecordCount =
			bundle.messageString("Message.Total.Count.fmt.txt",
								 new Long(totalRecordCount));
		strResultRecordCount =
			bundle.messageString("Message.Result.Count.fmt.txt",
								 new Long(resultRecordCount));
				
		g.setFont(DrawUtil.getLargeBoldFont());
		fontmetrics = g.getFontMetrics(DrawUtil.getLargeBoldFont());
		g.drawString(strTotalRecordCount, getBounds().x + 2, getBounds().y + 10);
		// Equal totals mean the filter keeps every row, so a warning is drawn next to the result
		// count.
		if (totalRecordCount == resultRecordCount) {
			g.setColor(Color.red);
			g.setFont(DrawUtil.getLargeFont());
			ImageIcon xIcon = ImageHandler.getImageIcon(bundle, "xIcon");
			if (xIcon != null) {
				g.drawImage(xIcon.getImage(), 
							getBounds().width - fontmetrics.stringWidth(strResultRecordCount) - 2, 
							getBounds().height - 27,
							this);
			}
			g.drawString(bundle.messageString("Message.Node.NoRecordsBlockedError.txt"),
				getBounds().width - fontmetrics.stringWidth(strResultRecordCount) + 16, 
				getBounds().height - 14);
			g.setColor(Color.black);
			g.setFont(DrawUtil.getLargeBoldFont());
		}
		g.drawString(strResultRecordCount, 
					getBounds().width - fontmetrics.stringWidth(strResultRecordCount) - 2, 
					getBounds().height - 2);

		// restore color & font
		g.setColor(currentColor);
		g.setFont(currentFont);
	}

    /**
     * Displays an FYI display to the screen...using the message
     * passed in.
     */
    protected void displayFYI(Graphics g, String message1, String message2, int startX, int startY) {
		int width, height;
		FontMetrics fontmetrics = getParent().getGraphics().getFontMetrics();
		int lineHeight = fontmetrics.getAscent()+fontmetrics.getDescent()+1, 
			bulbWidth = 0;
		if (m_bulbImage != null) {
			bulbWidth =m_bulbImage.getIconWidth();
		}
		// Width is an 8-pixel gap, the bulb, a 16-pixel gap and the longer message; height is 2.6
		// lines, enough for two lines and padding.
		width = 8 * 1 + bulbWidth + 8 * 2 + Math.max(fontmetrics.stringWidth(message1), fontmetrics.stringWidth(message2));
		height = (int)(lineHeight * 2.6);
		g.setColor(new Color(0xD3D3D3));  // light gray
		g.fillRect(startX, startY, width, height);
		if (m_bulbImage != null) {
			g.drawImage(m_bulbImage.getImage(), startX + 2, startY + 2, new Color(0xD3D3D3), this);
		}
		g.setColor(Color.black);
		g.drawString(message1, startX+bulbWidth + 8*2, startY + (int)(lineHeight*1.2));
		g.drawString(message2, startX+bulbWidth + 8*2, startY + (int)(lineHeight*1.2) + lineHeight);
		g.drawLine(startX, startY+height, startX+width, startY+height);
		g.drawLine(startX+width, startY, startX+width, startY+height);
		g.setColor(Color.white);
		g.drawLine(startX, startY, startX+width, startY);
		g.drawLine(startX, startY, startX, startY+height);
    }
	/**
	 * Remove this node from the tree.  If it was the selected node, then
	 * return the view of the node the model gives back as its replacement.
	 */
	public FilterNodeView removeNode(FilterNodeView nodeToRemove) {
		nodeToRemove.removeTerminator();
		// Only when the removed node is the selected one is the model's returned replacement
		// handed back as the next selection; otherwise null is returned.
		if (getSelectedNode().equals(nodeToRemove)) {
			FilterNode newRoot = m_model.removeNode(nodeToRemove.getNode());	
			if (newRoot == null) {
				return null;
			}
			return getNodeView(newRoot);
		} else {
			m_model.removeNode(nodeToRemove.getNode());
		}
		return null;
	}
	/**
	 * Set as the root node of the filter tree.
	 */
	public void setRoot(FilterNodeView newValue) {
		m_model.setRoot(newValue.getNode());
		firePropertyChanges();
	}
	/**
	 * Process a screen refresh. Reposition all the nodes and compute new
	 * cut regions.
	 */
	public void update() {
		// Positions are cleared before layout because repositionNode uses them; cut regions are
		// rebuilt afterwards from the new positions.
		_clearNodeViewPositions();
		repositionNodes();
		m_cutRegions = new Vector();
		if (getRoot() != null) {
			_computeCutRegions(m_cutRegions, getRoot());
		}
		if (isShowing()) {
			resizeForNodes();
			repaint();
		}
	}
	/**
	 * Clears the x, y values for all NodeViews.
	 */
	protected void _clearNodeViewPositions() {
		FilterNode[] nodeArray = m_model.getNodesArray();

		for (int i=0; i < nodeArray.length; i++) {
			FilterNodeView nodeView = getNodeView(nodeArray[i]);
			nodeView.x = 0;
			nodeView.y = 0;
		}
	}
	/**
	 * Return true if we are currently editing a node.
	 */
	public boolean isProcessingNodeAction() {
		return m_processingNodeAction;
	}
	/**
	 * Start an action on the current selected node.
	 */
	public void startProcessingNodeAction() {
		m_processingNodeAction = true;
		busyOn();
	}
	/**
	 * End an action on the node.
	 */
	public void endProcessingNodeAction() {
		busyOff();
		m_previousCursor = null;
		m_processingNodeAction = false;        
	}
	 /**
	  * Returns true if a node is selected in the model.
	  */
	 private boolean ensureNodeIsSelected() {
		 if (m_model.getSelectedNode() != null) {
			 return true;
		 }
		 return false;
	 }
	 /**
	  * Focus was gained, paint ourselves any which way you like.
	  */
	 private void focusGained(FocusEvent e) {
		 repaint();
	 }
	 /**
	  * Focus was lost, paint ourselves any way you like.
	  */
	 private void focusLost(FocusEvent e) {
		 repaint();
	 }
	 /**
	  * This method returns all the drop points on a particular
	  * node when computing a drag and drop operation.
	  */
	 protected void _computeDropRegions(Vector regions, FilterNodeView rootView, FilterNodeView sourceView, FilterNodeView targetView) {
		 // Drop types build on each other: 1 adds an OR, 3 inserts above a node, 5 appends an AND
		 // at the end of a chain, 0 adds an AND, and 2 and 4 are added when the AND child is
		 // shared or has its own OR. The final flag marks regions usable only as a copy, because
		 // the source would otherwise be dropped onto itself.
		 regions.addElement(new DropRegion(1, targetView,
										   sourceView.equals(targetView)));
		 if (targetView.equals(rootView)) {
			 regions.addElement(new DropRegion(3, targetView,
											   sourceView.equals(targetView)));
		 }
		 FilterNodeView andView = targetView.getAndNodeView();
		 if (andView != null) {
			 // The counter reaches 2 only when the AND child both has an OR branch and more than
			 // one parent; only then is the type 4 region offered.
			 int fNeedTwoAnds = 0;
			 if (andView.getOrNodeView() != null) {
				 fNeedTwoAnds++;
			 }
			 FilterNodeView parentArray[] = andView.getParentViews();
			 int cParents = parentArray.length;
			 if (cParents > 1) {
				 fNeedTwoAnds++;
			 }
			 if (fNeedTwoAnds > 0) {
				regions.addElement(new DropRegion(2, targetView,
												  sourceView.equals(targetView)));
				regions.addElement(new DropRegion(3, andView,
												  sourceView.equals(andView)));
				if (fNeedTwoAnds > 1) {
					regions.addElement(new DropRegion(4, andView, false));
				}
			 } else {   // if source is same as target, a copy is required
				// When the source is the target or its AND child, moving would detach the node it
				// is being attached to, so this region is marked as needing a copy.
				regions.addElement(new DropRegion(0, targetView,
												  sourceView.equals(targetView) || sourceView.equals(andView)));
			 }
			 _computeDropRegions(regions, rootView, sourceView, andView);
		 } else {
			regions.addElement(new DropRegion(5, targetView,
											  sourceView.equals(targetView)));
		 }
		 FilterNodeView orView = targetView.getOrNodeView();
		 if (orView != null) {
			regions.addElement(new DropRegion(3, orView,
											  sourceView.equals(orView)));
			_computeDropRegions(regions, rootView, sourceView, orView);
		 }
	 }
	 /**
	  * Compute the locations where nodes have been 'cut' loose.
	  */
	 protected void _computeCutRegions(Vector regions, FilterNodeView targetView) {
		 FilterNodeView andView = targetView.getAndNodeView();
		 if (andView != null) {
			 FilterNodeView parentArray[] = andView.getParentViews();
			 if (parentArray.length > 1) {
				 // A cut point is shown only for a shared AND child placed on another row, where
				 // the connecting pipe can be cut loose.
				 if (andView.y != targetView.y) {
						regions.addElement(new CutRegion(targetView));
				 }
			 }
			 _computeCutRegions(regions, andView);
		 }
		 FilterNodeView orView = targetView.getOrNodeView();
		 if (orView != null) {
			_computeCutRegions(regions, orView);
		 }
	 }
	 /**
	  * Compute regions where terminators can be added to the filter tree.
	  */
	 protected void _computeTerminatorDropRegions(Vector regions, FilterNodeView sourceView, FilterNodeView targetView) {
		 // essentially if the target view is null, then
		 // we need to find the node above of this one, then
		 // find an OR expression.
		 // After determining the OR expression, find the
		 // last OR of that list and get the last node in the
		 // ANDs of that OR list.
		 // Now ask for the last one of those ANDs if has an And
		 // and keep going down ...
		 // until you have reached the end of that list.
		 // Time to add an OR term.
		 if (targetView == null) {
			 FilterNodeView node = sourceView;
			 // Climbs the first-parent chain until the climbed-from node is its parent's OR
			 // branch; if it reaches a node with no parents, no terminator regions are produced.
			 while (true) {
				FilterNodeView nodeArray[] = node.getParentViews();
				if (nodeArray.length < 1) {
					return;
				}
				targetView = node;      // my kid was right node...
				node = nodeArray[0];
				if (targetView.getNode().equals(node.getNode().getOr())) {
					break;    // we found the root of the thing.
				}
			 }
			 targetView = node.getAndNodeView();
		 }
		 if (targetView == null) {
			return;
		 }
		 regions.addElement(new TerminatorRegion(targetView));

		 FilterNodeView orView = targetView;
		 // Walks to the last OR in the list; the recursion then continues down that node's AND
		 // chain, so each level adds one terminator region.
		 while (orView != null && orView.getOrNodeView() != null) {
			 orView = orView.getOrNodeView();
		 }
		 if (targetView.equals(orView)) {
			 FilterNodeView andNode = targetView.getAndNodeView();
			 if (andNode != null) {
				 _computeTerminatorDropRegions(regions, sourceView, andNode);
			 }
		 } else {
			 FilterNodeView andNode = orView.getAndNodeView();
			 if (andNode != null) {
				 _computeTerminatorDropRegions(regions, sourceView, andNode);
			 }
		 }
	 }
	 /**
	  * This internal hit test method returns the node view hit
	  * at the point and records in m_nodeHitLocation whether
	  * the node itself or its terminator was hit.
	  */
	 private FilterNodeView internalNodeHitTest(FilterNodeView testNode, Point point) {
		 // m_nodeHitLocation is reset on every call, including recursive ones, so after the
		 // top-level call it describes only the final result.
		 m_nodeHitLocation = NOT_ON_A_NODE;
		 if (testNode == null) {
			 return null;
		 }      
		 FilterNodeView node = null;
         Insets insets = getInsets();
         int x = point.x - insets.left;
         int y = point.y - insets.top;
     
		 // The point is shifted by the insets because node bounds are kept in the panel's inner
		 // coordinates.
		 if (testNode.getBounds().contains(x, y)) {
			 m_nodeHitLocation = ON_NODE;
			 return testNode;
		 }
		 Terminator terminator = testNode.getTerminator();
		 if (terminator != null && terminator.getBounds().contains(x, y)) {
			 m_nodeHitLocation = ON_TERMINATOR;
			 return testNode;
		 }

		 node = testNode.getAndNodeView();
		 if (node != null) {
			 node = internalNodeHitTest(node, point);
			 if (node != null) {
				 return node;
			 }
		 }      
		 // AND children are searched before OR children, so where bounds overlap the AND branch
		 // wins.
		 return internalNodeHitTest(testNode.getOrNodeView(), point);
	 }
	 /**
	  * The mouse has been held down...see what to do.
	  */
	 private boolean mouseDown(MouseEvent e) {
		 FilterNodeView oldNode=null;
		 Point p = e.getPoint();
         int cPipesCut=0;
		 FilterNodeView node = internalNodeHitTest(getRoot(), p);
		 if (node == null) {
            for (int i=0; i< m_cutRegions.size(); i++) {
                CutRegion region = (CutRegion)m_cutRegions.elementAt(i);
                if (region.contains(p)) {
                    // Cutting a pipe clears the target's AND link and gives it a terminator in its
                    // place; all regions under the point are cut at once.
                    region.getTargetView().getNode().setAnd(null);
                    region.getTargetView().addTerminator();
                    cPipesCut++;
                }
            }
            if (cPipesCut> 0) {
                // we've moved the nodes, so the layout is all jacked up.
                firePropertyChanges();
                update();
            }
            return false;
         }
		 m_fReadyToDrag = true;   // we could drag it...
		 m_dragPoint = p;
		 setSelectedNode(node);
		 // A double click opens the node's editor instead of arming a drop.
		 if (e.getClickCount() == 2) {
			 onAction();
			 return false;
		 }
		 if (m_nodeHitLocation == ON_NODE) {
			 // updates the drop regions for this node.
			m_dropRegions = new Vector();
			_computeDropRegions(m_dropRegions, getRoot(), node, getRoot());
		 } else if (m_nodeHitLocation == ON_TERMINATOR) {
			 m_terminatorDropRegions = new Vector();
			_computeTerminatorDropRegions(m_terminatorDropRegions, node, null);
			// With no place for a terminator to go, a drag from it is cancelled before it starts.
			if (m_terminatorDropRegions.size() < 1) {
				m_fReadyToDrag = false;
			}
		 }
		 // ON_EXPANDER is never set by internalNodeHitTest, so this branch is never taken.
		 if (m_nodeHitLocation == ON_EXPANDER) {
			oldNode = node;
		 } else if (m_nodeHitLocation == ON_NODE && (oldNode=getSelectedNode()) != node) {
		 }

		 repaint();
		 return false;  // we need the drag now.
	 }
	 /**
	  * We moved left along the node chain.
	  * Select a parent of the selected node, preferring one on the
	  * same row, otherwise the topmost one.
	  */
	 protected void moveLeft() {
		 FilterNodeView parentArray[] = getSelectedNode().getParentViews();
		 if (parentArray.length == 0) {
			 return;
		 }
		 FilterNodeView selectedParent = parentArray[0];
		 for (int i=1; i<parentArray.length; i++) {
			 FilterNodeView thisView = parentArray[i];
			 // The first parent on the same row wins at once; otherwise the topmost parent is
			 // kept.
			 if (thisView.y == selectedParent.y) {
				 selectedParent = thisView;
				 break;
			 }
			 if ((thisView).y < selectedParent.y) {
				 selectedParent = thisView;
			 }
		 }
		 setSelectedNode(selectedParent);
		 makeNodeVisible(getSelectedNode());
	 }
	 /**
	  * We moved up along the node chain.
	  * Select the nearest parent in the same column above the
	  * selected node, if there is one.
	  */
	 protected void moveUp() {
		 FilterNodeView selectedNode = getSelectedNode();
		 FilterNodeView parentArray[] = selectedNode.getParentViews();
		 FilterNodeView selectedParent = null;
		 if (parentArray.length == 0) {
			 return;
		 }
		 for (int i=0; i<parentArray.length; i++) {
			 FilterNodeView thisView = parentArray[i];
			 // Only parents in the same column and not below the node qualify; the lowest of them,
			 // the nearest one, is chosen.
			 if (thisView.x == selectedNode.x && thisView.y <= selectedNode.y &&
				 (selectedParent == null || thisView.y > selectedParent.y)) {
				 selectedParent = thisView;
			 }
		 }
		 if (selectedParent != null) {
			 setSelectedNode(selectedParent);
			 makeNodeVisible(getSelectedNode());
		 }
	 }
	 /**
	  * Translate a page down movement.
	  */
	 private synchronized void pageDown() {
		 if (m_scrollPane != null) {       
			 int position = m_scrollPane.getVerticalScrollBar().getValue();
			 Dimension viewPortSize = m_scrollPane.getViewport().getSize();
			 m_scrollPane.getVerticalScrollBar().setValue(position + viewPortSize.height);
		 }
	 }
	 /**
	  * Translate a page up movement.
	  */
	 private synchronized void pageUp() {
		if (m_scrollPane != null) {
		 int position = m_scrollPane.getVerticalScrollBar().getValue();
		 Dimension viewPortSize = m_scrollPane.getViewport().getSize();
		 m_scrollPane.getVerticalScrollBar().setValue(position - viewPortSize.height);
		}
	 }
	 /**
	  * Ensure that this node is visible in the current panel of view.
	  */
	 private void makeNodeVisible(FilterNodeView nodeView) {
		 boolean fPositionChanged = false;
		 if (nodeView == null) {
			 return;
		 }
		 resizeForNodes();
		 if (m_scrollPane != null) {
			 m_scrollPane.validate();
		 }
		 // Nodes at x 0 have not been positioned yet, so no scrolling is done for them.
		 if (nodeView.x > 0 && m_scrollPane != null) {
			 int scrollX = m_scrollPane.getHorizontalScrollBar().getValue();
			 int scrollY = m_scrollPane.getVerticalScrollBar().getValue();
			 Dimension viewPortSize = m_scrollPane.getViewport().getSize();
			 // A negative change means the node's right edge plus a 20-pixel margin is past the
			 // viewport, so the view scrolls right by exactly that overshoot.
			 int change = scrollX + viewPortSize.width - (nodeView.x + nodeView.width + 20);
			 if (change < 0) {
				 m_scrollPane.getHorizontalScrollBar().setValue(scrollX - change);
				 fPositionChanged = true;
			 } else {
				 // see if we can scroll a little to the left so the desired node is
				 // the left most one on the screen.
				 change = scrollX - nodeView.x + 20;
				 if (change > 0) {
					 m_scrollPane.getHorizontalScrollBar().setValue(scrollX - change);
					 fPositionChanged = true;
				 }
			 }
			 change = scrollY + viewPortSize.height - (nodeView.y + nodeView.height + 20);
			 if (change < 0) {
				 m_scrollPane.getVerticalScrollBar().setValue(scrollY - change);
				 fPositionChanged = true;
			 } else {
				 change = scrollY - nodeView.y + 20;
				 if (change > 0) {
					 m_scrollPane.getVerticalScrollBar().setValue(scrollY - change);
					 fPositionChanged = true;
				 }
			 }
		 }
		 if (fPositionChanged) {
			 repaint();
		 }
	 }
	 /**
	  * This routine is overriden because its not the size of the
	  * preferred size of the panel that really counts, its
	  * the preferred size of the scroll pane. Since our view
	  * is being resized, we need to tell the scroller pane that
	  * the maximum region to display is really this size of this
	  * panel. Since the panel isn't scaled down by the scroll panel
	  * if can be marked larger though.
	  */
	 public Dimension getPreferredSize() {
		 return m_preferredSize;
	 }
	 /**
	  * Resizes the panel overall...so nodes can be positioned
	  * in a paintable space.
	  */
	 private void resizeForNodes() {
		 if (m_scrollPane != null) {
			 int maxWidth = 0, maxHeight = 0;
			 for (int i=0; i<m_views.size(); i++) {
				 FilterNodeView node = m_views.elementAt(i);
				 Rectangle bounds = node.getBounds();
				 if ((bounds.x + bounds.width) > maxWidth ) {
					 maxWidth = bounds.x + bounds.width;
				 }
				 if ((bounds.y + bounds.height) > maxHeight) {
					 maxHeight = (bounds.y + bounds.height);
				 }
			 }
			 // The preferred size is the extent of all node bounds plus 60 pixels wide and 20
			 // high, for example nodes reaching to 400 by 200 give 460 by 220.
			 Dimension newSize = new Dimension(maxWidth+60, maxHeight+20);
			 // m_preferredSize is static, so this size is shared by every instance of the view.
			 m_preferredSize = newSize;

			 revalidate();
		 }
	 }
	 /**
	  * Select the next related 'OR' filter node.
	  */
	 private void _selectNextOrItem() {
		 FilterNodeView selectedView = getSelectedNode();

		 if (selectedView == null) {
			 return;
		 }
		 FilterNode orNode = selectedView.getNode().getOr();
		 if (orNode != null) {
			 setSelectedNode(getNodeView(orNode));
			 makeNodeVisible(getSelectedNode());
		 }
	 }
	 /**
	  * Select the next related 'AND' filter node.
	  */
	 private void _selectNextAndItem() {
		 FilterNodeView selectedView = getSelectedNode();

		 if (selectedView == null) {
			 return;
		 }
		 FilterNode andNode = selectedView.getNode().getAnd();
		 if (andNode != null) {
			 setSelectedNode(getNodeView(andNode));
			 makeNodeVisible(getSelectedNode());
		 }
	 }
     /**
     * The user has enabled or disabled data flow analysis between
     * nodes.  In so doing, color all non-active nodes differently.
     */
     public void setDataFlowAnalysisEnable(boolean state) {
         boolean bOldValue = m_dataFlowAnalysisState;
         m_dataFlowAnalysisState = state;
         if (m_dataFlowAnalysisState) {
             // Enabling analysis runs two count queries right away, for the full source and for
             // the current WHERE filter.
             m_totalRowCount = getRowCount(getTotalCountStringQuery());
             m_resultRowCount = getRowCount(getResultCountStringQuery());
         } else {
             m_totalRowCount = 0;
             m_resultRowCount = 0;
         }
        FilterNode[] nodeArray = m_model.getNodesArray();
        for (int i=0; i< nodeArray.length; i++) {
            FilterNodeView nodeView = getNodeView(nodeArray[i]);
            nodeView.updateDataFlowAnalysisInformation();
        }

        for (int i=0; i< nodeArray.length; i++) {
            FilterNodeView nodeView = getNodeView(nodeArray[i]);
            nodeView.updateMessageColorInfo();
        }

         repaint();
     }
     /**
     * The 3D is enabled are the following conditions are
     * met:
     *  the user has run dataflow analysis
     * @return boolean
     */
     public boolean is3DEnabled() {
		 return m_dataFlowAnalysisState;
    }

    /**
     * Autoscroll timer thread used when dragging node to the
     * edge of scrolling jurisdiction.
     */
    public static class AutoScrollTimerThread extends Thread {
        long m_delay;
        int m_type;
        private final FilterTreeView m_view;
        AutoScrollTimerThread(FilterTreeView view, int type) {
             m_view = view;
             m_delay = 40;
             m_type = type;
    	} 
        public void setScrollType(int type) {
              m_type = type;
        }
        public void run() {
              while (true) {
                    try {
                        Thread.sleep(m_delay);
                    } catch (InterruptedException ignore) { 
						return;
					}          
			        // Scrolling is done while holding the view's lock, the same lock taken by
			        // ScrollListener and the synchronized methods, so drag point changes are not
			        // interleaved with a scroll step.
			        synchronized (m_view) {
				         int newX = m_view.m_scrollPane.getHorizontalScrollBar().getValue();
				         int newY = m_view.m_scrollPane.getVerticalScrollBar().getValue();
	
				         // Each flagged direction moves 10 pixels every 40 ms, for example left
				         // and up together moves by (-10,-10).
				         if ((m_type & AUTO_SCROLL_LEFT) == AUTO_SCROLL_LEFT) {
					         newX -= 10;
				         }
				         if ((m_type & AUTO_SCROLL_RIGHT) == AUTO_SCROLL_RIGHT) {
					         newX += 10;
		    	         }
			             if ((m_type & AUTO_SCROLL_UP) == AUTO_SCROLL_UP) {
					         newY -= 10;
				         }
				         if ((m_type & AUTO_SCROLL_DOWN) == AUTO_SCROLL_DOWN) {
					         newY += 10;
				         }
				         m_view.m_scrollPane.getHorizontalScrollBar().setValue(newX);
				         m_view.m_scrollPane.getVerticalScrollBar().setValue(newY);
	       		  }
              }
       }
    }

    public class ScrollListener implements PropertyChangeListener {
       public void propertyChange(PropertyChangeEvent e) {
          synchronized (FilterTreeView.this) {
             if (e.getPropertyName().equals("verticalPosition")) {   
                int delta = ((Integer) e.getNewValue()).intValue() -
                     ((Integer) e.getOldValue()).intValue();
                // The drag point is shifted by the scroll change only before a drag begins,
                // keeping the 2-pixel start test tied to the content under the mouse.
                if (m_fReadyToDrag) {
                   m_dragPoint.y -= delta;
                }
             } else if (e.getPropertyName().equals("horizontalPosition")) {
                int delta = ((Integer) e.getNewValue()).intValue() -
                      ((Integer) e.getOldValue()).intValue();
                if (m_fReadyToDrag) {
                   m_dragPoint.x -= delta;
                }
             }
          }
       }
	}

}
