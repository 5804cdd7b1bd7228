package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This big mutha is a group of radio buttons, one for each:
 * <p>
 *
<pre>
 *                Table1      Table2
 *     want 1)    match       all
 *     want 2)    all         match
 *     want 3)    all         all
 *     want 4)    match       match
 *              
 * </pre>
 * 
 * <P>
 * The radio buttons text and images are included
 * 
 */

public class JoinTypeRadioGroup extends JPanel
{
	// The types of parts we support
	static public final int JOIN_TYPE_IMAGE		= 1;
	/**
	 * JLABEL_ONLY parts hold a JLabel with the given text, and JOIN_TYPE_IMAGE parts draw a join
	 * line; init() builds nothing for JRADIO_BUTTON_ONLY or any other value, so such a part is an
	 * empty panel with no click listener.
	 */
	static public final int JLABEL_ONLY			= 2;
	static public final int JRADIO_BUTTON_ONLY	= 3;

	// control the horizontal growth of the 
	// graphic Joins between radiobuttons
	private final double XWEIGHT	= 1.0;

	// The widgets for the radio group
	protected JRadioButton m_buttonLeft;
	/**
	 * The four buttons are never added to a ButtonGroup here, so keeping only one selected at a
	 * time is up to the caller.
	 */
	protected JRadioButton m_buttonRight;
	protected JRadioButton m_buttonFull;
	protected JRadioButton m_buttonInner;

	// the text and graphics images for each radio
	// button.
	protected ClickablePart m_graphicLeft;
	/**
	 * Each graphic's subtype (0 to 3) is passed to DrawUtil.drawJoinLine as the join kind, and it
	 * lines up with the index getButton uses for the same row.
	 */
	protected ClickablePart m_graphicRight;
	protected ClickablePart m_graphicFull;
	protected ClickablePart m_graphicInner;

	/**
	 * Each label reads the Table2 column of the class table: "match" for the inner and left rows,
	 * "all" for the right and full rows.
	 */
	protected ClickablePart m_rightTextLeft;
	protected ClickablePart m_rightTextRight;
	protected ClickablePart m_rightTextInner;
	protected ClickablePart m_rightTextFull;

	/**
	 * The bundle is static, so every instance shares one resource lookup built for this class.
	 */
	protected static QueryResource bundle = new QueryResource (JoinTypeRadioGroup.class);

	/****************************************************
	 * Constructor
	 ****************************************************/
	public JoinTypeRadioGroup()
	{
		// get the widget text
		String strMatch = bundle.messageString( "Join.Label.Matching.txt" );
		String strAll	= bundle.messageString( "Join.Label.All.txt" );

		// the buttons
		m_buttonInner = new JRadioButton(strMatch);
		// The button text gives the Table1 column: inner and right say "match", left and full say
		// "all".
		m_buttonLeft  = new JRadioButton(strAll);
		m_buttonRight = new JRadioButton(strMatch);
		m_buttonFull  = new JRadioButton(strAll);

		// the intersection images
        m_graphicInner = new ClickablePart(JOIN_TYPE_IMAGE,0,m_buttonInner, "");
        m_graphicLeft  = new ClickablePart(JOIN_TYPE_IMAGE,1,m_buttonLeft, "");
        m_graphicRight = new ClickablePart(JOIN_TYPE_IMAGE,2,m_buttonRight, "");
        m_graphicFull  = new ClickablePart(JOIN_TYPE_IMAGE,3,m_buttonFull, "");

		// the right side text label.
        m_rightTextInner = new ClickablePart(JLABEL_ONLY,0,m_buttonInner, strMatch);
        // Text parts all pass subtype 0, because a JLABEL_ONLY part never reads its subtype.
        m_rightTextLeft  = new ClickablePart(JLABEL_ONLY,0,m_buttonLeft, strMatch);
        m_rightTextRight = new ClickablePart(JLABEL_ONLY,0,m_buttonRight, strAll);
        m_rightTextFull  = new ClickablePart(JLABEL_ONLY,0,m_buttonFull, strAll);

		// Layout must run after every part exists, since each part is added to the grid by its
		// field.
		layoutWidgets();
	}

