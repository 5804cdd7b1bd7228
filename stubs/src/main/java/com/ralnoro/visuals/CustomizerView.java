/* Stand-in for the outside library type com.ralnoro.visuals.CustomizerView: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Customizer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A bean customizer: each CustomizerPanel added to it becomes a tab named after the panel.
 */
public class CustomizerView extends JPanel implements Customizer {

  private final JTabbedPane m_tabs = new JTabbedPane();
  private Object m_object;

  public CustomizerView() {
    setLayout(new BorderLayout());
    super.addImpl(m_tabs, BorderLayout.CENTER, -1);
  }

  /** Remembers the bean being customized. */
  public void setObject(Object bean) {
    m_object = bean;
  }

  protected void addImpl(Component comp, Object constraints, int index) {
    m_tabs.addTab(comp.getName(), comp);
  }
}
