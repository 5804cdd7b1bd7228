package com.ralnoro.query.visuals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JButton;

/**
 * DrawPlusButton has everything a JButton has
 * but a custom paintComponent().
 */

public class DrawPlusButton extends JButton 
{
    public static final int IMAGE_NOT_SHOWN      = 0;
    public static final int IMAGE_LEFT_OF_LABEL  = 1;
    public static final int IMAGE_RIGHT_OF_LABEL = 2;
    /**
     * This shares the value 1 with IMAGE_LEFT_OF_LABEL, but it is compared only against m_image,
     * never against the position.
     */
    public static final int IMAGE_CHOICE_DOWNARROW = 1;
   
    int m_image;
    int m_iPositionImage = IMAGE_NOT_SHOWN;

    /**
     * Default position is IMAGE_NOT_SHOWN, so no arrow is drawn until setImagePosition is called.
     */
    DrawPlusButton()
    {
        this("", IMAGE_CHOICE_DOWNARROW, IMAGE_NOT_SHOWN);
    }
    
    DrawPlusButton(String label)
    {
        this(label, IMAGE_CHOICE_DOWNARROW, IMAGE_NOT_SHOWN);
    }
    
    /**
    * Create a button with the given label, image and image position.
    */
    DrawPlusButton(String label, int whichImage, int ipos)
    {
        super(label);
        setImage(whichImage);
        setImagePosition(ipos);
    }

    /**
     * whether paintComponent draws the image
     * @return boolean
     */
    private boolean getOutline() {return true;}

    /**
     * the button is never drawn depressed
     * @return boolean
     */
    private boolean getDepressed() {return false;}

    /**
     * paints the button and its down arrow image
     * @param g
     */
    public void paintComponent(Graphics g) 
    {
        super.paintComponent(g);

        Color currentColor;

        if (getOutline()) {
            currentColor = g.getColor();
            g.setColor(getForeground());
            if (m_image == IMAGE_CHOICE_DOWNARROW) {
                // The arrow scales with the button height. Example: at a height of 24, q is 5, cy
                // is 14, and the triangle spans 10 pixels across and 5 down.
                int q = 1 + getSize().height/6;
                Polygon p = new Polygon();
                int cy = getSize().height/2+2;
                int cx = 0;
                if (m_iPositionImage == IMAGE_RIGHT_OF_LABEL)
                    cx = getSize().width-2*q-2;
                else if (m_iPositionImage == IMAGE_LEFT_OF_LABEL)
                    cx = 2*q+2;

                if (m_iPositionImage != IMAGE_NOT_SHOWN) {
                    // The last point repeats the first to close the triangle outline.
                    p.addPoint(cx-q, cy-q);
                    p.addPoint(cx+q, cy-q);
                    p.addPoint(cx,   cy);
                    p.addPoint(cx-q, cy-q);
                    g.fillPolygon(p);
                }
            }
            //end of choice stuff
            g.setColor(currentColor);
        }
    }

    /**
     * Set the image 
     */
    public void setImage(int img) {m_image = img;}
    public void setImagePosition(int ipos) {m_iPositionImage = ipos;}
}
