/* Stand-in for the outside library type com.ralnoro.workspace.visuals.WsGenericGeneralPropertyTab: only the members this project calls. */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.GridLayout;
import java.rmi.RemoteException;

import javax.swing.JLabel;

/** The Advanced tab: the object's type, id and repository. */
public class WsGenericGeneralPropertyTab extends WAPropertyTab
{
    protected CMetadata m_object;

    public WsGenericGeneralPropertyTab(CMetadata object)
    {
        m_object = object;
        setLayout(new GridLayout(0, 1));
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        removeAll();
        add(new JLabel("Type: " + m_object.getClass().getSimpleName()));
        add(new JLabel("ID: " + m_object.getFQID()));
        add(new JLabel("Repository: " + m_object.getRepositoryID()));
        revalidate();
    }
}
