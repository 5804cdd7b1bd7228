/* Stand-in for the outside library type com.ralnoro.awt.TextField: only the members this project calls. */
package com.ralnoro.awt;

import java.awt.AWTEvent;
import java.awt.event.TextEvent;
import java.beans.PropertyDescriptor;

/** Text field with a bound "text" property that can follow a property of another component. */
public class TextField extends java.awt.TextField
{
  private String m_lastText = "";

  public TextField()
  {
    enableEvents(AWTEvent.TEXT_EVENT_MASK);
  }

  public void setText(String text)
  {
    super.setText(text);
    textChanged();
  }

  protected void processTextEvent(TextEvent e)
  {
    super.processTextEvent(e);
    textChanged();
  }

  private void textChanged()
  {
    String old = m_lastText;
    m_lastText = getText();
    firePropertyChange("text", old, m_lastText);
  }

  /** From now on, each change of source's sourceProperty is copied into this field's property. */
  public void addLink(String property, java.awt.Component source, String sourceProperty)
  {
    source.addPropertyChangeListener(sourceProperty, e -> {
      try
      {
        PropertyDescriptor pd = new PropertyDescriptor(property, getClass());
        Object value = e.getNewValue();
        if (pd.getPropertyType() == String.class && value != null)
          value = value.toString();
        pd.getWriteMethod().invoke(this, value);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    });
  }
}
