package com.ralnoro.query.visuals;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel showing a label above a read-only, scrollable text under a titled border.
 */
public class TextPanel
		extends JPanel {

	protected JLabel m_label;
	protected JTextArea m_textArea;

	/**
	 * Constructor.
	 * @param label text shown above the text area
	 * @param text text shown in the text area
	 * @param title title of the border around the text area
	 */
	public TextPanel(String label, String text, String title) {
		// This leaves 6 pixels of vertical gap between the label and the scroll pane.
		super(new BorderLayout(0, 6));
		m_label = new JLabel(label);
		m_textArea = new JTextArea(text);
		m_textArea.setEditable(false);
		// The caret, and with it the visible part, is put at the start of the text.
		m_textArea.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(m_textArea);
		scrollPane.setBorder(BorderFactory.createTitledBorder(title));
		add(m_label, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}
}
