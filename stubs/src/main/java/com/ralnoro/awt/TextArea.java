/* Stand-in for the outside library type com.ralnoro.awt.TextArea: only the members this project calls. */
package com.ralnoro.awt;

import com.ralnoro.beans.ExtendedBeanInfo;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;

/**
 * Text area that can hold back its text events until an edit is committed (focus leaves it)
 * instead of sending one for each keystroke.
 */
public class TextArea extends java.awt.TextArea
{
  private boolean m_keystrokeUpdate = true;
  private boolean m_pendingChange = false;

  public TextArea()
  {
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public TextArea(String text, int rows, int columns, int scrollbars)
  {
    super(text, rows, columns, scrollbars);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public static ExtendedBeanInfo getExtendedBeanInfo()
  {
    ExtendedBeanInfo ebi = new ExtendedBeanInfo();
    ebi.propertyMetadata = new String[][][] { { { "Name", "text" }, { "Bound", "true" } } };
    ebi.defaultInputPropertyName = "text";
    ebi.defaultOutputPropertyName = "text";
    ebi.shortDescription = "Text area";
    return ebi;
  }

  /** false: text events are sent only when focus leaves the area after a change. */
  public void setKeystrokeUpdate(boolean keystrokeUpdate)
  {
    m_keystrokeUpdate = keystrokeUpdate;
  }

  protected void processTextEvent(TextEvent e)
  {
    if (m_keystrokeUpdate)
      super.processTextEvent(e);
    else
      m_pendingChange = true;
  }

  protected void processFocusEvent(FocusEvent e)
  {
    super.processFocusEvent(e);
    if (e.getID() == FocusEvent.FOCUS_LOST && m_pendingChange)
    {
      m_pendingChange = false;
      super.processTextEvent(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
    }
  }
}
