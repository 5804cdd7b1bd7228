/*
 * Shows a centered, undecorated window with the splash image when the thread runs, and closes it
 * on interrupt or appletStop. run returns right after showing the window, so the window stays up
 * until one of those is called.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.visuals.ImageHandler;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.WindowUtil;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 *  A thread that displays the splash screen until it is interrupted
 * 
 */
public class SplashThread extends Thread {
    JWindow m_dialog = null;

    SplashThread() {
    }

    public void run() { // Bring up the splash screen.
        m_dialog = new JWindow();
        QueryResource iconBundle = new QueryResource(ImageHandler.class);
        ImageIcon image = ImageHandler.getImageIcon(iconBundle, "splashIcon");
        m_dialog.getContentPane().add(new JLabel(image));
        m_dialog.pack();
        WindowUtil.center(m_dialog);
        m_dialog.setVisible(true);
    }

    public void interrupt() {
        appletStop();
        // The window is disposed before the thread is marked interrupted, so callers close the
        // splash with one call.
        super.interrupt();
    }

    public void appletStop() {
        // Does nothing if run has not yet built the window; a second call finds m_dialog null.
        if (m_dialog != null) {
            m_dialog.dispose();
        }
        m_dialog = null;
    }
}
