/* Stand-in for the outside library type com.ralnoro.GlobalInfoTable: only the members this project calls. */
package com.ralnoro;

import java.applet.Applet;

/** Process-wide information: the running applet. */
public class GlobalInfoTable
{
  private static Applet s_applet;

  public static void setApplet(Applet applet)
  {
    s_applet = applet;
  }
}
