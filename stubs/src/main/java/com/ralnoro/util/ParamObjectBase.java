/* Stand-in for the outside library type com.ralnoro.util.ParamObjectBase: only the members this project calls. */
package com.ralnoro.util;

import java.applet.Applet;

/** Reads an applet's parameters. */
public class ParamObjectBase implements java.io.Serializable
{
  private final Applet m_applet;

  public ParamObjectBase(Applet applet)
  {
    m_applet = applet;
  }

  /** The parameter's value, or defaultValue when the applet has no such parameter. */
  public String getParam(String name, String defaultValue)
  {
    String value = m_applet.getParameter(name);
    return value == null ? defaultValue : value;
  }
}
