/*
 * Shows and saves the data items of one metadata object's query on a property tab. The constructor
 * builds a WAQuery over a new WAdminDataSource, and if that throws, the query is left null and the
 * error is logged. populateStore loads the select once. moveDataToView builds the DataItemListView
 * on its first call and then, on every call, reloads the model and fires the panel's property
 * changes. moveDataToStore and validateData skip their work or fail when the query is null.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.query.QueryException;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;

public class DataItemsTab extends WAPropertyTab
{
    protected WAQuery m_query;
    protected DataItemListView m_dataItemsPanel;


    public DataItemsTab(CMetadata obj)
    {
        try 
        {  
            WAdminDataSource wads = new WAdminDataSource();
            m_query = new WAQuery(wads, obj);
        } 
        catch (QueryException e) 
        {
            m_query = null;
            Workspace.getDefaultLogger().error("Error creating join tab: " + e.getMessage());
        }
        m_dataItemsPanel = null;
        setLayout(new BorderLayout());
    }


    public void populateStore() throws MdException,RemoteException
    {
        // The store flag makes later calls return at once, so loadSelect runs at most once per
        // tab.
        if (isStorePopulated()) return;
        m_query.loadSelect();
        setStorePopulated(true);
    }//populateStore


    public void moveDataToView()
    {
        // The panel is built lazily: loadModelFromMetadata runs only on this first pass, and
        // reloadModelFromMetadata runs on every pass.
        if (m_dataItemsPanel == null)
        {
            m_query.loadModelFromMetadata();
            m_dataItemsPanel = new DataItemListView(m_query);
            m_dataItemsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            add("Center", m_dataItemsPanel);
            m_dataItemsPanel.revalidate();
        }
        if (m_query != null) m_query.reloadModelFromMetadata();
        m_dataItemsPanel.firePropertyChanges();        
    }//moveDataToView


    public void moveDataToStore()
    {
        if (m_query != null) 
        {
            // Saves with all four flags true, whereas the having and join tabs pass true, false,
            // false, false.
            m_query.saveModelToMetadata(true, true, true, true);
        }
    }//moveDataToStore


    public boolean validateData()
    {
        // A null query counts as invalid, so the tab fails validation when construction failed.
        if (m_query == null || !m_query.isValidSql())
        {
            return false;
        }
        return true;
    }//validateData
}//class
