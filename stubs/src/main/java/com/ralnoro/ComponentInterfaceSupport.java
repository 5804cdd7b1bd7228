/* Stand-in for the outside library type com.ralnoro.ComponentInterfaceSupport: only the members this project calls. */
package com.ralnoro;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Helpers for visual components. */
public class ComponentInterfaceSupport
{
  /** Tells the component's property change listeners that a boolean property became value. */
  public static void firePropertyChange(java.awt.Component c, String name, boolean value)
  {
    PropertyChangeSupport support = new PropertyChangeSupport(c);
    for (PropertyChangeListener l : c.getPropertyChangeListeners())
      support.addPropertyChangeListener(l);
    support.firePropertyChange(name, !value, value);
  }
}
