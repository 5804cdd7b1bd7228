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
import javax.swing.JPanel;

/**
 * Class to handle properties within Where tab of grid mode task.
 */
public class WhereTab extends WAPropertyTab {
	protected WAQuery m_query=null;
	
	public JPanel m_wherePanel;
	public WASummaryView m_whereBar;
	
	/**
	 * WhereTab constructor.
	 * 
	 * @param obj metadata object.
	 */
	public WhereTab(CMetadata obj) 
	{
		setHelpProduct("wdb");
		setHelpTopic("where_tab_join");
		try {
			WAdminDataSource wads = new WAdminDataSource();
			// If the query cannot be built, m_query stays null and the error is only logged;
			// populateStore and moveDataToView then dereference it without a check.
			m_query = new WAQuery(wads, obj);
		} catch (QueryException e)
		{
			m_query = null;
			Workspace.getDefaultLogger().error("Error creating where tab: " + e.getMessage());
		}
		
		m_wherePanel = null;
		setLayout(new BorderLayout());
	}

	/**
	 * Populate the Where tab metadata for the Where tab.
	 * 
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void populateStore() throws MdException, RemoteException 
	{
		// Loading runs once per tab; later calls return until the populated flag is cleared.
		if (isStorePopulated())
			return;

		m_query.loadSelect();
		setStorePopulated(true);
	}

	/**
	 * Move metadata from the object store to the UI objects.
	 */
	public void moveDataToView() 
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The panel and summary bar are created only on the first call; later calls just reload
		// the model into the existing components.
		if(m_wherePanel == null)
		{
			// Build the UI components once
			m_query.loadModelFromMetadata();
			
			m_wherePanel = new WAQueryDefiner(m_query, WAQueryDefiner.REFERABLE_TREE | WAQueryDefiner.WHERE, WAQueryDefiner.NO_LIMITS);
			add(m_wherePanel);
						
			m_whereBar = new WASummaryView(m_query, 4);
			m_whereBar.showEditorButtons(false);
			m_whereBar.setBorder(BorderFactory.createEmptyBorder(0,12,12,12));
			add("South",m_whereBar);
					
			listenForDataChangesTo(m_wherePanel);
			listenForDataChangesTo(m_whereBar);
		}
		// Refresh the data if needed
		if(m_query != null) {
			m_query.reloadModelFromMetadata();	
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Assign the UI values to the metadata.
	 * 
	 */
	public void moveDataToStore() 
	{
		if(m_query != null)
		{
			m_query.saveModelToMetadata(true,false,false,false); // save query
		}
		((WAQueryDefiner)m_wherePanel).setDataChanged(false);
		m_whereBar.setDataChanged(false);
	}

	/**
	 * Validate before persisting the model.
	 * 
	 * @see com.ralnoro.workspace.WAPropertyTab#validateData()
	 */	
	public boolean validateData() {
		if (m_query == null || !m_query.isValidSql())
			return false;
		return true;    		
	}

	protected void listenForDataChangesTo(JPanel pnl)
	{
		pnl.addPropertyChangeListener("DataChanged", m_PanelListener);
	}
	
	private cPanelListener m_PanelListener = new cPanelListener();


	private class cPanelListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			if(isListeningForChanges())
			{
				// The tab's flag follows the child's new value in both directions, and only while
				// the tab is listening for changes.
				if(((Boolean)e.getNewValue()).booleanValue())   // new value of data changed flag just set to TRUE					
				{
					setDataChanged(true);
				}
				else  // new value of data changed just set to FALSE
				{
					setDataChanged(false);
				}
			}
		}
	}

}
