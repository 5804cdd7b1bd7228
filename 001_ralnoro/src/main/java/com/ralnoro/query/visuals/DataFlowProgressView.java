/*
 * Builds a dialog with a fixed information message, an information icon, a progress bar and a
 * Cancel button, and records whether the user cancelled. The constructor puts the panel from
 * getView in the content pane. The Cancel button's only listener is this dialog, so
 * actionPerformed sets progressCancelled and hides the dialog. Callers read isProgressCancelled to
 * decide whether to stop, and once the flag is true nothing resets it.
 */
package com.ralnoro.query.visuals;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DataFlowProgressView extends JDialog implements ActionListener {

    protected boolean progressCancelled = false;

    static QueryResource bundle = new QueryResource( DataFlowProgressView.class );

    public DataFlowProgressView(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        progressCancelled = false;

        getContentPane().add(getView());
    }


    public JPanel getView() {
        JPanel progressView = new JPanel();

        GridBagLayout gridbag = new GridBagLayout();
        progressView.setLayout(gridbag);
        GridBagConstraints c  = new GridBagConstraints();

        // The first row is two blank padding labels. Because c is reused, pad2 inherits gridheight
        // 2 and weightx 1, so both pads stretch horizontally and span two grid rows before
        // REMAINDER ends the row.
        c.gridheight = 2;
        c.weightx = 1;
        JLabel pad0 = new JLabel(" ");
        gridbag.setConstraints(pad0, c);
        progressView.add(pad0);

        c.gridwidth = GridBagConstraints.REMAINDER;
        JLabel pad2 = new JLabel(" ");
        gridbag.setConstraints(pad2, c);
        progressView.add(pad2);


        // Fresh constraints drop the REMAINDER width and horizontal weight of the padding row. The
        // icon spans two rows beside the first two message lines, and its weighty 1 takes the
        // spare vertical space.
        c = new GridBagConstraints();
        c.gridheight = 2;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTH;

        UIDefaults udefaults = UIManager.getDefaults();
        JLabel icon = new JLabel(udefaults.getIcon("OptionPane.informationIcon"));
        gridbag.setConstraints(icon, c);
        progressView.add(icon);


        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.SOUTHWEST;
        // Anchoring message1 SOUTHWEST and message2 NORTHWEST pulls the two halves of the sentence
        // toward each other so they read as one paragraph.
        JLabel message1 = new JLabel("Executing queries and establishing the");
        gridbag.setConstraints(message1, c);
        progressView.add(message1);

        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;
        JLabel message2 = new JLabel("number of records flowing through the filters.");
        gridbag.setConstraints(message2, c);
        progressView.add(message2);

        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTH;
        JLabel message3 = new JLabel("Processing n of x");
        gridbag.setConstraints(message3, c);
        progressView.add(message3);


        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        JLabel pad4 = new JLabel(" ");
        gridbag.setConstraints(pad4, c);
        progressView.add(pad4);

        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The 60-pixel left and right insets with horizontal fill make the bar span its cell minus
        // 120 pixels.
        c.insets = new Insets(0, 60, 0, 60);
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        JProgressBar bar = new JProgressBar();
        gridbag.setConstraints(bar, c);
        progressView.add(bar);

        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        JLabel pad6 = new JLabel(" ");
        gridbag.setConstraints(pad6, c);
        progressView.add(pad6);


        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTH;
        JButton cancel = new JButton("Cancel");
        // This dialog is the button's listener, which is why actionPerformed treats every action
        // as a cancel.
        cancel.addActionListener(this);
        gridbag.setConstraints(cancel, c);
        progressView.add(cancel);

        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        JLabel pad8 = new JLabel(" ");
        gridbag.setConstraints(pad8, c);
        progressView.add(pad8);


        return progressView;
    }

    public boolean isProgressCancelled() {
        return progressCancelled;
    }


    //
    // ActionListener implementation
    //

    public void actionPerformed(ActionEvent e) {
        // The flag is set before hiding, so it is already true when a modal show call returns and
        // the caller checks isProgressCancelled.
        progressCancelled = true;
        hide();
    }

}
