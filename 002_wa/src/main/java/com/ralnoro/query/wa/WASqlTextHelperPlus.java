package com.ralnoro.query.wa;

import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.visuals.SqlTextHelperPlus;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.util.ArrayList;

import javax.swing.text.JTextComponent;

/**
 * This Class provides the code to be able to get the advanced expression
 * dialog for building where clause to use a resource bundle for the localised
 * strings.
 */
public class WASqlTextHelperPlus extends SqlTextHelperPlus {

	/**
	 * The column list is never filled in this class, so the builder gets only the query's tables.
	 */
	protected ArrayList m_alTables = new ArrayList();
	protected ArrayList m_alColumns = new ArrayList();

	/**
	 * the resource strings for the advanced expression builder
	 */
	private static WAdminResource bundle2 = WAdminResource.getBundle(WASqlTextHelperPlus.class);

	/**
	 * constructor
	 */
	public WASqlTextHelperPlus(JTextComponent widget) {
		super(widget);
	}

	/**
	 * Shows the expression builder dialog for the text of the widget.
	 * 
	 * @return always true
	 */
	public boolean showExpressionBuilder() {

		// list of tables to pass to the expression builder
		addQueryTablesToMetadataTableList();

		// we need to create our own Expression builder now that
		// we want to support resource bundles
		ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(
				m_alColumns, m_alTables, true);

		tabExpressionBuilder.setExpression(getWidget().getText());

		// tell the expression builder whether to quote columns
		tabExpressionBuilder
				.setUseQuotes(((WAQuery) getQuery()).isQuotingRequired());

		// name the expression columns node
		tabExpressionBuilder.setColumnGroupNodeName(bundle2
				.getString("ExpressionBuilder.ExpColsNode.txt"));


		WAStandardDialog dialog = new WAStandardDialog(Workspace
				.getWorkspace(), bundle2
				.getString("ExpressionBuilder.Title.txt"), true,
				tabExpressionBuilder);
		dialog.setResizable(true);
		dialog.show();
		// Only a confirmed dialog (return value 1) replaces the widget text, and the text is set
		// unparsed.
		if (dialog.getReturnValue() == 1) {
			// get the expression string from the widget
			String strExpr = tabExpressionBuilder.getExpression();
			getWidget().setText(strExpr);
		}

		return true;
	}

	/**
	 * The list is cleared and rebuilt each time the builder opens, so it matches the query's
	 * current tables.
	 */
	public void addQueryTablesToMetadataTableList() {
		m_alTables.clear();
		TableList tblList = getQuery().getTables(); // get tables already added
													// to query
		for (int i = 0; i < tblList.size(); i++) {
			Table table = tblList.elementAt(i); // get a query table
			m_alTables.add(table.getDataSourceTable().getUnderlyingTable());
		}
	}
}
