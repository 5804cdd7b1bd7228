package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.Operator;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.ParenExpression;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.PropertyChangeConstants;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.ClueView;
import com.ralnoro.query.visuals.DrawUtil;
import com.ralnoro.query.visuals.ExpressionEditDialog;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.PopMenuCheckBoxItem;
import com.ralnoro.query.visuals.PopMenuItem;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WATablesAndRelsView extends JLayeredPane implements Scrollable,
		ModelChangeListener, PropertyChangeConstants {
	
	/**
	 * A constant that identifies the data changed property.
	 */
	public static final String DATA_CHANGED_PROPERTY = "DataChanged";
	
	/**
	 * Indicates the whether data has changed or the layout has changed.
	 */
	protected boolean m_bDataChanged = false;
	
	/**The query object for which this query view was constructed.
	 */
	protected Query m_query;
	
	/**
	 * A reference to the scrollpane queryview is sitting in.
	 */
	protected JScrollPane m_scrollPane;

	/**
	 * The font ascent.
	 */
	protected int m_ascent = 0;

	/**
	 * The font line height.
	 */
	protected int m_lineHeight = 0;

	/**
	 * The ordered list of table views
	 */
	protected Vector m_views = new Vector();

	/**
	 * True if a table view has been dragged.
	 */
	protected boolean m_bHasDragged = false;

	/**
	 * Set once a join relationship has been created by drawing a line between
	 * two columns.
	 */
	protected boolean m_joinHasDrawn = false;

	/**
	 * Indicates that a data item has been added to the query.
	 */
	protected boolean m_addDataItem = false;

	/**
	 * The currently selected table.
	 */
	protected WATablesAndRelsTableView m_selectedTable = null;

	/**
	 * The currently selected join relationshop.
	 */
	protected JoinRelationship m_selectedJoinRelationship = null;

	/**
	 * The drop target associated with me.
	 */
	protected DropTarget m_dropTarget;

	/**
	 * The pane's popup menu
	 */
	protected JPopupMenu m_barPopmenu;

	/**
	 * The JoinPanel's popup menu.
	 */
	protected JPopupMenu m_joinPopmenu;

	/**
	 * Determines the horizontal gap when positioning new table views.
	 */
	protected static final int HORIZONTAL_SPACING = 15;

	/**
	 * Determines the vertical gap when positioning new table views.
	 */
	protected static final int VERTICAL_SPACING = 15;

	/**
	 * Determines the number of pixels from a line the mouse can from a line and
	 * still be considered to be on it.
	 */
	protected static final int MINIMUM_DISTANCE_TO_LINE = 6;

	/** The preferred size. */
	protected transient Dimension m_preferredSize = new Dimension(450, 160);

	/**
	 * The expression builder dialog
	 */
	protected transient ExpressionEditDialog m_expBuilder;
	
	private static WAdminResource bundle = WAdminResource
	.getBundle(WATablesAndRelsView.class);

	/**
	 * a temporary list of tables used while launching theAdvanced Join
	 * Exression builder
	 */
	protected ArrayList m_alTables = new ArrayList();

	/**
	 * a temporary list of columns used while launching theAdvanced Join
	 * Exression builder
	 */
	protected ArrayList m_alColumns = new ArrayList();

	/** A panel that we use to draw the line while we are dragging. */
	protected transient DraggingPanel m_draggingPanel;

	/** The join panel. */
	protected transient JoinsRelationshipPanel m_joinsRelationshipPanel;

	/**
	 * transient fields: Event listener support. !Serialization: These fields
	 * are not saved when this object is serialized, and must be instantiated
	 * again when deserializing.
	 */

	/**
	 * The mouse listener used to support dragging creating and editing joins.
	 */
	protected transient ColumnMouseListener m_columnMouseListener;

	/**
	 * The mouse motion listener used to support dragging creating and editing
	 * joins.
	 */
	protected transient ColumnMouseMotionListener m_columnMouseMotionListener;

	/**
	 * The event handler for the WATablesAndRelsTableView 'ColumnViewChange'
	 * event which redraws the join lines.
	 */
	protected transient ColumnViewChangeListener m_columnViewChangeListener;

	/**
	 * The component event handler for the table views which redraws the join
	 * lines.
	 */
	protected transient TableComponentListener m_tableComponentListener;

	/**
	 * transient fields: Drawing state. !Serialization: These fields are not
	 * saved when this object is serialized, and must be instantiated again when
	 * deserializing.
	 */

	/**
	 * The flag used to indicate that we are dragging a join relationship.
	 */
	protected transient boolean m_colDragging = false;

	/**
	 * The flag used to indicate that the join we are creating is valid.
	 */
	protected transient boolean m_colDropVaild = false;

	/**
	 * The offset (in pixels) from the top left corner of the table node from
	 * whence we started the drag operation.
	 */
	protected transient Dimension m_dragOffset;

	/**
	 * The join rectangle of the column from which the drag started.
	 */
	protected transient Rectangle m_dragStartRect = new Rectangle();

	/**
	 * The current mouse pos when dragging.
	 */
	protected transient Rectangle m_dragCurRect = new Rectangle();

	/**
	 * Mouse point used to determine when we button pressed and we actually
	 * started to drag.
	 */
	protected transient Point m_dragPoint = new Point(-1, -1);

	/**
	 * Column object from which we started dragging.
	 */
	protected transient Column m_dragStartColumn;

	/**
	 * Table view from which we started dragging.
	 */
	protected transient WATablesAndRelsTableView m_dragStartTable;

	/**
	 * This flag will be false until the method paintComponent is called for
	 * the first time. In this method we size the canvas to fit the existing
	 * tables.
	 */
	protected transient boolean m_bInitialSizeSet = false;

	/**
	 * Constructor for creating a new view of the tables and join relationships
	 * of the given query, placed inside the given scroll pane.
	 */
	public WATablesAndRelsView(Query query, JScrollPane scrollPane) {
		// Drop target
		m_dropTarget = new DropTarget(this, createDropTargetListener());
		// With no default actions and a listener that rejects every drag and drop, nothing can be
		// dropped onto this view.
		m_dropTarget.setDefaultActions(DnDConstants.ACTION_NONE);

		// The query object this view represents
		m_query = query;

		// Listen for property changes on the query
		m_query.addPropertyListener(this, PCA_TABLES | PCA_JOINS);

		//
		// A ref to the scrollpane query view is sitting in. This is needed
		// to assist in keeping the right components visible on the screen
		//
		m_scrollPane = scrollPane;

		//
		// We need a layout manager. We use null so we can place tables where
		// ever we like.
		//
		setLayout(null);

		//
		// Here we create the Join panel which will be drawn in DEFAULT_LAYER -
		// 1
		//
		m_joinsRelationshipPanel = new JoinsRelationshipPanel();
		m_joinsRelationshipPanel.setLayout(null);
		m_joinsRelationshipPanel.setSize(getSize());
		m_joinsRelationshipPanel.setOpaque(false);
		add(m_joinsRelationshipPanel);
		// The join panel sits one layer below the default layer, so table views paint over the
		// join lines.
		setLayer(m_joinsRelationshipPanel, DEFAULT_LAYER.intValue() - 1);

		//
		// Setup a panel to do the drawing of the line used when the user is
		// dragging a join relationship.
		//
		m_draggingPanel = new DraggingPanel();
		m_draggingPanel.setLayout(null);
		m_draggingPanel.setSize(getSize());
		m_draggingPanel.setOpaque(false);
		add(m_draggingPanel);
		// The dragging panel is on the drag layer, above the tables, so the line being dragged
		// stays visible across them.
		setLayer(m_draggingPanel, DRAG_LAYER.intValue());

		addKeyListener(new MyKeyListener());
		addMouseListener(new MouseHandler());
		addMouseMotionListener(new MouseMotionHandler());

		// Listen for further property changes on the query
		m_query.addPropertyListener(this, PCA_TABLES, PCT_MOVE);
		// The panels must exist before the first refresh, because creating table views resizes the
		// canvas, and that resizes both panels.
		_refresh();
	}

	/**
	 * Sets the datachanged property of queryView
	 * 
	 * @param bDataChanged
	 */
	public void setDataChanged(boolean bDataChanged) {
		if (m_bDataChanged != bDataChanged) {
			// An event is fired only when the value actually changes.
			boolean bOld = m_bDataChanged;
			m_bDataChanged = bDataChanged;
			firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bDataChanged);
		}
	}

	/**
	 * Ensure the canvas, dragging panel and join panel sizes match. This
	 * method overrides the normal setSize.
	 * 
	 * @see Component#setSize
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		if (null != m_draggingPanel)
			m_draggingPanel.setSize(width, height - 1);
		if (null != m_joinsRelationshipPanel)
			m_joinsRelationshipPanel.setSize(width, height - 1);
		// Every setSize also becomes the preferred size, which the scroll pane uses to decide on
		// scroll bars.
		m_preferredSize = new Dimension(width, height);
	}

	/**
	 * Same as setSize(int,int).
	 */
	public void setSize(Dimension dim) {
		setSize(dim.width, dim.height);
	}

	/**
	 * Called when this object should no longer be used. Clean up stuff and
	 * remove listeners.
	 */
	public void closing() {
		// Don't need to know about property changes anymore
		m_query.removePropertyListener(this);
	}

	/**
	 * The callback for model changes. This method updates the display to
	 * reflect the state of the model.
	 * 
	 * @param event
	 *            The change information
	 * @see ModelChangeListener
	 */
	public void modelChangeCallback(ModelChangeEvent event) {
		_refresh();
	}

	/**
	 * Creates the drop target listener used to reject all drops.
	 * 
	 * @return The drop target listener used for rejecting drops.
	 */
	protected DropTargetListener createDropTargetListener() {
		return new cDropTargetListener();
	}

	/**
	 * Bubbles up to query view
	 * 
	 * @return m_query (The query object for this queryview
	 */
	public Query getQuery() {
		return m_query;
	}

	/**
	 * When the garbage collector finalizes the object, it needs to cleanup. In
	 * particular, it must remove its listener from the model or there will be a
	 * leak.
	 */
	protected void finalize() throws Throwable {
		// Finalizing removes this view's query listener, the same as closing().
		closing();
		super.finalize();
	}

	/**
	 * Bubble up to query view
	 * 
	 * @param str
	 *            (The error to add the the model)
	 */
	public void addError(String str) {
		m_query.getMessageHandler().addError(str);
	}

	/**
	 * Bubble up to query view
	 * 
	 * @param e
	 *            (The exception to add the the model)
	 */
	public void addInternalError(Exception e) {
		m_query.getMessageHandler().addInternalError(e);
	}

	/**
	 * Causes the message handler to fire its property changes and displays
	 * the pending messages.
	 */
	public void endQueryChange() {
		m_query.getMessageHandler().firePropertyChanges();
		MessageUtil.displayMessages(m_query.getMessageHandler());
	}

	/**
	 * Fires the pending property changes and reports whether an error has
	 * occurred during the update of the model.
	 * 
	 * @return True if failure has occured
	 */
	public boolean failureHasOccurred() {
		m_query.getPropertyChangeHandler().firePropertyChanges();
		return m_query.getMessageHandler().failureHasOccurred();
	}

	/**
	 * Fires the pending property changes of the query.
	 */
	public void firePropertyChanges() {
		m_query.getPropertyChangeHandler().firePropertyChanges();
	}

	/**
	 * Edit the selected join relationship in the expression builder dialog.
	 */
	public void onEditJoinRelationship() {
		// Need a list of the joined tables in the query not the query
		// table nodes
		addQueryTablesToMetadataTableList();

		// Get the expression being edit in the advanced join dialog.
		Expression expr = getSelectedJoinRelationship()
				.getComparisonDetails();

		// Get a list of the columns referenced in the expression.
		ColumnList colList = expr.getReferencedColumns();
		// The column list is rebuilt on each edit from the columns the expression references,
		// mapped to their metadata columns.
		m_alColumns.clear();
		if (colList != null) {
			for (int c = 0; c < colList.size(); c++) {
				com.ralnoro.query.models.Column col = colList.elementAt(c);
				m_alColumns.add(getMetadataColumn(col));
			}
		}

		
		// Create the right side of the dialog using an expression tab.
		ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(
				m_alColumns, m_alTables, true);

		// Update the expression buildetr with the expression being edit
		tabExpressionBuilder.setExpression(expr.generateSQL(m_query
				.getDataSource().getSqlLogic(getQuery()), 1));

		// Tell it if it needs to quote table and columns
		tabExpressionBuilder.setUseQuotes(((WAQuery) m_query).isQuotingRequired());

		// Set the column display as they will appear in the expression
		tabExpressionBuilder.setColumnGroupNodeName(bundle
				.getString("AdvancedJoinDialog.ExpColsNode.txt"));
		
		// Create the standard dialog container, launch the dialog.
		WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),
				bundle.getString("AdvancedJoinDialog.ExpBuilder.Title.txt"),
				true, tabExpressionBuilder);
		dialog.setResizable(true);
		dialog.show();

		//
		// Update the model if the dialog should have been updated.
		//
		try {
			// The model is changed only when the dialog returns 1.
			if (dialog.getReturnValue() == 1) {

				// Get the expression they created
				String strExpr = tabExpressionBuilder.getExpression();

				//
				// Parse the expression.
				//
				Parser parse = new Parser();
				Expression expression = parse.parseExpression(getQuery(),
						strExpr);

				// Update the join relationship, getSelectedJoinRelationship
				// points to the correct thing.
				JoinRelationship join = getSelectedJoinRelationship();

				// An empty expression deletes the join relationship
				if (expression.generateSQL(
						getQuery().getDataSource().getSqlLogic(getQuery()),
						1).trim().length() ==0)
				{
					m_query.deleteJoinRelationship(join);
				}	
				else {
					join.setComparisonDetails(expression);
				}

				m_query.isValidSql();
				
				setDataChanged(true);
			}
		}

		catch (Throwable t) {
			WindowUtil.busyOff(this);
			com.ralnoro.workspace.MessageUtil.displayMessage(t.getLocalizedMessage(),
					0);
		}
		WindowUtil.busyOff(this);
		m_expBuilder = null;
		endQueryChange();
	}

	/**
	 * Get the corresponding server side column object based on the supplied
	 * client side column object.
	 * 
	 * @param col
	 *            The client side column object.
	 */
	protected Column getMetadataColumn(com.ralnoro.query.models.Column col) {

		// Returns the underlying metadata column
		Column metaCol = (Column) ((PhysicalColumn) col)
				.getDataSourceColumn().getUnderlyingColumn();
		
		return metaCol;
	}

	/**
	 * Get a list of the tables (used for advaned Join relationship dialog).
	 */
	public void addQueryTablesToMetadataTableList() {
		m_alTables.clear();

		TableList tblList = getQuery().getTables();
		for (int i = 0; i < tblList.size(); i++) {
			Table table = tblList.elementAt(i);
			m_alTables.add(table.getDataSourceTable().getUnderlyingTable());
		}
	}

	/**
	 * Toggle between dupliate rows and distinct rows.
	 */
	public void onDistinct() {

		// Each call toggles between allowing duplicate rows and selecting distinct rows.
		if (getQuery().getDuplicateRows())
			getQuery()

			.setDuplicateRowsRule(0);

		else
			getQuery().setDuplicateRowsRule(2);

		endQueryChange();
		setDataChanged(true);

	}

	/**
	 * Launch the Advcanced Join relationship dialog.
	 */
	public void onAdvancedJoins() {
		// Show the advanced join relationship tabs.
		WindowUtil.busyOn(this);
		try {
			AdvancedJoinPropertyView propertyView = new AdvancedJoinPropertyView(
					getQuery());
			QueryStandardDialog joinDialog = new QueryStandardDialog(
					WindowUtil.getParentFrame(this), getQuery(), propertyView,
					bundle.getString("TARV.AdvanceJoin.title.txt"));
			joinDialog.setHelpProduct("wdb");
			joinDialog.setHelpTopic("advanced_joins");

			// Set the currently selected join relationship so it shows
			propertyView
					.setSelectedJoinReleationship(getSelectedJoinRelationship());
			joinDialog.show();

			// The view is marked as changed only when the dialog returns 1. Errors are recorded in
			// the query's message handler instead of being shown directly.
			if (joinDialog.getReturnValue() == 1) {
				setDataChanged(true);
			}

		} catch (Throwable t) {
			WindowUtil.busyOff(this);
			m_query.getMessageHandler().addInternalError(t);
		}
		WindowUtil.busyOff(this);
		endQueryChange();
		}

	/**
	 * Deletes the selected join relationship
	 */
	public void onDeleteJoinRelationship() {
		m_query.deleteJoinRelationship(getSelectedJoinRelationship());
		endQueryChange();
		setDataChanged(true);
	}

	/**
	 * Deletes all join relationships from the model
	 */
	public void onDeleteAllRelationships() {
		int eAnswer = com.ralnoro.workspace.MessageUtil.displayMessage(bundle
				.getString("TARV.DeleteAllJoins.Message.txt"), bundle
				.getString("Common.ConfirmDelete.Title.txt"),
				1, 0);
		// Joins are deleted only when the confirmation returns 0.
		if (eAnswer == 0) {
			JoinRelationshipList joinList = m_query.getJoinRelationships();
			// The first join is removed repeatedly until the list is empty. This relies on each
			// delete shrinking the same list the query returns.
			while (joinList.size() > 0) {
				m_query.deleteJoinRelationship(joinList
						.elementAt(0));
			}
			endQueryChange();
			setDataChanged(true);
		}
	}

	/**
	 * Check if join relationship comparsion details is a compound join
	 * comparison of more than 2 columns.
	 * 
	 * @return true for a compound join comparison like col1=col2*col3, false
	 *         otherwise.
	 */

	public boolean isJoinACompoundExpressionWithMultipleColumns(
			Expression expression) {

		// Check if expression is an expression in parenthesis, see if it really
		// is a compound expression.
		if (expression instanceof ParenExpression) {
			// Only one level of parentheses is removed before the check.
			expression = ((ParenExpression) expression).getExpression();
		}

		// If its a compound expression see if the param are columns.
		if ((expression instanceof CompoundExpression)) {

			CompoundExpression compound = (CompoundExpression) expression;
			ExpressionList paramList = compound.getParameters();

			// Get the parameters for the compound expression.
			Object leftObj = paramList.elementAt(0);
			Object rightObj = paramList.elementAt(1);

			// If left and right are both columns it is not a compound.
			if (leftObj instanceof ColumnExpression
					&& rightObj instanceof ColumnExpression) {

				// If either of the compound expressions have multiple columns
				// this is a compound join with muliple columns.
			} else if ((leftObj instanceof CompoundExpression)
					&& (((CompoundExpression) leftObj)
							.getReferencedColumns().size() > 1)) {

				return true;
			} else if ((rightObj instanceof CompoundExpression)
					&& (((CompoundExpression) rightObj)
							.getReferencedColumns().size() > 1)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the node view for the requested table. If the view does not exist, it
	 * is created as a side effect of the call
	 */
	public WATablesAndRelsTableView getNodeView(Table table) {
		for (int index = 0; index < m_views.size(); index++) {
			WATablesAndRelsTableView tableView = (WATablesAndRelsTableView) m_views
					.elementAt(index);

			//
			// If a view for this table already exists, return it.
			//
			if (tableView.getTable() == table) {
				return tableView;
			}
		}

		// Create the new node view. Add it to the vector and as a child to this
		// container
		// so the Swing windowing system can work.
		WATablesAndRelsTableView newView = new WATablesAndRelsTableView(

		m_query, this, table);

		// Listen to any alias changes from the view itself so we can
		// make any updates we need to do for our join boxes
		newView.addTableAliasEventListener(createTableAliasEventListener());

		// Determine the initial view position
		TablePosition tablepos = new TablePosition(newView.getSize());

		Dimension currentSize = getSize();
		Dimension newSize = new Dimension(currentSize);
		// The canvas grows to the new table's far edge plus 10 pixels if it does not already reach
		// it. It never shrinks here.
		int tempscalar = tablepos.x + newView.getWidth() + 10;
		if (currentSize.width < (tempscalar))
			newSize.width = tempscalar;

		tempscalar = tablepos.y + newView.getHeight() + 10;
		if (currentSize.height < (tempscalar))
			newSize.height = tempscalar;

		if (!newSize.equals(currentSize)) {
			setMinimumSize(newSize);
			setSize(newSize);
		}

		// The column, change and component listeners are created once, on first use, and shared by
		// every table view.
		if (m_columnMouseListener == null) {
			m_columnMouseListener = new ColumnMouseListener();
		}
		if (m_columnMouseMotionListener == null) {
			m_columnMouseMotionListener = new ColumnMouseMotionListener();
		}
		newView.addColumnMouseListener(m_columnMouseListener);
		newView.addColumnMouseMotionListener(m_columnMouseMotionListener);

		if (m_columnViewChangeListener == null) {
			m_columnViewChangeListener = new ColumnViewChangeListener();
		}
		if (m_tableComponentListener == null) {
			m_tableComponentListener = new TableComponentListener();
		}
		newView
				.addColumnViewChangeListener(m_columnViewChangeListener);
		newView.addComponentListener(m_tableComponentListener);
		newView.setLocation(tablepos);

		// Update the views array and give the view a chance to
		// react to being added to the view
		m_views.addElement(newView);
		newView.setVisible(true);
		add(newView);
		newView.doLayout();
		newView.revalidate();
		newView.requestFocus();

		// Resize the canvas so that the view can fit inside. This causes the
		// scrollpanes scrollbars to change accordingly.
		resizeForNodes();

		// Select the new table view if the canvas is showing
		if (isShowing()) {
			setSelectedTable(newView);

			// Make sure the user sees the node.
			makeTableVisible(newView);
		}

		return newView;
	}

	/**
	 * Gets the currently selected table view.
	 */
	public WATablesAndRelsTableView getSelectedTable() {
		return m_selectedTable;
	}

	/**
	 * Sets the currently selected table view.
	 */
	public synchronized void setSelectedTable(WATablesAndRelsTableView tableView) {
		m_selectedTable = tableView;
		// The table view passed in must not be null, because it is marked selected directly.
		// Selecting a table clears any join selection.
		m_selectedTable.isSelected = true;
		m_selectedJoinRelationship = null;

		repaint();
	}

	/**
	 * Gets the currently selected join relationship.
	 */
	public JoinRelationship getSelectedJoinRelationship() {
		return m_selectedJoinRelationship;
	}

	/**
	 * Sets the currently selected join relationship.
	 */
	public synchronized void setSelectedJoinRelationship(
			JoinRelationship joinRelationship) {
		// Selecting a join clears the table selection and takes focus, so the Delete key reaches
		// this view's key listener.
		m_selectedTable = null;
		requestFocus();
		m_selectedJoinRelationship = joinRelationship;
		repaint();
	}

	/**
	 * Returns the size last set on this canvas. This is used by the scroll
	 * pane to determine if scroll bars are needed.
	 */
	public Dimension getPreferredSize() {
		return m_preferredSize;

	}

	/**
	 * Makes the indicated table view visible.
	 */
	public void makeTableVisible(WATablesAndRelsTableView tableView) {
		// Last step. Set the visible rectangle to include this new
		// tree node.
		boolean fPositionChanged = false;

		m_scrollPane.validate();

		// Scroll so that the table view is visible.
		if ((tableView.getX()) > 0 && m_scrollPane != null) {
			int scrollX = m_scrollPane.getHorizontalScrollBar().getValue();
			int scrollY = m_scrollPane.getVerticalScrollBar().getValue();

			Dimension viewPortSize = m_scrollPane.getViewport().getSize();

			// change is how far the table's right edge plus a 20-pixel margin extends past the
			// viewport. For example, with scrollX 0, a viewport width of 400, and a table at x 350
			// with width 150: 400 - 520 = -120, so the view scrolls to 120.
			int change = scrollX
					+ viewPortSize.width
					- (tableView.getX() + tableView.getWidth() + 20);
			if (change < 0) {
				m_scrollPane.getHorizontalScrollBar().setValue(scrollX - change);
				fPositionChanged = true;
			} else {
				// If the table is not past the right side, it is checked against the left edge
				// with a 20-pixel margin, and the view scrolls left when needed.
				change = scrollX - tableView.getX() + 20;
				if (change > 0) {
					m_scrollPane.getHorizontalScrollBar().setValue(scrollX - change);
					fPositionChanged = true;
				}
			}

			//
			// Perform the vertical move if needed
			change = scrollY
					+ viewPortSize.height
					- (tableView.getY() + tableView.getHeight() + 20);
			if (change < 0) {
				m_scrollPane.getVerticalScrollBar().setValue(scrollY - change);
				fPositionChanged = true;
			} else {
				change = scrollY - tableView.getY() + 20;
				if (change > 0) {
					m_scrollPane.getVerticalScrollBar().setValue(scrollY - change);
					fPositionChanged = true;
				}
			}
		}

		// Something changed with the scrolling. Force the canvas to refresh
		// to create the visual transition to the new area.
		if (fPositionChanged) {
			repaint();
		}
	}

	/**
	 * Returns the table view at the indicated point.
	 */
	public WATablesAndRelsTableView getTableViewAt(Point p) {
		for (int index = 0; index < m_views.size(); index++) {
			if (((WATablesAndRelsTableView) m_views.elementAt(index))
					.getBounds().contains(p)) {
				return (WATablesAndRelsTableView) m_views
						.elementAt(index);
			}
		}

		return null;
	}

	/**
	 * Returns the table view at the indicated point.
	 */
	public WATablesAndRelsTableView getTableViewAt(int x, int y) {
		return getTableViewAt(new Point(x, y));
	}

	/**
	 * Resizes the tree manager to encompass as least as much as the tables. The
	 * width and height is the max necessary to encompass the maximum x + width
	 * and the y + height.
	 */
	public void resizeForNodes() {

		if (m_scrollPane == null)
			return;

		// The viewport size minus 5 is the minimum. An empty or small layout then fills the
		// viewport without making scroll bars appear.
		int desiredWidth = m_scrollPane.getViewport().getSize().width - 5;
		int desiredHeight = m_scrollPane.getViewport().getSize().height - 5;

		for (int tableIndex = 0; tableIndex < m_views.size(); tableIndex++) {
			WATablesAndRelsTableView view = (WATablesAndRelsTableView) m_views
					.elementAt(tableIndex);

			// Each table needs its right and bottom edge plus 10 pixels. The largest of these, or
			// the viewport minimum, sets the canvas size.
			desiredWidth = Math.max(desiredWidth, view.getLocation().x
					+ view.getSize().width + 10);
			desiredHeight = Math.max(desiredHeight, view.getLocation().y
					+ view.getSize().height + 10);
		}

		setSize(desiredWidth, desiredHeight);

	}

	/**
	 * Recomputes the locations of the tables in the canvas.
	 */
	private void repositionNodes() {
		// Change position of the views

		Vector transientViews = new Vector();
		// The views are copied out and m_views is cleared, so each TablePosition sees only the
		// views already placed. The first view goes to (15,15) and each later one is fitted around
		// the earlier ones.
		for (int i = 0; i < m_views.size(); i++) {
			transientViews.addElement(m_views.elementAt(i));
		}
		m_views.removeAllElements();

		for (int tableIndex = 0; tableIndex < transientViews.size(); tableIndex++) {
			WATablesAndRelsTableView view = (WATablesAndRelsTableView) transientViews
					.elementAt(tableIndex);

			TablePosition tablepos = new TablePosition(view.getSize());
			view.setLocation(tablepos);

			// Views are added back in their original order, so their ordering is kept.
			m_views.addElement(view);
		}
	}

	/**
	 * Adjust height of table based on number of columns
	 */
	public void resizeTableHeights() {

		int height = 0;
		Rectangle rect = new Rectangle();
		computeVisibleRect(rect);

		for (int index = 0; index < m_views.size(); index++) {
			WATablesAndRelsTableView tbl = (WATablesAndRelsTableView) m_views
					.elementAt(index);

			height = 250;

			// Heights follow the column count. Fewer than 6 columns gives 21 pixels per column
			// plus 48, for example 4 columns gives 132. From 6 to 11 columns gives 21 per column
			// plus 16, for example 8 columns gives 184. From 12 columns up the height is 250.
			int colCnt = tbl.getTable().getColumnCount();

			if (colCnt < 12) {
				if (colCnt < 6)
					height = (colCnt * 21) + 48;
				else
					height = (colCnt * 21) + 16;
			}
			// The height is then capped at the visible height minus 45, and every table is set to
			// a width of 150.
			if (height > ((int) rect.getHeight() - 45))
				height = (int) rect.getHeight() - 45;
			tbl.setSize(150, height);
		}
	}

	/**
	 * <p>
	 * PURPOSE: Called by the Swing Graphics system to paint the component on
	 * the canvas. After calling the base class, the first call is also used to
	 * do the initial sizing of the canvas to fit all of the tables.
	 * </p>
	 * 
	 * @param g
	 *            The graphics object to paint with.
	 */
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		// This runs only on the first paint. It sizes the canvas, re-lays out every table against
		// that size, then sizes again so the canvas covers the new positions.
		if (!m_bInitialSizeSet) {
			m_bInitialSizeSet = true;
			resizeForNodes();
			repositionNodes();
			resizeForNodes();

			return;
		}
	}

	/**
	 * Sizes and positions an informative message, leaving it hidden.
	 */
	public void displayMessage(ClueView message, int startX, int startY) {
		// Size the message
		message.setSize(message.getPreferredSize());

		// Place the message in the correct location
		message.setLocation(startX, startY);

		// The message is sized and placed, then left hidden.
		message.setVisible(false);
	}

	/** Draw the relationship lines on the given Graphics. */
	public void paintJoins(Graphics g, JoinRelationshipList joinList) {
		Rectangle right = new Rectangle();
		Rectangle left = new Rectangle();

		for (int index = 0; index < joinList.size(); index++) {
			JoinRelationship joinRelationship = joinList
					.elementAt(index);
			int comparisonType = joinRelationship.getComparisonType();

			// Relationships of comparison type 1 draw no line.
			if (comparisonType != 1) {
				buildJoinParms(joinRelationship, left, right);
				Table table = joinRelationship.getRightTable();
				Join join = m_query
						.getJoin(table);
				// The line style comes from the join type of the join that owns the relationship's
				// right table.
				int type = join.getJoinType();
				DrawUtil.drawJoinLine(g, joinRelationship == getSelectedJoinRelationship(),
						type, left, right);
			}
		}
	}

	public void buildJoinParms(JoinRelationship join, Rectangle leftRect,

	Rectangle rightRect) {
		int comparisonType = join.getComparisonType();
		Expression details = join.getComparisonDetails();
		Rectangle dest = null;
		Rectangle source = null;
		com.ralnoro.query.models.Column rightColumn = null;
		com.ralnoro.query.models.Column leftColumn = null;

		//
		// If this join compares columns, find the rectangles of the columns
		// on both sides.
		//
		if (comparisonType != 1) {
			// Only comparison type 4 tries to find columns. Every other drawn type goes straight
			// to the header fallback below.
			if (comparisonType == 4) {
				if (details instanceof UnparsedExpression) {
					// The left table's alias is put in first, so the search for the left column
					// sees alias-qualified text. The same is then done for the right table on the
					// already updated expression.
					details = updateColumnAliasInJoin(details, join
							.getLeftTable());

					leftColumn = searchJoinExpressionForColumn(details, join
							.getLeftTable());
					dest = getColumnRectangle(leftColumn);
					details = updateColumnAliasInJoin(details, join
							.getRightTable());

					rightColumn = searchJoinExpressionForColumn(details, join
							.getRightTable());
					source = getColumnRectangle(rightColumn);

					// Painting stores the alias-updated expression back into the join. Drawing can
					// therefore change the model's comparison details.
					join.setComparisonDetails(details);
				}
				// One level of parentheses is unwrapped before the expression is inspected as a
				// compound.
				if (details instanceof ParenExpression)
					details = ((ParenExpression) details).getExpression();
				if (details instanceof CompoundExpression) {

					CompoundExpression compound = (CompoundExpression) details;
					ExpressionList paramList = compound.getParameters();
					Function function = compound.getCurrentFunction();

					// A compound expression is expected to have at least two parameters. Element 0
					// is treated as the left side and element 1 as the right side.
					Object leftObj = paramList.elementAt(0);
					Object rightObj = paramList.elementAt(1);

					if (leftObj instanceof ColumnExpression) {
						leftColumn = ((ColumnExpression) leftObj).getColumn();
					} else if (leftObj instanceof CompoundExpression) {
						ColumnList leftColList = ((CompoundExpression) leftObj)
								.getReferencedColumns();
						// When a side is itself a compound, its first referenced column stands for
						// that side when the line is drawn.
						leftColumn = leftColList
								.elementAt(0);
					}
					if (rightObj instanceof ColumnExpression) {
						rightColumn = ((ColumnExpression) rightObj).getColumn();
					} else if (rightObj instanceof CompoundExpression) {
						ColumnList rightColList = ((CompoundExpression) rightObj)
								.getReferencedColumns();
						rightColumn = rightColList
								.elementAt(0);
					}
					// Column rectangles are used only when the compound's function is an operator
					// and both sides gave a column.
					if (function instanceof Operator && leftColumn != null
							&& rightColumn != null) {

						dest = getColumnRectangle(leftColumn);
						source = getColumnRectangle(rightColumn);
					}
				}
			}
		}

		// If either column rectangle could not be found, both ends fall back to the table views'
		// bounds. The join line then connects the table headers instead of columns.
		if (source == null || dest == null) {
			source = getNodeView(join.getRightTable()).getBounds();

			dest = getNodeView(join.getLeftTable()).getBounds();

			int height = getNodeView(join.getRightTable())
					.getHeaderHeight();

			// Both fallback rectangles are cut to the header height of the right table's view.
			source.height = height;
			dest.height = height;
		}

		leftRect.setBounds(dest);

		rightRect.setBounds(source);
	}

	protected Rectangle getColumnRectangle(com.ralnoro.query.models.Column col) {
		if (col == null) return null;

		Rectangle rect = new Rectangle();
		// getNodeView creates a view if the column's parent table has none yet, so this lookup can
		// add a table view as a side effect.
		WATablesAndRelsTableView tableView = getNodeView(col
				.getParent());

		Column leftMetaCol = (Column) ((PhysicalColumn) col)
				.getDataSourceColumn().getUnderlyingColumn();
		rect = tableView.getJoinRectangle(leftMetaCol);
		// The rectangle is moved from table-view coordinates into canvas coordinates, plus 2
		// pixels down. The drag code applies the same +2, so a drawn join and a line being dragged
		// meet at the same point.
		rect.setLocation(rect.getLocation().x + tableView.getLocation().x,
				rect.getLocation().y + tableView.getLocation().y + 2);
		return rect;
	}

	protected com.ralnoro.query.models.Column searchJoinExpressionForColumn(Expression expr, Table table) {
		int startOfTableName = -1;
		String columnStart = "";
		String tableName = "";

		// Get join expression as a string
		String searchString = expr.getDisplayString();
		// Use the table correlation name if there is one, otherwise the
		// table name
		String alias = table.getCorrelationName();
		if (alias != null) {
			if (alias.compareTo(tableName) != 0)
				tableName = alias;
		} else
			tableName = table.getName();

		// The name is run through the SQL logic's identifier generator and given a trailing dot,
		// so it matches a qualified reference in the display string.
		tableName = ((WAdminSqlLogic)m_query.getSqlLogic()).genIdentifier(tableName)
				+ ".";
		startOfTableName = searchString.indexOf(tableName);
		if (startOfTableName != -1)
		{

			// columnStart holds everything after the qualified table name, so the column name is
			// expected right at its start.
			columnStart = searchString.substring(startOfTableName + tableName.length());
		} else {
			// With quoting required, only the generated identifier form is searched for. If it is
			// absent, no column can be found for this table.
			if(((WAQuery)m_query).isQuotingRequired())
				return null;
			// Look for the table name as a 'name'n literal
			tableName = tableName.substring(0, tableName.length() - 1);
			// The trailing dot is stripped first so the literal becomes 'name'n followed by the
			// dot, the form the expression text uses when quoting is off.
			tableName = "'" + tableName + "'n.";
			startOfTableName = searchString.indexOf(tableName);
			if (startOfTableName == -1)
				return null;
			columnStart = searchString.substring(startOfTableName + tableName.length());

		}
		ColumnList colList = table.getColumns();
		for (int i = 0; i < colList.size(); i++) {
			com.ralnoro.query.models.Column col = colList
					.elementAt(i);
			String colName = ((WAdminSqlLogic)m_query.getSqlLogic()).genIdentifier(col
					.getName().trim());
			int nameLength = colName.length();
			// The first column, in table order, whose generated identifier is a prefix of the text
			// after the table qualifier is returned. Column order therefore decides between names
			// that share a prefix.
			if (columnStart.length() >= nameLength) {
				String checkName = columnStart.substring(0, nameLength);
				if (colName.compareTo(checkName) == 0) {
					return col;
				}
			}
		}
		return null;
	}

	public Expression updateColumnAliasInJoin(Expression expr, Table table) {
		int i = -1;

		String tblName = table.getName();
		// Nothing to do if the table has no correlation name
		String alias = table.getCorrelationName();
		if (alias == null)
			return expr;
		if (alias == tblName)
			return expr;
		tblName = ((WAdminSqlLogic)m_query.getSqlLogic()).genIdentifier(tblName) + ".";
		// Get join expression as a string
		String searchString = expr.getDisplayString();
		i = searchString.indexOf(tblName);
		if (i == -1)
			return expr;
		else {
			String first;
			String last;
			if (i == 0) {
				// When the table name opens the string, the slice starts one character early so
				// the dot is kept. For example, with tblName "T." (length 2) and "T.a = U.b", last
				// is ".a = U.b" and the result is alias + ".a = U.b".
				last = searchString.substring(tblName.length() - 1);
				searchString = alias + last;
			} else {
				first = searchString.substring(0, i);
				last = searchString.substring(i + tblName.length());
				// When the name appears later, both the name and its dot are cut away, so the dot
				// is added back between the alias and the rest.
				searchString = first + alias + "." + last;
			}

			// Only the first occurrence of the qualified table name is replaced. The rewritten
			// text becomes a new expression and is returned in place of the one passed in.
			expr = Expression.createInstance(m_query, searchString);
			return expr;
		}
	}

	/* -------------------------------------------------------<< protected >>- */
	/**
	 * PURPOSE: Removes all table views not represented in the model and
	 * creates views for the tables that have none.
	 * <p>
	 */
	protected void _refresh() {
		TableList tableList = m_query.getReferableTables();
		int cTables = tableList.size();

		//
		// Remove all table views from paned whose table no longer exists
		//
		for (int index = m_views.size() - 1; index >= 0; index--) {
			WATablesAndRelsTableView view = (WATablesAndRelsTableView) m_views
					.elementAt(index);
			boolean bFound = false;

			for (int tableIndex = 0; tableIndex < cTables; tableIndex++) {
				// Tables are matched by identity, not equality.
				if (tableList.elementAt(tableIndex) == view.getTable()) {
					bFound = true;
					break;
				}
			}

			if (!bFound) {
				// Remove the view from the ones we know about and remove the
				// view as an object owned by the panel
				remove((Component) m_views.elementAt(index));
				m_views.removeElementAt(index);
			}
		}

		//
		// Ensure every table has a view.
		//
		for (int tableIndex = 0; tableIndex < cTables; tableIndex++) {
			// getNodeView creates any missing view and returns existing ones unchanged.
			getNodeView(tableList.elementAt(tableIndex));
		}

		//
		// Call for everything to be repainted.
		//
		repaint();
	}

	/**
	 * Helper method to create the table alias event listener that keeps the
	 * join expressions in step with alias changes.
	 */
	protected WATablesAndRelsTableView.cAliasEventListener createTableAliasEventListener() {
		return new NewAliasEventListener();
	}

	/**
	 * Gets the join relationship corresponding to the indicated point. Return
	 * <code>null</code> if no join is currently there. A join whose line end
	 * contains the point is returned at once; otherwise the closest line
	 * within MINIMUM_DISTANCE_TO_LINE is chosen.
	 */
	protected JoinRelationship _getJoinRelationshipByLocation(Point point) {
		// Get the number of join that exist
		JoinRelationshipList joinList = m_query.getJoinRelationships();
		// With no joins there is nothing to hit-test.
		if (joinList.size() == 0)
			return null;

		Rectangle dest = new Rectangle();
		Rectangle source = new Rectangle();
		Rectangle rightRect = new Rectangle();
		Rectangle leftRect = new Rectangle();
		Point rightPoint = new Point();
		Point leftPoint = new Point();
		int minJoinIndex = -1;
		// minDist starts above MINIMUM_DISTANCE_TO_LINE. Any line within 6 pixels qualifies, and
		// the closest of those wins.
		double minDist = 10;
		double dist = -1;

		for (int index = 0; index < joinList.size(); index++) {
			JoinRelationship join = joinList
					.elementAt(index);
			//
			// If there is more than just the default relationship, perform the
			// closest approach explanation.
			//
			int comparisonType = join.getComparisonType();
			if (comparisonType != 1) {
				// The left side's rectangle goes into dest and the right side's into source. They
				// are passed to getJoinLineAreas in the order source, dest.
				buildJoinParms(join, dest, source);
				DrawUtil.getJoinLineAreas(false, 0, source, dest, rightRect,
						leftRect, rightPoint, leftPoint);

				//
				// See if the mouse is in either end of the line
				//
				if (rightRect.contains(point) || leftRect.contains(point)) {
					//
					// Return the join if it includes the indicated point.
					//
					return join;
				}

				//
				// If close enough to line, a candidate for mouse selection
				//
				dist = DrawUtil.distanceToLine(rightPoint, leftPoint, point);
				if (Math.abs(dist) < MINIMUM_DISTANCE_TO_LINE
						&& dist < minDist) {
					minDist = dist;
					minJoinIndex = index;
				}
			}
		}

		// Check to see if this point is close to a line
		if (minJoinIndex != -1)
			return ((m_query.getJoinRelationships())
					.elementAt(minJoinIndex));
		return null;
	}

	/**
	 * validate if two columns can be joined or not.
	 */
	public boolean validatePairing(com.ralnoro.query.models.Column sourceColumn,
			com.ralnoro.query.models.Column targetColumn) {

		try {
			Column sourceCol = (Column) ((PhysicalColumn) sourceColumn)
					.getDataSourceColumn().getUnderlyingColumn();
			Column targetCol = (Column) ((PhysicalColumn) targetColumn)
					.getDataSourceColumn().getUnderlyingColumn();
			// Columns must have the same SAS column type, compared without regard to case. Numeric
			// ("N") columns must also have the same length.
			if (!(targetCol.getSASColumnType()).equalsIgnoreCase(sourceCol
					.getSASColumnType()))

				return false;

			// If numeric columns must be same length
			else if ((targetCol.getSASColumnType()).equalsIgnoreCase("N")) {

				if (targetCol.getSASColumnLength() != sourceCol
						.getSASColumnLength())
					return false;
			}
		}

		catch (RemoteException ex) {
			// A remote failure is reported and treated as an invalid pairing.
			Workspace.handleRemoteException(ex);
			return false;
		}

		return true;
	}

	/**
	 * Creates a popmenu applicable when clicking on white space or on a join
	 * relationship
	 */
	public JPopupMenu getOverallPopmenu() {
		// A new menu is built on each request, so the Distinct check box shows the query's current
		// duplicate-rows setting.
		m_barPopmenu = new JPopupMenu("BarViewMenu");

		m_barPopmenu.add(new PopMenuItem(bundle.getString("TARV.AdvancedJoins.txt"),
				"onAdvancedJoins", this));

		m_barPopmenu.add(new PopMenuItem(bundle
				.getString("TARV.DeleteAllJoins.txt"),
				"onDeleteAllRelationships", this));

		// The check box is checked when duplicate rows are not allowed, that is, when rows are
		// distinct.
		m_barPopmenu.add(new PopMenuCheckBoxItem(!getQuery()
				.getDuplicateRows(),
				bundle.getString("TARV.SelectDistinct.txt"), "onDistinct",
				this));
		return m_barPopmenu;
	}

	/**
	 * Creates a popmenu applicable when clicking on a join relationship
	 */
	public JPopupMenu getJoinPopmenu() {
		m_joinPopmenu = getOverallPopmenu();
		// The items are inserted at index 0 in reverse order, so the menu reads Edit, Delete,
		// separator, then the general items.
		m_joinPopmenu.insert(new JPopupMenu.Separator(), 0);
		m_joinPopmenu.insert(new PopMenuItem(bundle.getString("TARV.DeleteRelationship.txt"),

		"onDeleteJoinRelationship", this), 0);
		m_joinPopmenu.insert(new PopMenuItem(bundle.getString("TARV.EditRelationship....txt"),

		"onEditJoinRelationship", this), 0);

		return m_joinPopmenu;
	}

	/**
	 * Sets the popmenu to be used
	 */
	public void setJoinPopmenu(JPopupMenu menu) {
		m_joinPopmenu = menu;
	}

	protected String m_columnLabelFormat = null;

	public String getColumnLabelFormat() {
		return m_columnLabelFormat;
	}

	public void setColumnLabelFormat(String value) {
		m_columnLabelFormat = value;
	}

	/* ----------------------------------------------------------<< public >>-- */
	/** The mouse handler for the view canvas. */
	class MouseHandler extends MouseAdapter {
		/** The mouse button triggered an event. */
		public void mousePressed(MouseEvent event) {
			JoinRelationship joinRelationship = _getJoinRelationshipByLocation(event
					.getPoint());
			if (joinRelationship != null)
				setSelectedJoinRelationship(joinRelationship);

			// A double-click with the left button on a join opens its editor. The press has
			// already selected that join.
			if (event.getClickCount() == 2
					&& (event.getModifiers() & (InputEvent.BUTTON3_MASK)) == 0)
				if (joinRelationship != null)
					onEditJoinRelationship();
			// Always repaint - perhaps a table got selected.
			repaint();
		}

		/** The mouse button released triggered an event. */
		public void mouseReleased(MouseEvent event) {
			// If this is the right button, look for a join relationship at the
			// indicated point and show the right popup menu.
			if ((event.getModifiers() & (InputEvent.BUTTON3_MASK)) != 0) {
				JPopupMenu popmenu = null;
				JoinRelationship join = _getJoinRelationshipByLocation(event
						.getPoint());
				if (join != null) {
					setSelectedJoinRelationship(join);
					popmenu = getJoinPopmenu();
				} else {
					// Away from a join, the general popup appears only when the click is on the
					// canvas itself.
					if (event.getSource() instanceof WATablesAndRelsView)
						popmenu = getOverallPopmenu();
				}
				if (popmenu == null)
					return;

				JComponent source = (JComponent) event.getSource();
				// The popup is added to the component that was clicked before it is shown there.
				source.add(popmenu);
				popmenu.show(source, event.getX(), event.getY());
			}
		}
	}

	/** Resets the cursor when the mouse moves over the canvas. */
	class MouseMotionHandler extends MouseMotionAdapter {
		/** The mouse moved event. */
		public void mouseMoved(MouseEvent event) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		/** Affect the mouse motion when it is dragged. */
		public void mouseDragged(MouseEvent event) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/** Specialized class to find an open location for a new table view. */
	class TablePosition extends Point {

		/**
		 * Constructor for determining the position of a new TableView.
		 */
		protected TablePosition(Dimension size2find) {
			// With no existing views, the first table is always placed at (HORIZONTAL_SPACING,
			// VERTICAL_SPACING).
			if (m_views.size() == 0) {
				x = HORIZONTAL_SPACING;
				y = VERTICAL_SPACING;
				return;
			}

			// Start with the entire container and cut out the areas taken
			// by the existing table views.
			Dimension panelSize = getSize();
			Rectangle masterRect = new Rectangle(0, 0, panelSize.width,
					panelSize.height);

			//
			// If the visible portion of the table window is big enough, then
			// just use it.
			//
			Rectangle tempRect = getVisibleRect();
			// If the visible area could hold the table, the search is limited to the area from the
			// visible rectangle's top-left corner downward. New tables then land where the user is
			// looking.
			if (bigenough(size2find, tempRect.getSize())) {
				masterRect.setBounds(tempRect.x, tempRect.y, tempRect.width,
						masterRect.height - tempRect.y);
			}

			//
			// Pad each table's bounds by 30 pixels
			//
			Vector tableRects = new Vector();

			for (int index = 0; index < m_views.size(); index++) {
				tempRect = ((WATablesAndRelsTableView) m_views
						.elementAt(index)).getBounds();
				// Each existing table's bounds are grown by 30 pixels to the right and bottom, so
				// new tables keep a gap from it.
				tempRect.width += 30;
				tempRect.height += 30;
				tableRects.addElement(tempRect);
			}
			//
			// By design, adjoining squares are considered adequate.
			//
			Vector availableRects = new Vector();
			availableRects.addElement(masterRect);

			// Every padded table is cut out of each free rectangle in turn. The free pieces above,
			// below, left and right of it replace the rectangle it overlaps, and pieces too small
			// for the new table are dropped.
			for (int i = 0; i < tableRects.size(); i++) {
				Vector workRects = new Vector();

				Rectangle cantBeHereRect = (Rectangle) tableRects.elementAt(i);

				//
				for (int j = 0; j < availableRects.size(); j++) {
					Rectangle newRect;
					Rectangle bigTestRect = (Rectangle) availableRects
							.elementAt(j);

					//
					// If the big test rectangle being considerd intersects (an
					// overlap)
					// the restricted rect, add the segments on the top,
					// bottom, left and right of the intersection.
					//
					if (cantBeHereRect.intersects(bigTestRect)) {
						// The piece on top, if any.
						if ((cantBeHereRect.y - bigTestRect.y) > 0) {
							newRect = new Rectangle(bigTestRect.x,
									bigTestRect.y, bigTestRect.width,
									(cantBeHereRect.y - bigTestRect.y));

							if (bigenough(size2find, newRect.getSize()))
								addWithoutDuplicates(workRects, newRect);
						}

						//
						// Bottom, right and left
						//
						if ((bigTestRect.y + bigTestRect.height) - //
								(cantBeHereRect.y + cantBeHereRect.height) > 0) {
							// Get the bottom piece in next to the object

							newRect = new Rectangle(bigTestRect.x,

							cantBeHereRect.y + cantBeHereRect.height
									- VERTICAL_SPACING, bigTestRect.width,
									(bigTestRect.y + bigTestRect.height)
											- cantBeHereRect.y + cantBeHereRect.height);

							if (bigenough(size2find, newRect.getSize()))
								addWithoutDuplicates(workRects, newRect);
						}

						//
						// Check on the left side
						//
						if ((cantBeHereRect.x - bigTestRect.x) > 0) {
							newRect = new Rectangle(bigTestRect.x,
									bigTestRect.y,
									(cantBeHereRect.x - bigTestRect.x),
									bigTestRect.height);

							if (bigenough(size2find, newRect.getSize()))
								addWithoutDuplicates(workRects, newRect);
						}

						//
						// Finally, check on the right side
						//
						if ((bigTestRect.x + bigTestRect.width)
								- (cantBeHereRect.x + cantBeHereRect.width) > 0) {
							newRect = new Rectangle(

							(cantBeHereRect.x + cantBeHereRect.width),
									bigTestRect.y, //
									(bigTestRect.x + bigTestRect.width)
											- (cantBeHereRect.x + cantBeHereRect.width),
									bigTestRect.height);

							if (bigenough(size2find, newRect.getSize()))
								addWithoutDuplicates(workRects, newRect);
						}
					} else {
						// A free rectangle that does not touch this table is kept as it is.
						addWithoutDuplicates(workRects, bigTestRect);
					}
				}
				// After each table, only the pieces that survived it are tested against the next
				// table.
				availableRects = workRects;
			}

			//
			// If there are no available hole, we could be in deep trouble.
			//
			if (availableRects.size() == 0) {
				// If no free rectangle is left, the table goes below the search area's top by its
				// own height plus 45 pixels.
				x = masterRect.x + VERTICAL_SPACING;
				y = masterRect.y + size2find.height + 45;
				return;
			}

			//
			// Look for a rectangle closest to the top of the pane
			//
			int bestY = 5555;
			int bestX = masterRect.x;

			for (int index = 0; index < availableRects.size(); index++) {
				tempRect = (Rectangle) availableRects.elementAt(index);
				if (tempRect.y < bestY) {
					bestY = tempRect.y;
					bestX = tempRect.x;
				} else if (tempRect.y == bestY) {
					if (tempRect.x < bestX) {
						bestY = tempRect.y;
						bestX = tempRect.x;
					}
				}
			}

			//
			// Pick its upper left corner as the new position.
			//
			x = bestX + VERTICAL_SPACING;
			y = bestY + HORIZONTAL_SPACING;
		}

		//
		// Simply adds the rectangle to the workRects vector without duplicating
		// any aalready there.
		//
		private void addWithoutDuplicates(Vector workRects, Rectangle newRect) {
			for (int index = 0; index < workRects.size(); index++) {
				Rectangle tempRect = (Rectangle) workRects.elementAt(index);
				// Only rectangles equal in all four fields count as duplicates.
				if (tempRect.x == newRect.x) {
					if (tempRect.y == newRect.y) {
						if (tempRect.width == newRect.width) {
							if (tempRect.height == newRect.height) {
								return;
							}
						}
					}
				}
			}

			workRects.addElement(newRect);
		}

		private boolean bigenough(Dimension desired, Dimension test) {
			// A region fits when it is at least as wide and at least as tall as the requested
			// size. Equal sizes fit.
			if (desired.width <= test.width && desired.height <= test.height) {
				return true;
			}

			return false;
		}
	}

	/* ----------------------------------------------------------<< public >>-- */
	/**
	 * @see Scrollable#getPreferredScrollableViewportSize
	 */
	public Dimension getPreferredScrollableViewportSize() {
		// The preferred viewport size is whatever the viewport currently is.
		return m_scrollPane.getViewport().getSize();
	}

	/**
	 * @see Scrollable#getScrollableBlockIncrement
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// A block scroll moves 60 pixels and a unit scroll moves 15.
		return 60;
	}

	/**
	 * @see Scrollable#getScrollableTracksViewportHeight
	 */
	public boolean getScrollableTracksViewportHeight() {
		// The canvas does not stretch to the viewport, so it keeps its own size and can scroll.
		return false;
	}

	/**
	 * @see Scrollable#getScrollableTracksViewportWidth
	 */
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	/**
	 * @see Scrollable#getScrollableUnitIncrement
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return 15;
	}

	/**
	 * The mouse listener used to support drag operations for relationship
	 * creation.
	 */

	class ColumnMouseMotionListener extends MouseMotionAdapter {
		/**
		 * The mouse is dragged over a table view. This is where we start and
		 * continue the line draw (the drag).
		 * 
		 * @param e
		 *            The mouse event information
		 */
		public void mouseDragged(MouseEvent e) {
			int curX = e.getX();
			int curY = e.getY();

			//
			// Translate the point to where it is in WATablesAndRelsView. If
			// there are objects from top to bottom, this is a real pain.
			//
			Component curComp = (Component) e.getSource();
			// The event point is translated up the parent chain until this view is reached. The
			// source is therefore expected to sit inside this view.
			for (; WATablesAndRelsView.this != curComp; curComp = curComp
					.getParent()) {
				curX += curComp.getLocation().x;
				curY += curComp.getLocation().y;
			}

			//
			// Get the table over which we are now. If we are not over a table
			// of any sort, then we cannot draw the line to a column; the line
			// just follows the mouse.
			//
			WATablesAndRelsTableView targetTable = getTableViewAt(curX,
					curY);

			if (m_colDragging) {
				//
				// We still think we are dragging. Verify if over a table that
				// is not where this drag sequence started.
				//
				curComp = getComponentAt(curX, curY);

				// A drop target must be a table other than the one the drag started from. Hovering
				// over the start table leaves the line following the mouse.
				if (targetTable != null
						&& !(targetTable == m_dragStartTable)) {
					targetTable.requestFocus();

					Point columnPoint = new Point(curX
							- targetTable.getLocation().x, curY
							- targetTable.getLocation().y);

					com.ralnoro.query.models.Column targetCol = targetTable
							.getColumnAtPoint(columnPoint);
					if (null == targetCol) {
						//
						// We are over a table that is not the one from which
						// we started, but not over a column. Let the line
						// follow the mouse and mark the drop as invalid.
						//
						m_dragCurRect.setBounds(curX, curY, 0, 0);
						// Over a table but not over a column, the line end follows the mouse.
						m_colDropVaild = false;
					} else {

						//
						// Draw line to mid of the column
						//
						targetTable.setSelection(columnPoint);
						// Over a column of another table, the line snaps to that column's join
						// rectangle, and the column becomes selected.
						m_dragCurRect = targetTable
								.getJoinRectangle(targetTable
										.getSelectedColumn());
						m_dragCurRect.setLocation(m_dragCurRect.getLocation().x
								+ targetTable.getLocation().x, m_dragCurRect
								.getLocation().y
								+ targetTable.getLocation().y + 2);
					}
				} else {
					//
					// Not over another table.
					//
					m_dragCurRect.setBounds(curX, curY, 0, 0);
					m_colDropVaild = false;
				}
			} else if (targetTable != null) {
				//
				// Get the mouse point and see if it is far enough from where it
				// started.
				//
				Point p = e.getPoint();

				// Movement under 3 pixels on both axes from the press point does not start a line
				// drag, so plain clicks do not begin one.
				if (Math.abs(m_dragPoint.x - p.x) < 3
						&& Math.abs(m_dragPoint.y - p.y) < 3)
					return;

				//
				// We need to start dragging a line from the selected column.
				//
				Column col = targetTable.getSelectedColumn();
				//
				// In case selected column is null, return
				//
				if (null == col) {
					return;
				}
				m_colDragging = true;
				m_dragStartRect = targetTable.getJoinRectangle(col);
				// The start rectangle is moved into canvas coordinates with the same +2 offset
				// used by getColumnRectangle.
				m_dragStartRect.setLocation(

				m_dragStartRect.getLocation().x + targetTable.getLocation().x, m_dragStartRect
						.getLocation().y
						+ targetTable.getLocation().y + 2);

				m_dragStartColumn = targetTable.getSelectedColumn();
				m_dragStartTable = targetTable;
				m_dragCurRect.setBounds(curX, curY, 0, 0);
			}
			m_draggingPanel.repaint();
		}
	}

	/**
	 * The mouse listener used to support drag operations for relationship
	 * creation.
	 */
	class ColumnMouseListener extends MouseAdapter {
		/**
		 * The mouse button has been released, so let's see if this is the end
		 * of a drag or not.
		 * 
		 * @param e
		 *            The mouse event information
		 */
		public void mouseReleased(MouseEvent e) {
			// This is a right click, so we did nothing
			if ((e.getModifiers() & (InputEvent.BUTTON3_MASK)) != 0)
				return;

			//
			// We are supposed to be in a dragging state. If we were not,
			// simply repaint.
			//
			if (!m_colDragging) {
				repaint();
				return;
			}

			//
			// End the dragging. If the table view is one from which we did not
			// start, create the relationship.
			//
			m_colDragging = false;
			int curX = e.getX();
			int curY = e.getY();

			//
			// Translate the point from where it is to where it is in
			// WATablesAndRelsView.
			//
			Component curComp = (Component) e.getSource();
			for (; WATablesAndRelsView.this != curComp; curComp = curComp
					.getParent()) {
				curX += curComp.getLocation().x;
				curY += curComp.getLocation().y;
			}

			//
			// Get the table view for the point. It doesn't have to have been
			// over a column where the mouse button was released.
			//
			WATablesAndRelsTableView targetTable = getTableViewAt(curX,
					curY);
			if (null != targetTable) {
				//
				// Get the table over which we are sitting. If the table is not
				// the one where we started dragging, then we are creating a
				// join
				// relationship.
				//
				if (targetTable == m_dragStartTable) {
					//
					// Dropped on where we started, so nothing new here.
					//
					repaint();
					return;
				}

				//
				// Translate the point to where it is in the tableview.
				//
				Point colPoint = new Point(curX - targetTable.getLocation().x,

				curY - targetTable.getLocation().y);

				//
				// Get the column on the target table and the source column
				// where we started dragging. Then, attempt to add the
				// relationship.
				//
				com.ralnoro.query.models.Column targetCol = targetTable.getColumnAtPoint(colPoint);
				if (null != targetCol) {
					com.ralnoro.query.models.Column sourceCol;
					try {
						if (null == m_dragStartTable)
							return;

						// The source column is looked up again in the start table's model by its
						// SAS column name.
						sourceCol = m_dragStartTable.m_table.
								getColumn(m_dragStartColumn.getSASColumnName());

						//
						// Ensure the same data type on both sides of the join.
						//
						if (!validatePairing(sourceCol, targetCol)) {
							// Display message stating columns must have the
							// same type.
							com.ralnoro.workspace.MessageUtil
									.displayMessage(

							bundle.getString("TARV.InvalidJoin.txt"),
									0);
						} else {
							// After the relationship is added, the query is checked for valid SQL,
							// pending messages are shown, and the view is marked as changed.
							m_query.addJoinRelationship(sourceCol, targetCol);
							m_joinHasDrawn = true;
							m_query.isValidSql();
							endQueryChange();
							setDataChanged(true);
						}
					} catch (NullPointerException ex) {
						return;

					} catch (Exception ex) {
						return;
					}
				}
			} else {
				//
				// Dropped on an area without a table view.
				//
				((Component) e.getSource()).requestFocus();
			}

			repaint();
		}

		/**
		 * Private support used to kick off a drag operation. We keep track of
		 * what point we started the drag, but this point is not the origin of
		 * where we start this, just a place to kick it off.
		 * 
		 * @param e
		 *            The mouse event information
		 */
		public void mousePressed(MouseEvent e) {
			// Check for a right click. If so, don't do anything.
			if ((e.getModifiers() & (InputEvent.BUTTON3_MASK)) == 0) {
				// Remember the point from where we started.
				m_dragPoint = new Point(e.getX(), e.getY());
			}
		}
	}

	/**
	 * The event hook for when the table column changes. We do little more than
	 * simply repaint the lines.
	 */
	public class ColumnViewChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Column view changes repaint only the join panel, not the whole canvas.
			m_joinsRelationshipPanel.repaint();

		}
	}

	/**
	 * The event handler for component events signalled for each table. The
	 * join lines are repainted when the positions or sizes of the tables
	 * change. We use the JoinPanel's repaint rather than
	 * WATablesAndRelsView's.
	 */
	protected class TableComponentListener extends ComponentAdapter {
		/**
		 * Called when the table view is resized, simply bubble up the repaint
		 */
		public void componentResized(ComponentEvent e) {
			m_joinsRelationshipPanel.repaint();

		}

		/**
		 * Called when the table view is move, simply bubble up the repaint
		 */
		public void componentMoved(ComponentEvent e) {
			m_joinsRelationshipPanel.repaint();

		}
	}

	/* ---------------------------------------------------<< inner classes >>-- */
	/** Panel that draws the joins. */
	class JoinsRelationshipPanel extends JPanel {
		/**
		 * Draw all of the joins
		 * 
		 * @param g
		 *            The graphics object to paint with.
		 */
		public void paintComponent(Graphics g) {
			paintJoins(g, m_query.getJoinRelationships());
		}
	}

	/** Panel that draws the current join while dragging. */
	class DraggingPanel extends JPanel {
		/**
		 * Draw the current line used during the drag operation.
		 * 
		 * @param g
		 *            The graphics object to paint with.
		 */
		public void paintComponent(Graphics g) {
			// The dragged line is drawn only while a drag is in progress. Otherwise the panel
			// stays transparent and empty.
			if (m_colDragging)
				DrawUtil
						.drawJoinLine(g, false, 0, m_dragStartRect, m_dragCurRect);

		}
	}

	/**
	 * The key listener.
	 */
	class MyKeyListener implements KeyListener {
		/**
		 * The key has been pressed - process the desired effect.
		 */
		public void keyPressed(KeyEvent event) {
			//
			// Ignore events that are not the key pressed type events since they
			// also come as a part of the keypress key cycle.
			//
			if (event.getID() != KeyEvent.KEY_PRESSED)
				return;

			switch (event.getKeyCode()) {
			case KeyEvent.VK_DELETE:
				// If a join relationship was selected, delete it and consume
				// the event.
				if (getSelectedJoinRelationship() != null) {
					onDeleteJoinRelationship();
				}
				// Delete is always consumed and always marks the data as changed, even when no
				// join is selected.
				event.consume();
				setDataChanged(true);
				break;

			default:
				// Nothing
			}

		}

		/**
		 * The key has been released.
		 */
		public void keyReleased(KeyEvent event) {
		}

		/**
		 * The key has been pressed
		 */
		public void keyTyped(KeyEvent event) {
		}
	}

	/**
	 * A handler that rejects all drops and shows an invalid drop message in
	 * the status bar.
	 */
	protected class cDropTargetListener implements DropTargetListener {
		/**
		 * Called when a drag enters the control. Reject the drag.
		 */
		public void dragEnter(DropTargetDragEvent e) {
			e.rejectDrag();
			Workspace.getWorkspace().getStatusBar().setText(bundle.getString("TARV.InvalidDrop.txt"));
		}

		/**
		 * Called when a drag is over the control. Reject the drag.
		 */
		public void dragOver(DropTargetDragEvent e) {
			e.rejectDrag();
			Workspace.getWorkspace().getStatusBar().setText(bundle.getString("TARV.InvalidDrop.txt"));
		}

		/**
		 * Called when the drop action changes. Do nothing.
		 */
		public void dropActionChanged(DropTargetDragEvent e) {
		}

		/**
		 * Called when the drag exits the control. Do nothing.
		 */
		public void dragExit(DropTargetEvent e) {
		}

		/**
		 * Called when the data is dropped. We simply reject the drop.
		 */
		public void drop(DropTargetDropEvent e) {
			e.rejectDrop();
			Workspace.getWorkspace().getStatusBar().setText(bundle.getString("TARV.InvalidDrop.txt"));
		}
	}

	/**
	 * This inner class updates the join expressions when a table alias is
	 * added, changed or removed.
	 */
	protected class NewAliasEventListener implements

	WATablesAndRelsTableView.cAliasEventListener {
		public void tableAliasAdded(
				WATablesAndRelsTableView.cNewAliasEvent e) {
			Table table = e.getTable();
			JoinRelationshipList joinList = getQuery().getJoinRelationships();

			for (int index = 0; index < joinList.size(); index++) {
				JoinRelationship join = joinList
						.elementAt(index);
				Expression details = join.getComparisonDetails();
				// Only unparsed join expressions are rewritten as text and then re-created through
				// Expression.createInstance.
				if (details instanceof UnparsedExpression) {
					String strExpr = details.getDisplayString();
					Table rightTable = join.getRightTable();
					Table leftTable = join.getLeftTable();

					// The right table is checked first. In a join whose two sides are the same
					// table, only the right side's name is updated.
					if (rightTable == table) {
						// When an alias is added, the table's plain name is replaced by the new
						// correlation name.
						String oldAlias = rightTable.getName();
						String newAlias = rightTable.getCorrelationName();
						strExpr = updateTableName(newAlias, oldAlias, strExpr);
						join.setComparisonDetails(Expression.createInstance(
								getQuery(), strExpr));

					} else if (leftTable == table) {
						String oldAlias = leftTable.getName();
						String newAlias = leftTable.getCorrelationName();
						strExpr = updateTableName(newAlias, oldAlias, strExpr);
						join.setComparisonDetails(Expression.createInstance(
								getQuery(), strExpr));

					}
				}
			}
		}

		public void tableAliasChanged(
				WATablesAndRelsTableView.cNewAliasEvent e) {
			String oldAlias = e.getOldAliasUsed();
			Table table = e.getTable();
			JoinRelationshipList joinList = getQuery().getJoinRelationships();

			for (int index = 0; index < joinList.size(); index++) {
				JoinRelationship join = joinList
						.elementAt(index);
				Expression details = join.getComparisonDetails();
				if (details instanceof UnparsedExpression) {
					String strExpr = details.getDisplayString();
					Table rightTable = join.getRightTable();
					Table leftTable = join.getLeftTable();

					if (rightTable == table) {
						String newAlias = rightTable.getCorrelationName();
						strExpr = updateTableName(newAlias, oldAlias, strExpr);
						join.setComparisonDetails(Expression.createInstance(
								getQuery(), strExpr));
					}

					else if (leftTable == table) {
						String newAlias = leftTable.getCorrelationName();
						strExpr = updateTableName(newAlias, oldAlias, strExpr);
						join.setComparisonDetails(Expression.createInstance(
								getQuery(), strExpr));

					}

				}
			}
		}

		public void tableAliasRemoved(
				WATablesAndRelsTableView.cNewAliasEvent e) {
			String oldAlias = e.getOldAliasUsed();
			Table table = e.getTable();
			JoinRelationshipList joinList = getQuery().getJoinRelationships();

			for (int index = 0; index < joinList.size(); index++) {
				JoinRelationship join = joinList
						.elementAt(index);
				Expression details = join.getComparisonDetails();
				if (details instanceof UnparsedExpression) {
					String strExpr = details.getDisplayString();

					Table rightTable = join.getRightTable();
					Table leftTable = join.getLeftTable();

					if (rightTable == table) {
						// When an alias is removed, the old alias is replaced by the table's plain
						// name.
						String newAlias = rightTable.getName();
						strExpr = updateTableName(newAlias, oldAlias, strExpr);
						join.setComparisonDetails(Expression.createInstance(
								getQuery(), strExpr));
					}

					else if (leftTable == table) {
						String newAlias = leftTable.getName();
						strExpr = updateTableName(newAlias, oldAlias, strExpr);
						join.setComparisonDetails(Expression.createInstance(
								getQuery(), strExpr));

					}

				}
			}
		}

		/**
		 * This method update the join expression with the correct alias if
		 * alias name is changed
		 * 
		 * @param newAlias
		 *            new alias
		 * @param oldAlias
		 *            old alias
		 * @param strExpr
		 *            join expression
		 * @return join expression with updated alias
		 */
		public String updateTableName(String newAlias, String oldAlias,
				String strExpr) {
			newAlias = ((WAdminSqlLogic)m_query.getSqlLogic()).genIdentifier(newAlias) + ".";
			oldAlias = ((WAdminSqlLogic)m_query.getSqlLogic()).genIdentifier(oldAlias) + ".";
			int begloc = strExpr.indexOf(oldAlias);
			
			// The 'name'n literal form is tried only when quoting is not required and the plain
			// identifier was not found. Once the literal form is chosen, every replacement in the
			// loop uses it.
			if(begloc==-1 && !((WAQuery) m_query).isQuotingRequired())
			{
				// Look for the old alias as a 'name'n literal
				oldAlias = oldAlias.substring(0,oldAlias.length()-1);
			oldAlias = "'" + oldAlias + "'n.";
			begloc = strExpr.indexOf(oldAlias);
			}
			while (begloc > -1) {
			
				String endString = "";
				String begString = "";
				// endloc uses the length of whichever form of the old alias matched, plain or
				// literal, so exactly that text is removed.
				int endloc = begloc + (oldAlias).length();

				if (begloc == 0) {
					endString = strExpr.substring(endloc);
					strExpr = newAlias + endString;

				} else {
					begString = strExpr.substring(0, begloc);
					endString = strExpr.substring(endloc);
					strExpr = begString + newAlias + endString;
				}
				// Continue after the inserted alias so a new alias that
				// contains the old one is not replaced again
				begloc = strExpr.indexOf(oldAlias, begloc + newAlias.length());
			}
			return strExpr;
		}
	}
}
