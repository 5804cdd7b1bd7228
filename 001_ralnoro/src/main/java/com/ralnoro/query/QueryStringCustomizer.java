package com.ralnoro.query;

import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.visuals.CustomizerView;

import java.awt.Dimension;

public class QueryStringCustomizer extends CustomizerView {

  /* resource bundle access */
    static final String RB_KEY = "QueryStringCustomizer.";
    /**
     * The localized strings for this customizer.
     */
    static QueryResource bundle = new QueryResource(QueryStringCustomizer.class);
    // set the edited object and add a customizer panel for it
    public void setObject(Object bean) {
        // A new panel is added on every call, so calling setObject twice on the same customizer
        // adds a second tab.
        super.setObject(bean);
        String title = bundle.getString("QueryStringCustomizer.TabName.txt");
        QueryStringCustomizerPanel panel = new QueryStringCustomizerPanel(title);
        panel.initialize(); 
        // set our edit object, passed into to our component
        panel.setObject(bean);
        add(panel);
    }
    
    public Dimension getPreferredSize() {
        // Fixed preferred size for the customizer window, in pixels.
        return (new Dimension(530,240));
    }
}
