/*
 * Rectangle on the connector between a filter node and its AND child that paints a red vertical
 * cut line and the cut icon next to the mouse. The constructor derives the geometry from the
 * bounds of the node and of its child.
 */
package com.ralnoro.query.visuals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Region on the connector between a filter node and its AND child view.
 */
class CutRegion
	extends Rectangle
{
	protected FilterNodeView m_targetView;
	static ImageIcon m_image = null;

	public CutRegion(FilterNodeView targetView)
	{
		m_targetView = targetView;
      Rectangle parentRect = m_targetView.getBounds();
		FilterNodeView childView = m_targetView.getAndNodeView();
      Rectangle childRect = childView.getBounds();
		int endX = childRect.x - 1;
		int pipeSize = 3;
		// The horizontal space constant is divided by 3 before it is doubled, so integer division
		// applies first; a value of 30 would put the midpoint 20 pixels left of endX.
		int midpointX = endX - (FilterNodeView.INTER_NODE_AND_SPACE / 3 * 2);

		x = midpointX - pipeSize;
      y = childRect.y + 27 + pipeSize + 2;
		width = endX - midpointX;
		width = pipeSize * 3;
		// The height spans the vertical distance between the parent and the child.
		height = Math.abs(parentRect.y - childRect.y);

      m_image = FilterTreeView.m_cutImage;
	}

	public void paint(Graphics g, Point mousePosition, Vector regions)
	{
		int lineHideHeight = 0;
		// Finds the tallest other region at the same x and y that is still shorter than this one,
		// and starts the line below it so shared segments are drawn once.
		for (int index = 0; index < regions.size(); ++index)
		{
			CutRegion region = (CutRegion)regions.elementAt(index);
			if (region.equals(this) != true)
			{
				if (region.x == x && region.y == y && region.height > lineHideHeight && region.height < height)
					lineHideHeight = region.height;
			}
		}
		g.setColor(Color.red);
		g.drawLine(x+ 3 + 1, y + lineHideHeight - 2, x + 3 + 1, y + height - 4);
		if (m_image != null)
			g.drawImage(m_image.getImage(), mousePosition.x + 8, mousePosition.y - 4, null);
	}

	public FilterNodeView getTargetView()
	{
		return m_targetView;
	}
}
