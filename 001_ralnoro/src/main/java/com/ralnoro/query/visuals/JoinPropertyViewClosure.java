package com.ralnoro.query.visuals;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * This class represents the join drawing panel.
 */
class JoinPropertyViewClosure extends JPanel
{
	/**
	 * The owning view whose join state and table bounds are read on every repaint.
	 */
	final JoinPropertyView joinPropertyView;

	JoinPropertyViewClosure(JoinPropertyView joinPropertyView)
	{
		this.joinPropertyView = joinPropertyView;
	}

	/**
	 * Overwrites the base class to draw the line between the two tables in the specified join.  if the 
	 * tables are not joined, rather than drawing a line, display the "Cartesian Product" string
	 * with the tables.
	 */
	public void paintComponent( Graphics g )
	{
		super.paintComponent(g);
		
		// With no join set, only the background is painted.
		if (joinPropertyView.m_join != null)
		{
			// The relationship flag picks a join line over the text label; both need the left and
			// right table bounds.
			if (joinPropertyView.m_bRelationshipExists)
			{
				DrawUtil.drawJoinLine (g, false, joinPropertyView.m_join.getJoinType(),
					joinPropertyView.m_leftTable.getBounds(), joinPropertyView.m_rightTable.getBounds() );
			}
			else	// no relationship between the tables, draw the Cartesian Product label
			{
				DrawUtil.drawJoinString(g, JoinPropertyView.bundle.getString("JoinPropertyView.CartesianProduct.txt"),
										joinPropertyView.m_leftTable.getBounds(), joinPropertyView.m_rightTable.getBounds());
			}
		}
	}
}
