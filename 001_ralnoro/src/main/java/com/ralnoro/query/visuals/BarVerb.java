/*
 * Plain text bar part with a fixed label, drawn 3 px from the left after the base painting.
 */
package com.ralnoro.query.visuals;

import java.awt.Graphics;
import java.awt.Rectangle;

class BarVerb extends BarPart
{
	public BarVerb(String displayString)
	{
		m_displayString = displayString;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		
		Rectangle rect = getBounds();

		g.setColor(getForeground());
		g.drawString(
				m_displayString, 
				x + 3, 
				rect.height - 7);
	}

	String getDisplayString()
	{
		return m_displayString;
	}
}
