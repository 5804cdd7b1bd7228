/* Stand-in for the outside library type com.ralnoro.util.Util: only the members this project calls. */
package com.ralnoro.util;

/** General helpers. */
public class Util
{
  /** true when a and b differ (two nulls are equal). */
  public static boolean unequal(Object a, Object b)
  {
    return a == null ? b != null : !a.equals(b);
  }
}
