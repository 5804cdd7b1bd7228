/*
 * Builds a panel whose only child, in the BorderLayout centre, is a JSplitPane that paints its
 * divider as a flat bar after drawing its children. The bar is a control-coloured fill with a
 * light edge on the top and left and a shadow edge on the bottom and right. The two constructor
 * offsets inset those edges from the bar's ends. VERTICAL gives a top-and-bottom split, and any
 * other value gives a side-by-side split.
 */
package com.ralnoro.query.visuals;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A panel holding a JSplitPane whose divider is painted as a flat bar.
 */
public class FlatSplitPane extends JPanel
{
	//
	// Reference data	
	//
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	//
	//  Data 
	//
	private JSplitPane splitter;
	/**
	 * Inset of the bar's start edge. A value of -1 means one seventh of the pane's extent, a value
	 * below -1 means the extent divided by its magnitude, and any other value is a pixel count.
	 * With a width of 700, -1 gives 100, -4 gives 175 and 20 gives 20.
	 */
	int topLeftOffset = -1;
	/**
	 * Inset of the bar's far end, worked out by the same rule.
	 */
	int bottomRightOffset = -1;
	//
	//  Constructors 
	//
	/**
	 * Default constructor	 
	 */
	public FlatSplitPane()
	{
		this(VERTICAL);
	}
	
	/**
	 * Constructor specifing the JPanel should be created 
	 * with a horizontal or vertical orientation.  
	 */
	public FlatSplitPane(int orient)
	{
		this(orient,-1,-1);	
	}
	
	public FlatSplitPane(int orient, int tl, int br)
	{
		topLeftOffset = tl;
		bottomRightOffset = br;
		//
		//  Setup layout manager.
		//
		setLayout(new BorderLayout(0,0));
		//
		//  Populate container with widgets.
		//
		if(orient == VERTICAL){
			splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT){
				public void paintChildren(Graphics g){
					// Children are painted first so the bar drawn below covers the divider area.
					super.paintChildren(g);
					
					int dl = getDividerLocation();
					int tlofs = (topLeftOffset == -1) ? this.getWidth()/7 : (topLeftOffset < -1) ? getWidth()/(-1*topLeftOffset) : topLeftOffset;
					int brofs = (bottomRightOffset == -1) ? this.getWidth()/7 : (bottomRightOffset < -1) ? getWidth()/(-1*bottomRightOffset) : bottomRightOffset;
					
					g.setColor(SystemColor.control);
					// The fill spans the whole width; only the edge lines honour the insets.
					g.fillRect(0,dl,getWidth(),getDividerSize());
					
					g.setColor(SystemColor.controlLtHighlight);
					g.drawLine(tlofs,dl+getDividerSize(),tlofs,dl);
					g.drawLine(tlofs,dl,getWidth()-brofs,dl);
					
					g.setColor(SystemColor.controlShadow);
					g.drawLine(getWidth()-brofs,dl,getWidth()-brofs,dl+getDividerSize());
					g.drawLine(getWidth()-brofs,dl+getDividerSize(),tlofs,dl+getDividerSize());
				}
			};
		}
		else{
			splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT){
				public void paintChildren(Graphics g){
					super.paintChildren(g);
				
					int dl = getDividerLocation();	
					int tlofs = (topLeftOffset == -1) ? this.getHeight()/7 : (topLeftOffset < -1) ? getHeight()/(-1*topLeftOffset) : topLeftOffset;
					int brofs = (bottomRightOffset == -1) ? this.getHeight()/7 : (bottomRightOffset < -1) ? getHeight()/(-1*bottomRightOffset) : bottomRightOffset;
				
					g.setColor(SystemColor.control);
					g.fillRect(dl,0,getDividerSize(),getHeight());
				
					g.setColor(SystemColor.controlLtHighlight);
					g.drawLine(dl,getHeight()-brofs,dl,tlofs);
					g.drawLine(dl,tlofs,dl+getDividerSize(),tlofs);
				
					g.setColor(SystemColor.controlShadow);
					g.drawLine(dl+getDividerSize(),tlofs,dl+getDividerSize(),getHeight()-brofs);
					g.drawLine(dl+getDividerSize(),getHeight()-brofs,dl,getHeight()-brofs);
				}			
			};
		}	
		splitter.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		// The bar drawn in paintChildren is as thick as this 3-pixel divider.
		splitter.setDividerSize(3);
		add("Center",splitter);
	}

	public JSplitPane getSplitter() {
		return splitter;
	}
	
	//
	//  Public methods 
	//
	public void addAllListeners()
	{
	}

	/**
	 * Empties the split pane and this panel and drops the split pane, so getSplitter returns null
	 * afterwards.
	 */
	public void removeAllListeners()
	{
		splitter.removeAll();
		this.removeAll();
		splitter = null;
	}
}
