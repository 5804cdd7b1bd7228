/* Stand-in for the outside library type com.ralnoro.awt.print.PageFormat: only the members this project calls. */
package com.ralnoro.awt.print;

/** Page layout of a print job: orientation, header and footer. */
public class PageFormat
{
  int m_orientation = 1;
  AnnotationView m_header;
  AnnotationView m_footer;

  /** 0 = landscape, 1 = portrait. */
  public void setOrientation(int orientation)
  {
    m_orientation = orientation;
  }

  public void setHeader(AnnotationView header)
  {
    m_header = header;
  }

  public void setFooter(AnnotationView footer)
  {
    m_footer = footer;
  }
}
