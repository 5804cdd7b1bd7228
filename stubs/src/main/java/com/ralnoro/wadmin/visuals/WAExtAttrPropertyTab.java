/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.WAExtAttrPropertyTab: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The Extended Attributes tab: the object's properties (group: name = value). */
public class WAExtAttrPropertyTab extends WAPropertyTab
{
    protected Root m_object;
    protected JTextArea m_text = new JTextArea();

    public WAExtAttrPropertyTab(CMetadata object)
    {
        m_object = (Root) object;
        m_text.setEditable(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(m_text), BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        m_text.setText("");
        for (Object o : m_object.getProperties())
        {
            Property p = (Property) o;
            m_text.append(p.getGroup() + ": " + p.getName() + " = " + p.getDefaultValue() + "\n");
        }
    }
}
