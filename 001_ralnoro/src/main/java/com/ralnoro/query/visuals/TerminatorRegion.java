package com.ralnoro.query.visuals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Region covering a filter node that a dragged terminator may be dropped on; the drop joins the
 * dragged node to the target view with an AND.
 */
class TerminatorRegion
	extends Rectangle
{
	protected FilterNodeView m_targetView;

	public TerminatorRegion(FilterNodeView targetView)
	{
		// The bounds are copied once, so moving the view later does not move the region.
		super(targetView.getBounds());
		m_targetView = targetView;
	}

	/**
	 * Outlines the target view and marks the drop point with the AND text.
	 */
	public void paint(Graphics g, Point mousePosition)
	{
		g.setColor(Color.red);
		// Two nested outlines make a 2-pixel red border inside the bounds. For a width of 100, the
		// outer one spans x to x+99 and the inner one x+1 to x+98.
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		// The text sits 8 pixels right of the pointer and 4 above it.
		g.drawString(FilterNodeView.AND_DISPLAY_STRING, mousePosition.x + 8, mousePosition.y - 4);
	}

	public FilterNodeView getTargetView()
	{
		return m_targetView;
	}
}
