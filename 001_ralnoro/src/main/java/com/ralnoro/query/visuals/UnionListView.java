package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ResultItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class UnionListView extends StandardView
{
	protected JScrollPane m_scrollPane;
	protected JTabbedPane m_tabbedPane;
 
	// internal member vars
	protected int m_ascent = 0;
	protected int m_lineHeight = 0;
	protected Vector m_views = new Vector();
	protected ClueView m_message = null;
	protected ClueView m_unionMessage = null;
	protected boolean m_bHasDragged = false;
	protected boolean m_doActionOnNewNode = true;

	// selection variables
	protected UnionListQueryView m_selectedQuery = null;
	protected Query m_selectedUnion = null;
	protected Color m_selectedBackground = Color.white;

	// popup menus
	protected JPopupMenu m_barPopmenu;
	protected JPopupMenu m_partPopmenu;
	protected JPopupMenu m_joinPopmenu;

	// states for hit test
	protected int m_hitLocationType;
	protected Object m_hitLocationObject;
	protected final static int ON_NOTHING = 1;
	protected final static int ON_QUERY = 2;
	protected final static int ON_UNION = 3;

	// mouse handling
	protected transient boolean m_fReadyToDrag = false;
	protected transient boolean m_bDragging = false;
	protected transient Dimension m_dragOffset;
	protected transient Point m_dragPoint = new Point(-1, -1);

	protected static QueryResource bundle = 
	new QueryResource(UnionListView.class);

	// whether the union hint may still be shown
	protected transient boolean m_bShowJoinMessage = true;

	/**
	 * CTOR
	 */
	public UnionListView(Query query,
						 JScrollPane scrollPane, JTabbedPane tabbedPane)
	{
		super(query);

		m_scrollPane = scrollPane;
		m_tabbedPane = tabbedPane;
       
		for (Query nextQuery = m_query;
			 nextQuery != null;
			 nextQuery = nextQuery.getUnion())
		{
			nextQuery.addPropertyListener(this, PCA_RESULT_ITEMS | PCA_TABLES | PCA_JOINS | PCA_UNION);
		}
       
		this._refresh();

		m_message = new ClueView(bundle.getString("UnionListView.Clue1.1.txt"),
								 bundle.getString("UnionListView.Clue1.2.txt"));

		m_unionMessage = new ClueView(bundle.getString("UnionListView.Clue2.1.txt"),
									  bundle.getString("UnionListView.Clue2.2.txt"));

		// The first hint stays only while no node view exists. getNodeView removes it once a view
		// is created.
		if (m_views.size() == 0)
			this.add(m_message);

		m_unionMessage.setVisible(false);
		this.add(m_unionMessage);
        
		this.addFocusListener(new FocusHandler(this));
		this.addMouseListener(new MouseHandler(this));
		this.addMouseMotionListener(new MouseMotionHandler(this));
	}

	/**
	 * Something is canceling us.
	 */
	public void closing()
	{
		m_query.removePropertyListener(this);
	}

	/**
	 * Edit the selected query.
	 */
	public void onEditQuery()
	{
		// The index starts at 1 because tab 0 is assumed to belong to this pane, so the Nth query
		// in the chain maps to tab N. If the selected query is not found, the index runs one past
		// the last query.
		int index = 1;
		Query query = m_query;

		while (query != null && query != this.getSelectedQueryView().getQuery())
		{
			query = query.getUnion();
			index ++;
		}
        
		this.m_tabbedPane.setSelectedIndex(index);   
	}

	/**
	 * Edit the selected union.
	 */
	public void onEditUnion()
	{
		Query query = this.getSelectedUnion();
		QueryComponentInterface propertyPanel = new UnionPropertyView(query);
        
		// create dialog
		String tableLabel =
			"BUG - need Prefix";
        
		JDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, tableLabel);

		// location, modalness...
		WindowUtil.centerOverWindow(editDialog, this);
		editDialog.setModal(true);
		editDialog.pack();

		// ciao
		editDialog.setVisible(true);

		// udpate model 
		propertyPanel.closing();
        
		this.firePropertyChanges();        
	}

	/**
	 * Insert a query at the end.
	 */
	public void onInsertQuery()
	{
		Query query = m_query;

		// start from the selected query if one selected.
		if (this.getSelectedQueryView() != null &&
			this.getSelectedQueryView().getQuery() != null)
		{
			query = this.getSelectedQueryView().getQuery();
		}
            
		while (query.getUnion() != null)
			query = query.getUnion();

		// bug - where does query get a data source?
		query.addUnion(new Query(query.getDataSource(),
								 query.getMessageHandler()), 0);
        
		this.displayMessages();
		this.firePropertyChanges();
	}

	/**
	 * Delete the selected query.
	 */
	public void onDeleteQuery()
	{
		this.getSelectedQueryView().getQuery().deleteFromUnion();
        
		this.displayMessages();
		this.firePropertyChanges();
	}

	/**
	 * Delete the selected union: the query after it leaves the chain.
	 */
	public void onDeleteUnion()
	{
		this.getSelectedUnion().deleteUnion();

		this.displayMessages();
		this.firePropertyChanges();
	}

	/**
	 * Edit the selected result item.
	 */
	public void onEditResultItem()
	{
		ResultItem item = this.getSelectedQueryView().getSelectedColumn();
		QueryComponentInterface propertyPanel =
			new ResultItemPropertyView(this.getSelectedQueryView().getQuery(), item);

		// create dialog
		String tableLabel =
			"BUG - need Prefix";
        
		JDialog editDialog =
			new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, tableLabel);

		// location, modalness...
		WindowUtil.centerOverWindow(editDialog, this);
		editDialog.setModal(true);
		editDialog.pack();

		// ciao
		editDialog.setVisible(true);

		propertyPanel.closing();
	}

	/**
	 * Order by the selected result item.
	 */
	public void onOrderByResultItem()
	{
		ResultItem item = this.getSelectedQueryView().getSelectedColumn();
         
		this.getSelectedQueryView().getQuery().addOrderItem(item);

		this.displayMessages();
		this.firePropertyChanges();
	}

	/**
	 * Delete the result item from results.
	 */
	public void onRemoveFromResults()
	{
		ResultItem item = this.getSelectedQueryView().getSelectedColumn();
         
		this.getSelectedQueryView().getQuery().deleteResultItem(item);

		this.displayMessages();
		this.firePropertyChanges();
	}
   
	/**
	 * Look for the node view containing this query. If not
	 * found, we will create one.
	 */
	public UnionListQueryView getNodeView(Query query)
	{
		// return existing node if we already have node for this query
		for (int index = 0; index < m_views.size(); index++)
			if ( ((UnionListQueryView)m_views.elementAt(index)).getQuery() == query)
				return (UnionListQueryView)m_views.elementAt(index);
		UnionListQueryView newView = new UnionListQueryView(this, query);
       
		m_views.addElement(newView);

		// remove clue message if we have at least one thing for user
		// to drop with clue
		if (m_message != null)
		{
			this.remove(m_message);
			m_message = null;
		}

		this._repositionView(newView);
        
		// select the new view if we are viewable
		if (m_doActionOnNewNode && this.isShowing())
			this.setSelectedQuery(newView);
           
		return newView;
	}

	public UnionListQueryView getSelectedQueryView()
	{
		return this.m_selectedQuery;
	}


	/**
	 * A query and a union are mutually exclusive selections, so setting one clears the other.
	 */
	public synchronized void setSelectedQuery(UnionListQueryView queryView)
	{
		m_selectedQuery = queryView;
		m_selectedUnion = null;
	}


	public Query getSelectedUnion()
	{
		return this.m_selectedUnion;
	}


	public synchronized void setSelectedUnion(Query union)
	{
		m_selectedQuery = null;
		m_selectedUnion = union;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(500,280);
	}
    
	/**
	 * Paint the pane.
	 */
	public void paintComponent(Graphics g)
	{
		Rectangle rect = getBounds();
		g.setColor(getBackground());
		g.fillRect(0, 0, rect.width, rect.height);

		// paint each query 
		for (int tableIndex = 0; tableIndex < m_views.size(); tableIndex++)
		{
			UnionListQueryView view = (UnionListQueryView)m_views.elementAt(tableIndex);
			view.paintView(g);
		}

		// draw drag feedback
		if (m_bDragging)
		{
			// draw mouse
			g.setColor(getBackground().brighter());
			g.drawRect(m_dragPoint.x+10, m_dragPoint.y+12, 12, 10);

			// line in mouse is there is something under it
			this._internalHitTest(m_dragPoint);
			// The hit test runs during painting, which overwrites m_hitLocationType and
			// m_hitLocationObject as a side effect.
			if (m_hitLocationType == ON_QUERY)
			{
				UnionListQueryView dropTable = (UnionListQueryView)m_hitLocationObject;

				if (dropTable != null && dropTable != this.getSelectedQueryView())
				{
					Rectangle dropZone = dropTable.getDropZone(m_dragPoint);
					if (dropZone == null)
						return;

					g.setColor(Color.white);
					WindowUtil.drawFocusRect(g, dropZone.x+2, dropZone.y+2,
											 dropZone.width - 4, dropZone.height - 2, false);

					// the drag begins from the selected column of the selected query
					Rectangle source =
						this.getSelectedQueryView().getResultItemBounds(this.getSelectedQueryView().getSelectedIndex());

					DrawUtil.drawUnionLine(0, this, g, source, dropZone);
				}
			}
		}

		// show hint on how to union queries if we have two and
		// user has not dragged yet
		if (!m_bHasDragged && m_views.size() == 2 && m_bShowJoinMessage && !m_unionMessage.isVisible())
		{
			m_unionMessage.setVisible(true);
            
			// move message in so it is placed below the second query
			this.setBorder(BorderFactory.createEmptyBorder(((UnionListQueryView)m_views.elementAt(1)).y +
														   ((UnionListQueryView)m_views.elementAt(1)).height + 10,
														   ((UnionListQueryView)m_views.elementAt(1)).x - 54, 0, 0));
			this.doLayout();
		}
		else if (m_views.size() > 1 && m_bShowJoinMessage)
		{
			// once the hint has been shown, we stop showing it.
			m_bShowJoinMessage = false;

			// hide join message
			m_unionMessage.setVisible(false);

			// clear it    
			this.repaint();
		}

		paintUnions(g, m_query);
	}

	/**
	 * Paint the lines between queries
	 */
	public void paintUnions(Graphics g, Query query)
	{
		if (query.getUnion() == null)
			return;
        
		int unionType = query.getUnionType();

		// draw line between the tables
		Rectangle dest = this.getNodeView(query).getBounds();
		Rectangle source  = this.getNodeView(query.getUnion()).getBounds();

		DrawUtil.drawUnionLine(unionType, this, g, source, dest);

		// get the rest
		paintUnions(g, query.getUnion());
	}

	/**
	 * Views are added first, then stale ones are removed. The removal loop walks backwards so that
	 * removeElementAt does not shift indices still to be visited.
	 */
	protected void _refresh()
	{
		// add missing nodes
		Query query;
		int cQueries = 0;
		for (query = m_query; query != null; query = query.getUnion())
		{
			this.getNodeView(query);
			cQueries++;
		}
        
		// remove unused nodes
		for (int index = m_views.size()-1; index >= 0; index--)
		{
			UnionListQueryView view = (UnionListQueryView)m_views.elementAt(index);
			boolean bFound = false;
            
			for (query = m_query; query != null; query = query.getUnion())
			{
				if (query == view.getQuery())
				{
					bFound = true;
					break;
				}
			}
                        
			if (!bFound)
				m_views.removeElementAt(index);
		}
	}


	protected void _repositionView(UnionListQueryView viewToPosition)
	{
		// QQQQ handle horizontal scroll bar, etc.
		// QQQQ make this aware that plugged as peer of join
        
		int nextX = 10;

		// max for horizontal placement
		for (int tableIndex = 0; tableIndex < m_views.size(); tableIndex++)
		{
			UnionListQueryView view = (UnionListQueryView)m_views.elementAt(tableIndex);
			if (view.x != UnionListQueryView.UNITIALIZED)
				nextX = Math.max(nextX, view.x + view.width);
		}
        
		// set it there
		nextX += 35;
		viewToPosition.x = nextX;
		viewToPosition.y = 20;
	}


	/**
	 * Every point that misses a query view counts as a hit on the head query's union.
	 */
	protected Query _getUnionByLocation(Point point)
	{
		// QQQQ we have to hit a line scanning qv....
        
		return m_query;
	}


	/**
	 * Message from model that something changed.
	 */
	public void modelChangeCallback(ModelChangeEvent event)
	{
		this._refresh();

		if (isVisible())
			this.repaint();
	}

	/**
	 * Get the overall pane popup menu.
	 */
	public JPopupMenu getOverallPopmenu()
	{
		if (m_barPopmenu == null)
		{
			m_barPopmenu = new JPopupMenu("BarViewMenu");
			m_barPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.InsertQuery....txt"), "onInsertQuery", this));
		}
		return m_barPopmenu;
	}

	public void setBarPopmenu(JPopupMenu menu)
	{
		m_barPopmenu = menu;
	}

	public JPopupMenu getTablePopmenu()
	{
		// This menu is rebuilt on every call, unlike the pane and union menus, which are cached.
		m_partPopmenu = new JPopupMenu("BarViewMenu");

		if (m_tabbedPane != null)
			m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.EditQuery....txt"),
											  "onEditQuery", this));

		m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.DeleteQuery.txt"),
										  "onDeleteQuery", this));
		m_partPopmenu.addSeparator();
		m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.InsertQuery....txt"),
										  "onInsertQuery", this));

		return m_partPopmenu;
	}

	public JPopupMenu getColumnPopmenu()
	{
		m_partPopmenu = new JPopupMenu("BarViewMenu");

		// add presumes to column, not table
		m_partPopmenu.add(new PopMenuItem(bundle.getString("Common.Edit....txt"),
										  "onEditResultItem", this));
          
		// add orderby 
		if (getSelectedQueryView().getQuery() == m_query)
			m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.OrderBy.txt"),
											  "onOrderByResultItem", this));

		m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.RemoveFromResults.txt"),
										  "onRemoveFromResults", this));
		m_partPopmenu.addSeparator();
          
		// add 'on table' stuff
		if (m_tabbedPane != null)
			m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.EditQuery....txt"),
											  "onEditQuery", this));

		m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.DeleteQuery.txt"),
										  "onDeleteQuery", this));
		m_partPopmenu.addSeparator();
		m_partPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.InsertQuery....txt"),
										  "onInsertQuery", this));

		return m_partPopmenu;
	}


	public void setPartPopmenu(JPopupMenu menu)
	{
		m_partPopmenu = menu;
	}

	public JPopupMenu getJoinPopmenu()
	{
		if (m_joinPopmenu == null)
		{
			m_joinPopmenu = new JPopupMenu("BarViewMenu");

			m_joinPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.EditUnion....txt"),
											  "onEditUnion", this));
			m_joinPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.DeleteUnion.txt"),
											  "onDeleteUnion", this));
			m_joinPopmenu.addSeparator();
			m_joinPopmenu.add(new PopMenuItem(bundle.getString("UnionListView.InsertQuery....txt"),
											  "onInsertQuery", this));
		}
		return m_joinPopmenu;
	}

	public void setJoinPopmenu(JPopupMenu menu)
	{
		m_joinPopmenu = menu;
	}


	protected void _drag(Point point)
	{
	}

	protected void _drop(Point point)
	{
	}

	protected void _cancelCurrentAction()
	{
		// set this in case a clue view is showing - we want it ro stop after first drag
		if (m_bDragging)
			m_bHasDragged = true;
        
		// we were not really dragging until now, see mouseDragged so we just
		// burble off
		m_bDragging = false;
		m_fReadyToDrag = false;

		// undraw position/line
		repaint();
	}

	/**
	 * Hit test result indicates one of the following locations..
	 */
	private void _internalHitTest(Point point)
	{
		//
		// these lines will allow you to tell if the user
		// clicked on a query or a union
		m_hitLocationType = ON_NOTHING;
		m_hitLocationObject = null;

		// check the parts
		for (int index = 0; index < m_views.size(); index++)
		{
			UnionListQueryView view = (UnionListQueryView)m_views.elementAt(index);
			if (view.contains(point))
			{
				m_hitLocationType = ON_QUERY;
				m_hitLocationObject = view;
				return;
			}
		}

		// look for a join
		Query union = _getUnionByLocation(point);
		if (union != null)
		{
			m_hitLocationType = ON_UNION;
			m_hitLocationObject = union;
		}
	}



	static class FocusHandler extends FocusAdapter
	{
		private final UnionListView owner;

		FocusHandler(UnionListView owner)
		{
			this.owner = owner;
		}

		/**
		 * Handles change border when we get focus to indicate the pane
		 * with focus.
		 */
		public void focusGained(FocusEvent e)
		{
			// repaint last one to clear focus rect
			if (owner.getSelectedQueryView() != null)
			{
				owner.getSelectedQueryView().setBackground(owner.m_selectedBackground);
				owner.getSelectedQueryView().repaint();
			}
		} 

		/**
		 * Handles change border when we loose focus to indicate which pane
		 * has focus.
		 * <br> Darker to give us a grayed look.
		 */
		public void focusLost(FocusEvent e)
		{
			// repaint last one to clear focus rect
			if (owner.getSelectedQueryView() != null)
			{
				owner.getSelectedQueryView().setBackground(owner.m_selectedBackground.darker());
				owner.getSelectedQueryView().repaint();
			}
		}
	}

	static class MouseMotionHandler extends MouseMotionAdapter
	{
		private final UnionListView owner;

		MouseMotionHandler(UnionListView owner)
		{
			this.owner = owner;
		}

		public void mouseDragged(MouseEvent event)
		{
			Point point = event.getPoint();

			// if we haven't set drag mode and we think they really moved somewhere
			if (owner.m_fReadyToDrag &&
				owner.m_views.size() > 1 &&
				owner.getSelectedQueryView() != null &&
				owner.getSelectedQueryView().getSelectedIndex() != -1 &&
				(Math.abs(owner.m_dragPoint.x - point.x) > 2 ||
				 Math.abs(owner.m_dragPoint.y - point.y) > 2))
			{
				// note where on the container the item we have selected to drag is 
				owner.m_dragOffset = new Dimension(owner.m_dragPoint.x - owner.getSelectedQueryView().x,
												   owner.m_dragPoint.y - owner.getSelectedQueryView().y);

				owner.m_bDragging = true;
				owner.m_fReadyToDrag = false;
			}

			// draw drag command
			if (owner.m_bDragging)
				owner._drag(point);
		}
	}

	static class MouseHandler extends MouseAdapter
	{
		private final UnionListView owner;

		MouseHandler(UnionListView owner)
		{
			this.owner = owner;
		}

		/**
		 * Support edit on double click.
		 */
		public void mousePressed(MouseEvent event)
		{
			owner._internalHitTest(event.getPoint());

			if (owner.m_hitLocationType == ON_QUERY)
			{                
				// we hit on a query select it
				UnionListQueryView source = (UnionListQueryView)owner.m_hitLocationObject;
				owner.setSelectedQuery(source);

				// tell it where the click was
				source.setSelection(event.getPoint());

				owner.repaint();

				// look at the modifiers to see what button we are pressing
				if ( (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
				{
					// get ready to drag, dragMode is going to be what determines if we
					// are actually draggin or not.
					owner.m_fReadyToDrag = true;
				}

				// save dragging location for later (really easy to save this over and over
				// and use or ignore once we get to mouseDragged.
				owner.m_dragPoint = event.getPoint();

				// is it a double click?
				if (event.getClickCount() == 2 &&
					(event.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
				{
					// do the right thing, query or column
					source.onAction(event.getPoint());
					// A double click opens a modal editor, so painting is not requested again
					// here.
					return; // important not to repaint (not necessary and could be bad)
				}
			}

			if (owner.m_hitLocationType == ON_UNION)
			{
				// select the union
				Query source = (Query)owner.m_hitLocationObject;
				owner.setSelectedUnion(source);

				// edit if double left click
				if (event.getClickCount() == 2 &&
					(event.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
				{
					owner.onEditUnion();
				}
                   
				// paint result
				owner.repaint();
			}
		}


		public void mouseReleased(MouseEvent event)
		{
			// A right-button release shows a popup and returns before _cancelCurrentAction runs,
			// so any drag state stays set.
			if ( (event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			{
				// determine which if any popup menu is needed
				JPopupMenu popmenu = null;
				owner._internalHitTest(event.getPoint());
                
				if (owner.m_hitLocationType == ON_QUERY)
				{
					// A hit on a query relies on mousePressed having already selected that view,
					// so the selected view is never null here.
					if (owner.getSelectedQueryView().getSelectedIndex() != -1)
						popmenu = owner.getColumnPopmenu();
					else
						popmenu = owner.getTablePopmenu();
				}
				// QQQQ set join type selection first...
				else if (owner.m_hitLocationType == ON_UNION)
				{
					popmenu = owner.getJoinPopmenu();
				}
				else if (event.getSource() instanceof UnionListView)
				{
					popmenu = owner.getOverallPopmenu();
				}

				// show the popup
				if (popmenu != null)
				{
					JComponent source = (JComponent)event.getSource();
					source.add(popmenu);
					popmenu.show( source, event.getX(), event.getY() );
					return;
				}
			}
			else if (owner.m_bDragging)
				owner._drop(event.getPoint());

			owner._cancelCurrentAction();
		}
	}

}
