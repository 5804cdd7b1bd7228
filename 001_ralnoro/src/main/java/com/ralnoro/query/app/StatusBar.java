/*
 * Swing component with a fixed help label on the left and a progress bar on the right, whose
 * border shows only while progress runs. startProgress resets the value and sets the maximum, the
 * increase and set methods move the value, and stopProgress returns it to zero and hides the
 * border again.
 */
package com.ralnoro.query.app;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Status bar showing a help label and a progress bar.
 * 
 */
class StatusBar extends JComponent {
    
    JProgressBar progress;
    
    public StatusBar() {
        setBorder(BorderFactory.createRaisedBevelBorder());
        setLayout(new BorderLayout());
        JLabel label = new JLabel("For Help, Press F1");
        add(label, BorderLayout.WEST);
        progress = new JProgressBar();
        progress.setMinimum(0);
        // The range is 0 to 100 until startProgress sets a new maximum; the minimum stays 0.
        progress.setMaximum(100);
        progress.setBorderPainted(false);
        add(progress, BorderLayout.EAST);
    }

    public void startProgress(int newMaximum) {
        progress.setValue(0);
        // Value is reset before the new maximum, so a smaller maximum never clips an old value.
        progress.setMaximum(newMaximum);
        progress.setBorderPainted(true);
    }    
    
    public void stopProgress() {
        progress.setValue(0);
        progress.setBorderPainted(false);
    }
    
    public void increaseProgressValue(int incrementValue) {
        // Adds to the current value; the progress bar's model clamps the result, so 95 plus 10
        // with a maximum of 100 shows 100.
        progress.setValue(getProgressValue() + incrementValue);
    }
    
    public void setProgressValue(int newValue) {
        progress.setValue(newValue);
    }
    
    public int getProgressValue() {
        return progress.getValue();
    }
    
	public void paint(Graphics g) {
		super.paint(g);
	}


}
