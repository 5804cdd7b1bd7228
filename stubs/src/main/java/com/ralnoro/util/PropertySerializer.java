/* Stand-in for the outside library type com.ralnoro.util.PropertySerializer: only the members this project calls. */
package com.ralnoro.util;

import java.beans.Statement;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Saved bean property values that can be applied to an object. */
public class PropertySerializer implements Serializable
{
  private final HashMap<String, Object> m_properties;

  public PropertySerializer(Map<String, Object> properties)
  {
    m_properties = new HashMap<>(properties);
  }

  /** Sets each saved property on target through its bean setter. */
  public void updateSafeObject(Object target) throws Exception
  {
    for (Map.Entry<String, Object> e : m_properties.entrySet())
    {
      String name = e.getKey();
      String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
      new Statement(target, setter, new Object[] { e.getValue() }).execute();
    }
  }
}
