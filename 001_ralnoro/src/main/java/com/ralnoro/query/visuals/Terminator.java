/*
 * Paints a terminator marker beside a filter node view, adding the node's record count when the
 * tree view has 3D enabled. Its position comes from the constructor and its height from the node
 * view.
 */
package com.ralnoro.query.visuals;

import java.awt.Dimension;
import java.awt.Graphics;

class Terminator extends Part {
	// Constructors
	// ------------
	Terminator(FilterNodeView nodeView, int placementX, int placementY) {
		super(nodeView.getParent());

		// Get size of circle and adjust size of panel accordingly
		setSize(this.getPreferredSize(this.getParent().getGraphics()));
		// These run after setSize, so the height replaces the preferred one and only the 30-pixel
		// width is kept.
		x = placementX;
		y = placementY;
		height = nodeView.height;
	}

	public void setDefaultCircleSize(int size) {
		m_defaultCircleSize = size;
		setSize(new Dimension(m_defaultCircleSize, m_defaultCircleSize));
	}

	protected void paintView(Graphics g, FilterNodeView nodeView) {

		boolean highlighted = false;
		String countMessage = null;

		// The count message is built only in 3D mode; otherwise countMessage stays null.
		if (nodeView.getTreeView().is3DEnabled()) {
			// get the number of records in the terminator node.
			long terminatorRecordCount = nodeView.getNodeRecordCount();
			countMessage =
					bundle.messageString(
							"Message.Terminator.Count.fmt.txt",
							new Long(terminatorRecordCount));
		}

		DrawUtil.drawTerminator(
			nodeView.getTreeView(),
			g,
			nodeView.getBounds(),
			this.getBounds(),
			highlighted,
			countMessage);
	}

	@Override
	public Dimension getPreferredSize() {
		return getPreferredSize(null);
	}

	@Override
	public Dimension getPreferredSize(Graphics gr) {
		// Fixed at 30 by 30; the Graphics argument, which may be null, is not used.
		int defaultSize = 30;
		return new Dimension(defaultSize, defaultSize);
	}

	// equality is object identity
	@Override
	public int hashCode() {
		// Each instance owns a fresh m_object, so hash codes follow the identity rule used by
		// equals.
		return m_object.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof Terminator) {
			return this == (Terminator) object;
		}
		return false;
	}

	// for use in building hashCode
	protected Object m_object = new Object();

	// Instance variables
	// ----------------
	protected int m_defaultCircleSize = 23;
 
	static protected QueryResource bundle = new QueryResource(Terminator.class);
}
