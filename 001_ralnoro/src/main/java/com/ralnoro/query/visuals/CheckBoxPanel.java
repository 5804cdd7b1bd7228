package com.ralnoro.query.visuals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * The Checkbox panel is a special panel that can be toggled.  It consists
 * of a JCheckBox and an interior panel whose components are enabled or
 * disabled according to the selected state of the JCheckBox.
 */


public class CheckBoxPanel
		extends JPanel {

	protected String title;
	protected Border border;
	protected Border wrappedBorder;
	protected int titlePosition;
	protected JCheckBox m_checkBox;
	protected JPanel m_interiorPanel;  // Frame for everything but the title & checkbox.
	protected JPanel m_filler;

	public static final int     DEFAULT_POSITION = 0;
	public static final int ABOVE_TOP = 1;
	public static final int TOP = 2;
	public static final int BELOW_TOP = 3;
	public static final int ABOVE_BOTTOM = 4;
	public static final int BOTTOM = 5;
	public static final int BELOW_BOTTOM = 6;



	// Resource bundle
	protected static QueryResource bundle =
			new QueryResource(CheckBoxPanel.class);

	/**
	 * Constructor
	 */

	public CheckBoxPanel(String title) {
		this(null, title, CheckBoxPanel.TOP, false);
	}


	public CheckBoxPanel(Border border) {
		this(border, "", CheckBoxPanel.TOP, false);
	}


	public CheckBoxPanel(Border border, String title) {
		this(border, title, CheckBoxPanel.TOP, false);
	}


	public CheckBoxPanel(Border border, String title, int titlePos) {
		this(border, title, titlePos, false);
	}


	public CheckBoxPanel(String title, int titlePos) {
		this(null, title, titlePos, false);
	}


	public CheckBoxPanel(String title, boolean initiallySetCheckBox) {
		this(null, title, CheckBoxPanel.TOP, initiallySetCheckBox);
	}


	public CheckBoxPanel(Border border, String title, int titlePos,
						 boolean initiallySetCheckBox) {

		GridBagConstraints c;
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);

		// The overridden setBorder wraps the border; a null border becomes the look-and-feel
		// titled border.
		setBorder(border);   // sets layout outlining border

		titlePosition = titlePos;

		// Populate checkbox panel

		m_checkBox = new JCheckBox(title, initiallySetCheckBox);

		// add checkbox above or below the interior panel.

		c = new GridBagConstraints();
		c.gridx = 0;
		// Positions below ABOVE_BOTTOM put the checkbox in row 0 above the interior panel; the
		// others move it to row 2 below. Row 1 is left empty.
		if (titlePos < CheckBoxPanel.ABOVE_BOTTOM) c.gridy = 0;
		else c.gridy = 2;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(m_checkBox, c);
		add(m_checkBox);

		// add interior panel

		m_interiorPanel = new JPanel();
		m_interiorPanel.setLayout(new BorderLayout(0, 0));

		c = new GridBagConstraints();
		c.gridx = 0;
		if (titlePos < CheckBoxPanel.ABOVE_BOTTOM) c.gridy = 2;
		else c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		// Only the interior panel gets weight, so extra space goes to it and the checkbox keeps
		// its preferred size.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(m_interiorPanel, c);
		add(m_interiorPanel);

		m_checkBox.addItemListener(new CheckBoxHandler());
		// Applies the checkbox's initial state, so a checkbox that starts unselected disables the
		// interior contents at once.
		_setState();
	}

	public JPanel getInteriorPanel() {
		return m_interiorPanel;
	}

	public JCheckBox getCheckBox() {
		return m_checkBox;
	}

	/**
	 * Set the border on the CheckBoxPanel. A null border is replaced by the
	 * look-and-feel's titled border. The border will be wrapped in a
	 * CheckBoxBorder object.
	 */
	public void setBorder(Border newBorder) {
		border = newBorder;
		if (border == null) border = UIManager.getBorder("TitledBorder.border");
		wrappedBorder = new CheckBoxBorder(this);
		super.setBorder(wrappedBorder);
	}

	public int getTitlePosition() {
		return titlePosition;
	}

	/**
	 * Accepts only the seven position constants and throws IllegalArgumentException for anything
	 * else. The checkbox's grid row does not move; only the border painting follows the new value.
	 */
	public void setCheckBoxPosition(int pos) {

		switch (pos) {
			case CheckBoxPanel.DEFAULT_POSITION:
			case CheckBoxPanel.ABOVE_TOP:
			case CheckBoxPanel.TOP:
			case CheckBoxPanel.BELOW_TOP:
			case CheckBoxPanel.ABOVE_BOTTOM:
			case CheckBoxPanel.BOTTOM:
			case CheckBoxPanel.BELOW_BOTTOM:
				titlePosition = pos;
				break;
			default:
				throw new IllegalArgumentException(bundle.messageString("CheckBoxPanel.notValidTitlePos.fmt.txt",
																		new Integer(pos).toString()));
		}
	}


	public void update() {
		_setState();
	}

	protected void _setState() {

		// Set the interior panel to enable or disbled as a group.
		// Note that the sub-values of the fields do not change value.

		boolean enableState = m_checkBox.isSelected();

		recursivelyEnable(m_interiorPanel, enableState);
	}


	/**
	 * Only JPanel children are searched deeper; a child in another container type is disabled
	 * itself, but its own children keep their state.
	 */
	protected void recursivelyEnable(JPanel panel, boolean state) {

		Component[] kids = panel.getComponents();

		for (int i = 0; i < kids.length; i++) {

			kids[i].setEnabled(state);
			if (kids[i] instanceof JPanel) {
				JPanel temp = (JPanel) kids[i];
				recursivelyEnable(temp, state);
			}
		}
	}


	// Item Listener for CheckBox
	class CheckBoxHandler
			implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			_setState();
		}
	}

	/**
	 * Paints the owner's current border, shifted so the line runs through or beside the checkbox.
	 */
	private static class CheckBoxBorder
			extends AbstractBorder {

		private int xoffset;
		private int yoffset;
		private final CheckBoxPanel owner;

		CheckBoxBorder(CheckBoxPanel owner) {
			this.owner = owner;

			xoffset = 0;
			yoffset = 0;
		}


		/**
		 * Reads owner.border on every call, so a later setBorder takes effect without building a
		 * new wrapper.
		 */
		public Insets getBorderInsets(Component c) {
			Insets t = owner.border.getBorderInsets(c);

			return t;

		}

		public boolean isBorderOpaque() {
			return owner.border.isBorderOpaque();
		}


		public void paintBorder(Component c, Graphics g,
								int x, int y,
								int width, int height) {
			Insets myBorderInsets = owner.border.getBorderInsets(c);

			switch (owner.titlePosition) {
				case ABOVE_TOP:
					yoffset = owner.m_checkBox.getHeight();
					break;

				case BELOW_TOP:
					yoffset = 0;
					break;

				case ABOVE_BOTTOM:
					yoffset = 0;
					break;

				case BOTTOM:
					// Half the checkbox height plus the bottom inset: with a 20-pixel checkbox and
					// a 2-pixel inset, the bottom edge rises 12 pixels and passes through the
					// checkbox's middle.
					yoffset = (owner.m_checkBox.getHeight() / 2) + myBorderInsets.bottom;
					break;

				case BELOW_BOTTOM:
					yoffset = owner.m_checkBox.getHeight();
					break;

				case TOP:
				default:    // default top position
					yoffset = (owner.m_checkBox.getHeight() / 2) + myBorderInsets.top;
					break;

			}

			// For top positions the offset moves the top edge down; for bottom positions only the
			// height shrinks, which lifts the bottom edge.
			if (owner.titlePosition < CheckBoxPanel.ABOVE_BOTTOM) {
				owner.border.paintBorder(c, g, x, y + yoffset, width, height - yoffset);
			}
			else {
				owner.border.paintBorder(c, g, x, y, width, height - yoffset);
			}

		}

	}


} // end CheckBoxPanel
