/*
 * A Swing panel for choosing how two selects of a query are combined: Union, Union All, Intersect
 * or Except. It shows a short description and a painted preview of two side-by-side select boxes.
 * The constructor builds the widgets, lays them out and then sets the description. doDataExchange
 * moves the chosen type between the panel and the query, and itemStateChanged refreshes the
 * description and preview when the combo changes. m_unionType is the shared state: an index into
 * the combo items, read by _setState and by the preview painter.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.UnionConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *
 * This view displays the properties for the union
 *
 * @see Query
 */
public class UnionPropertyView extends JPanel implements QueryComponentInterface, UnionConstants, ItemListener
{
	/**
	 * Creates the view for the given query.
	 */

	UnionPropertyView(Query query)
	{
		// m_query must be assigned before _initialize, which disables the panel when it is null.
		// _setState comes last because it writes into m_typeText, which _initialize creates;
		// m_unionType starts at 0, so the first text shown is Union's.
		m_query = query;
		_initialize();
		_layoutWidgets();
		_setState();
	}

	/**
	 * This method is not implemented.
	 */
	public void closing() {}

	/**
	 * This method checks the validity of all user input on this view.
	 * 
	 * @return <code>true</code> if the validation is succesful otherwise
	 *         <code>false</code>
	 */
	public boolean validateInput()
	{
		// Always accepts, since the combo can only hold one of its four fixed entries.
		return true;
	}

	/**
	 * This is the workhorse that performs all the data exchange between the
	 * view and the model.
	 * 
	 * @param bSaveToModel
	 *            - if <code>true</code> the method saves all the data to model
	 *            otherwise updates the contorls with latest data from the model
	 */
	public void doDataExchange(boolean bSaveToModel)
	{
		// Without a query neither direction does anything, and the combo keeps its current
		// selection.
		if (m_query == null) return;

		if (bSaveToModel)
			m_query.setUnionType(m_unionType);
		else
		{
			// The stored type is used directly as a combo index, so it must be 0 to 3, otherwise
			// setSelectedIndex rejects it. If the index differs from the current one, the combo
			// fires itemStateChanged, which reruns _setState and repaints.
			m_unionType = m_query.getUnionType();
			m_typeCombo.setSelectedIndex(m_unionType);
		}
	}

