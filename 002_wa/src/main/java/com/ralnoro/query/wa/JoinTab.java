/*
 * Edits a query's tables and join relationships on a property tab through a WATablesAndRelsSection
 * panel. The constructor sets the help topic and builds a WAQuery over a new WAdminDataSource,
 * leaving it null and logging the error if that throws. On its first call, moveDataToView builds
 * the panel, registers it with the query as a property listener, and starts relaying its
 * "DataChanged" events to the tab. On every call, it reloads the model, fires the panel's property
 * changes and resizes its table heights, with a wait cursor shown meanwhile. Unlike the other
 * tabs, the first build here does not call loadModelFromMetadata.
 */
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

public class JoinTab extends WAPropertyTab
{
    protected WAQuery m_query;
    public WATablesAndRelsSection m_joinPanel;
    private cPanelListener m_PanelListener = new cPanelListener();


    public JoinTab(CMetadata obj)
    {
        super();
        setHelpProduct("wdb");
        setHelpTopic("tables_tab");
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
        m_joinPanel = null;
        setLayout(new BorderLayout());
    }


    public void populateStore() throws MdException,RemoteException
    {
        // The store flag makes later calls return at once, so loadSelect runs at most once.
        if (isStorePopulated()) return;
        m_query.loadSelect();
        setStorePopulated(true);
    }//populateStore


    public void moveDataToView()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (m_joinPanel == null)
        {
            // The panel is built once and kept; the 1L argument is passed to it unchanged.
            m_joinPanel = new WATablesAndRelsSection(m_query, 1L);
            m_joinPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The same panel is registered with the query twice, once with 512 and once with
            // 65535.
            m_query.addPropertyListener(m_joinPanel, 512);
            m_query.addPropertyListener(m_joinPanel, 65535);
            add("Center", m_joinPanel);
            // Lays the tab out again so the newly added panel is sized before it is shown.
            validate();
            listenForDataChangesTo(m_joinPanel);
        }
        if (m_query != null) m_query.reloadModelFromMetadata();
        // After each reload, the panel fires its property changes and then recomputes its table
        // heights.
        m_joinPanel.firePropertyChanges();
        m_joinPanel.resizeTableHeights();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//moveDataToView


    public void moveDataToStore()
    {
        if (m_query != null) 
        {
            m_query.saveModelToMetadata(true, false, false, false);
        }
        // This dereferences the panel, so moveDataToView must have run before a save; the changed
        // flag is cleared after the model is written.
        m_joinPanel.setDataChanged(false);
    }//moveDataToStore


    public boolean validateData()
    {
        if (m_query == null || !m_query.isValidSql())
        {
            return false;
        }
        return true;
    }//validateData


    protected void listenForDataChangesTo(WATablesAndRelsSection pnl)
    {
        // Only changes to the "DataChanged" property reach the listener.
        pnl.addPropertyChangeListener("DataChanged", m_PanelListener);
    }


    //- P r i v a t e   c l a s s -----------------------------
    
    private class cPanelListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // While the tab is not listening, panel events are dropped; otherwise the Boolean new
            // value is copied into the tab's changed flag.
            if (isListeningForChanges()) 
            {
                if (((Boolean)e.getNewValue()).booleanValue()) setDataChanged(true);
                else setDataChanged(false);
            }
        }
    }//cPanelListener
}//class
