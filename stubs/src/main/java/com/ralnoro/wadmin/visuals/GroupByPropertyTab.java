/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.GroupByPropertyTab: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The Group By tab: lists the columns of the select's group by clause. */
public class GroupByPropertyTab extends WAPropertyTab
{
    protected CMetadata m_object;
    protected JTextArea m_text = new JTextArea();

    public GroupByPropertyTab(CMetadata object)
    {
        m_object = object;
        m_text.setEditable(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(m_text), BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        Select select = (Select) (m_object instanceof TransformationStep
            ? ((TransformationStep) m_object).getTransformations().get(0) : m_object);
        m_text.setText("");
        if (select.getGroupByForSelect() != null)
        {
            for (Object column : select.getGroupByForSelect().getColumns())
                m_text.append(column + "\n");
        }
    }
}
