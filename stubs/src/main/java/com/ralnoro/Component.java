/* Stand-in for the outside library type com.ralnoro.Component: only the members this project calls. */
package com.ralnoro;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/** Non-visual bean base class with bound-property support. */
public class Component implements Serializable
{
  private final PropertyChangeSupport m_changes = new PropertyChangeSupport(this);

  public Component()
  {
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    m_changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    m_changes.removePropertyChangeListener(l);
  }

  public void firePropertyChange(String name, Object oldValue, Object newValue)
  {
    m_changes.firePropertyChange(name, oldValue, newValue);
  }
}
