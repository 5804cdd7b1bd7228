package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class MessageUtil
{
	// Persistent memory for localized strings
	protected static QueryResource bundle = new QueryResource (MessageUtil.class);
	
	public static void displayAndExitOnError(MessageHandler messageHandler)
	{
		// Exits the program with status 0 even after a failure, once the user has closed the modal
		// dialog.
		if (displayMessagesAndCheckForErrors(messageHandler))
			System.exit(0);
	}

	public static boolean displayMessagesAndCheckForErrors(MessageHandler messageHandler)
	{
		// The failure flag is read before displayMessages, which clears the messages once they are
		// shown.
		boolean bError = messageHandler.failureHasOccurred();
		
		displayMessages(messageHandler);

		return bError;
	}


	public static void displayMessages (MessageHandler messageHandler)
	{
		// get the Information
		String [] messages = messageHandler.getMessages();

		// no messages, bail out early
		if (messages.length == 0)
			return;

		///--------------------------------
		/// Calculate the optimial size for the message
		///--------------------------------
		// loop thorugh all all error messages to find correct width and height
		int cLines = 0;
   		// The width starts at 60 columns, so short messages never give a narrower area.
   		int maxWidth = 60;

   		for (int index = 0; index < messages.length; index++)
   		{
   			cLines++;
	
			// break the message into lines and measure them
			int startPoint = 0;
			// Counts each '\n' as one more line and measures each piece. For example, "ab\ncdef"
			// gives 2 lines, and the widest piece, 4, is compared with maxWidth.
			for (int newLine = 0; (newLine = messages[index].indexOf('\n', startPoint)) >= 0; startPoint = newLine+1)
			{
				cLines++;
				maxWidth = Math.max (maxWidth, newLine - startPoint);
			}
			// measure last line
			maxWidth = Math.max (maxWidth, messages[index].length() - startPoint);
		} // end of messages loop
		
		// checkk up on max size
		cLines = Math.min (10, cLines);
		// Rows are capped at 10 and columns at 100; a longer text scrolls. The +1 leaves one spare
		// column.
		maxWidth = Math.min (100, maxWidth+1);

		///--------------------------------
		/// build the actual visual component
		///--------------------------------
		// make a scroller (yuck, but what else can I do being they
		// didn't include multiline labels?
		JTextArea textArea = new JTextArea (Math.max(4, cLines), Math.max(60, maxWidth));
		// The shown text comes from getOneBigMessage, not from the array that was measured, so the
		// size is only an estimate.
		textArea.setText(messageHandler.getOneBigMessage());

		// make it look like a read-only label
		textArea.setBackground(SystemColor.control );
		textArea.setWrapStyleWord(true);
		// Line wrap is off, so the word-wrap style has no effect and long lines scroll sideways.
		textArea.setLineWrap(false);
		textArea.setEditable(false);

		// now stick this bad boy into a scroller
		JScrollPane scrollPane = new JScrollPane (textArea);
		WindowUtil.fixupJScrollPane (scrollPane);

		///--------------------------------
		/// make it appear
		///--------------------------------
		showMessageDialog (null, scrollPane);
		
		// clear out the message so it dont show up again
		messageHandler.removeAllMessages();
	}

	/**
	 * Shows the message widget in a modal dialog with an info icon and an OK
	 * button.  The parent argument is ignored.
	 */
	protected static void showMessageDialog (Object ignoredParent, JComponent messageWidget)
	{
		// new a dialog
		JDialog dialog = new JDialog();
		dialog.setModal (true);
		dialog.setTitle (bundle.getString("Common.Information.txt"));

		//----------------------------------------
		// Layout the dialog out
		//----------------------------------------
		Container contentPane = dialog.getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		contentPane.setLayout(gbl);
		GridBagConstraints gbc;

		//----------------------------------------
		// add the message component
		//----------------------------------------
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		// The message spans columns 1 to 4, and the icon column 0 has weightx 0, so only the
		// message widens.
		gbc.gridwidth = 4;
		gbc.gridheight = 3;
		gbc.insets = new Insets(8, 8, 8,8);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(messageWidget, gbc);
		contentPane.add(messageWidget);

		//----------------------------------------
		// add the info icon to the left of the component
		//----------------------------------------
		gbc = new GridBagConstraints();
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridheight = 3;
		// The icon begins at row 1, not row 0, so it sits a little below the top of the message.
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(8, 8, 8, 8);

		UIDefaults defaults = UIManager.getDefaults();
		JLabel infoIcon = new JLabel (defaults.getIcon ("OptionPane.informationIcon") );
		gbl.setConstraints(infoIcon, gbc);
		contentPane.add (infoIcon);

		//----------------------------------------
		// add the dummy bottom left panel to hog space
		//----------------------------------------
		JPanel dummy1 = new JPanel ();
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(8,8,8,8);
		gbl.setConstraints(dummy1, gbc);
		contentPane.add (dummy1);

		//----------------------------------------
		// add the dummy right panel to hog space
		//----------------------------------------
		JPanel dummy2 = new JPanel ();
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(8,8,8,8);
		gbl.setConstraints(dummy2, gbc);
		contentPane.add (dummy2);

		//----------------------------------------
		// add the button!
		//----------------------------------------
		JButton okBut = new JButton (bundle.getString("Common.OK.txt"));
		okBut.addActionListener( new buttonListener(dialog) );

		gbc = new GridBagConstraints();
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(8,8,8,8);
		gbl.setConstraints(okBut, gbc);
		contentPane.add (okBut);

		//----------------------------------------
		// now GO DO IT!
		//----------------------------------------
		contentPane.doLayout();
		dialog.pack();
		WindowUtil.center(dialog);
		// show() on a modal dialog blocks until OK disposes it. Messages are only removed after
		// that, so they stay in the handler while the dialog is open.
		dialog.show();
	}

	static class buttonListener implements ActionListener
	{
		private JDialog dialog;
		public buttonListener( JDialog d)
		{
			dialog = d;
		}
		public void actionPerformed (ActionEvent event)
		{
			dialog.dispose();
		}
	}

	public static void displayMessagesLater(MessageHandler messageHandler)
	{
		// The DisplayLater object is created and not kept; any later display depends on what its
		// constructor does.
		new DisplayLater(messageHandler);
	}

} // end of Message Util class
