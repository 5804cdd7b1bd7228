package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This draws one query of a union chain as a header line followed by one row per result item. Hit
 * tests and drawing share the row layout from getResultItemBounds.
 */
public class UnionListQueryView extends Part
{
	/**
	 * This is a sentinel coordinate meaning the view has not been positioned yet.
	 */
	public static final int UNITIALIZED = -32153;
	protected static final int INTERLINE_SPACE = 2;
	protected static final int LEFT_MARGIN = 6;
	protected static final int RIGHT_MARGIN = 6;
    
	protected UnionListView m_parent;
	protected Query m_query;
	protected int m_descent = 0;
	protected int m_lineHeight = 0;
	protected ColumnList m_columnsInWhere;
	protected int m_cResultItems = -1;
	protected int m_selectedIndex = -1;
    
    
	public UnionListQueryView(UnionListView parent, Query query)
	{
		m_parent = parent;
		m_query = query;

		// UNITIALIZED marks a view that has not been placed yet, and _repositionView skips such
		// views when it looks for the rightmost edge.
		x = UNITIALIZED;
		y = UNITIALIZED;
		width = 120;
        
		setBackground(new Color(211, 211, 211));
	}

	public Query getQuery()
	{
		return m_query;
	}

	public ResultItem getResultItem(int index)
	{
		return m_query.getResultItems().elementAt(index);
	}

	/**
	 * Edits the query, or the selected column if there is one.
	 */
	public void onAction()
	{
		if (getSelectedColumn() == null)
			m_parent.onEditQuery();
		else
			m_parent.onEditResultItem();
	}

	/**
	 * Double click
	 */
	public void onAction(Point point)
	{
		setSelection(point);
		onAction();
	}
    
	/**
	 * This point is relative to the containers
	 * top left location. Thats what is passed in
	 * mouse events.
	 **/
	public void setSelection(Point point)
	{
		m_selectedIndex = getResultItemAtPoint(point);
	}

	/**
	 * We are given a point with a view location. Return
	 * the index of the column at this point.
	 *
	 * @return index of column at point or -1 if no column at the
	 * point.
	 */
	public int getResultItemAtPoint(Point point)
	{
		ResultItemList columnList = m_query.getResultItems();
        
		for (int columnIndex = 0; columnIndex < columnList.size(); columnIndex++)
		{
			Rectangle rect = getResultItemBounds(columnIndex);
            
			if (rect.contains(point))
				return columnIndex;
		}
        
		return -1;
	}	

	public ResultItem getSelectedColumn()
	{
		if (getSelectedIndex() == -1)
			return null;

		return (m_query.getResultItems().elementAt(getSelectedIndex()));
	}

	public int getSelectedIndex()
	{
		return m_selectedIndex;
	}

	/**
	 * We are provide a point.
	 * @return a Rectangle prepresent what is considered the drop zone
	 * for this column at this point.
	 */
	public Rectangle getDropZone(Point point)
	{
		int columnIndex = getResultItemAtPoint(point);

		if (columnIndex == -1)
			return null;
        
		return getResultItemBounds(columnIndex);
	}

	/**
	 * Get the bounding rectangle by index.
	 */
	public Rectangle getResultItemBounds(int index)
	{
		// Rows start one line below the view's top, because the first line holds the header. With
		// a line height of 16, row 0 begins at y+20 and row 1 at y+38, each step being line height
		// plus INTERLINE_SPACE.
		int columnY = (m_lineHeight+INTERLINE_SPACE) * (index+1) + INTERLINE_SPACE;

		return new Rectangle(x, y+columnY, width, m_lineHeight);
	}
    
    
	/**
	 * Get the bounding rectangle by column.
	 */
	public Rectangle getResultItemBounds(ResultItem column)
	{
		ResultItemList columnList = m_query.getResultItems();

		for (int columnIndex = 0; columnIndex < columnList.size(); columnIndex++)
		{
			if (columnList.elementAt(columnIndex) == column)
				return getResultItemBounds(columnIndex);
		}

		return null;
	}

	public Dimension getPreferredSize()
	{
		if (getBounds().width > 0)
			return new Dimension(getBounds().width, getBounds().height);
		else
			return new Dimension(200, 200);    
	}
    
    
	/**
	 * The header is drawn last so that it sits on top of the body box.
	 */
	public void paintView(Graphics g)
	{
		ResultItemList resultItemList = m_query.getResultItems();

		// if columns changed since last time, adjust dimensions.
		if (m_cResultItems != resultItemList.size())
		{
			FontMetrics fontmetrics = g.getFontMetrics();
            
			m_descent = fontmetrics.getDescent();
			m_lineHeight = fontmetrics.getAscent() + fontmetrics.getDescent() + INTERLINE_SPACE;
			// The height covers the header line and one row per result item, plus a few pixels of
			// padding. With a line height of 16 and 3 items, this gives 18*4+5+2 = 79.
			height = (m_lineHeight + INTERLINE_SPACE) * (resultItemList.size()+1) + 5;
			height += INTERLINE_SPACE;
			width = 120;

			m_cResultItems = resultItemList.size();
		}

		// set up our own graphics with clipping
		Graphics stringG = g.create();
		Rectangle rect = this.getBounds();
		stringG.setClip(rect.x, rect.y, rect.width, rect.height);

		// border for this real estate
		if (this == m_parent.getSelectedQueryView())
			// QQQQ should be prefix
			DrawUtil.draw3DBox(stringG, Color.white, Color.white, m_parent.getBackground().darker().darker(),
							   x, y + m_lineHeight + INTERLINE_SPACE,
							   rect.width - 1, rect.height - 1 - m_lineHeight - INTERLINE_SPACE);
		else
			// QQQQ should be prefix
			DrawUtil.draw3DBox(stringG, this.getBackground(), Color.white, m_parent.getBackground().darker().darker(),
							   x, y + m_lineHeight + INTERLINE_SPACE,
							   rect.width - 1, rect.height - 1 - m_lineHeight - INTERLINE_SPACE);
                    
		stringG.setColor(Color.black);
        
		// columns in middle section
		int cColumns = resultItemList.size();
		for (int columnIndex = 0; columnIndex < cColumns; columnIndex++)
		{
			ResultItem columnInfo = resultItemList.elementAt(columnIndex);
			Rectangle columnRect = getResultItemBounds(columnIndex);

			int columnY = columnRect.y + columnRect.height - this.m_descent;
			stringG.drawString(columnInfo.getDisplayString(), columnRect.x + LEFT_MARGIN, columnY);
                        
			// A focus rectangle is drawn only when this view is also the parent's selected query.
			if (columnIndex == getSelectedIndex() &&
				m_parent.getSelectedQueryView() == this)
			{
				WindowUtil.drawFocusRect(stringG, columnRect.x+2, columnRect.y+2,
										 columnRect.width - 4, columnRect.height - 2);
			}
		}
        
		// QQQQ this should be prefixed
		DrawUtil.draw3DBox(stringG, m_parent.getBackground().darker(), Color.white, m_parent.getBackground().darker().darker(),
				 x, y, rect.width - 1, m_lineHeight + INTERLINE_SPACE - 1);
        
		// header text
		stringG.setColor(Color.white);
		stringG.drawString(bundle.getString("UnionListQV.ResultsOfSelect.txt")+Query.getUnionIndex(m_query),
						   x + LEFT_MARGIN, y + m_lineHeight - m_descent + INTERLINE_SPACE -1);

		stringG.dispose();
	}
    
}
