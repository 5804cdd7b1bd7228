package com.ralnoro.query;

import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.visuals.CustomizerPanel;

import java.awt.BorderLayout;

/**
 * Customizer panel holding a text area for editing a QueryString.
 */

public class QueryStringCustomizerPanel extends CustomizerPanel {

  /* resource bundle access */
    static final String RB_KEY = "QueryStringCustomizerPanel.";
    /**
     * The localized strings for this panel.
     */
    static QueryResource bundle = new QueryResource(QueryStringCustomizerPanel.class);
    protected QueryString m_queryString;
    protected QueryTextArea m_textArea;

    public QueryStringCustomizerPanel(String tabName)
    {
        super(tabName);
        // Runs from the constructor, before setObject, so the text area exists when setObject
        // later attaches the model.
        _createComponents();
    }

    // our components
    protected void _createComponents(){
        if (m_textArea ==null) {
            m_textArea = new QueryTextArea();
            // m_queryString is still null at this point; the real model is attached later in
            // setObject.
            m_textArea.attachModel(m_queryString);
            // The apply button is hidden, which suggests edits go to the bean directly without a
            // separate apply step.
            m_textArea.setApplyButtonVisible(false);
        }

        setLayout(new BorderLayout());
        add( "Center", m_textArea );
    }

    // set the edited bean and attach it to the text area
    public void setObject(Object bean)  {
        // The bean must be a QueryString; any other type throws ClassCastException on the cast
        // below.
        super.setObject(bean);

        // set our bean - needed for all customization
        m_queryString = (QueryString)bean;

        // set the association of the model
        m_textArea.setModel(m_queryString);
     }
        
}
