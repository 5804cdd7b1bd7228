/* Stand-in for the outside library type com.ralnoro.workspace.MessageUtil: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Message boxes of the host. Types and options are the JOptionPane values (0 error, 1 information,
 * 2 warning; 0 yes/no, 2 ok/cancel); the result is the button pressed (0 = yes/ok).
 * Without a display the message goes to System.err and the result is 0.
 */
public class MessageUtil
{
    public static final int ERROR = JOptionPane.ERROR_MESSAGE;

    public static int displayMessage(String message)
    {
        return displayMessage(message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static int displayMessage(String message, int type)
    {
        return displayMessage("Workspace", message, type, JOptionPane.DEFAULT_OPTION);
    }

    public static int displayMessage(String title, String message, int type, int options)
    {
        if (GraphicsEnvironment.isHeadless())
        {
            System.err.println(title + ": " + message);
            return 0;
        }
        if (options == JOptionPane.DEFAULT_OPTION)
        {
            JOptionPane.showMessageDialog(null, message, title, type);
            return 0;
        }
        return JOptionPane.showConfirmDialog(null, message, title, options, type);
    }

    /** A question with a title, answered with the buttons of options. */
    public static int displayDetailsMessage(String title, int type, int options, String details)
    {
        return displayMessage(title, details, type, options);
    }

    /** Reports a metadata error; action says what was being done ("Reading", ...). */
    public static void displayMetadataExceptionMessage(MdException e, String action)
    {
        displayMessage(action + " metadata failed: " + e.getMessage(), ERROR);
    }
}
