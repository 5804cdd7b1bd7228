/* Stand-in for the outside library type com.ralnoro.visuals.CommandProgress: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.ralnoro.util.ThreadedCommand;

/** Runs a command on its own thread while a modal progress dialog with a Cancel button is shown. */
public class CommandProgress {

  /**
   * Runs command.execute(argument) on a new thread and returns when it has finished.
   * Cancel calls command.interrupt() and makes this method throw an Exception whose message is
   * RB.getStringResource("CommandProgress.cancelMessage.txt").
   *
   * @param client the component that shows a wait cursor meanwhile
   * @param owner  the component whose window owns the progress dialog
   */
  public static void executeAsynchronously(final ThreadedCommand command, final Object argument,
      String title, String text, Component client, Component owner) throws Exception {
    Window parent = owner == null ? null
        : (owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
    final JDialog dialog = new JDialog(parent, title, JDialog.DEFAULT_MODALITY_TYPE);
    final boolean[] cancelled = { false };
    final RuntimeException[] failure = { null };
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    JButton cancel = new JButton(RB.getStringResource("CommandProgress.cancelButton.txt"));
    cancel.addActionListener(e -> {
      cancelled[0] = true;
      command.interrupt();
      dialog.dispose();
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttons.add(cancel);
    JPanel body = new JPanel(new BorderLayout(8, 8));
    body.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    body.add(new JLabel(text), BorderLayout.NORTH);
    body.add(bar, BorderLayout.CENTER);
    body.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(body);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    // the command starts once the dialog is open, so it can never close the dialog before it shows
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        new Thread(() -> {
          try {
            command.execute(argument);
          }
          catch (RuntimeException ex) {
            failure[0] = ex;
          }
          SwingUtilities.invokeLater(dialog::dispose);
        }, "CommandProgress").start();
      }
    });
    Cursor oldCursor = client == null ? null : client.getCursor();
    if (client != null) {
      client.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    try {
      dialog.setVisible(true);
    }
    finally {
      if (client != null) {
        client.setCursor(oldCursor);
      }
    }
    if (cancelled[0]) {
      throw new Exception(RB.getStringResource("CommandProgress.cancelMessage.txt"));
    }
    if (failure[0] != null) {
      throw failure[0];
    }
  }
}
