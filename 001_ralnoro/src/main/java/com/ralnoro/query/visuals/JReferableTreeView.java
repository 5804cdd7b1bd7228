package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnStar;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.JReferableTree;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.Table;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The referable view coordinates a <code>JTree</code> component containing a
 * tree model made up of <code>Referable</code> objects.
 * <p>
 * The referable view responds to double-clicks, the return key and popmenus.
 * The popmenu is built in <code>displayPopmenu</code>.
 */

public class JReferableTreeView extends StandardView implements TreeModelListener {

	/** Response to default action: do nothing. */
	static public final int DO_NOTHING = 0;

	/** Response to default action: add a filter. */
	static public final int ADD_RECORD_FILTER = 1;

	/** Response to default action: add a having filter. */
	static public final int ADD_GROUP_FILTER = 2;

	/** Response to default action: add a result field. */
	static public final int ADD_RESULT_ITEM = 3;

	/** Response to default action: add a group by value */
	static public final int ADD_GROUP_ITEM = 4;

	/** Response to default action: add a orderby value */
	static public final int ADD_ORDER_ITEM = 5;

	/** Referable tree model. */
	protected TreeModel m_referableTree = null;

	/** MouseAdapter used to handle actions. */
	protected MouseListener m_mouseListener = null;

	/** KeyAdapter used to handle actions. */
	protected KeyAdapter m_keyAdapter = null;

	/** JTree used to display model. */
	protected JTree m_tree;

	/** Model flags */
	protected int m_modelFlags = 0;

	/** Default for double-click. */
	protected int m_defaultAction = DO_NOTHING;

	/** Scroll pane for jtree */
	protected JScrollPane m_scrollPane;

	/**
	 * Construct view
	 * 
	 * @param query the query.
	 */

	public JReferableTreeView(Query query) {

		// Delegates with flags 0, so the tree model is built without any limiting flags.
		this(query, 0);

	}

	/**
	 * Construct view
	 * 
	 * @param query the query.
	 * @param flags flags for limiting results returned
	 * 
	 * @see JReferableTree
	 */

	public JReferableTreeView(Query query, int flags) {

		// The flags must be stored before _initialize runs, because that call builds the
		// JReferableTree from m_modelFlags.
		super(query);
		m_modelFlags = flags;
		setLayout(new BorderLayout());

		_initialize();

	}

	/**
	 * Get rid of the view. Any allocated resources must be released. Important to
	 * get rid of any model listeners, etc.
	 */

	public void closing() {

		if (m_mouseListener != null) {
			m_tree.removeMouseListener(m_mouseListener);
			m_mouseListener = null;
		}

		if (m_referableTree != null) {
			m_referableTree.removeTreeModelListener(this);
		}

		if (m_keyAdapter != null) {
			m_tree.removeKeyListener(m_keyAdapter);
			m_keyAdapter = null;
		}

		// The model is cast to JReferableTree here, so a model set through setTreeModel that is
		// not a JReferableTree makes closing throw ClassCastException.
		if (m_tree.getModel() != null) {
			m_query.removePropertyListener((JReferableTree) m_tree.getModel());
		}

	}

	/**
	 * Set default action for double click.
	 * 
	 * @param action the action.
	 */

	public void setDefaultAction(int action) {

		m_defaultAction = action;

	}

	/**
	 * Get tree model.
	 * 
	 * @returns the referable tree.
	 */

	protected TreeModel getTreeModel() {

		return (m_referableTree);

	}

	/**
	 * Set the tree model.
	 * 
	 * @param model the referable tree model.
	 */

	protected void setTreeModel(TreeModel model) {
		m_referableTree = model;
	}

	/**
	 * Get the tree path for the selected object. May return null.
	 * 
	 * @return the selected tree path.
	 */

	public TreePath getSelectionPath() {

		return (m_tree.getSelectionPath());

	}

	/**
	 * Do some initialization: create a tree and hook up to local MouseAdapter and
	 * KeyAdapter.
	 */

	protected void _initialize() {

		// Subclassed so that a result item with an alias shows its definition after the alias
		// text, for example an alias shown as "total(orders.amount)".
		m_tree = new JTree() {
			@Override
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
					boolean hasFocus) {
				String						ret = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
				String						definition;
				StringBuffer				sb;

				if (value instanceof ResultItem) {
					ResultItem				ri = (ResultItem)value;

					// Items without an alias keep the plain text from the superclass.
					if (ri.getAliasString().length() > 0) {

						definition = null;
						if (ri.getExpression() instanceof ColumnExpression) {
							ColumnExpression	ce = (ColumnExpression)ri.getExpression();
							sb = new StringBuffer();
							// For a column the definition is qualified by the column's parent,
							// giving "table.column".
							sb.append(ce.getColumn().getParent().toString()).append(".").append(ce.getColumn().toString());
							definition = sb.toString();
						}
						else {
							definition = ri.getExpression().toString();
						}

						// The definition is appended only when it differs from the text already
						// shown, which avoids labels like "x(x)".
						if (!definition.equals(ret)) {
							sb = new StringBuffer();
							sb.append(ret).append("(").append(definition).append(")");
							ret = sb.toString();
						}
					}
				}
				return ret;
			}
		};