	/**
	 * Maps 0..3 to inner, left, right, full, in the same order as the graphic subtypes; any other
	 * value gives null.
	 */
	public JRadioButton getButton(int which)
	{
		if (which == 0)
			return m_buttonInner;
		else if (which == 1)
			return m_buttonLeft;
		else if (which == 2)
			return m_buttonRight;
		else if (which == 3)
			return m_buttonFull;

	// unknown button index
		return null;
	}

	/**
	 * The 35-pixel left inset indents the whole button column from the panel edge.
	 */
	private Insets buttonInset()
	{
		return new Insets (0, 35, 0, 0);
	}

	private Insets graphicInset()
	{
		return new Insets (0, 3, 0, 3);
	}

	private Insets rightTextInset()
	{
		return new Insets (0, 5, 0, 15);
	}

	/****************************************************
	 * The magical gibblygook that lines up everything
	 ****************************************************/
	private void layoutWidgets ()
	{

		// the Layout management for this dialog
		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();

	// 1st line
		// line 0, column 0, Radio Button A
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// Buttons and text fill only vertically, so they keep their preferred width and all spare
		// width goes to the graphic column.
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = buttonInset();
		gridBagLayout.setConstraints(m_buttonInner, gbc);
		this.add(m_buttonInner);

		// line 0, column 1, Join Graphic
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		// Only column 1 has a nonzero weightx, so when the panel widens the join graphics take all
		// the extra space.
		gbc.weightx = XWEIGHT;	// let the graphic grow
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = graphicInset();
		gridBagLayout.setConstraints(m_graphicInner, gbc);
		this.add(m_graphicInner);
		
		// line 0, column 2, Right text label
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		// NORTHEAST with a 15-pixel right inset keeps the text column flush to the right side.
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = rightTextInset();
		gridBagLayout.setConstraints(m_rightTextInner, gbc);
		this.add(m_rightTextInner);

	// 2nd line
		// line 1, column 0, Radio Button B
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = buttonInset();
		gridBagLayout.setConstraints(m_buttonLeft, gbc);
		this.add(m_buttonLeft);

		// line 1, column 1, Join Graphic
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = XWEIGHT;	// let the graphic grow
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = graphicInset();
		gridBagLayout.setConstraints(m_graphicLeft, gbc);
		this.add(m_graphicLeft);
		
		// line 1, column 2, Right text label
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = rightTextInset();
		gridBagLayout.setConstraints(m_rightTextLeft, gbc);
		this.add(m_rightTextLeft);

	// 3rd line
		// line 2, column 0, Radio Button C
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = buttonInset();
		gridBagLayout.setConstraints(m_buttonRight, gbc);
		this.add(m_buttonRight);

		// line 2, column 1, Join Graphic
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = XWEIGHT;	// let the graphic grow
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = graphicInset();
		gridBagLayout.setConstraints(m_graphicRight, gbc);
		this.add(m_graphicRight);
		
		// line 2, column 2, Right text label
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = rightTextInset();
		gridBagLayout.setConstraints(m_rightTextRight, gbc);
		this.add(m_rightTextRight);

	// 4th line
		// line 3, column 0, Radio Button D
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = buttonInset();
		gridBagLayout.setConstraints(m_buttonFull, gbc);
		this.add(m_buttonFull);

		// line 3, column 1, Join Graphic
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = XWEIGHT;	// let the graphic grow
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = graphicInset();
		gridBagLayout.setConstraints(m_graphicFull, gbc);
		this.add(m_graphicFull);
		
		// line 3, column 2, Right text label
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = rightTextInset();
		gridBagLayout.setConstraints(m_rightTextFull, gbc);
		this.add(m_rightTextFull);
	}

