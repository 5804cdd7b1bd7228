/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.MappingsPropertyTab: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The Mapping tab: each target column with the source columns or expression it comes from. */
public class MappingsPropertyTab extends WAPropertyTab
{
    protected TransformationStep m_step;
    protected int m_transformation;
    protected JTextArea m_text = new JTextArea();

    /** Shows the mappings of the step's transformation number transformation (1 = first). */
    public MappingsPropertyTab(TransformationStep step, int transformation)
    {
        m_step = step;
        m_transformation = transformation;
        m_text.setEditable(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(m_text), BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        Select select = (Select) m_step.getTransformations().get(m_transformation - 1);
        m_text.setText("");
        for (Object o : select.getFeatureMaps())
        {
            FeatureMap map = (FeatureMap) o;
            m_text.append(map.getFeatureTargets() + " <- " + map.getFeatureSources() + "  " + map.getTransformRole()
                + (map.getSourceCode() != null ? "  " + map.getSourceCode().getStoredText() : "") + "\n");
        }
    }
}
