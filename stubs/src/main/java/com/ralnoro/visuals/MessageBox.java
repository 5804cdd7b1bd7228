/* Stand-in for the outside library type com.ralnoro.visuals.MessageBox: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A dialog that shows a text and a row of buttons and records which one was pressed.
 * Button sets: 1 = OK, 2 = OK/Cancel, 3 = Yes/No, 4 = Yes/No/Cancel.
 * Icons: 0 = none, 1 = information, 2 = error, 3 = question, 4 = warning.
 */
public class MessageBox extends JDialog {

  private final String m_text;
  private final int m_buttonSet;
  private final int m_defaultButton;
  private final int m_icon;
  private int m_selectedButton;     // 1-based; 0 while none was pressed
  private boolean m_initialized;

  public MessageBox(Frame owner, String text) {
    this(owner, "", true, text, 1, 1, 1);
  }

  /** @param defaultButton 1-based number of the button that Enter presses */
  public MessageBox(Frame owner, String title, boolean modal, String text,
                    int buttonSet, int defaultButton, int icon) {
    super(owner, title, modal);
    m_text = text;
    m_buttonSet = buttonSet;
    m_defaultButton = defaultButton;
    m_icon = icon;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /** Shows text in a modal box with an OK button and returns the button pressed. */
  public static int showModalMessageBox(Frame owner, String text) {
    MessageBox box = new MessageBox(owner, text);
    box.initialize();
    box.setVisible(true);
    return box.getSelectedButton();
  }

  public void initialize() {
    if (m_initialized) {
      return;
    }
    m_initialized = true;
    String[] keys;
    switch (m_buttonSet) {
      case 2:  keys = new String[] { "MessageBox.ok.txt", "MessageBox.cancel.txt" }; break;
      case 3:  keys = new String[] { "MessageBox.yes.txt", "MessageBox.no.txt" }; break;
      case 4:  keys = new String[] { "MessageBox.yes.txt", "MessageBox.no.txt", "MessageBox.cancel.txt" }; break;
      default: keys = new String[] { "MessageBox.ok.txt" };
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    for (int i = 0; i < keys.length; i++) {
      final int number = i + 1;
      JButton b = new JButton(RB.getStringResource(keys[i]));
      b.addActionListener(e -> { m_selectedButton = number; dispose(); });
      buttons.add(b);
      if (number == m_defaultButton) {
        getRootPane().setDefaultButton(b);
      }
    }
    String[] iconKeys = { null, "OptionPane.informationIcon", "OptionPane.errorIcon",
                          "OptionPane.questionIcon", "OptionPane.warningIcon" };
    JTextArea text = new JTextArea(m_text == null ? "" : m_text);
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setOpaque(false);
    text.setColumns(40);
    JPanel body = new JPanel(new BorderLayout(12, 12));
    body.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    if (m_icon > 0 && m_icon < iconKeys.length) {
      body.add(new JLabel(UIManager.getIcon(iconKeys[m_icon])), BorderLayout.WEST);
    }
    body.add(text, BorderLayout.CENTER);
    body.add(buttons, BorderLayout.SOUTH);
    setContentPane(body);
    pack();
    setLocationRelativeTo(getOwner());
  }

  public void setVisible(boolean visible) {
    if (visible) {
      initialize();
    }
    super.setVisible(visible);
  }

  /** @return the 1-based number of the button pressed, 0 if the box was closed without one */
  public int getSelectedButton() {
    return m_selectedButton;
  }
}
