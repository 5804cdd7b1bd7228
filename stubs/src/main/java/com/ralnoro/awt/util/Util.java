/* Stand-in for the outside library type com.ralnoro.awt.util.Util: only the members this project calls. */
package com.ralnoro.awt.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

/** Window helpers. */
public class Util
{
  /** The nearest Frame among c and its parents (owners for windows), or null. */
  public static Frame getParentFrame(Component c)
  {
    while (c != null && !(c instanceof Frame))
      c = c.getParent();
    return (Frame) c;
  }

  /** Places window centred over c (centred on the screen when c is null). */
  public static void centerOver(Window window, Component c)
  {
    window.setLocationRelativeTo(c);
  }
}
