/* Stand-in for the outside library type com.ralnoro.workspace.WsTable: only the members this project calls. */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A JTable with a row model, hidden columns and column widths remembered by name. Columns keep
 * their widths; a table wider than its view scrolls sideways.
 */
public class WsTable extends JTable
{
    private static final Map<String, int[]> s_settings = new HashMap<>();

    protected WsDefaultTableRowModel m_rowModel = new WsDefaultTableRowModel();
    protected boolean m_editable = true;
    protected boolean m_columnHiding = true;
    protected boolean m_columnHolding = true;
    protected boolean m_rowHolding = true;
    protected boolean m_mouseBlockSelection = true;

    public WsTable(TableModel model)
    {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setRowsReorderable(true);
    }

    public WsDefaultTableRowModel getRowModel()
    {
        return m_rowModel;
    }

    public void setRowHeight(int height)
    {
        super.setRowHeight(height);
        if (m_rowModel != null)
            m_rowModel.fireRowMarginChanged(this);
    }

    public boolean isCellEditable(int row, int column)
    {
        return m_editable && super.isCellEditable(row, column);
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    /** Rows can be sorted (reordered) by clicking the column headers. */
    public void setRowsReorderable(boolean reorderable)
    {
        setAutoCreateRowSorter(reorderable);
        if (reorderable)
            getRowSorter().addRowSorterListener(e -> m_rowModel.fireRowsRemapped(this));
        else
            setRowSorter(null);
    }

    /* The host's header menu offers hiding and holding of columns and rows; these switch it. */
    public void setColumnHidingEnabled(boolean enabled)
    {
        m_columnHiding = enabled;
    }

    public void setColumnHoldingEnabled(boolean enabled)
    {
        m_columnHolding = enabled;
    }

    public void setRowHoldingEnabled(boolean enabled)
    {
        m_rowHolding = enabled;
    }

    public void setMouseBlockSelectionEnabled(boolean enabled)
    {
        m_mouseBlockSelection = enabled;
        setCellSelectionEnabled(enabled);
    }

    /** Hides the column with this model index. */
    public void hideColumn(int modelIndex)
    {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            if (column.getModelIndex() == modelIndex)
            {
                removeColumn(column);
                return;
            }
        }
    }

    public void addRowToSelection(int row)
    {
        if (row >= 0 && row < getRowCount())
            addRowSelectionInterval(row, row);
    }

    public int[] getSelectedRowsFromSelectedCells()
    {
        return getSelectedRows();
    }

    public Component getColumnHeader()
    {
        return getTableHeader();
    }

    public int getFirstVisibleRow()
    {
        Rectangle r = getVisibleRect();
        return rowAtPoint(r.getLocation());
    }

    public int getLastVisibleRow()
    {
        Rectangle r = getVisibleRect();
        int row = rowAtPoint(new java.awt.Point(r.x, r.y + r.height - 1));
        return row < 0 ? getRowCount() - 1 : row;
    }

    /** Remembers the column widths (by model index) under the key for this session. */
    public void saveSettings(String key)
    {
        int[] widths = new int[getModel().getColumnCount()];
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            widths[column.getModelIndex()] = column.getWidth();
        }
        s_settings.put(key, widths);
    }

    /** Puts back the column widths saved under the key. */
    public void restoreSettings(String key)
    {
        int[] widths = s_settings.get(key);
        for (int i = 0; widths != null && i < getColumnModel().getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            if (column.getModelIndex() < widths.length && widths[column.getModelIndex()] > 0)
                column.setPreferredWidth(widths[column.getModelIndex()]);
        }
    }
}
