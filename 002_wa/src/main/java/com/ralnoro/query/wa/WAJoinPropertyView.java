package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.JoinPropertyView;
import com.ralnoro.query.visuals.SqlTextHelper;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This Class provides the code to support building and modifying joins on
 * tables. The expression builder for joins we use is now dialog-based. The
 * overridden onEditJoinRelationship and onInsert methods pass
 * in additional arguments to the ExpressionBuilder to support a resource
 * bundle for the WA.
 */
public class WAJoinPropertyView extends JoinPropertyView {

	// lists to hold the metadata tables/columns of the query
	// that are passed to the expression builder
	protected ArrayList m_alTables = new ArrayList();
	protected ArrayList m_alColumns = new ArrayList();

	private Table m_temp_leftTable, m_temp_rightTable;

	/**
	 * the resource strings for the advanced expression builder
	 */
	private static WAdminResource bundle2 = WAdminResource.getBundle(WAJoinPropertyView.class);

	/**
	 * constructor
	 */
	public WAJoinPropertyView(Query query, JoinList joinList,
			JoinRelationshipList relationshipList) {
		super(query, joinList, relationshipList);
	}

	/**
	 * This is called whenever an existing join expression needs to be
	 * edited
	 * 
	 * This is done by using a dialog not using a tab.
	 * 
	 * Like onInsert, this passes additional arguments to the
	 * ExpressionBuilder for WA specific resource bundle support.
	 */
	public void onEditJoinRelationship() {
		JoinRelationship selectedRelationship = null;
		if (m_relationshipList != null)
			selectedRelationship = (JoinRelationship) m_relationshipList
					.getSelectedValue();

		if (selectedRelationship == null)
			return;

		// list of tables to pass to expression builder
		addQueryTablesToMetadataTableList();

		// clear and add any columns referenced
		Expression expr = selectedRelationship.getComparisonDetails();
		m_alColumns.clear();
		ColumnList colList = expr.getReferencedColumns();
		if (colList != null) {
			for (int c = 0; c < colList.size(); c++) {
				Column col = colList.elementAt(c);
				m_alColumns.add(getMetadataColumn(col));
			}
		}

		busyOn();

		// we need to create our own Expression builder now that
		// we want to support resource bundles
		ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(
				m_alColumns, m_alTables, true);

		// initialize the widget in the builder with the existing expression
		tabExpressionBuilder
				.setExpression(expr.generateSQL(m_query.getDataSource()
						.getSqlLogic(getQuery()), 1));

		// tell expression builder whether to quote columns
		tabExpressionBuilder.setUseQuotes(((WAQuery) m_query)
				.isQuotingRequired());

		// name the expression columns node
		tabExpressionBuilder.setColumnGroupNodeName(bundle2
				.getString("AdvancedJoinDialog.ExpColsNode.txt"));

		WAStandardDialog dialog = new WAStandardDialog(Workspace
				.getWorkspace(), bundle2.getString("AdvancedJoinDialog.ExpBuilder.Title.txt"), true,
				tabExpressionBuilder);
		dialog.setResizable(true);
		dialog.show();

		try {
			if (dialog.getReturnValue() == 1) {

			// get the expression string from the widget
				String strExpr = tabExpressionBuilder.getExpression();
				// The edited text gets each table's qualified name swapped for its alias. The left
				// and right tables come from the last _setState, so _setState must have run before
				// this; otherwise m_temp_leftTable is null and the call throws.
				strExpr = updateColumnAliasInJoin(strExpr, m_temp_leftTable);
				strExpr = updateColumnAliasInJoin(strExpr, m_temp_rightTable);

				// parse it ..

				Parser parse = new Parser();
				Expression expression = parse.parseExpression(getQuery(),
						strExpr);
				selectedRelationship.setComparisonDetails(expression);
				// Listeners receive null as the old value, so the event always fires and they must
				// reread the relationship list.
				firePropertyChange("joins", null, m_joinRelationshipList);

				_setState();
			}
		} catch (Throwable t) {
			// busyOff is called here and again after the catch. Each error therefore turns busy
			// off twice.
			busyOff();
			addInternalError(t);
		}

		busyOff();
		// The builder is a local dialog here, so the inherited m_expBuilder field is reset and
		// holds no stale tab.
		m_expBuilder = null;
	}

