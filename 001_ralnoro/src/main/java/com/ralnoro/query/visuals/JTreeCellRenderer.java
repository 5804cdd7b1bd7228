package com.ralnoro.query.visuals;

import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceColumn;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnStar;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.Table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * A helper class for rendering a JTree. It displays the most appropriate icon
 * and text for all of the types of referable objects.
 */

public class JTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

	/** Default font for tree */
	protected static Font defaultFont;

	/** Icons used in displaying the component. */
	protected static ImageIcon m_dataSourceIcon, m_catalogIcon, m_catalogOpenedIcon, m_folderIcon, m_folderOpenedIcon,
			m_dataSetIcon, m_viewIcon, m_columnIcon;

	/** Flag to dis/enable the displayed of tables */
	protected boolean m_enableTables = true;

	/** Flag to dis/enable the displayed of views */
	protected boolean m_enableViews = true;

	/**
	 * Construct the cell renderer.
	 * 
	 * @param source JTree whose row height is adjusted to the icons.
	 * @param bundle resource bundle from which the icons are loaded.
	 */

	public JTreeCellRenderer(JTree source, QueryResource bundle) {

		// The icons are static and loaded once, by the first renderer created; later renderers
		// reuse them.
		if (m_dataSourceIcon == null) {

			m_dataSourceIcon = ImageHandler.getImageIcon(bundle, "SASSystemIcon");
			m_catalogIcon = ImageHandler.getImageIcon(bundle, "CatalogIcon");
			m_catalogOpenedIcon = ImageHandler.getImageIcon(bundle, "CatalogExpandedIcon");
			m_folderIcon = ImageHandler.getImageIcon(bundle, "FolderIcon");
			m_folderOpenedIcon = ImageHandler.getImageIcon(bundle, "FolderOpenIcon");
			m_dataSetIcon = ImageHandler.getImageIcon(bundle, "DataSetIcon");
			m_viewIcon = ImageHandler.getImageIcon(bundle, "ViewIcon");
			m_columnIcon = ImageHandler.getImageIcon(bundle, "ColumnIcon");

		}

		// adjust row height
		if (m_dataSourceIcon == null) {
			source.setRowHeight(16);
		} else {
			// Rows are at least 16 pixels high, or the icon height plus 2. For example, an
			// 18-pixel icon gives rows 20 pixels high.
			source.setRowHeight(Math.max(16, m_dataSourceIcon.getIconHeight() + 2));
		}

	}

	/**
	 * Dis/Enable the display of tables in this view.
	 * 
	 * @param enable flag.
	 */

	public void enableTables(boolean enable) {

		m_enableTables = enable;

	}

	/**
	 * Dis/Enable the display of views in this view.
	 * 
	 * @param enable flag.
	 */

	public void enableViews(boolean enable) {

		m_enableViews = enable;

	}

	/**
	 * Override to return for the specified value a component that can display the
	 * value.
	 * 
	 * @param tree     the tree.
	 * @param value    the value to be rendered.
	 * @param selected true if selected.
	 * @param expanded true if expanded
	 * @param leaf     true if leaf.
	 * @param row      the row.
	 * @param hasFocus true if focus.
	 * @return the component the will be rendered.
	 */

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		// The text comes from the tree, so the alias and definition text from JReferableTreeView's
		// convertValueToText is used here too.
		String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);

		// first set the text

		setText(stringValue);

		// The icon is cleared because this one component is reused for every row, and a previous
		// row's icon must not carry over.
		setIcon(null);

		// now set the tool tip text

		String tipText = null;

		// DataSourceColumn is tested before Column, and DataSourceTable before Table. If these are
		// subtypes, reordering the checks would change which branch applies.
		if (value instanceof DataSourceColumn) {
			tipText = ((DataSourceColumn) value).getQualifiedName();
		}

		else if (value instanceof Column) {
			String text = ((Column) value).getLabel();
			if (text == null || text.length() == 0) {
				text = ((Column) value).toString();
			}
			tipText = text;
		}

		else if (value instanceof DataSourceTable) {
			tipText = ((DataSourceTable) value).getQualifiedName();
		}

		else if (value instanceof Table) {
			tipText = ((Table) value).toString();
		}

		else if (value instanceof DataSource) {
			tipText = ((DataSource) value).getDescription();
		}

		else if (value instanceof DataSourceContainer) {
			tipText = ((DataSourceContainer) value).getQualifiedName();
		}

		else if (value instanceof ResultItem) {

			ResultItem temp = (ResultItem) value;

			if (temp.getLabel() != null && temp.getLabel().length() > 0) {
				tipText = temp.getLabel();
			} else {
				// Without a label, the tip falls back to the expression, and a column expression
				// is shown qualified as "table.column".
				tipText = temp.getExpression().toString();
				if (temp.getExpression() instanceof ColumnExpression) {
					ColumnExpression ce = (ColumnExpression) temp.getExpression();
					tipText = new StringBuffer().append(ce.getColumn().getParent().toString()).append(".")
							.append(ce.getColumn().toString()).toString();
				}
			}

			int type = ((ResultItem) value).getExpression().getDataType();
			setIcon(WindowUtil.getDataTypeIcon(type));
		}

		else if (value instanceof String) {
			tipText = (String) value;
		}

		// remove it the tip text is exactly the same as the regular text
		if (tipText == null || tipText.length() == 0 || tipText.equals(stringValue)) {
			setToolTipText(null);
		} else {
			setToolTipText(tipText);
		}

		// then set the icon

		if (value instanceof DataSourceColumn) {
			int type = ((DataSourceColumn) value).getDataType();
			ImageIcon icon = WindowUtil.getDataTypeIcon(type);
			if (icon == null) {
				icon = m_columnIcon;
			}
			setIcon(icon);
		}

		else if (value instanceof Column) {
			int type = ((Column) value).getDataType();
			ImageIcon icon = WindowUtil.getDataTypeIcon(type);
			if (icon == null) {
				icon = m_columnIcon;
			}
			setIcon(icon);
		}

		else if (value instanceof DataSourceTable) {
			if (((DataSourceTable) value).isView()) {
				setIcon(m_viewIcon);
			} else {
				setIcon(m_dataSetIcon);
			}
		}

		else if (value instanceof Table) {
			setIcon(m_dataSetIcon);
		}

		else if (value instanceof DataSource) {
			setIcon(m_dataSourceIcon);
		}

		else if (value instanceof String) {
			// Plain strings are treated as folders, with an open icon when expanded.
			if (expanded) {
				setIcon(m_folderOpenedIcon);
			} else {
				setIcon(m_folderIcon);
			}
		}

		else if (value instanceof DataSourceContainer) {
			if (expanded) {
				setIcon(m_catalogOpenedIcon);
			} else {
				setIcon(m_catalogIcon);
			}
		}

		// set the font

		setFont(getFont());

		// set the color of selected and unselected

		if (selected) {
			setForeground(SystemColor.textHighlightText);
		} else {
			setForeground(SystemColor.textText);
		}

		// indexed fields are in blue

		if (((value instanceof DataSourceColumn && ((DataSourceColumn) value).isIndexed())
				|| (value instanceof Column && ((Column) value).isIndexed())) && !selected) {
			setForeground(Color.blue);
		}

		// by default it is enabled

		setEnabled(true);

		// might be disabled based on the type of the value

		if (value instanceof DataSourceTable) {
			if (((DataSourceTable) value).isView()) {
				setEnabled(m_enableViews);
			} else {
				setEnabled(m_enableTables);
			}
		}

		else if (value instanceof ResultItem) {

			Expression expr = ((ResultItem) value).getExpression();

			// the "all columns" column is shown disabled

			if (expr instanceof ColumnExpression && ((ColumnExpression) expr).getColumn() instanceof ColumnStar) {
				setEnabled(false);
			}

		}

		// keep the selection state for painting

		this.selected = selected;

		// return the modified component

		return (this);

	}

	/**
	 * Paint the component, filling the background behind the text first.
	 * 
	 * @param g the graphics context.
	 */

	public void paint(Graphics g) {

		Icon currentI = getIcon();
		if (currentI != null && getText() != null) {
			// The background starts after the icon and the gap, so only the text area is filled.
			// For example, a 16-pixel icon with a 4-pixel gap fills from x = 20.
			int offset = (currentI.getIconWidth() + getIconTextGap());
			g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
		} else {
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		// Painting the component after the fill draws the icon and text on top of the background.
		super.paint(g);

	}

}
