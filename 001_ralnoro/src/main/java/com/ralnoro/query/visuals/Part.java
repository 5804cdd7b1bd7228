package com.ralnoro.query.visuals;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base class for the pieces a view draws itself: bar parts, filter nodes, terminators and the
 * queries of a union list. A part is never added to its parent container; the parent keeps the
 * parts and calls paint on them. The bounds are the public fields x, y, width and height, in the
 * parent's coordinates, so views may read and move them directly.
 */
public class Part
{
	/** class resource shared by the parts */
	protected static QueryResource bundle = new QueryResource(Part.class);

	/**
	 * Changing these does not repaint. Call repaint afterwards, and move a part with translate or
	 * by setting the fields.
	 */
	public int x;
	public int y;
	public int width;
	public int height;

	protected Container m_parentContainer;
	protected Color m_background;
	protected Color m_foreground;

	/**
	 * Creates a part with no parent; the owning view sets it with setParent.
	 */
	public Part()
	{
	}

	/**
	 * Creates a part drawn by the given container.
	 * @param parent container that paints this part
	 */
	public Part(Container parent)
	{
		m_parentContainer = parent;
	}

	/**
	 * Returns the container that paints this part.
	 */
	public Container getParent()
	{
		return m_parentContainer;
	}

	/**
	 * Sets the container that paints this part.
	 * @param parent container that paints this part
	 */
	public void setParent(Container parent)
	{
		m_parentContainer = parent;
	}

	/**
	 * Returns a new rectangle holding the bounds, so callers may change it freely.
	 */
	public Rectangle getBounds()
	{
		// Changing the returned rectangle does not move the part.
		return new Rectangle(x, y, width, height);
	}

	public void setSize(Dimension size)
	{
		// The position is kept; only width and height change.
		width = size.width;
		height = size.height;
	}

	/**
	 * Subclasses that measure themselves override this; the base size is the current size.
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}

	/**
	 * Preferred size measured with the given graphics, which may be null.
	 */
	public Dimension getPreferredSize(Graphics g)
	{
		// The base ignores g, so null is fine here. Subclasses that measure override one of the
		// two methods.
		return getPreferredSize();
	}

	public boolean contains(Point point)
	{
		// The point is in the parent's coordinates. As with Rectangle.contains, the right and
		// bottom edges count as outside.
		return getBounds().contains(point);
	}

	/**
	 * Moves the part by the given distances.
	 */
	public void translate(int dx, int dy)
	{
		x += dx;
		y += dy;
	}

	/**
	 * The base part draws nothing; subclasses paint themselves within their bounds.
	 */
	public void paint(Graphics g)
	{
	}

	/**
	 * Asks the parent to repaint, which paints this part again. The whole parent is repainted,
	 * since a parent may draw its parts in a child panel with other coordinates.
	 */
	public void repaint()
	{
		// A part without a parent is not repainted.
		if (m_parentContainer != null)
			m_parentContainer.repaint();
	}

	/**
	 * Returns the background, or the parent's background when none has been set.
	 */
	public Color getBackground()
	{
		if (m_background == null && m_parentContainer != null)
			return m_parentContainer.getBackground();
		// This is null when neither the part nor its parent has a colour. The parent's colour is
		// read on every call, so a later change on the parent shows.
		return m_background;
	}

	public void setBackground(Color color)
	{
		m_background = color;
	}

	/**
	 * Returns the foreground, or the parent's foreground when none has been set.
	 */
	public Color getForeground()
	{
		if (m_foreground == null && m_parentContainer != null)
			return m_parentContainer.getForeground();
		return m_foreground;
	}

	public void setForeground(Color color)
	{
		m_foreground = color;
	}
}
