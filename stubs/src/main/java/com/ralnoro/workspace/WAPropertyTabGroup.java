/* Stand-in for the outside library type com.ralnoro.workspace.WAPropertyTabGroup: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import javax.swing.JTabbedPane;

/**
 * The tabs of a property view. Showing a tab fills it from the metadata; leaving a changed tab
 * saves it, so the next tab sees the change.
 */
public class WAPropertyTabGroup extends JTabbedPane
{
    protected WAPropertyTab m_current;

    public WAPropertyTabGroup()
    {
        addChangeListener(e -> showTab((WAPropertyTab) getSelectedComponent()));
    }

    public void addTab(String title, WAPropertyTab tab)
    {
        super.addTab(title, tab);
        if (getTabCount() == 1)
            showTab(tab);
    }

    /** Saves the tab on view if it changed; false if its data is not valid. */
    public boolean saveCurrentTab()
    {
        if (m_current == null || !m_current.isDataChanged())
            return true;
        if (!m_current.validateData())
            return false;
        try
        {
            m_current.moveDataToStore();
            m_current.setDataChanged(false);
            return true;
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return false;
    }

    protected void showTab(WAPropertyTab tab)
    {
        if (tab == m_current || tab == null)
            return;
        saveCurrentTab();
        m_current = tab;
        tab.setListeningForChanges(false);
        try
        {
            tab.populateStore();
            tab.moveDataToView();
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        tab.setListeningForChanges(true);
    }
}
