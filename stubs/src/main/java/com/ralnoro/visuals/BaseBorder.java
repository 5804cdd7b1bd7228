/* Stand-in for the outside library type com.ralnoro.visuals.BaseBorder: only the members this project calls. */
package com.ralnoro.visuals;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** A framed border with an optional title; style 1 = line, 2 = raised, 3 = lowered. */
public class BaseBorder extends AbstractBorder {

  private int m_style = 3;
  private int m_lightSource = 10;   // clock position of the light, 10 = upper left
  private int m_borderWidth = 2;
  private int m_textMargin = 5;
  private String m_text;

  public void setStyle(int style) { m_style = style; }

  public void setLightSource(int clockPosition) { m_lightSource = clockPosition; }

  public void setBorderWidth(int width) { m_borderWidth = width; }

  public void setTextMargin(int margin) { m_textMargin = margin; }

  public void setText(String text) { m_text = text; }

  public Insets getBorderInsets(Component c, Insets insets) {
    int top = m_borderWidth;
    if (m_text != null && c.getFont() != null) {
      top = Math.max(top, c.getFontMetrics(c.getFont()).getHeight());
    }
    insets.set(top + m_textMargin, m_borderWidth + m_textMargin,
               m_borderWidth + m_textMargin, m_borderWidth + m_textMargin);
    return insets;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    FontMetrics fm = (m_text != null && c.getFont() != null) ? c.getFontMetrics(c.getFont()) : null;
    int frameTop = y + (fm != null ? fm.getHeight() / 2 : 0);
    Color light = c.getBackground().brighter();
    Color dark = c.getBackground().darker();
    // light from the lower right half of the clock swaps the bevel colours
    boolean lightFromBelow = m_lightSource >= 4 && m_lightSource <= 8;
    Color first = (m_style == 2) != lightFromBelow ? light : dark;
    Color second = first == light ? dark : light;
    for (int i = 0; i < m_borderWidth; i++) {
      int w = width - 2 * i - 1;
      int h = height - (frameTop - y) - 2 * i - 1;
      g.setColor(m_style == 1 ? c.getForeground() : first);
      g.drawLine(x + i, frameTop + i, x + i + w, frameTop + i);
      g.drawLine(x + i, frameTop + i, x + i, frameTop + i + h);
      g.setColor(m_style == 1 ? c.getForeground() : second);
      g.drawLine(x + i + w, frameTop + i, x + i + w, frameTop + i + h);
      g.drawLine(x + i, frameTop + i + h, x + i + w, frameTop + i + h);
    }
    if (fm != null) {
      int textX = x + m_borderWidth + m_textMargin;
      g.setColor(c.getBackground());
      g.fillRect(textX - 2, y, fm.stringWidth(m_text) + 4, fm.getHeight());
      g.setColor(c.getForeground());
      g.setFont(c.getFont());
      g.drawString(m_text, textX, y + fm.getAscent());
    }
  }
}
