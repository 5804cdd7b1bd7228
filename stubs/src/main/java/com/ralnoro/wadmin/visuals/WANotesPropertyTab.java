/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.WANotesPropertyTab: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The Notes tab: free text, kept as the object's property "Notes". */
public class WANotesPropertyTab extends WAPropertyTab
{
    protected Root m_object;
    protected JTextArea m_text = new JTextArea();

    public WANotesPropertyTab(CMetadata object)
    {
        m_object = (Root) object;
        setLayout(new BorderLayout());
        add(new JScrollPane(m_text), BorderLayout.CENTER);
        m_text.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                setDataChanged(true);
            }
        });
    }

    protected Property notes()
    {
        for (Object o : m_object.getProperties())
        {
            if (((Property) o).getName().equals("Notes"))
                return (Property) o;
        }
        return null;
    }

    public void moveDataToView()
    {
        m_text.setText(notes() == null ? "" : notes().getDefaultValue());
    }

    public void moveDataToStore()
    {
        if (notes() != null)
            m_object.getProperties().remove(notes());
        m_object.getProperties().add(new Property("Notes", "NOTES", m_text.getText()));
    }
}
