package com.ralnoro.query.app;

import javax.swing.SwingUtilities;

/**
 * Schedules a process exit on the Swing event queue; constructing an instance is enough, the exit
 * runs once pending events are processed.
 */
class ExitLater implements Runnable {
    protected int m_returnCode;

    /**
     * Exit application with specified return code after any currently
     * processing swing events have finished.
     *
     * @param returnCode
     */
    public ExitLater(int returnCode) {
        m_returnCode = returnCode;
        SwingUtilities.invokeLater(this);
    }

    /* javadoc inherited */
    public void run() {
        System.exit(m_returnCode);
    }
}