	/**
	 * Set up environment to insert a new join
	 * 
	 * This is done by using a dialog not using a tab
	 * 
	 * Like onEditJoinRelationship, this passes additional arguments to the
	 * ExpressionBuilder for WA specific resource bundle support.
	 */
	public void onInsert() {
		// an invisible sql helper holds the text that was entered;
		// the relationship expression comes from the helper

		// list of tables
		addQueryTablesToMetadataTableList();

		busyOn();
		SqlTextHelper helper = null;

		try {
			JTextField invisibleHolder = new JTextField();
			helper = new SqlTextHelper(invisibleHolder);
			helper.setQuery(getQuery());
			// The helper starts from an empty unparsed expression. The builder therefore opens
			// blank, and the confirmed text becomes the relationship expression through the
			// helper.
			helper.setExpression(m_query, new UnparsedExpression(""));

			// we need to create our own Expression builder now that
			// we want to support resource bundles
			ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(
					m_alColumns, m_alTables, true);
			tabExpressionBuilder
					.setExpression(helper.getWidget().getText());

			// tell expression builder whether to quote columns
			tabExpressionBuilder.setUseQuotes(((WAQuery) m_query)
					.isQuotingRequired());

			// name the expression columns node
			tabExpressionBuilder
					.setColumnGroupNodeName(bundle2
							.getString("AdvancedJoinDialog.ExpColsNode.txt"));

			WAStandardDialog dialog = new WAStandardDialog(Workspace
					.getWorkspace(), bundle2.getString("AdvancedJoinDialog.ExpBuilder.Title.txt"),
					true, tabExpressionBuilder);
			dialog.setResizable(true);
			dialog.show();

			if (dialog.getReturnValue() == 1
					&& helper != null) {

				// get the expression string from the widget
				String strExpr = tabExpressionBuilder.getExpression();
				strExpr = updateColumnAliasInJoin(strExpr, m_temp_leftTable);
				strExpr = updateColumnAliasInJoin(strExpr, m_temp_rightTable);
				helper.getWidget().setText(strExpr);
				// Type 4 is passed for every relationship inserted here. enableRelationshipButtons
				// blocks inserts on joins whose own type is 4 or 5.
				JoinRelationship jr = new JoinRelationship(m_query,
						m_temp_leftTable, m_temp_rightTable, 4,
						helper.getExpression());

				m_joinRelationshipList.addElement(jr);
				// The full relationship list is pushed to the join list first and the joins are
				// then regrouped from it. Both calls get the list that already holds the new
				// element.
				m_joinList.setAllRelationships(m_joinRelationshipList);
				m_joinList.groupJoinsFromList(m_joinRelationshipList);

				firePropertyChange("joins", null, m_joinRelationshipList);

				_setState();
			}
		} catch (Throwable t) {
			busyOff();
			addInternalError(t);
		}

		busyOff();
	}

	public String updateColumnAliasInJoin(String expr, Table table) {
		String tblName = table.getName();
		String alias = table.getCorrelationName();
		if (alias == null) {
			return expr;
		} else if (alias == tblName) {
			return expr;
		}
		tblName = ((WAdminSqlLogic) m_query.getSqlLogic()).genIdentifier(tblName) + ".";
		// Every occurrence of the quoted table name with a trailing dot is replaced by the alias,
		// except in a self-join: there the builder's text cannot tell the two tables apart, so each
		// aliased side takes only the first remaining reference.
		boolean selfJoin = m_temp_leftTable != null && m_temp_rightTable != null
				&& m_temp_leftTable.getName().equals(m_temp_rightTable.getName());
		int startOfTableName = expr.indexOf(tblName);
		while (startOfTableName != -1) {
		if (startOfTableName == 0) {
			// At position 0 the substring starts one char early, keeping the dot: for "T." and
			// "T.c = 1", last is ".c = 1" and the result is "alias.c = 1".
			String last = expr.substring(tblName.length() - 1);
			expr = alias + last;
		} else {
			String first = expr.substring(0, startOfTableName);
			String last = expr.substring(startOfTableName + tblName.length());
			// The dot was cut along with the name, so it is added back after the alias.
			expr = first + alias + "." + last;
		}
		startOfTableName = selfJoin ? -1 : expr.indexOf(tblName, startOfTableName + alias.length() + 1);
		}
		return expr;
	}
	
	/**
	 * return the underlying metadata column revealed by a Column
	 * 
	 * @param col the column with the DataSourceColumn
	 * @return the metadata column
	 */
    protected com.ralnoro.metadata.remote.Column getMetadataColumn(Column col) {
        com.ralnoro.metadata.remote.Column metaCol = (com.ralnoro.metadata.remote.Column)((PhysicalColumn) col).getDataSourceColumn().getUnderlyingColumn();
        return metaCol; 
    }

    /**
     *  add the Metadata tables currently in the query to the local list
     */
    public void addQueryTablesToMetadataTableList() {
        m_alTables.clear();
        TableList tblList = getQuery().getTables();	// get tables already added to query
        for (int i=0; i<tblList.size(); i++) {
            Table table = tblList.elementAt(i);	// get a query table
			m_alTables.add(table.getDataSourceTable().getUnderlyingTable());
        }
    }

