/* Stand-in for the outside library type com.ralnoro.awt.print.AnnotationView: only the members this project calls. */
package com.ralnoro.awt.print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** Draws an Annotation as one line across the page. */
public class AnnotationView
{
  private Annotation m_model;
  private Font m_font;

  public void initialize()
  {
    m_font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
  }

  public void attachModel(Annotation model)
  {
    m_model = model;
  }

  int getHeight(Graphics g)
  {
    return g.getFontMetrics(m_font).getHeight();
  }

  /** Draws the annotation in the band that starts at top and is width wide. */
  void draw(Graphics g, int top, int width)
  {
    g.setFont(m_font);
    FontMetrics fm = g.getFontMetrics();
    int y = top + fm.getAscent();
    if (m_model.m_left != null)
      g.drawString(m_model.m_left, 0, y);
    if (m_model.m_center != null)
      g.drawString(m_model.m_center, (width - fm.stringWidth(m_model.m_center)) / 2, y);
    if (m_model.m_right != null)
      g.drawString(m_model.m_right, width - fm.stringWidth(m_model.m_right), y);
  }
}
