package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.query.QueryException;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;

/*
 *	Property tab that shows and edits the SQL of a query
 */
@SuppressWarnings("serial")
public class SqlSourceTab
	extends WAPropertyTab
{

	/*
	 *	Query shown on this tab
	 */
	protected WAQuery m_query;


	/*
	 *	Panel showing the query's SQL
	 */
	protected SqlPanel m_sqlPanel;

	/*
	 *	Constructor
	 */
	public SqlSourceTab(CMetadata obj)
	{
		setHelpProduct("wdb");
		setHelpTopic("sql_tab");
		try {
			WAdminDataSource wads = new WAdminDataSource();
			// If creation fails, m_query stays null and the error is only logged.
			m_query = new WAQuery(wads, obj);
		}
		catch (QueryException e)
		{
			m_query = null;
			Workspace.getDefaultLogger().error("Error creating sql tab: " + e.getMessage());
		}

		//UI items
		m_sqlPanel = null;
		setLayout(new BorderLayout());
	}


	/*
	 *	Loads the query's select
	 */
	public void populateStore()
		throws MdException, RemoteException
	{
		// The select is loaded once per tab; later calls return at once.
		if (isStorePopulated())
			return;

		m_query.loadSelect();

		// finally mark this as the store being loaded
		setStorePopulated( true );
	}


	/*
	 *	Moves the query into the view
	 */
	public void moveDataToView()
		throws MdException, RemoteException
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// create the SQL panel on first use
		if (m_sqlPanel == null)
		{
			m_sqlPanel = new SqlPanel(m_query);
			m_sqlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			this.add(BorderLayout.CENTER, m_sqlPanel);
			m_sqlPanel.revalidate();
			listenForDataChangesTo(m_sqlPanel);
		}

		// The model is reloaded from metadata each time data moves to the view.
		if (m_query != null)
			m_query.reloadModelFromMetadata();

		m_sqlPanel.firePropertyChanges();

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/*
	 *	Saves the query to metadata
	 */
	public void moveDataToStore()
		throws MdException, RemoteException
	{
		if(m_query!=null){
			m_query.saveModelToMetadata(true,true,true,true);
		}
		//clear the change flag
		m_sqlPanel.setDataChanged(false);

	}

	/*
	 *	Checks that the query's SQL is valid
	 */
	public boolean validateData()
	{
		// A missing query counts as invalid SQL.
		if (m_query==null || !m_query.isValidSql())
		{
			return false;
		}
		return true;
	}

	/*
	 *	Listen for changes to our sub panel
	 */
	protected void listenForDataChangesTo(SqlPanel pnl)
	{
		pnl.addPropertyChangeListener(SqlPanel.DATA_CHANGED_PROPERTY, m_PanelListener);
	}
	private cPanelListener m_PanelListener = new cPanelListener();
	private class cPanelListener
		implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// Mirrors the panel's flag onto the tab, but only while the tab is listening for
			// changes.
			if (isListeningForChanges()==true){
				if(((Boolean)e.getNewValue()).booleanValue())
				{ //is a changed so set data changed TRUE
					setDataChanged(true);
				}
				else
				{
					setDataChanged(false);
				}
			}
		}
	}
}
