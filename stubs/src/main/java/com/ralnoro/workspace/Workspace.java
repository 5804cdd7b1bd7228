/* Stand-in for the outside library type com.ralnoro.workspace.Workspace: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdFactory;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.logging.Level;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** The host's main window: a desktop for the property views and a status bar. */
public class Workspace extends JFrame
{
    private static Workspace s_workspace;
    private static final Logger s_logger = new Logger();
    private static final MdFactory s_factory = new MdFactory();

    protected JDesktopPane m_desktop = new JDesktopPane();
    protected JLabel m_statusBar = new JLabel(" ");

    protected Workspace()
    {
        super("Workspace");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(m_desktop, BorderLayout.CENTER);
        getContentPane().add(m_statusBar, BorderLayout.SOUTH);
        setSize(900, 700);
    }

    /** The main window (created on first use). */
    public static synchronized Workspace getWorkspace()
    {
        if (s_workspace == null)
            s_workspace = new Workspace();
        return s_workspace;
    }

    public JLabel getStatusBar()
    {
        return m_statusBar;
    }

    JDesktopPane getDesktop()
    {
        return m_desktop;
    }

    public static Logger getDefaultLogger()
    {
        return s_logger;
    }

    public static MdFactory getMdFactory()
    {
        return s_factory;
    }

    /** Tells the user that the metadata server could not be reached. */
    public static void handleRemoteException(RemoteException e)
    {
        MessageUtil.displayMessage(e.getMessage(), MessageUtil.ERROR);
    }

    /** The host's log (java.util.logging logger "workspace"). */
    public static class Logger
    {
        private final java.util.logging.Logger m_log = java.util.logging.Logger.getLogger("workspace");

        public void debug(String message)
        {
            m_log.log(Level.FINE, message);
        }

        public void error(String message)
        {
            m_log.log(Level.SEVERE, message);
        }
    }
}
