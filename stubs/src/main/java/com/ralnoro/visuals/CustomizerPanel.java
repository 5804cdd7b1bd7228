/* Stand-in for the outside library type com.ralnoro.visuals.CustomizerPanel: only the members this project calls. */
package com.ralnoro.visuals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.ralnoro.awt.PanelVisualComponent;

/**
 * One page of a CustomizerView, shown in a tab named after the panel. It edits the bean given to
 * setObject and redraws when a property it listens to changes.
 */
public class CustomizerPanel extends JPanel implements PanelVisualComponent, PropertyChangeListener {

  private Object m_object;

  /** @param tabName the title of this panel's tab, kept as the component name */
  public CustomizerPanel(String tabName) {
    setName(tabName);
  }

  /** Gives the page its margin inside the tab. */
  public void initialize() {
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
  }

  /** Remembers the bean being customized. */
  public void setObject(Object bean) {
    m_object = bean;
  }

  public void propertyChange(PropertyChangeEvent e) {
    repaint();
  }
}