		// Single selection keeps getSelectionPath and getLeadSelectionPath pointing at the one
		// node that onAction uses.
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		m_tree.setCellRenderer(new JTreeCellRenderer(m_tree, bundle));

		// The tree must be registered with the tooltip manager, or the tooltips set by the cell
		// renderer never appear.
		ToolTipManager.sharedInstance().registerComponent(m_tree);

		m_scrollPane = new JScrollPane(m_tree);
		WindowUtil.fixupJScrollPane(m_scrollPane);
		add(m_scrollPane);

		// A model set by a subclass before this point is kept; otherwise a JReferableTree is built
		// from the query and the stored flags.
		if (getTreeModel() == null) {
			setTreeModel(new JReferableTree(m_query, m_modelFlags));
		}

		m_tree.setModel(getTreeModel());
		getTreeModel().addTreeModelListener(this);

		// When this query limit is set the root is hidden, and root handles are turned on so
		// top-level nodes can still be expanded.
		if (m_query.getLimit(2)) {
			// hide the root item
			m_tree.setRootVisible(false);
			m_tree.setShowsRootHandles(true);
		}

		// mouse listener

		m_mouseListener = new MouseInputAdapter() {

			/** Helper variable: previously selected row */
			int previouslySelectedRow = -1;

			/** Helper variable: previous mouse up */
			MouseEvent previousMouseEvent = null;

			/** Do action for mouse click. */

			public void mouseReleased(MouseEvent event) {

				int selectedRow = m_tree.getRowForLocation(event.getX(), event.getY());
				TreePath selectedPath = m_tree.getPathForLocation(event.getX(), event.getY());
				int clickCount = event.getClickCount();
				long timeDiff = 0L;

				// two subsequent mouse-ups on the same row within a short time
				// count as a double click

				if (previousMouseEvent != null && selectedRow == previouslySelectedRow) {

					timeDiff = event.getWhen() - previousMouseEvent.getWhen();

					// A release counts as the second click only within 900 ms of the previous
					// release on the same row, and only when the platform did not already count
					// two clicks, it is not a popup trigger and META is not held.
					if (timeDiff < 900L && event.getClickCount() < 2 && !event.isPopupTrigger()
							&& (event.getModifiers() & Event.META_MASK) == 0) {
						clickCount++;
					}
				}

				// Releases over empty space are not remembered, so they do not break a pending
				// double click on a row.
				if (selectedRow != -1) {
					previousMouseEvent = event;
					previouslySelectedRow = selectedRow;
				}

				// a double click only counts if it is on the item which is selected

				if (selectedRow != -1) {

					// The path is non-null here because selectedRow is not -1; the double click
					// acts only on the row that is already selected.
					if (clickCount == 2 && selectedPath.equals(m_tree.getSelectionPath())) {
						onAction(selectedPath);
						// The stored event is cleared so a third quick release does not start
						// another action.
						previousMouseEvent = null;
						selectedRow = -1;
					} else if ((event.getModifiers() & Event.META_MASK) != 0) {
						m_tree.setSelectionRow(selectedRow);
						displayPopmenu(event, selectedPath);
					}

				}
			}

		};
		m_tree.addMouseListener(m_mouseListener);

		// key adapter

		m_keyAdapter = new KeyAdapter() {

			/** Do action for return key; */

			public void keyPressed(KeyEvent event) {

				TreePath selectedPath = m_tree.getLeadSelectionPath();

				// Only the return key triggers the action, and only when a node is selected.
				if (selectedPath != null && event.getKeyChar() == '\n') {
					onAction(selectedPath);
				}
			}
		};
		m_tree.addKeyListener(m_keyAdapter);

		// fully expand tree

