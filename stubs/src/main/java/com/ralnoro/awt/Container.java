/* Stand-in for the outside library type com.ralnoro.awt.Container: only the members this project calls. */
package com.ralnoro.awt;

import com.ralnoro.visuals.BaseBorder;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Container with settable insets, drawn with a border. */
public class Container extends java.awt.Container implements ContainerVisualComponent
{
  private Insets m_insets = new Insets(0, 0, 0, 0);
  private final BaseBorder m_border = new BaseBorder();

  public Container()
  {
  }

  public Container(LayoutManager layout)
  {
    setLayout(layout);
  }

  public void setInsets(int top, int left, int bottom, int right)
  {
    m_insets = new Insets(top, left, bottom, right);
    invalidate();
  }

  /** The insets set by setInsets plus the border's. */
  public Insets getInsets()
  {
    Insets b = m_border.getBorderInsets(this);
    return new Insets(m_insets.top + b.top, m_insets.left + b.left, m_insets.bottom + b.bottom, m_insets.right + b.right);
  }

  public void paint(Graphics g)
  {
    m_border.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    super.paint(g);
  }

  public BaseBorder getBorder()
  {
    return m_border;
  }
}