	/**
	 * This method handles the events.
	 * 
	 * @param event
	 *            The <code>ItemEvent</code> being fired.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		// When the union type changes
		if (event.getSource() == m_typeCombo && event.getStateChange() == ItemEvent.SELECTED)
		{
			// Only SELECTED events are handled, because a change also fires a DESELECTED event for
			// the old item.
			m_unionType = m_typeCombo.getSelectedIndex();
			_setState();
			repaint(); // update the preview panel
		}
	}

	/**
	 * Creates the widgets and registers this panel as the combo's listener; _layoutWidgets expects
	 * all of them to exist.
	 */
	protected void _initialize()
	{
		m_typeLabel = new JLabel("Type");

		m_typeCombo = new JComboBox();
		// The order of these items defines the type codes: 0 Union, 1 Union All, 2 Intersect, 3
		// Except.
		m_typeCombo.addItem("Union");
		m_typeCombo.addItem("Union All");
		m_typeCombo.addItem("Intersect");
		m_typeCombo.addItem("Except");
		m_typeCombo.addItemListener(this);

		m_typeText = new JTextArea();
		m_typeText.setEditable(false);
		m_typeText.setRows(4);
		m_typeText.setColumns(25);

		// The preview is repainted from m_unionType on every paint, so changing the field and
		// calling repaint is enough to update it.
		m_previewPanel = new JPanel()
		{
			public Dimension getPreferredSize() { return new Dimension(309, 160); }
			public void paintComponent(Graphics g)
			{
				// These are locals reset to 0 on each call, so the check below always passes and
				// the font metrics are measured on every paint.
				int m_lineHeight = 0;
				int m_descent = 0;
				if (m_lineHeight == 0)
				{
					FontMetrics fontmetrics = g.getFontMetrics();
					// For example, ascent 11 and descent 3 give a header row 16 pixels high.
					m_lineHeight = fontmetrics.getAscent() + fontmetrics.getDescent() + 2; // two
																							// is
																							// additional
																							// pad
																							// in
																							// ascent
					m_descent = fontmetrics.getDescent();
				}

				// Draw side by side columns along with the lines
				Rectangle leftRect = new Rectangle(8, 0, 124, 116);
				// Both columns are 124 by 116. The left one ends at x 132 and the right one starts
				// at 167, leaving a 35 pixel gap between them.
				Rectangle rightRect = new Rectangle(167, 0, 124, 116);

				Color lightBackground = new Color(211, 211, 211);
				// Each column is a lighter body below a header strip one line high. With a line
				// height of 16, the header covers y 0 to 15 and the body starts at 16 with height
				// 99.
				DrawUtil.draw3DBox(g, lightBackground, Color.white, getBackground().darker().darker(), leftRect.x, leftRect.y
						+ m_lineHeight, leftRect.width - 1, leftRect.height - 1 - m_lineHeight);
				DrawUtil.draw3DBox(g, getBackground().darker(), Color.white, getBackground().darker().darker(), leftRect.x, leftRect.y,
						leftRect.width - 1, m_lineHeight - 1);
				DrawUtil.draw3DBox(g, lightBackground, Color.white, getBackground().darker().darker(), rightRect.x, rightRect.y
						+ m_lineHeight, rightRect.width - 1, rightRect.height - 1 - m_lineHeight);
				DrawUtil.draw3DBox(g, getBackground().darker(), Color.white, getBackground().darker().darker(), rightRect.x, rightRect.y,
						rightRect.width - 1, m_lineHeight - 1);
				g.setColor(Color.white);
				// The two headers are numbered from the query's union index and the next number,
				// so they name the two selects being combined.
				int index = Query.getUnionIndex(m_query);
				// A baseline of line height minus descent keeps the text inside the header strip.
				g.drawString("Select " + index, leftRect.x + 6, leftRect.y + m_lineHeight - m_descent);
				g.drawString("Select " + (index + 1), rightRect.x + 6, rightRect.y + m_lineHeight - m_descent);
				g.setColor(Color.black);

				// Body text sits on baselines at two, three and four line heights, i.e. the first
				// three lines under the header. A type outside 0 to 3 matches no branch and leaves
				// both bodies empty.
				if (m_unionType == 3)
				{
					g.drawString("Provides distinct", leftRect.x + 6, leftRect.y + m_lineHeight * 2);
					g.drawString("rows that may be", leftRect.x + 6, leftRect.y + m_lineHeight * 3);
					g.drawString("in the result set.", leftRect.x + 6, leftRect.y + m_lineHeight * 4);
					g.drawString("Controls which rows", rightRect.x + 6, rightRect.y + m_lineHeight * 2);
					g.drawString("are not returned in", rightRect.x + 6, rightRect.y + m_lineHeight * 3);
					g.drawString("the result set.", rightRect.x + 6, rightRect.y + m_lineHeight * 4);
				}
				if (m_unionType == 2)
				{
					g.drawString("Provides distinct", leftRect.x + 6, leftRect.y + m_lineHeight * 2);
					g.drawString("rows that may be", leftRect.x + 6, leftRect.y + m_lineHeight * 3);
					g.drawString("in the result set.", leftRect.x + 6, leftRect.y + m_lineHeight * 4);
					g.drawString("Provides distinct", rightRect.x + 6, rightRect.y + m_lineHeight * 2);
					g.drawString("rows that may be", rightRect.x + 6, rightRect.y + m_lineHeight * 3);
					g.drawString("in the result set.", rightRect.x + 6, rightRect.y + m_lineHeight * 4);
				}
				if (m_unionType == 1)
				{
					g.drawString("All selected rows", leftRect.x + 6, leftRect.y + m_lineHeight * 2);
					g.drawString("will be in the", leftRect.x + 6, leftRect.y + m_lineHeight * 3);
					g.drawString("result set.", leftRect.x + 6, leftRect.y + m_lineHeight * 4);
					g.drawString("All selected rows", rightRect.x + 6, rightRect.y + m_lineHeight * 2);
					g.drawString("will be in the", rightRect.x + 6, rightRect.y + m_lineHeight * 3);
					g.drawString("result set.", rightRect.x + 6, rightRect.y + m_lineHeight * 4);
				}
				if (m_unionType == 0)
				{
					g.drawString("Provides rows that", leftRect.x + 6, leftRect.y + m_lineHeight * 2);
					g.drawString("will be in a distinct", leftRect.x + 6, leftRect.y + m_lineHeight * 3);
					g.drawString("result set.", leftRect.x + 6, leftRect.y + m_lineHeight * 4);
					g.drawString("Provides rows that", rightRect.x + 6, rightRect.y + m_lineHeight * 2);
					g.drawString("will be in a distinct", rightRect.x + 6, rightRect.y + m_lineHeight * 3);
					g.drawString("result set.", rightRect.x + 6, rightRect.y + m_lineHeight * 4);
				}

				// The relation line is drawn last so it lies on top of both boxes.
				DrawUtil.drawUnionLine(m_unionType, this, g, leftRect, rightRect);
			}
		};

		// The layout assigns the final bounds, so the overridden preferred size of 309 by 160 is
		// what actually sizes the preview.
		m_previewPanel.setSize(370, 170);

		if (m_query == null)
		{
			setEnabled(false);
		}
	}