		expandAll();

	}

	/**
	 * Helper method to expand all items in tree.
	 */

	public void expandAll() {

		// getRowCount grows as rows expand inside the loop, so nested children are reached on
		// later passes. Collapsing first resets each row before it is expanded again.
		for (int i = 0; i < m_tree.getRowCount(); i++) {
			m_tree.collapseRow(i);
			m_tree.expandRow(i);
		}

	}

	/** Helper variable */
	protected boolean m_processingAction = false;

	/**
	 * Perform default action for selected node.
	 * 
	 * @param path the tree path.
	 */

	public void onAction(TreePath path) {

		// This guard stops a second action while one is still running, for example an Enter
		// pressed while the modal filter dialog is open.
		if (m_processingAction) {
			return;
		}

		Object selected = path.getLastPathComponent();

		if (selected == null) {
			return;
		}

		busyOn();

		m_processingAction = true;

		try {

			Expression expr = null;

			// Only columns and result items produce an expression; any other node type falls
			// through and does nothing.
			if (selected instanceof Column) {
				expr = new ColumnExpression((Column) selected);
			}

			else if (selected instanceof ResultItem) {
				expr = ((ResultItem) selected).getExpression();
			}

			if (expr != null) {

				if (m_defaultAction == ADD_RECORD_FILTER || m_defaultAction == ADD_GROUP_FILTER) {

					// The "all columns" column cannot be filtered, so an error is reported and no
					// dialog opens.
					if (expr instanceof ColumnExpression && ((ColumnExpression) expr).getColumn() instanceof ColumnStar) {

						m_query.getMessageHandler().addError(bundle.getString("JReferableTreeView.cantFilteronColumnStar.txt"));

					} else {

						FilterNode newNode = new FilterNode(m_query, expr);

						Frame parent = WindowUtil.getParentFrame(this);
						// Passing false to the dialog leaves its meaning to FilterEditDialog; the
						// dialog is modal in effect, since its result is read right after
						// setVisible returns.
						FilterEditDialog limitDialog = new FilterEditDialog(m_query, parent, newNode, false);
						WindowUtil.centerOver(limitDialog, getParent());
						limitDialog.setVisible(true);

						if (limitDialog.isReturnActionOK()) {

							// A record filter goes into the filter tree returned by addAndFilter;
							// a group filter goes into the having tree.
							if (m_defaultAction == ADD_RECORD_FILTER) {
								FilterTree whereNodeWent = m_query.addAndFilter(newNode);
								// select the added node
								whereNodeWent.setSelectedNode(newNode);
							} else {
								m_query.addHavingAndFilter(newNode);
								// select the added node
								m_query.getHavingFilterTree().setSelectedNode(newNode);
							}

							m_query.isValidSql();
						}

						// release the dialog
						parent.remove(limitDialog);
						limitDialog.dispose();
						limitDialog = null;
					}
				}

				else if (m_defaultAction == ADD_RESULT_ITEM) {
					m_query.addResultItem(expr);
				}

				else if (m_defaultAction == ADD_GROUP_ITEM) {
					m_query.addGroupItem(expr);
				}

				else if (m_defaultAction == ADD_ORDER_ITEM) {
					OrderItem item = m_query.addOrderItem(expr);
					// New order items are given sort direction 1.
					item.setSortingDirection(1);
				}

				// Listeners are notified once, after the change to the query is finished.
				m_query.getPropertyChangeHandler().firePropertyChanges();

				// display any errors
				MessageUtil.displayMessages(m_query.getMessageHandler());
			}
		} catch (Exception e) {
			m_query.getMessageHandler().addInternalError(bundle.messageString("Message.ReferableTreeView.AddFilterFailed.fmt.txt", e));
			e.printStackTrace(System.err);

		}

		// These resets are outside the try, so an exception caught above still clears the flag and
		// the busy state. An Error still skips them.
		m_processingAction = false;

		busyOff();
	}

	/**
	 * Model change.
	 * 
	 * @param event the model change event.
	 */

	public void modelChangeCallback(ModelChangeEvent event) {
	}

	/**
	 * Tree model nodes changed.
	 * 
	 * @param event the tree model event.
	 */

	public void treeNodesChanged(TreeModelEvent event) {
	}

	/**
	 * Nodes have been inserted. Make sure the view is fully expanded.
	 * 
	 * @param event the tree model event.
	 */

	public void treeNodesInserted(TreeModelEvent event) {

		// Newly inserted rows are expanded, so the tree stays fully open.
		expandAll();

	}

	/**
	 * Nodes have been removed.
	 * 
	 * @param event the tree model event.
	 */

	public void treeNodesRemoved(TreeModelEvent event) {
	}

	/** Structure of the tree has changed; expand it fully again. */

	public void treeStructureChanged(TreeModelEvent event) {
		expandAll();
	}

	/**
	 * Display popup menu for the specified mouse event.
	 * 
	 * @param event the mouse event.
	 * @param path  the tree path where the event occurred.
	 */

	protected void displayPopmenu(MouseEvent event, TreePath path) {

		Object selected = path.getLastPathComponent();

		if (selected == null) {
			return;
		}

		JPopupMenu popmenu = null;

		popmenu = new JPopupMenu();

		// what can I do for a table?

		if (selected instanceof Table) {

		}

		// what can I do for a column?

		if (selected instanceof Column) {
			// The item calls onAction on this view with the current selection path. The caller has
			// just set the selection to the clicked row.
			popmenu.add(new PopMenuItem(bundle.getString("Common.AddFilter.txt"), "onAction", this, m_tree.getSelectionPath(),
					TreePath.class));
		}

		// display popup menu for the component
		if (popmenu.getSubElements().length != 0) {
			JComponent comp = (JComponent) event.getSource();
			comp.add(popmenu);
			popmenu.show(comp, event.getX(), event.getY());
		}

	}

	/**
	 * Get the vertical scroll bar.
	 * 
	 * @returns the vertical scrollbar, or null if not available.
	 */

	public JScrollBar getVScrollBar() {

		return m_scrollPane.getVerticalScrollBar();

	}

	/** ResourceBundle for this class. */
	static protected QueryResource bundle = new QueryResource(JReferableTreeView.class);

}
