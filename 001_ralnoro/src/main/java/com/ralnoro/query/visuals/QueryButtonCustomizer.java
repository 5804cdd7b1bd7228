/*
 * Customizer window for QueryButton. Each setObject call passes the bean to the base view, then
 * builds, initializes and adds a new QueryButtonCustomizerPanel bound to that bean. It asks for a
 * fixed 350 by 350 size.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.awt.PanelVisualComponent;
import com.ralnoro.visuals.CustomizerView;

import java.awt.Container;
import java.awt.Dimension;

public class QueryButtonCustomizer extends CustomizerView
{
    static final String RB_KEY = "QueryCustomizer.";

    public QueryButtonCustomizer()
    {
        super();
    }

    public void setObject(Object bean)
    {
        super.setObject(bean);
        QueryButtonCustomizerPanel panel  = new QueryButtonCustomizerPanel("Query Viewer");
        ((PanelVisualComponent) panel).initialize();
        panel.setObject(bean);
        ((Container) this).add(panel);
    }
    public Dimension getPreferredSize()
    {
        return new Dimension(350,350);
    }
}
