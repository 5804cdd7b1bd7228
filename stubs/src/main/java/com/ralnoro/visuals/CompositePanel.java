/* Stand-in for the outside library type com.ralnoro.visuals.CompositePanel: only the members this project calls. */
package com.ralnoro.visuals;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JPanel;

import com.ralnoro.ModelInterface;

/**
 * A panel made of other components, viewing one or more attached models.
 * The constructor calls initializeComponent(), where subclasses build their children.
 */
public class CompositePanel extends JPanel implements PropertyChangeListener {

  private final Vector m_models = new Vector();

  public CompositePanel() {
    initializeComponent();
  }

  /** Builds the child components; subclasses add theirs after calling super. */
  public void initializeComponent() {
  }

  public boolean isDesignTime() {
    return Beans.isDesignTime();
  }

  public void attachModel(ModelInterface model) {
    if (model != null && !m_models.contains(model)) {
      m_models.addElement(model);
    }
    refresh(model);
  }

  public void detachModel(ModelInterface model) {
    m_models.removeElement(model);
    refresh(model);
  }

  /** Shows the current state of the given model again. */
  public void refresh(ModelInterface model) {
    revalidate();
    repaint();
  }

  /** A change in an attached model refreshes the view of it. */
  public void propertyChange(PropertyChangeEvent e) {
    if (m_models.contains(e.getSource())) {
      refresh((ModelInterface) e.getSource());
    }
  }
}
