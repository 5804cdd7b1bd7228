/*
 * Bar part tied to a data object whose label is fetched by calling a reflected no-argument method
 * on it; refresh reruns that call, and paint draws a double 3D frame with the label clipped
 * inside.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Method;

class BarNoun extends BarPart
{
	protected Object m_data;
	protected Method m_displayMethod;

	protected static QueryResource bundle = 
		new QueryResource(BarNoun.class);

	public BarNoun(Object data, Method displayMethod)
	{
		m_data = data;
		m_displayMethod = displayMethod;
		refresh();
	}

	public void refresh()
	{
		Object args[] = null;
		try
		{
			// A null argument array calls the method with no arguments; a failure or non-String
			// result lands in the catch, which reports the error and keeps the previous label.
			m_displayString = (String)m_displayMethod.invoke(m_data, args);
		}
		catch (Exception e)
		{
			MessageHandler.addStaticError(bundle.messageString("BarNoun.getLabelBarnounerror.fmt.txt", e.getMessage()));
		}
	}

	Object getData()
	{
		return m_data;
	}

	public void paint(Graphics g)
	{
		Rectangle rect = getBounds();
		DrawUtil.draw3DBox(
			g, 
			getParent().getBackground(), 
			Color.white, 
			Color.darkGray, 
			x, 
			y, 
			rect.width-1, 
			rect.height-1);            

		// Inner box is inset 3 px with its colors reversed from the outer box.
		DrawUtil.draw3DBox(g, 
			getBackground(), 
			Color.darkGray, 
			Color.white, 
			x+3, 
			y+3, 
			rect.width-7, 
			rect.height-7);

		g.setColor(getForeground()); 

		Graphics stringG = g.create();
		Shape clip = stringG.getClip();
		// For a part 100 px wide the text clip is 93 px wide from x, keeping the label off the
		// inner frame's right edge.
		if (clip != null)
		{
			// hardcoded clip of the right 7 pixels
			Rectangle newClip = new Rectangle(x, y, width - 7, height);
			stringG.setClip(clip.getBounds().intersection(newClip));
			stringG.drawString(
				m_displayString, 
				x+7, 
				y + rect.height - 7);
			stringG.setClip(clip);
		}
		stringG.dispose();
	}

	/**
	 * Unlike the base bar part, nouns can take keyboard focus.
	 */
	public boolean isFocusTraversable()
	{
		return true;
	}
}