	// overridden so that the relationship buttons are updated as well
	protected void _setState() {
		m_leftTable.removeAll();
		m_rightTable.removeAll();

		if (m_join != null) {
			_setEnableAll(true);

			// Build the JPanel for the left side of the
			// three joins
			JPanel tempPanel = new JPanel();
			tempPanel.setBackground(SystemColor.window);
			GridBagLayout layout = new GridBagLayout();
			tempPanel.setLayout(layout);
			// Tables listed before the selected join form the left side. m_temp_leftTable ends as
			// the last of them, which is the join's immediate predecessor, or null when there is none.
			m_temp_leftTable = null;
			for (int index = 0; m_joinList != null && index < m_joinList.size(); ++index) {
				Join join = m_joinList.elementAt(index);
				if (join == m_join) {
					break;
				} else {
					JLabel label = new JLabel(join.getTable().getDisplayName());
					m_temp_leftTable = join.getTable();
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 1;
					gbc.gridy = index;
					gbc.weightx = 1;
					gbc.anchor = GridBagConstraints.CENTER;
					gbc.insets = new Insets(1, 4, 1, 4);
					gbc.fill = GridBagConstraints.HORIZONTAL;
					tempPanel.setBackground(m_greenColor);
					layout.setConstraints(label, gbc);
					tempPanel.add(label);
				}
			}
			// add the panel to a scroller
			JScrollPane scrollPane = new JScrollPane(tempPanel);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());

			// add the scroller to the left...
			m_leftTable.add(scrollPane);

			// get the top table name on the right of the dialog
			JLabel rightName = new JLabel(m_join.getTable().getDisplayName());
			// This remembers the selected join's table as the right side used by the alias rewrite
			// on insert and edit.
			m_temp_rightTable = m_join.getTable();
			JPanel anotherDummy = new JPanel();
			GridBagLayout dummylayout = new GridBagLayout();
			anotherDummy.setLayout(dummylayout);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(1, 4, 1, 4);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			tempPanel.setBackground(m_greenColor);
			dummylayout.setConstraints(rightName, gbc);

			anotherDummy.add(rightName);
			JScrollPane rightscrollPane = new JScrollPane(anotherDummy);
			// add the scroller to the right...
			rightscrollPane.setBorder(BorderFactory.createEmptyBorder());
			anotherDummy.setBackground(m_greenColor);
			m_rightTable.add("Center", rightscrollPane);
			m_previewPanel.doLayout();
			m_leftTable.validate();
			m_rightTable.validate();

			m_previewPanel.repaint();

			// get the relationships for the selected join...
			JoinRelationshipList relationships = m_join.getRelationships();

			// display the relationships in the list...
			Vector vector = new Vector();
			if (m_joinRelationshipList != null && relationships != null) {
				for (int index = 0; index < relationships.size(); ++index) {
					JoinRelationship relationship = relationships
							.elementAt(index);
					vector.addElement(relationship);
				}
			}
			m_relationshipList.setListData(vector);
			// deal w/ the button set
			m_innerButton.setSelected(false);
			m_leftButton.setSelected(false);
			m_rightButton.setSelected(false);
			m_fullButton.setSelected(false);
			
			// select the button for the join type; without relationships
			// the type panel is disabled
			if (vector.isEmpty()) {
				m_bRelationshipExists = false;
				WindowUtil
						.setDeepEnabled(m_typePanel, false);
			} else {
				if (m_join.getJoinType() == INNER_JOIN)
					m_innerButton.setSelected(true);
				else if (m_join.getJoinType() == LEFT_JOIN)
					m_leftButton.setSelected(true);
				else if (m_join.getJoinType() == RIGHT_JOIN)
					m_rightButton.setSelected(true);
				else if (m_join.getJoinType() == FULL_JOIN)
					m_fullButton.setSelected(true);

				m_bRelationshipExists = true;
				WindowUtil.setDeepEnabled(m_typePanel, true);
			}
			
		} else {
			_setEnableAll(false);
		}

		// Allow the new buttons to change state
		enableRelationshipButtons();
	}

	private void enableRelationshipButtons() {

		// deal w/ the buttons on the right side
		boolean bEnabled = m_relationshipList.getSelectedIndex() > -1;
		m_editButton.setEnabled(bEnabled);
		m_deleteButton.setEnabled(bEnabled);

		// there needs to be a join to insert the new one
		boolean canInsert = m_join != null && m_temp_leftTable != null;

		if (canInsert) {
			// join types 4 and 5 do not allow the insertion of a new
			// relationship
			if (m_join.getJoinType() == CROSS_JOIN)
				canInsert = false;
			if (m_join.getJoinType() == UNION_JOIN)
				canInsert = false;
		}
		m_insertButton.setEnabled(canInsert);

	}
}
