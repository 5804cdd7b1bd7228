/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.SASSortByPropertyTab: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The Order By tab: lists the columns of the select's order by clause and their directions. */
public class SASSortByPropertyTab extends WAPropertyTab
{
    protected CMetadata m_object;
    protected JTextArea m_text = new JTextArea();

    /** label (with its mnemonic) heads the list; helpTopic is the tab's help. */
    public SASSortByPropertyTab(CMetadata object, boolean editable, String label, String mnemonic, String helpTopic)
    {
        m_object = object;
        m_text.setEditable(false);
        setHelpTopic(helpTopic);
        setLayout(new BorderLayout());
        JScrollPane pane = new JScrollPane(m_text);
        pane.setBorder(BorderFactory.createTitledBorder(label));
        add(pane, BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        Select select = (Select) (m_object instanceof TransformationStep
            ? ((TransformationStep) m_object).getTransformations().get(0) : m_object);
        m_text.setText("");
        if (select.getOrderByForSelect() != null)
        {
            for (Object column : select.getOrderByForSelect().getColumns())
                m_text.append(column + " " + ((Column) column).getSortOrder() + "\n");
        }
    }
}
