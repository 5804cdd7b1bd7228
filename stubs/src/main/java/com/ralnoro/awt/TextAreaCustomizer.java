/* Stand-in for the outside library type com.ralnoro.awt.TextAreaCustomizer: only the members this project calls. */
package com.ralnoro.awt;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.beans.Customizer;
import java.beans.PropertyDescriptor;

/** Customizer that edits the "text" property of its bean in a text area. */
public class TextAreaCustomizer extends Panel implements Customizer
{
  private final java.awt.TextArea m_editor = new java.awt.TextArea();
  private PropertyDescriptor m_text;
  private Object m_bean;

  public TextAreaCustomizer()
  {
    super(new BorderLayout());
    add(m_editor, BorderLayout.CENTER);
    m_editor.addTextListener(e -> {
      try
      {
        Object old = m_text.getReadMethod().invoke(m_bean);
        m_text.getWriteMethod().invoke(m_bean, m_editor.getText());
        firePropertyChange("text", old, m_editor.getText());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    });
  }

  public void setObject(Object bean)
  {
    try
    {
      m_text = new PropertyDescriptor("text", bean.getClass());
      m_bean = bean;
      m_editor.setText((String) m_text.getReadMethod().invoke(bean));
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }
}