	protected void _layoutWidgets()
	{
		// Grid rows: the label in row 0, the combo in row 1 with the text area spanning rows 1 and
		// 2 beside it, the Preview label in row 3, and the preview area in row 4.
		int currentRow = 0;

		JPanel typePanel = new JPanel();
		typePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagLayout gridBagLayout = new GridBagLayout();
		typePanel.setLayout(gridBagLayout);
		GridBagConstraints gdc = new GridBagConstraints();

		// Type Label
		gdc.gridx = 0;
		gdc.gridy = currentRow;
		gdc.anchor = GridBagConstraints.NORTHWEST;
		gdc.fill = GridBagConstraints.NONE;
		gdc.insets = new Insets(0, 0, 0, 0);
		gridBagLayout.setConstraints(m_typeLabel, gdc);
		typePanel.add(m_typeLabel);
		currentRow++;

		// Type Combo
		gdc = new GridBagConstraints();
		gdc.gridx = 0;
		gdc.gridy = currentRow;
		gdc.anchor = GridBagConstraints.NORTHWEST;
		gdc.fill = GridBagConstraints.NONE;
		gdc.insets = new Insets(6, 0, 0, 0);
		gridBagLayout.setConstraints(m_typeCombo, gdc);
		typePanel.add(m_typeCombo);

		// Type Text
		gdc = new GridBagConstraints();
		gdc.gridx = 1;
		gdc.gridy = currentRow;
		gdc.weightx = 1.0;
		gdc.gridheight = 2;
		gdc.gridwidth = GridBagConstraints.REMAINDER;
		gdc.anchor = GridBagConstraints.NORTHWEST;
		gdc.fill = GridBagConstraints.HORIZONTAL;
		gdc.insets = new Insets(8, 8, 0, 0);
		// The text area gets a fixed preferred size and the panel's background and font, so it
		// reads as a read-only label.
		m_typeText.setPreferredSize(new Dimension(233, 55));
		m_typeText.setBackground(getBackground());
		m_typeText.setLineWrap(true);
		m_typeText.setFont(getFont());
		gridBagLayout.setConstraints(m_typeText, gdc);
		typePanel.add(m_typeText);
		// Skips both rows spanned by the text area, so the Preview label lands in row 3.
		currentRow += 2;

		// Preview Label
		JLabel label = new JLabel("Preview");
		gdc = new GridBagConstraints();
		gdc.gridx = 0;
		gdc.gridy = currentRow;
		gdc.anchor = GridBagConstraints.NORTHWEST;
		gdc.fill = GridBagConstraints.NONE;
		gdc.insets = new Insets(8, 0, 0, 0);
		gridBagLayout.setConstraints(label, gdc);
		typePanel.add(label);
		currentRow++;

		// Preview Area
		gdc = new GridBagConstraints();
		gdc.gridx = 0;
		gdc.gridy = currentRow;
		// The preview area takes all spare width and height.
		gdc.weightx = 1.0;
		gdc.weighty = 1.0;
		gdc.gridwidth = GridBagConstraints.REMAINDER;
		gdc.gridheight = GridBagConstraints.REMAINDER;
		gdc.anchor = GridBagConstraints.NORTHEAST;
		gdc.fill = GridBagConstraints.BOTH;
		gdc.insets = new Insets(6, 0, 0, 0);

		gridBagLayout.setConstraints(m_previewPanel, gdc);
		typePanel.add(m_previewPanel);
		currentRow++;

		// typePanel fills the whole view through BorderLayout's default centre position.
		setLayout(new BorderLayout());
		add(typePanel);
	}// _layoutWidgets()

	/**
	 * Only the description changes here. A type outside 0 to 3 leaves the previous text in place.
	 */
	protected void _setState()
	{
		if (m_unionType == 0)
		{
			m_typeText.setText("Returns all distinct rows selected by\neither query.");
		} else if (m_unionType == 1)
		{
			m_typeText.setText("Returns all rows selected by either query,\nincluding duplicate rows.");
		} else if (m_unionType == 2)
		{
			m_typeText.setText("Returns all distinct rows selected by both\nqueries.");
		} else if (m_unionType == 3)
		{
			m_typeText.setText("Returns all distinct rows selected by the\nfirst query but not the selected by the\nsecond query. ");
		}
	}

	/**
	 * The separators are drawn after the children so they appear on top. Each starts 55 pixels
	 * right of the Type label, and its width shrinks by the label's x plus 67; for a label at x 8,
	 * it starts at 63 and is 75 pixels narrower than the panel.
	 */
	public void paintChildren(Graphics g)
	{
		super.paintChildren(g);

		// Draw the inner separator line
		Rectangle rect = getBounds();
		rect.x = m_typeLabel.getBounds().x + 55;
		rect.width -= m_typeLabel.getBounds().x + 67;
		rect.y += 7;
		DrawUtil.drawSeparatorLine(g, getBackground(), rect);

		// Draw the second inner separator line
		rect.y += 87;
		// The second line sits 87 pixels below the first.
		DrawUtil.drawSeparatorLine(g, getBackground(), rect);

	}

	/**
	 * May be null, in which case the panel is disabled and data exchange does nothing.
	 */
	protected Query m_query;

	/**
	 * The selected combo index, shared by the description, the preview and the data exchange.
	 */
	protected int m_unionType;

	protected JLabel m_typeLabel;

	protected JComboBox m_typeCombo;

	protected JTextArea m_typeText;

	protected JPanel m_previewPanel;
}// class UnionPropertyView
