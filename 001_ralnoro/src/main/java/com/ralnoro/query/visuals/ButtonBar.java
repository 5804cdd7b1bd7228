package com.ralnoro.query.visuals;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * A button bar is designed as a (usually) long vector of (button) widgets.
 * If the vertical orientation is specified, the buttons are stacked
 * continously from top to bottom.  If the horizontal orientation is
 * specified, the buttons are stacked adjacent to one another
 * from left to right.  Integer entries in the vector become fixed-size
 * struts, and a trailing filler panel takes up the remaining space.
 */
public class ButtonBar
		extends JPanel {
	/**
	 * When true, each run of consecutive components is wrapped in one panel that gives every
	 * member the same size.
	 */
	protected boolean m_equiSpaced;

	public boolean getEquiSpace() {
		return m_equiSpaced;
	}

	/**
	 * This removes every child component, not listeners; the bar is empty afterwards.
	 */
	public void removeAllListeners() {
		removeAll();
	}

	public void setOutline(boolean bOutline) {
		if (bOutline)
			setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
												  SystemColor.controlLtHighlight,
												  SystemColor.controlHighlight,
												  SystemColor.controlDkShadow,
												  SystemColor.controlShadow));
		else
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	/**
	 * Construct a button bar.
	 * @param orientation Vertical or horizontal (2 is horizontal).
	 * @param components The buttons and spacers.
	 * @param insets The buttons' insets.
	 * @param equalSpaced true if consecutive buttons are given equal sizes.
	 */
	public ButtonBar(int orientation, final Vector components, Insets insets, boolean equalSpaced) {
		m_equiSpaced = equalSpaced;
		GridBagConstraints c;
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		int i = 0;
		Enumeration e = components.elements();
		// Holds an element read past the end of an equal-sized group so the next pass handles it
		// instead of dropping it.
		Object pushback = null;
		while (e.hasMoreElements()) {
			// an Integer is a spacer strut and is added unpadded;
			// otherwise, when equi-spacing, the component is grouped with the
			// components that follow it into an equi-sized panel
			JComponent c2 = null;
			Component cSpace = null;
			boolean bSpace = false;
			Object push;
			if (pushback == null)
				push = e.nextElement();
			else {
				push = pushback;
				pushback = null;
			}
			if (push instanceof Integer) {
				bSpace = true;
				if (orientation == 2)
					cSpace = Box.createHorizontalStrut(((Integer) push).intValue());
				else
					cSpace = Box.createVerticalStrut(((Integer) push).intValue());
			}
			else {
				c2 = (JComponent) push;
				if (getEquiSpace()) {
					Vector groupGuys = new Vector();
					groupGuys.addElement(c2);
					// The double negation means the loop keeps going while the next element is a
					// Component; an Integer ends the group.
					while (e.hasMoreElements() && !((push = e.nextElement()) instanceof Component) == false)
						groupGuys.addElement(push);

					// An Integer that ended the group goes back through pushback and becomes a
					// strut; a Component read last was already added to the group.
					if (!(push instanceof Component))
						pushback = push;
					// Inside the group a GridLayout gives every member the same size; the group
					// takes a single grid cell.
					c2 = new ButtonBarEquiSized(this, orientation, groupGuys, insets);
				}
			}
			// Orientation 2 lays cells out left to right and stretches them vertically; any other
			// value stacks them top to bottom and stretches them horizontally.
			c = new GridBagConstraints();
			if (orientation == 2) {
				c.gridx = i;
				c.gridy = 0;
				c.weighty = 1.0;
				c.anchor = GridBagConstraints.NORTHWEST;
				c.fill = GridBagConstraints.VERTICAL;
			}
			else {
				c.gridx = 0;
				c.gridy = i;
				c.weightx = 1.0;
				c.anchor = GridBagConstraints.NORTHEAST;
				c.fill = GridBagConstraints.HORIZONTAL;
			}
			if (bSpace) {
				// Struts get zero insets so their size is exactly the given Integer.
				c.insets = new Insets(0, 0, 0, 0);
				gridbag.setConstraints(cSpace, c);
				add(cSpace);
				bSpace = false;
			}
			else {
				c.insets = insets;
				gridbag.setConstraints(c2, c);
				add(c2);
			}
			++i;
		}

		JPanel panel1Eater = new JPanel();
		c = new GridBagConstraints();
		if (orientation == 2) {
			// The filler goes at index components.size(), past every cell used, because grouping
			// only reduces the cell count. With 5 elements grouped into 2 cells, the filler sits
			// at index 5.
			c.gridx = components.size();
			c.gridy = 0;
		}
		else {
			c.gridx = 0;
			c.gridy = components.size();
		}
		// Only the filler has weight on both axes, so it takes all the extra space and keeps the
		// buttons packed at the start.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(1, 1, 1, 1);
		gridbag.setConstraints(panel1Eater, c);
		add(panel1Eater);
	}

	private static class ButtonBarEquiSized
			extends JPanel {
		private final ButtonBar owner;

		/**
		 * Every element of components must be a Component, or the cast below throws
		 * ClassCastException.
		 */
		ButtonBarEquiSized(ButtonBar owner, int orientation, Vector components, Insets insets) {
			this.owner = owner;

			if (orientation == 2)
				setLayout(new GridLayout(1, components.size()));
			else
				setLayout(new GridLayout(components.size(), 1));
			for (int i = 0; i <components.size(); ++i) {
				Component x = (Component) components.elementAt(i);
				add(x);
			}
		}
	}
}
