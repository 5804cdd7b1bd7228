/* Stand-in for the outside library type com.ralnoro.wadmin.model.ColumnsTableModel2: only the members this project calls. */
package com.ralnoro.wadmin.model;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.UniqueKey;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/** The columns of a metadata table, one row each; model column 14 holds the Column itself. */
public class ColumnsTableModel2 extends DefaultTableModel
{
    private static final String[] NAMES = { "Name", "Type", "Length", "Format", "Informat", "Nullable",
        "Sort Order", "Table", "Mappings", "Foreign Keys", "Key", "Position", "ID", "FQID", "Column" };

    protected DataTable m_table;
    protected List<Object> m_columns = new ArrayList<>();
    protected List<Object> m_keyColumns = new ArrayList<>();

    public ColumnsTableModel2()
    {
        super(NAMES, 0);
    }

    public void setMetadataTable(DataTable table)
    {
        m_table = table;
    }

    /** Reads the table's columns and key columns. */
    public void populateStore() throws MdException, RemoteException
    {
        m_columns = new ArrayList<>(m_table.getColumns());
        m_keyColumns.clear();
        for (Object key : m_table.getUniqueKeys())
            m_keyColumns.addAll(((UniqueKey) key).getKeyedColumns());
    }

    /** Fills the rows from what populateStore read. */
    public void moveDataToModel() throws MdException, RemoteException
    {
        setRowCount(0);
        for (Object o : m_columns)
        {
            Column c = (Column) o;
            addRow(new Object[] { c.getSASColumnName(), c.getSASColumnType(), c.getSASColumnLength(),
                c.getSASFormat(), c.getSASInformat(), c.getIsNullable() == 1, c.getSortOrder(), m_table.getName(),
                c.getTargetFeatureMaps().size(), c.getForeignKeyAssociations().size(), m_keyColumns.contains(c),
                getRowCount() + 1, c.getId(), c.getFQID(), c });
        }
    }

    /** The row of the column, or -1. */
    public int findColumnsRow(Column column)
    {
        return m_columns.indexOf(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
