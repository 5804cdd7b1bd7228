/*
 * Edits a query's HAVING part on a property tab through a WAQueryDefiner panel. The constructor
 * sets the help product and topic and builds a WAQuery over a new WAdminDataSource, leaving it
 * null and logging the error if that throws. moveDataToView shows a wait cursor, builds the panel
 * and loads the model on the first call only, reloads the model on every call, and then restores
 * the default cursor. A private listener copies the panel's "DataChanged" events into the tab's
 * own changed flag while the tab is listening. moveDataToStore saves with only the first flag set
 * and clears the panel's changed flag.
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

import javax.swing.JPanel;

public class HavingTab extends WAPropertyTab
{
    protected WAQuery m_query;
    public JPanel m_havingPanel;
    /**
     * The listener is created with the tab, so it is ready before the panel exists.
     */
    private cPanelListener m_PanelListener = new cPanelListener();


    public HavingTab(CMetadata obj)
    {
        super();
        setHelpProduct("wdb");
        setHelpTopic("having_tab");
        try 
        {  
            WAdminDataSource wads = new WAdminDataSource();
            m_query = new WAQuery(wads, obj);
        } 
        catch (QueryException e) 
        {
            m_query = null;
            Workspace.getDefaultLogger().error("Error creating where tab: " + e.getMessage());
        }
        m_havingPanel = null;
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
        if (m_havingPanel == null)
        {
            m_query.loadModelFromMetadata();
            // Combines the HAVING and REFERABLE_TREE flags with bitwise OR and passes NO_LIMITS.
            m_havingPanel = new WAQueryDefiner(m_query, WAQueryDefiner.HAVING | WAQueryDefiner.REFERABLE_TREE, WAQueryDefiner.NO_LIMITS);
            add(m_havingPanel);
            // Registration happens only when the panel is created, so the listener is added once.
            listenForDataChangesTo(m_havingPanel);
        }
        if (m_query != null) m_query.reloadModelFromMetadata();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//moveDataToView


    public void moveDataToStore()
    {
        if (m_query != null) 
        {
            // Only the first of the four save flags is true here.
            m_query.saveModelToMetadata(true, false, false, false);
        }
        ((WAQueryDefiner)m_havingPanel).setDataChanged(false);
    }//moveDataToStore


    public boolean validateData()
    {
        if (m_query == null || !m_query.isValidSql())
        {
            return false;
        }
        return true;
    }//validateData


    protected void listenForDataChangesTo(JPanel pnl)
    {
        // Only changes to the "DataChanged" property reach the listener.
        pnl.addPropertyChangeListener("DataChanged", m_PanelListener);
    }


    //- P r i v a t e   c l a s s -----------------------------
    
    private class cPanelListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // While the tab is not listening for changes, panel events are dropped; otherwise the
            // Boolean new value is copied into the tab's changed flag.
            if (isListeningForChanges()) 
            {
                if (((Boolean)e.getNewValue()).booleanValue()) setDataChanged(true);
                else setDataChanged(false);
            }
        }
    }//cPanelListener
}//class
