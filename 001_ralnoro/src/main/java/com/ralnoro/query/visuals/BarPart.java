/*
 * Base for bar parts that show a text label, sizing each part from the label's pixel width.
 */
package com.ralnoro.query.visuals;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

abstract class BarPart extends Part
{
	protected String m_displayString;
	protected boolean m_displayStringFits = true;

	protected static final String ELIPSIS_STRING = "...";
	protected int m_elipsisLength;

	protected static int MAX_WIDTH = 165;

	/**
	 * Width is the label width plus a margin of 15, or 6 for verbs, capped at MAX_WIDTH: a 100 px
	 * noun label gives 115, a 160 px one gives 165 and marks the label as not fitting. Height is
	 * ascent plus descent plus 8; the ellipsis width is cached along the way.
	 */
	public Dimension getPreferredSize()
	{
		Graphics g = getParent().getGraphics();
		if (g == null)	
		{
			// No graphics available; fall back to a default size
			return new Dimension(80, 25);
		}

		FontMetrics fontmetrics = g.getFontMetrics();

		int margin = 15;
		if (this instanceof BarVerb)
		{
			margin = 6;
		}
		int width, height;

		int displayStringWidth = fontmetrics.stringWidth(m_displayString);
		if (displayStringWidth + margin > MAX_WIDTH)
		{
			width = MAX_WIDTH;
			m_displayStringFits = false;
		}
		else
		{
			width = displayStringWidth + margin;
			m_displayStringFits = true;
		}
		height = fontmetrics.getAscent() + fontmetrics.getDescent() + 8;

		m_elipsisLength = fontmetrics.stringWidth(ELIPSIS_STRING);
		return new Dimension(width, height);
	}

	String getDisplayString()
	{
		return m_displayString;
	}

	/**
	 * The base part's data is its own label.
	 */
	Object getData()
	{
		return m_displayString;
	}

	public boolean isFocusTraversable()
	{
		return false;
	}
}
