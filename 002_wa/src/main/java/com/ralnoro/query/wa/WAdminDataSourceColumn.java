/*
 * Wraps one remote metadata column as a query data-source column owned by a WAdminDataSourceTable.
 * Its SQL type is computed once in the constructor from the SAS type and format. Name, length,
 * format, informat and nullability are read from the remote column on each call. Those getters
 * pass a RemoteException to the workspace handler and then return a fallback: 0, an empty string
 * or false.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.query.datasources.DataSourceColumn;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.workspace.Workspace;

import java.io.Serializable;
import java.rmi.RemoteException;

class WAdminDataSourceColumn extends DataSourceColumn implements Serializable
{
    public WAdminDataSourceColumn(WAdminDataSourceTable parent, Column wColumn)
    {
        try
        {
            // Parent and column are stored before any remote call, so they are set even when
            // reading the type fails. In that case m_type keeps its default of 0.
            m_parent = parent;
            m_wColumn = wColumn;

            m_type = WAdminDataSource.mapSasToSqlType(
                m_wColumn.getSASColumnType(),
                m_wColumn.getSASFormat());
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
    }

    public Object getUnderlyingColumn()
    {
        return m_wColumn;
    }

    /**
     * Returns the column name qualified by the parent table's qualified name.
     * @return The qualified column name
     */
    public String getQualifiedName()
    {
        // For example, column AMOUNT in table SALES of libref WORK gives "WORK.SALES.AMOUNT", and
        // a table without a libref gives "SALES.AMOUNT".
        return getParent().getQualifiedName() + "." + getName();
    }

    public DataSourceTable getParent()
    {
        return m_parent;
    }

    public int getLength()
    {
        try
        {
            return m_wColumn.getSASColumnLength();
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return 0;
    }

    public String getName()
    {
        try
        {
            return m_wColumn.getSASColumnName();
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return "";
    }

    public int getSqlType()
    {
        return m_type;
    }

    public String getLabel()
    {
        return null;
    }

    public String getFormat()
    {
        try
        {
            return m_wColumn.getSASFormat();
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return "";
    }

    public String getInformat()
    {
        try
        {
            return m_wColumn.getSASInformat();
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return "";
    }

    public boolean isNullable()
    {
        try
        {
            // Only an IsNullable value of exactly 1 counts as nullable.
            return (m_wColumn.getIsNullable() == 1);
        } catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return false;
    }

    protected WAdminDataSourceTable m_parent;
    protected Column m_wColumn;
    protected int m_type;

}
