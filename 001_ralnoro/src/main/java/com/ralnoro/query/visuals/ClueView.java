/*
 * Paints a light grey box with an optional blue bulb icon at the top left and two lines of text
 * beside it, then draws a bevel edge. On the first paint it measures the parent's font and the
 * icon, and from them fixes its preferred, minimum and current size.
 */
package com.ralnoro.query.visuals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ClueView
extends JPanel
{
  static QueryResource bundle = new QueryResource(ClueView.class);
  String m_message1;
  String m_message2;
  /**
   * Stays 200 by 50 until the first paint replaces it with the measured size.
   */
  Dimension m_preferredSize =  new Dimension(200, 50);
  ImageIcon m_bulbImage = null;
  int m_bulbWidth = 0;
  int m_lineHeight = 0;

  ClueView(String message1, String message2) {
    m_message1 = message1;
    m_message2 = message2;
    m_bulbImage =  ImageHandler.getImageIcon(bundle,"bulbBlueIcon");
  }

  public Dimension getPreferredSize() {
    return m_preferredSize;
  }

  public void paintComponent(Graphics g) {
	super.paintComponent(g);
    // A zero line height means nothing has been measured yet, so this block runs once; later
    // paints reuse the cached values.
    if (m_lineHeight == 0) {
      FontMetrics fontmetrics = getParent().getGraphics().getFontMetrics();
      m_lineHeight = fontmetrics.getAscent() + fontmetrics.getDescent() + 1;
      int bulbHeight = 0;
      m_bulbWidth = 0;
      if (m_bulbImage != null) {
        m_bulbWidth = m_bulbImage.getIconWidth();
        bulbHeight = m_bulbImage.getIconHeight();
      }

      int width = 2 + 6 + m_bulbWidth + 16 + Math.max(fontmetrics.stringWidth(m_message1), fontmetrics.stringWidth(m_message2));
      // For example, ascent 12 and descent 3 give a line height of 16, and 16 * 2.6 truncates to
      // 41; a 32-pixel icon needs 36, so the height is 41.
      int height = Math.max((int)(m_lineHeight*2.6), bulbHeight + 4);
      m_preferredSize = new Dimension(width, height);
      setSize(width, height);
      setMinimumSize(m_preferredSize);
    }
    Rectangle rect = getBounds();
    g.setColor(new Color(211, 211, 211));
    g.fillRect(0, 0, rect.width, rect.height);

    if (m_bulbImage != null )
      g.drawImage(m_bulbImage.getImage(), 2, 2, new Color(211, 211, 211), this);
    g.setColor(Color.black);
    // Both lines start 14 pixels right of the icon, with baselines at 1.2 and 2.2 line heights (19
    // and 35 for a line height of 16).
    g.drawString(m_message1, 2 + m_bulbWidth + 14, (int)(m_lineHeight*1.2));
    g.drawString(m_message2, 2 + m_bulbWidth + 14, (int)(m_lineHeight*1.2) + m_lineHeight);
    // Black lines on the bottom and right and white ones on the top and left give the box a raised
    // look.
    g.drawLine(0, rect.height - 1, rect.width - 1, rect.height - 1);
    g.drawLine(rect.width - 1, 0 , rect.width - 1, rect.height -1);
    g.setColor(Color.white);
    g.drawLine(0 , 0, rect.width , 0);
    g.drawLine(0 , 0, 0, rect.height);
  }
}
