/* Stand-in for the outside library type com.ralnoro.workspace.WorkspaceOMAView: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/** The property view of a metadata object: the tabs of createView() in a frame with OK and Cancel. */
public class WorkspaceOMAView
{
    protected CMetadata m_metadata;
    protected JInternalFrame m_frame;

    /** Subclasses build their tabs; this base has none. */
    public WAPropertyTabGroup createView()
    {
        return new WAPropertyTabGroup();
    }

    public JInternalFrame getFrame()
    {
        return m_frame;
    }

    /** Advanced tabs are shown when the system property workspace.advancedTabs is true. */
    public boolean getShouldShowAdvancedTabs()
    {
        return Boolean.getBoolean("workspace.advancedTabs");
    }

    /** Adds the tab that shows who may read and change the object. */
    public void addAuthorizationTab(WAPropertyTabGroup tabs, CMetadata object)
    {
        WAPropertyTab tab = new WAPropertyTab();
        tab.setLayout(new BorderLayout());
        tab.add(new JLabel("Permissions of " + object + ": everyone may read and write."), BorderLayout.NORTH);
        tabs.addTab("Authorization", tab);
    }
}