	/***************************************************
	 * This is a little utility class combines a label
	 * and an icon, and, more importantly, passes any
	 * mouse clicks it receives to a corresponding
	 * radio button.
	 **************************************************/
	class ClickablePart extends JPanel
	{
		private int m_imageType;
		private int m_imageSubType;
		private AbstractButton m_button;
		private String m_text;
		private JComponent m_jcomponent;  // for labels only

		// Returns the button this component corresponds to
		protected AbstractButton getButton ()
		{
			return m_button;
		}

		// Returns the type of this component
		int getType ()
		{
			return m_imageType;
		}

		// Returns the subtype of this component
		int getSubType ()
		{
			return m_imageSubType;
		}

		// set the type of this component
		void setType (int newType)
		{
			m_imageType = newType;
		}

		// set the subtype of this component
		void setSubType (int newType)
		{
			m_imageSubType = newType;
		}

		// Returns the text of this component
		String getText ()
		{
			return m_text;
		}

		// set the text of this component
		void setText (String text)
		{
			m_text = text;
		}			
	
		// constructor		
		public ClickablePart (int type, int subtype)
		{
			// With no button, a click on this part reports "no button to click" instead of
			// selecting anything.
			this (type, subtype, null, "");
		}			

		// constructor		
		public ClickablePart (int type, int subtype, AbstractButton clickReciever, String text)
		{
			m_button   = clickReciever;
			setType (type);
			setSubType (subtype);
			setText (text);
			// init() reads the type and text, so both must be set before it runs.
			init();
		}			

		// launch it
		private void init ()
		{
			if (getType() == JOIN_TYPE_IMAGE)
			{
				ClickListener clickListener = new ClickListener();
				addMouseListener (clickListener);
			}
			else if (getType() == JLABEL_ONLY)
			{
				JLabel j = new JLabel (getText());
				m_jcomponent = j;
				this.setLayout(new BorderLayout());
   				// "West" with a BorderLayout keeps the label at the left edge of the part, even
   				// when the cell is taller or wider.
   				this.add("West", j);
				ClickListener clickListener = new ClickListener();
				addMouseListener (clickListener);
			}
		}
		
		public void paint (Graphics g)
		{
			super.paint (g);			
			// Only the width and height of the bounds are used, so the join line is drawn from
			// this part's own left edge at x 0 to its right edge at x width.
			Rectangle rect = getBounds();
			g.setColor (getForeground());

			if (getType() == JOIN_TYPE_IMAGE)
			{
				Rectangle left = new Rectangle (0, 0, 0, rect.height);
				Rectangle right = new Rectangle (rect.width, 0, 0, rect.height);
				DrawUtil.drawJoinLine (g, false, getSubType(), left, right);
			}
			// need to do nothing to a label, the JLabel subcomponent 
			// does it all
		}

		/**
		 * Returning false keeps keyboard focus on the radio buttons and off the graphics and
		 * labels.
		 */
		public boolean isFocusTraversable()
		{
			return false;
		}

		//---------------------
		// A deluxe class to magically pass any mouse
		// clicks on the graphics/text to their 
		// corresponding radio buttons
		//---------------------
		class ClickListener extends MouseAdapter
		{			
			public void mousePressed (MouseEvent event)
			{
				// don't do anything here
			}

			/**
			 * The click is sent on release, not press, so a press that ends outside the part does
			 * not select it.
			 */
			public void mouseReleased (MouseEvent event)
			{
				// don't do anything for right clicks
				if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
					return;

				// The listener is added only to a ClickablePart, so the cast holds; a press on the
				// JLabel child does not reach this listener.
				ClickablePart source = (ClickablePart) event.getSource();
				if (source.getButton() != null)
					source.getButton().doClick();
				else
					MessageHandler.addStaticError ("no button to click");
			}

		}
	}
	
		 
}
