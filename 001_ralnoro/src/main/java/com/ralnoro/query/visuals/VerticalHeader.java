package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.JComponent;

/**
 * 
 * This class represents the component which displays the headers of select
 * items in a <code>TableView</code>. The text is drawn vertically by rotating
 * an image of it.
 */
public class VerticalHeader extends JComponent
{
	/**
	 * Constructor
	 * 
	 * @param text
	 *            Display text
	 * 
	 */
	public VerticalHeader(String text)
	{
		m_text = text;
	}

	public Dimension getPreferredSize()
	{
		// Until the first paint measures the font, a fixed 20 by 100 size is reported; afterwards
		// the width fits one rotated line and the height fits the text plus 10.
		if (m_lineHeight != 0)
		{
			return (new Dimension(m_lineHeight + 2, m_textWidth + 10));
		} else
		{
			return (new Dimension(20, 100));
		}
	}

	public Dimension getMinimumSize()
	{
		if (m_lineHeight != 0)
		{
			return (new Dimension(m_lineHeight + 2, m_textWidth + 10));
		} else
		{
			return (new Dimension(20, 100));
		}
	}

	/**
	 * This method draws the vertical text.
	 * 
	 */
	public void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		// Measuring and building the image happen only on the first paint; later changes to the
		// text or font do not rebuild it.
		if (m_lineHeight == 0)
		{
			Font font = getFont();
			// The font is enlarged by two points and kept on the component so later measurements
			// match the drawn text.
			font = new Font(font.getName(), font.getStyle(), font.getSize() + 2);
			setFont(font);
			g.setFont(font);

			// get string width
			FontMetrics fontmetrics = g.getFontMetrics();
			m_ascent = fontmetrics.getAscent();
			m_lineHeight = fontmetrics.getAscent() + fontmetrics.getDescent() + 4;
			m_textWidth = fontmetrics.stringWidth(m_text);

			// build the rotated image once and reuse it
			m_image = getVerticalImage(this, g, Color.white, this.getBackground().darker(), m_text, 3, size.height / 3);
		}

		Rectangle bounds = getBounds();

		// Draw the border
		DrawUtil.draw3DBox(g, getBackground().darker(), getBackground().brighter(), getBackground().darker().darker(), 0, 0, size.width - 1,
				size.height - 1);

		// find centered x,y
		int imageY = (bounds.height - m_textWidth) / 2;
		int imageX = (bounds.width - m_ascent) / 2;

		// The clip keeps the image inside the two-pixel border drawn just above.
		g.setClip(2, 2, bounds.width - 4, bounds.height - 4);

		g.drawImage(m_image, imageX, imageY, null);
	}

	// Renders the text into an image rotated to read from bottom to top.
	public Image getVerticalImage(JComponent jc, Graphics g, Color fg, Color bg, String text, int x, int y)
	{
		FontMetrics fontmetrics = g.getFontMetrics();
		// Despite the names, ascent holds the text width and descent the line height of the
		// horizontal image.
		int ascent = fontmetrics.stringWidth(text);
		int descent = fontmetrics.getAscent() + fontmetrics.getDescent();

		// Draw the string horizontally first
		Image image = jc.createImage(ascent, descent);
		Graphics g2 = image.getGraphics();

		g2.setFont(g.getFont());

		g2.setColor(bg);
		g2.fillRect(0, 0, ascent, descent);

		g2.setColor(fg);
		g2.drawString(text, 0, fontmetrics.getAscent());

		int[] pixelsOriginal = grabPixels(image);

		// A null image is returned when grabbing fails, and drawImage then draws nothing.
		if (pixelsOriginal == null) { return null; }
		int[] rotatedPixels = new int[ascent * descent];
		for (int j = 0; j < descent; j++)
		{
			for (int i = 0; i < ascent; i++)
			{
				// Pixel (i, j) of the horizontal image goes to column j, row ascent-1-i, turning
				// the text to read from bottom to top; e.g. with width 50 the first column becomes
				// the last row.
				rotatedPixels[(ascent - i - 1) * descent + j] = pixelsOriginal[i + j * ascent];
			}
		}

		// The rotated source swaps dimensions: width equals the line height and height equals the
		// text width.
		image = createImage(new MemoryImageSource(descent, ascent, rotatedPixels, 0, descent));

		return (image);
	}// getVerticalImage()

	public int[] grabPixels(Image image)
	{
		// get the width and height and grab the image pixels
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int[] origPixels = new int[width * height];

		PixelGrabber pixelWizard = new PixelGrabber(image, 0, 0, width, height, origPixels, 0, width);
		try
		{
			pixelWizard.grabPixels();
		} catch (InterruptedException e)
		{
			MessageHandler.addStaticError(bundle.getString("Message.VerticalHeader.Interupt.txt"));
			return null;
		}
		// An aborted grab leaves the array incomplete, so null is returned after reporting the
		// error.
		if ((pixelWizard.getStatus() & ImageObserver.ABORT) != 0)
		{
			MessageHandler.addStaticError(bundle.getString("Message.VerticalHeader.ImageFetchInterupt.txt"));
			return null;
		}
		return origPixels;
	}

	// variables
	int m_ascent = 0;

	int m_lineHeight = 0;

	String m_text;

	Image m_image;

	int m_textWidth = 0;

	protected static QueryResource bundle = new QueryResource(com.ralnoro.query.visuals.VerticalHeader.class);
}// class VerticalHeader
