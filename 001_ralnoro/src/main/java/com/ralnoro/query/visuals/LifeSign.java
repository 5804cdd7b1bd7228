package com.ralnoro.query.visuals;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/****************************************************
 * A row of grey cells whose shades roll across the
 * panel like a wave, to show that work is going on.
 ****************************************************/
public class LifeSign
	extends JPanel
{
	
	int m_width;
	int m_waveSize;
	int m_currentState;

	/****************************************************
	 * Constructor
	 ****************************************************/
	public LifeSign (int width, int wavesize, int startingPoint)
	{
		m_width = width;
		m_waveSize = wavesize;
		m_currentState = startingPoint;
	}
	
	/****************************************************
	 * Move the wave one step across the screen
	 ****************************************************/
	public void pulse ()
	{
		// The state moves 2 per pulse, so a full wave of m_waveSize passes in m_waveSize/2 pulses.
		m_currentState += 2;

		if (m_currentState > (m_width * 2))
		{
			// Once the state passes 2*width it folds back into width..2*width-1. For example, with
			// width 10 it goes 22 -> 12, so every cell stays at or after the wave front.
			m_currentState = (m_currentState % (m_width)) + m_width;
		}

		// redraw
		this.invalidate();
		this.repaint();
	}

	/****************************************************
	 * Calculate the grey color of the little pixel
	 ****************************************************/
	private int greyNum (int slot)
	{
		// Cells ahead of the wave front (slot > state) are clamped to 0, so they show white.
		int whatState = m_currentState - slot;

		if (whatState < 0)
			whatState = 0;

		whatState = whatState % m_waveSize;

		double percent = ((double) (whatState % m_waveSize)) / m_waveSize;

		// The absolute value of the cosine gives two bright peaks per wave. For example, with
		// waveSize 8, state 2 gives cos(pi/2) = 0 (black) and state 4 gives |cos(pi)| = 255
		// (white).
		int retval = (int)(255 * (Math.cos(percent * 2 * Math.PI)));
		return Math.abs(retval);
	}

	/****************************************************
	 * Draw the grey cells
	 ****************************************************/
	public void paintComponent (Graphics g)
	{
		Color currentColor = g.getColor();
		int totalHeight = getSize().height;
		int totalWidth = getSize().width;

		int y1 = 0;
		int y2 = totalHeight;

		for (int i = 0; i < m_width; i++)
		{
			// Integer division spreads any leftover pixels across the cells. For example, width
			// 100 in 3 cells gives the edges 0, 33, 66, 100.
			int x1 = (i * totalWidth) / m_width;
			int x2 = ((i + 1) * totalWidth) / m_width;

			int intpercent = greyNum(i);
			Color cur = new Color (intpercent, intpercent, intpercent);
			g.setColor (cur);
			// fillRect takes a width and height, not a second corner, so each cell is painted as
			// wide as x2; each later cell then paints over the right part of the one before it.
			g.fillRect (x1, y1, x2, y2);
		}
		g.setColor(currentColor);
	}

} // end of LifeSign class
