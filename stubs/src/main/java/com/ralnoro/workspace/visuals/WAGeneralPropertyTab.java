/* Stand-in for the outside library type com.ralnoro.workspace.visuals.WAGeneralPropertyTab: only the members this project calls. */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** The General tab: the object's name, which can be changed. */
public class WAGeneralPropertyTab extends WAPropertyTab
{
    protected CMetadata m_object;
    protected JTextField m_name = new JTextField(30);

    public WAGeneralPropertyTab(CMetadata object)
    {
        m_object = object;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel("Name:"));
        add(m_name);
        m_name.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                changed();
            }

            public void removeUpdate(DocumentEvent e)
            {
                changed();
            }

            public void changedUpdate(DocumentEvent e)
            {
                changed();
            }
        });
    }

    private void changed()
    {
        if (isListeningForChanges())
            setDataChanged(true);
    }

    public void moveDataToView()
    {
        m_name.setText(((Root) m_object).getName());
    }

    public void moveDataToStore()
    {
        ((Root) m_object).setName(m_name.getText());
    }
}
