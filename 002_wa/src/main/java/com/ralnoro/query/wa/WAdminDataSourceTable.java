/*
 * Wraps one remote metadata table as a leaf data-source table inside a libref container. Its name
 * is read from the remote table on each call, and its qualified name puts the container's name in
 * front. Columns load lazily: the first call to getColumnCount or getColumns runs _readColumnInfo,
 * which wraps each remote column in a WAdminDataSourceColumn. Later calls reuse that list.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.query.datasources.DataSourceColumnList;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceContainerList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.RelationshipList;
import com.ralnoro.workspace.Workspace;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

class WAdminDataSourceTable extends DataSourceTable implements Serializable
{
    protected WAdminDataSourceTable(WADataSourceLibrefContainer parent, DataTable wTable)
    {
        m_parent = parent;
        m_wTable = wTable;
        m_columns = null;
    }


    public void initialize()
    {
    }


    public String getName()
    {
        try
        {
            String name;
            // Physical tables use their SAS table name. A work table with an empty name gets one
            // built from its FQID, so "A5.B$1" becomes "A5_BA1".
            if (m_wTable instanceof PhysicalTable)
                name = ((PhysicalTable) m_wTable).getSASTableName();
            else
                name = m_wTable.getName();

            if ((name.length() == 0) && (m_wTable instanceof WorkTable))
            {
                name = m_wTable.getFQID().replace('.', '_');
                name = name.replace('$', 'A');
            }
            return name;
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return "";
    }

    public String getQualifiedName()
    {
        String name = "";

        // With no parent, or a parent with an empty name, only the table name is returned, e.g.
        // "ORDERS" rather than "SALES.ORDERS".
        if ((m_parent != null) && (m_parent.getName().length() > 0))
            name = name + m_parent.getName() + ".";

        name = name + this.getName();

        return name;
    }


    public DataSourceContainer getParent()
    {
        return m_parent;
    }


    public RelationshipList getRelationships()
    {
        return null;
    }


    public Object getUnderlyingTable()
    {
        return m_wTable;
    }


    /**
     * Tables are leaves and report no child containers.
     */
    public int getItemCount()
    {
        return 0;
    }

    public String[] getItemNames()
    {
        return null;
    }

    public DataSourceContainerList getItems()
    {
        return null;
    }

    /**
     * Returns the number of columns in the table
     * @return The number of columns
     */
    public int getColumnCount()
    {
        if (m_columns == null)
        {
            _readColumnInfo();
        }
        return m_columns.size();
    }

    /**
     * Returns a ColumnList of information
     * @return ColumnList
     */
    public DataSourceColumnList getColumns()
    {
        if (m_columns == null)
        {
            _readColumnInfo();
        }
        return m_columns;
    }

    protected void _readColumnInfo()
    {
        try
        {
            // The list is created before any remote call. If reading fails partway, the partial
            // list stays in m_columns and, being non-null, is never reread.
            m_columns = new DataSourceColumnList();
            List columnList = m_wTable.getColumns();
            for (int index = 0; index < columnList.size(); index++)
            {
                Column wColumn = (Column) columnList.get(index);
                WAdminDataSourceColumn newColumn = new WAdminDataSourceColumn(this, wColumn);

                m_columns.addElement(newColumn);
            }
        } catch (Exception e)
        {
            System.err.println("Error reading column info: " + e.getMessage());
            e.printStackTrace();
        }
    }

    protected WADataSourceLibrefContainer m_parent;
    protected DataTable m_wTable;
    protected DataSourceColumnList m_columns;
}
