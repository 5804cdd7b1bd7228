/* Stand-in for the outside library type com.ralnoro.visuals.PushButton: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A push button. The button model inside it reports presses to actionPerformed, which passes them
 * on, with this PushButton as source, to the listeners added with addActionListener.
 */
public class PushButton extends JPanel implements ActionListener {

  private final JButton m_button = new JButton();

  public PushButton() {
    super(new BorderLayout());
    add(m_button, BorderLayout.CENTER);
    m_button.addActionListener(this);
  }

  public void setText(String text) {
    m_button.setText(text);
  }

  /** @return the button that is the source of this PushButton's own press events */
  public JButton getButtonModel() {
    return m_button;
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void actionPerformed(ActionEvent e) {
    ActionEvent event = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
    for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
      l.actionPerformed(event);
    }
  }
}
