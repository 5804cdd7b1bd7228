/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.ColumnsTableNameCellRenderer: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a column name; with the key icon on, names of unique key columns get a "*" (the model's
 * "Key" column tells which they are). Notes and extended attribute marks are not drawn here.
 */
public class ColumnsTableNameCellRenderer extends DefaultTableCellRenderer
{
    protected boolean m_keyIcon = true;
    protected boolean m_notesIcon = true;
    protected boolean m_extAttrsIcon = true;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                                                   int row, int column)
    {
        super.getTableCellRendererComponent(table, value, selected, focus, row, column);
        int modelRow = table.convertRowIndexToModel(row);
        if (m_keyIcon && Boolean.TRUE.equals(table.getModel().getValueAt(modelRow, 10)))
            setText(getText() + " *");
        setToolTipText(getText());
        return this;
    }

    public void showKeyIcon(boolean show)
    {
        m_keyIcon = show;
    }

    public void showNotesIcon(boolean show)
    {
        m_notesIcon = show;
    }

    public void showExtAttrsIcon(boolean show)
    {
        m_extAttrsIcon = show;
    }
}
