package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.ColumnStar;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.JReferableTreeView;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

/**
 * Tree view of the referable query items. Filter actions open the workspace
 * expression builder dialog, which uses the workspace resource bundle.
 */
public class WAJReferableTreeView extends JReferableTreeView {
	protected WAQueryDefiner m_parent;

	// lists to hold the metadata tables/columns of the query
	// that are passed to the expression builder
	protected ArrayList m_alTables = new ArrayList();
	protected ArrayList m_alColumns = new ArrayList();

	/**
	 * the resource strings for the advanced expression builder
	 */
	private static WAdminResource bundle2 = WAdminResource.getBundle(WAJReferableTreeView.class);

	public WAJReferableTreeView(WAQueryDefiner parent, Query query) {
		super(query);
		this.m_parent = parent;

		// The table list is filled once, at construction. Tables added to the query later are
		// absent until this method is called again.
		addQueryTablesToMetadataTableList();
	}

	/**
	 * Handles an action occurring on the column/label
	 * 
	 * @param treePath
	 *            the path to the action occurs upon
	 */
	public void onAction(TreePath treePath) {

		// A second action that arrives while the expression builder dialog is open is ignored, so
		// only one action runs at a time.
		if (m_processingAction)
			return;

		// the selected item may be a column or a result item expression

		Object node = treePath.getLastPathComponent();

		if (node == null)
			return;

		busyOn();
		m_processingAction = true;

		// clear the list of columns we will use in the expression builder
		m_alColumns.clear();

		try {
			Expression expression = null;

			if (node instanceof Column) {
				expression = new ColumnExpression((Column) node);

				// A column star reaches this call before the column star check further down, so
				// that path depends on getMetadataColumn accepting it.
				m_alColumns.add(getMetadataColumn((Column) node));

			} else if (node instanceof ResultItem) {
				expression = ((ResultItem) node).getExpression();
				ColumnList colList = expression.getReferencedColumns();
				if (colList != null) {
					for (int c = 0; c < colList.size(); c++) {
						Column col = colList.elementAt(c);
						m_alColumns.add(getMetadataColumn(col));
					}
				}
			}

			// if we found a column or expression then add it to the query
			if (expression != null) {
				// 1 = add to where, 2 = add to having
				if (m_defaultAction == 1
						|| m_defaultAction == 2) {
					// filtering invokes the expression builder dialog
					if (expression instanceof ColumnExpression
							&& ((ColumnExpression) expression).getColumn() instanceof ColumnStar) {
						m_query
								.getMessageHandler()
								.addError(
										bundle
												.getString("JReferableTreeView.cantFilteronColumnStar.txt")); //$NON-NLS-1$
					} else {
						// create a new node for the filter with the
						// selected column in it

						FilterNode newNode = new FilterNode(m_query,
								expression);

						// need to remove the format parameters from the SQL
						// expression

						String sExpr = expression.getDisplayString();
						// Everything from the first "format=" onward is dropped. For example "a.x
						// format=8." becomes "a.x ", trailing space kept.
						int iFormatLoc = sExpr.indexOf("format=");
						if (iFormatLoc != -1)
							sExpr = sExpr.substring(0, iFormatLoc);

						// we need to create our own Expression builder now
						// that
						// we want to support resource bundles

						ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(
								m_alColumns, m_alTables, true);

						tabExpressionBuilder.setExpression(sExpr);

						// tell the expression builder whether to quote
						// columns

						tabExpressionBuilder
								.setUseQuotes(((WAQuery) m_query)
										.isQuotingRequired());

						// name the expression columns node

						tabExpressionBuilder
								.setColumnGroupNodeName(bundle2
										.getString("ExpressionBuilder.ExpColsNode.txt"));

						WAStandardDialog dialog = new WAStandardDialog(
								Workspace.getWorkspace(),
								bundle2
										.getString("ExpressionBuilder.Title.txt"),
								true, tabExpressionBuilder);
						dialog.setResizable(true);
						dialog.show();
						// A return value of 1 means the dialog was confirmed. On any other value
						// the new FilterNode is discarded and nothing in the query changes.
						if (dialog.getReturnValue() == 1) {
							// get the expression string from the widget

							String strExpr = tabExpressionBuilder
									.getExpression();

							// parse it ..

							Parser parse = new Parser();
							Expression expr = parse.parseExpression(m_query,
									strExpr);

							newNode.setNodeData(expr);

							// Action 1 adds the node to the where tree and action 2 to the having
							// tree; each tree then selects the new node.
							if (m_defaultAction == 1) {
								FilterTree whereNodeWent = m_query
										.addAndFilter(newNode);
								// select the new node in the where tree
								whereNodeWent.setSelectedNode(newNode);
							} else {
								m_query.addHavingAndFilter(newNode);
								// select the new node in the having tree
								m_query.getHavingFilterTree().setSelectedNode(newNode);
							}
							m_query.isValidSql();
						}
					}
				} else if (m_defaultAction == 3) {
					m_query.addResultItem(expression);
				} else if (m_defaultAction == 4) {
					m_query.addGroupItem(expression);
				} else if (m_defaultAction == 5) {
					OrderItem orderItem = m_query.addOrderItem(expression);
					// Direction 1 is applied to every order item added from the tree.
					orderItem.setSortingDirection(1);
				}

				// This runs for every non-null expression, including a cancelled filter dialog and
				// a column star error, so that queued messages are always shown.
				m_query.getPropertyChangeHandler().firePropertyChanges();
				MessageUtil.displayMessages(m_query.getMessageHandler());
				m_parent.setDataChanged(true);
			}
		} catch (Exception e) {
			// Any failure is reported through the message handler and not rethrown, so the flag
			// reset and busyOff below still run.
			m_query
					.getMessageHandler()
					.addInternalError(
							bundle
									.messageString(
											"Message.ReferableTreeView.AddFilterFailed.fmt.txt", e)); //$NON-NLS-1$
			e.printStackTrace(System.err);
		}

		// These are not in a finally block, so an Error (not an Exception) would leave the busy
		// state and the flag set.
		m_processingAction = false;
		busyOff();
	}

	/**
	 * return the underlying metadata column revealed by a Column
	 * 
	 * @param col
	 *            the column with the DataSourceColumn
	 * @return the metadata column
	 */
	protected com.ralnoro.metadata.remote.Column getMetadataColumn(Column col) {
		// Only columns that are PhysicalColumn instances can be mapped; any other Column subtype
		// makes this cast throw ClassCastException.
		com.ralnoro.metadata.remote.Column metaCol = (com.ralnoro.metadata.remote.Column) ((PhysicalColumn) col)
				.getDataSourceColumn().getUnderlyingColumn();
		return metaCol;
	}

	/**
	 * add the Metadata tables currently in the query to the local list
	 */
	public void addQueryTablesToMetadataTableList() {
		m_alTables.clear();
		TableList tblList = m_query.getTables(); // get tables already added to
													// query
		for (int i = 0; i < tblList.size(); i++) {
			Table table = tblList.elementAt(i); // get a query table
			m_alTables.add(table.getDataSourceTable().getUnderlyingTable());
		}
	}
}
