/*
 * Shows a modal dialog with a message label, a pulsing LifeSign activity strip and a Cancel button
 * while a DataBaseUIRequest runs its query. The Cancel button and the window close box both call
 * the request's requestCancel. Each disposes the dialog only if the request then reports
 * m_cancellationRequested, so a request that refuses cancellation leaves the dialog on screen.
 * Callers build it and call show(), which blocks because the dialog is modal. Another thread
 * drives the animation through showActivity, and disposing the dialog from elsewhere ends the
 * wait.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryConfiguration;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class DataBaseProgressIndicator extends JDialog
{

    static QueryResource bundle = new QueryResource(DataBaseProgressIndicator.class);
    static QueryConfiguration queryConfig = new QueryConfiguration();
    protected Frame m_parentFrame;
    protected Component m_parentComponent;
    protected String m_strTitle;
    /**
     * Created in _initialization, so it exists before _layoutWidgets adds it to the content pane.
     */
    protected LifeSign m_activityIndicator;
    protected boolean m_didCancel;
    protected DataBaseUIRequest m_request;
    /**
     * Applies the same cancel rule to the window close box as the Cancel button does.
     */
    protected static class DialogCloser extends WindowAdapter
    {

        private final DataBaseProgressIndicator indicator;

        protected DialogCloser(DataBaseProgressIndicator indicator)
        {
            super();
            this.indicator = indicator;
        }

        public void windowClosing(WindowEvent e)
        {
            // requestCancel may decline, for example when the data source allows only
            // single-threaded access, and then the flag stays false and the window stays open.
            indicator.m_request.requestCancel();
            if (indicator.m_request.m_cancellationRequested)
                indicator.dispose();
        }

    }


    public DataBaseProgressIndicator(JDialog parentDialog, DataBaseUIRequest request, String titleString, String contentString)
    {
        super(parentDialog, titleString, true);
        m_didCancel = false;
        m_request = request;
        m_strTitle = titleString;
        // Only the dialog is kept as parent component, which show() uses for centering;
        // m_parentFrame stays null here.
        m_parentComponent = parentDialog;
        // Order matters: _layoutWidgets adds m_activityIndicator, which _initialization creates,
        // and pack sizes the window from the laid-out widgets.
        _initialization();
        _layoutWidgets();
        pack();
    }

    public DataBaseProgressIndicator(Frame parentFrame, DataBaseUIRequest request, String titleString, String contentString)
    {
        super(parentFrame, titleString, true);
        m_didCancel = false;
        m_request = request;
        m_strTitle = titleString;
        m_parentFrame = parentFrame;
        m_parentComponent = parentFrame;
        _initialization();
        _layoutWidgets();
        pack();
    }

    public void show()
    {
        // The close box does nothing by itself; the DialogCloser added next decides whether to
        // close.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogCloser(this));
        // Centering must come before super.show, because on a modal dialog that call blocks until
        // the dialog is disposed.
        WindowUtil.centerOverWindow(this, m_parentComponent);
        super.show();
    }

    protected void _initialization()
    {
        int lifeWidth = QueryConfiguration.getConfigurationInt("LifeSign.Width.notrans", 120);
        int lifeWaveSize = QueryConfiguration.getConfigurationInt("LifeSign.WaveSize.notrans", 120);
        m_activityIndicator = new LifeSign(lifeWidth, lifeWaveSize, 0);
        m_activityIndicator.setBackground(SystemColor.control);
        setResizable(true);
        setTitle(m_strTitle);
    }

    public void _layoutWidgets()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        getContentPane().setLayout(gridBagLayout);
        JLabel cancelMessage = new JLabel(bundle.messageString("DataBaseProgressIndicator.Label.Main.txt"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // 10 is GridBagConstraints.CENTER.
        gbc.anchor = 10;
        gbc.insets = new Insets(10, 10, 10, 10);
        gridBagLayout.setConstraints(cancelMessage, gbc);
        getContentPane().add(cancelMessage);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0D;
        // 18 is NORTHWEST and fill 2 is HORIZONTAL; with weightx 1 the activity strip takes any
        // extra width when the dialog is resized.
        gbc.anchor = 18;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 10, 0, 10);
        gridBagLayout.setConstraints(m_activityIndicator, gbc);
        getContentPane().add(m_activityIndicator);
        JButton closeButton = new JButton(bundle.messageString("Standard.ButtonLabel.Cancel.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = 10;
        // Fill 0 is NONE, so the button keeps its preferred size, centered.
        gbc.fill = 0;
        gbc.insets = new Insets(10, 10, 10, 10);
        gridBagLayout.setConstraints(closeButton, gbc);
        getContentPane().add(closeButton);
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                m_request.requestCancel();
                if (m_request.m_cancellationRequested)
                    dispose();
            }

        });
    }

    /**
     * Advances the animation one step; ProgressPingPongThread calls this about every 100 ms while
     * the query runs.
     */
    public void showActivity()
    {
        m_activityIndicator.pulse();
    }
}
