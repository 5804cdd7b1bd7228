package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.FilterNodeView;
import com.ralnoro.query.visuals.FilterTreeView;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
*  Filter tree view that edits filters with the expression builder.
*  
*/

public class WAFilterTreeView extends FilterTreeView {
    
    public static final String      DATA_CHANGED_PROPERTY   = "DataChanged";
    protected boolean               m_bDataChanged          = false;
    protected ArrayList				m_alTables              = new ArrayList();
    protected ArrayList             m_alColumns             = new ArrayList();
    
	/**
	 * Looked up with the WAJReferableTreeView resources, so the builder strings come from that
	 * bundle.
	 */
	private static WAdminResource   resourceBundle          = WAdminResource.getBundle(WAJReferableTreeView.class);

    public WAFilterTreeView(Query query, FilterTree tree, JScrollPane scrollPane){        
        super(query, tree, scrollPane);

        // Table list is filled once here; tables added to the query later are missing unless this
        // is called again.
        addQueryTablesToMetadataTableList();
    }
                
    public void onAction()
    {
    	showExpressionBuilder();
    }
    
    /**
     * Any drag-and-drop rearrangement counts as a change.
     */
    protected void _dropNode( MouseEvent e) {
        super._dropNode(e);
        setDataChanged(true);
    }
   

    public void onEdit()
    {        
        showExpressionBuilder();
        // Marks the data changed even when the builder was cancelled or did not open.
        setDataChanged(true);        
    }
	
    
    public void onDelete()
    {
		// if no node is selected, we're done
		if (!ensureNodeIsSelected()) return;
		               
		//if the user has selected not to show the warning then just do it
		//without displaying the warning
		if(QueryConfiguration.getConfigurationBoolean("DeleteFilterWarningDialogEnabled.notrans", true))
		{							 				
			Object[] options = {	bundle.getString("Standard.ButtonLabel.Yes.txt"), 
				    				bundle.getString("Standard.ButtonLabel.No.txt") }; 			
			
			int annoyedUserSays = JOptionPane.showOptionDialog(null,                             
		    					bundle.messageString("FilterTree.Label.DeleteFilter.txt"),   //message                              
								bundle.messageString("Title.Confirm.txt"),   //title							
								JOptionPane.YES_NO_OPTION, //Yes/No option (button style)
								JOptionPane.QUESTION_MESSAGE,
								null,		
								options,        
								options[0]); //default option
										
		    // Only the first option (Yes) goes ahead; No or closing the dialog keeps the node.
		    if (annoyedUserSays != 0)
		    {
		        //return since they don't want to delete the node....
		    	requestFocus();   //give us back the focus
				return;
		    }
		}
		    
		// Set before removal so listeners see the change whatever removeNode returns.
		setDataChanged(true);		
		// The node returned by removeNode becomes the new selection.
		setSelectedNode(removeNode( getSelectedNode() ));
		requestFocus();   //give us back the focus	   
		update();
        firePropertyChanges();
        
    }

    public void setDataChanged(boolean bDataChanged)
    {
    	// Fires only on a real change, so repeated true calls do not notify listeners again.
    	if( m_bDataChanged != bDataChanged )
    	{
    		boolean bOld     = m_bDataChanged;
    		m_bDataChanged = bDataChanged; 
    		firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bDataChanged);
    	}
    }
    
    public void showExpressionBuilder()
    {
    	//get the node that was selected
		FilterNodeView   view = getSelectedNode();
		// Guards against reentry while a node action is running, and does nothing without a
		// selection.
		if( view != null && !isProcessingNodeAction() )
		{
			startProcessingNodeAction();
			try {
			
			FilterNode      item = view.getNode();
			Expression      expr = item.getNodeData();
						
            // Get the column nodes referenced using the expression
            m_alColumns.clear();
			ColumnList      colList  = expr.getReferencedColumns();		    
			if (colList != null)
			{
				for (int c = 0; c < colList.size(); c++ )
				{
					Column col = colList.elementAt(c);
				    // Each referenced column must be a PhysicalColumn, or the cast in
				    // getMetadataColumn throws.
				    m_alColumns.add(getMetadataColumn(col));				    
				}
			}
									
			ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(m_alColumns, m_alTables, true);						
			tabExpressionBuilder.setExpression(item.generateSQLforThisNodeOnly());  
			tabExpressionBuilder.setUseQuotes(((WAQuery)m_query).isQuotingRequired());            
            tabExpressionBuilder.setColumnGroupNodeName(resourceBundle.getString("ExpressionBuilder.ExpColsNode.txt"));	
									
			//throw it in a std. dialog 			
			WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),resourceBundle.getString("ExpressionBuilder.Title.txt"), true, tabExpressionBuilder);            						
			dialog.setResizable(true);						
			dialog.show();
			// A return value of 1 means accepted; on cancel the node keeps its old expression.
			if( dialog.getReturnValue() == 1 )
			{
				//get the expression
				String strExpr = tabExpressionBuilder.getExpression();
				
				Parser  parse       = new Parser();		                                
				Expression rtnExpr  = parse.parseExpression(m_query, strExpr);										
				item.setNodeData(rtnExpr);                				
                
                setDataChanged(true);
			}

			getQuery().isValidSql();   //check for any messages or errors					

			// Restore this filter node
			view.reComputePreferredSize();
			update();  // to make selected node visible
			} finally {
			// Always releases the processing guard, even when an exception is thrown above.
			endProcessingNodeAction();
			}
			//resync the message list dialog if open
			getQuery().getMessageHandler().firePropertyChanges();					
			MessageUtil.displayMessages( view.getTreeView().getQuery().getMessageHandler() );        
		}

        
    }

	/**
	 * Given a column from the local query, find the corresponding column
	 * in the selected metadata data source.
	 */
	protected com.ralnoro.metadata.remote.Column getMetadataColumn(Column col)
	{
	    // Maps to the remote metadata column through the data source column; only PhysicalColumn
	    // works here.
	    com.ralnoro.metadata.remote.Column metaCol = (com.ralnoro.metadata.remote.Column)((PhysicalColumn) col).getDataSourceColumn().getUnderlyingColumn();
	    return metaCol;
	}

	/**
	 * put all the tables in the query to our private metadata
	 * table list.
	 */
	public void addQueryTablesToMetadataTableList()
	{						
	    m_alTables.clear();
		TableList     tblList = m_query.getTables();
		
		for (int i=0; i<tblList.size(); i++)
		{
			Table    table = tblList.elementAt(i);
			// Stores the underlying metadata tables, in query order, for the expression builder's
			// table tree.
			m_alTables.add(table.getDataSourceTable().getUnderlyingTable());
		}
	}	
    
    private boolean ensureNodeIsSelected()
	{
		if( m_model.getSelectedNode() != null ) return true;
		return false;
	} 
}
