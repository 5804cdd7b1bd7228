/*
 * Lets the user edit a selected query filter in the expression builder dialog. It marks the owning
 * summary view as changed after an accepted edit or a delete. The constructor fills m_alTables
 * from the query's tables. onEdit rebuilds m_alColumns from the columns that the filter's
 * expression references and passes both lists to the builder. If the dialog is accepted, onEdit
 * parses the returned text into a new expression for the node.
 */
package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.DataFilterBarView;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.util.ArrayList;

/**
 * View that displays the list of query data filters.
 */
public class WADataFilterBarView extends DataFilterBarView
{
    /**
     * Summary view told about accepted edits and deletes through setDataChanged(true).
     */
    protected WASummaryView m_parent;
    /**
     * Metadata tables underlying the query's tables. They are filled in the constructor and
     * refreshed only when addQueryTablesToMetadataTableList is called again.
     */
    protected ArrayList     m_alTables  = new ArrayList();
    protected ArrayList     m_alColumns = new ArrayList();

    private WAdminResource resourceBundle = WAdminResource.getBundle(WADataFilterBarView.class);

	/**
	 * Ctor
	 */
	public WADataFilterBarView(WASummaryView parent, Query query)
	{        
		super(query);
		
        m_parent = parent;
        
        addQueryTablesToMetadataTableList();
	}

	/**
	 * Edit the selected filter in the expression builder.
	 */
	public void onEdit()
	{
        busyOn();
		try
		{
			FilterNode      item = getSelectedItem();
			Expression      expr = item.getNodeData();
			ColumnList      colList  = expr.getReferencedColumns();		    

            // Cleared so that columns from an earlier edit do not carry over into this builder.
            m_alColumns.clear();

			if (colList != null)
			{
				for (int c = 0; c < colList.size(); c++ )
				{
					Column col = colList.elementAt(c);
				    m_alColumns.add(getMetadataColumn(col));				    
				}
			}

            ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(m_alColumns, m_alTables, true);						
            tabExpressionBuilder.setExpression(item.generateSQLforThisNodeOnly());             
            tabExpressionBuilder.setUseQuotes(((WAQuery)m_query).isQuotingRequired());            
            tabExpressionBuilder.setColumnGroupNodeName(resourceBundle.getString("ExpressionBuilder.ExpColsNode.txt"));													
			
            WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),resourceBundle.getString("ExpressionBuilder.Title.txt"), true, tabExpressionBuilder);            						
            dialog.setResizable(true);						
            dialog.show();
            
			// Only a return value of 1 applies the new expression. Any other value leaves the node
			// unchanged.
			if( dialog.getReturnValue() == 1 )
			{
				//get the expression
				String strExpr = tabExpressionBuilder.getExpression();
				
				Parser  parse       = new Parser();		                                
				Expression rtnExpr  = parse.parseExpression(m_query, strExpr);										
				item.setNodeData(rtnExpr);                				
                
                m_parent.setDataChanged(true);
			}

			// Runs after every edit attempt, accepted or not, so the messages shown below reflect
			// the query as it now stands.
			m_query.isValidSql();              
		}
		catch(Throwable t)
		{
		    busyOff();
			// Any failure, including a failed parse, is recorded as an internal error and shown by
			// displayMessages instead of being thrown.
			m_query.getMessageHandler().addInternalError(t);
		}

		busyOff();
		firePropertyChanges();
        displayMessages();
    }	

	/**
	 * Given a column from the local query, find the corresponding column
	 * in the selected metadata data source.
	 */
	protected com.ralnoro.metadata.remote.Column getMetadataColumn(Column col)
	{
	    // Assumes each referenced column is a PhysicalColumn. Any other kind throws
	    // ClassCastException, which onEdit catches and reports.
	    com.ralnoro.metadata.remote.Column metaCol = (com.ralnoro.metadata.remote.Column)((PhysicalColumn) col).getDataSourceColumn().getUnderlyingColumn();
	    return metaCol;
	}

	/**
	 * put all the tables in the query to our private metadata
	 * table list.
	 */
	public void addQueryTablesToMetadataTableList()
	{						
	    // Cleared first so that repeated calls do not add the tables twice.
	    m_alTables.clear();
		TableList     tblList = m_query.getTables();
		
		for (int i=0; i<tblList.size(); i++)
		{
			Table    table = tblList.elementAt(i);
			m_alTables.add(table.getDataSourceTable().getUnderlyingTable());
		}
	}

	/**
	 * Delete the selected filter and mark the data as changed.
	 */
	public void onDelete()
	{
        super.onDelete();
        m_parent.setDataChanged(true);
	}
}
