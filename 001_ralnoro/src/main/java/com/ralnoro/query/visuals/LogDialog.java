package com.ralnoro.query.visuals;

import java.awt.Frame;

/**
 * LogDialog is a standard dialog class that displays the log text, including a title
 * in a TextPanel, given a list of lines to put into the TextPanel.
 *
 */
public class LogDialog extends StandardDialog {
	TextPanel	m_logPanel;

        // Persistent memory for localized strings
        protected static QueryResource bundle = new QueryResource (LogDialog.class);

/**
 * LogDialog
 */
public LogDialog (String label, String log) {
	// A null owner with modal true gives a modal dialog with no parent frame.
	super( null, true );
	_initialize (label, log);
	}
/**
 * LogDialog
 */
public LogDialog (String label, String[] log) {
	super (null, true);
	String logStr = new String();

	for (int i=0; i<log.length; i++) {
		// Each line ends in "\n", including the last one; an empty array gives an empty log.
		logStr = logStr.concat (log[i] + "\n");
	}
	_initialize (label, logStr);
	}
/**
 * LogDialog
 *
 * @param frame java.awt.Frame
 */
public LogDialog (Frame frame, boolean modal, String label, String log) {
	super (frame, modal);
	_initialize (label, log);
	}
/**
 * LogDialog
 *
 * @param frame java.awt.Frame
 */
public LogDialog (Frame frame, boolean modal, String label, String[] log) {
	super (frame, modal);
	String logStr = new String();

	for (int i=0; i<log.length; i++) {
		logStr = logStr.concat (log[i] + "\n");
	}

	_initialize (label, logStr);
	}
/**
 * Initializes this standard dialog.
 */
protected void _initialize(String label, String log) {

	// The third TextPanel argument is a localized string from this class's bundle.
	m_logPanel = new TextPanel (label, log, bundle.getString("LogDialog.SASLog.txt"));

	// Set the main panel
	setMainPanel (m_logPanel);

	// Place, pack and size dialog
	this.setLocationRelativeTo(getParentFrame());
	// The fixed 600x250 size set after pack() replaces the packed size. Placement is worked out
	// from the packed size, so the dialog may not end up centered on its parent.
	this.pack();
	this.setSize(600, 250);
	}
}
