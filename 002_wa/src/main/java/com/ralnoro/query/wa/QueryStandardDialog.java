package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.workspace.WAStandardDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * Modal dialog wrapping one QueryComponentInterface panel; the panel edits copies, and only OK
 * writes them back.
 */
public class QueryStandardDialog extends WAStandardDialog
{
    protected Query m_query;
    protected QueryComponentInterface m_propertyPanel;

    public QueryStandardDialog(Frame frmOwner, Query query, QueryComponentInterface propertyPanel, String sTitle)
    {
        super( frmOwner, sTitle, true);

        m_query = query;
        m_propertyPanel = propertyPanel;

        _initialize();
        _layoutWidgets();

    }   // QueryStandardDialog


    // ------------------------------------------------------------------------
    // Protected methods
    // ------------------------------------------------------------------------

    /**
     * Called after the parent constructor executes.  This method can 
     * read model(s) and init fields before they are displayed.  Use
     * <code>_layoutWidgets</code> for required layouts of GUI widgets. 
     */
    protected void _initialize()
    {
        // Loads the panel from the model before it is laid out and shown.
        m_propertyPanel.doDataExchange( false);
    }   // _initalize


    /**
     * Called after the intialize routine.  Lays out the widgets on the page.  
     */
    protected void _layoutWidgets()
    {
        setResizable(true);
        Container paneContents = getContentPane();
        // The panel must also be a Component; the cast fails otherwise.
        paneContents.add( (Component) m_propertyPanel, BorderLayout.CENTER);
    }   // _layoutWidgets
    

    /**
     * Always succeeds; the real exchange is done by the panel in _initialize and onOK.
     */
    public boolean doDataExchange(boolean bSaveToModel)
    {
        return true;
    }   // doDataExchange


    protected boolean onOK()
    {
        // A rejected validation beeps and keeps the dialog open without saving.
        if (!m_propertyPanel.validateInput())
        {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        // Saves only after validation passes, then notifies listeners of the model change.
        m_propertyPanel.doDataExchange( true);

        if (m_query != null) 
        {
            m_query.getPropertyChangeHandler().firePropertyChanges();

            // result is ignored; called for its side effects
            m_query.isValidSql();

            MessageUtil.displayMessages( m_query.getMessageHandler());
        }

        // Marks the dialog as closed with OK.
        m_eReturnValue = 1;
        return true;
    }


}   // class QueryStandardDialog
