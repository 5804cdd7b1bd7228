/* Stand-in for the outside library type com.ralnoro.workspace.WAPropertyTab: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import javax.swing.JPanel;

/**
 * One tab of a property view. The tab group calls populateStore and moveDataToView when the tab is
 * shown, and validateData and moveDataToStore when it is left or the view is closed with OK.
 */
public class WAPropertyTab extends JPanel
{
    protected boolean m_storePopulated = false;
    protected boolean m_dataChanged = false;
    protected boolean m_listening = false;
    protected String m_helpProduct;
    protected String m_helpTopic;

    /** Reads what the tab needs from the metadata. */
    public void populateStore() throws MdException, RemoteException
    {
        setStorePopulated(true);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
    }

    public boolean validateData()
    {
        return true;
    }

    public boolean isStorePopulated()
    {
        return m_storePopulated;
    }

    public void setStorePopulated(boolean populated)
    {
        m_storePopulated = populated;
    }

    public boolean isDataChanged()
    {
        return m_dataChanged;
    }

    public void setDataChanged(boolean changed)
    {
        m_dataChanged = changed;
    }

    /** False while the tab group moves data into the view (so that is not taken as an edit). */
    public boolean isListeningForChanges()
    {
        return m_listening;
    }

    void setListeningForChanges(boolean listening)
    {
        m_listening = listening;
    }

    public void setHelpProduct(String product)
    {
        m_helpProduct = product;
    }

    public void setHelpTopic(String topic)
    {
        m_helpTopic = topic;
    }
}
