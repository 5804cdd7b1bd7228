/* Stand-in for the outside library type com.ralnoro.awt.print.Annotation: only the members this project calls. */
package com.ralnoro.awt.print;

/** Text for a page header or footer: left, centre and right parts (each may be null). */
public class Annotation
{
  final String m_left;
  final String m_center;
  final String m_right;

  public Annotation(String left, String center, String right)
  {
    m_left = left;
    m_center = center;
    m_right = right;
  }
}
