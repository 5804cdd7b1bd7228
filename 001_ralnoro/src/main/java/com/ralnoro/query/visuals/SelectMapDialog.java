package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceColumn;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.models.JDataSourceTree;

import java.awt.Frame;

/**
 * Dialog for selecting a table or column to map to
 */
public class SelectMapDialog extends AddTableDialog
{
	/**
	 * Whether the OK action was performed
	 */
	protected boolean m_bOkPressed = false;
	
	/**
	 * This is the selected table
	 */
	protected DataSourceTable m_selectedTable = null;

	/**
	 * This is the selected column
	 */
	protected DataSourceColumn m_selectedColumn = null;

	/**
	 * This is the data source whose tables are displayed
	 */
	protected DataSource m_dataSource;	
	
/**
 * Create the dialog
 */
  public SelectMapDialog( Frame parentFrame, Query query, DataSource dataSource, boolean bDisplayColumns )
  {
  	// The superclass takes the display-columns flag, which _initialization reads back as
  	// m_bDisplayColumns when it builds the tree.
  	super( parentFrame, true, bDisplayColumns );
  	
  	m_query = query;
  	m_parentFrame = parentFrame;
  	m_dataSource = dataSource;

		// The labels and tree view must be set before _layoutWidgets places them.
		_initialization();
		_layoutWidgets();  	
  }
  


/**
 * Set the dialog labels and create the data source tree view
 */
  protected void _initialization()
  {
		m_strTitle = bundle.getString("SelectMapDialog.SelectTableMapping.txt");
		m_strActionLabel = bundle.getString("Common.OK.txt");
		m_strCancelLabel = bundle.getString("Common.Cancel.txt");
		
 		// This local variable only holds the tree model for the view created next; it is not kept
 		// as a field.
 		JDataSourceTree m_metadataModel = new JDataSourceTree(m_query, m_dataSource, m_bDisplayColumns);
		m_dataSourceTreeView = new JDataSourceTreeView(m_query, m_metadataModel);
  }


	/**
	 * Picking a table marks the dialog as accepted and closes it; the caller reads the result
	 * through getSelectedTable.
	 */
	protected void _performTableAction(DataSourceTable table)
	{
		m_bOkPressed = true;
		m_selectedTable = table;
		dispose();
	}
	
	/**
	 * Only the selected column is set here; the selected table stays null unless a table was
	 * picked.
	 */
	protected void _performColumnAction( DataSourceColumn column )
	{
		m_bOkPressed = true;
		m_selectedColumn = column;
		dispose();
	}
	
	/**
	 * Stays false when the dialog is closed without picking a table or column.
	 */
	public boolean wasOkPressed()
	{
		return m_bOkPressed;
	}
	
	public DataSourceTable getSelectedTable()
	{
		return m_selectedTable;
	}
	
	public DataSourceColumn getSelectedColumn()
	{
		return m_selectedColumn;
	}
}
