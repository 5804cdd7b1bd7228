/*
 * Builds a vertical panel of resource-bundle message lines followed by a check box, and keeps a
 * warning flag that the check box drives. The flag starts true. Through the inner
 * CheckBoxListener, checking the box sets it false and unchecking sets it true again. Each
 * getMessageView call builds a new panel and listener, and all of them write to the same flag.
 */
package com.ralnoro.query.visuals;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataFlowWarningView {
    protected boolean bWarningState = true;

    static QueryResource bundle = new QueryResource( DataFlowWarningView.class );

    public DataFlowWarningView() {
    }

    public JPanel getMessageView() {
        JPanel messageView = new JPanel();
        messageView.setLayout(new BoxLayout(messageView, BoxLayout.Y_AXIS));

        JLabel label1 = new JLabel(bundle.getString("DataFlowWarningView.messageLabel1.txt"));
        JLabel label2 = new JLabel(bundle.getString("DataFlowWarningView.messageLabel2.txt"));
        // Labels holding a single space act as blank lines between message groups in the Y-axis
        // box layout.
        JLabel label3 = new JLabel(" ");
        JLabel label4 = new JLabel(bundle.getString("DataFlowWarningView.messageLabel4.txt"));
        JLabel label5 = new JLabel(bundle.getString("DataFlowWarningView.messageLabel5.txt"));
        JLabel label6 = new JLabel(" ");
        JLabel label7 = new JLabel(bundle.getString("DataFlowWarningView.messageLabel7.txt"));
        JLabel label8 = new JLabel(" ");
        JCheckBox checkBox = new JCheckBox(bundle.getString("DataFlowWarningView.checkBoxLabel.txt"));
        checkBox.addItemListener( new CheckBoxListener());

        messageView.add(label1);
        messageView.add(label2);
        messageView.add(label3);
        messageView.add(label4);
        messageView.add(label5);
        messageView.add(label6);
        messageView.add(label7);
        messageView.add(label8);
        messageView.add(checkBox);

        return messageView;
    }

    public void setWarningState(boolean state) {
        bWarningState = state;
    }

    public boolean getWarningState() {
        return bWarningState;
    }

    class CheckBoxListener implements ItemListener {
        public CheckBoxListener() {
        }

        public void itemStateChanged(ItemEvent e) {
            e.getItemSelectable();
            // The mapping is inverted: SELECTED yields false, and DESELECTED or any other state
            // change yields true.
            int x = e.getStateChange();
            if( x == ItemEvent.SELECTED)
                setWarningState(false);
            else
                setWarningState(true);
       }
    }

}
