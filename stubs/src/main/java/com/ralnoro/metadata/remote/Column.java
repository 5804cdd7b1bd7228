/* Stand-in for the outside library type com.ralnoro.metadata.remote.Column: only the members this project calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/** A column: SAS name, type ("C" or "N"), length, formats, and its table and feature maps. */
public class Column extends Root
{
    protected String m_type;
    protected int m_length;
    protected String m_format = "";
    protected String m_informat = "";
    protected int m_isNullable = 1;
    protected String m_sortOrder = "";
    DataTable m_table;
    protected AssociationList m_targetFeatureMaps = association(null);
    protected AssociationList m_foreignKeyAssociations = association(null);

    public Column(String name, String type, int length)
    {
        super(name);
        m_type = type;
        m_length = length;
    }

    public String getSASColumnName() throws RemoteException
    {
        return m_name;
    }

    public String getSASColumnType() throws RemoteException
    {
        return m_type;
    }

    public int getSASColumnLength() throws RemoteException
    {
        return m_length;
    }

    public String getSASFormat() throws RemoteException
    {
        return m_format;
    }

    public String getSASInformat() throws RemoteException
    {
        return m_informat;
    }

    /** 1 if the column may hold missing values. */
    public int getIsNullable() throws RemoteException
    {
        return m_isNullable;
    }

    /** The direction when the column is in an order by clause: "ASCENDING" or "DESCENDING". */
    public String getSortOrder()
    {
        return m_sortOrder;
    }

    public void setSortOrder(String sortOrder)
    {
        m_sortOrder = sortOrder;
    }

    /** The table whose column list holds this column. */
    public DataTable getTable()
    {
        return m_table;
    }

    /** The feature maps that have this column as target. */
    public AssociationList getTargetFeatureMaps()
    {
        return m_targetFeatureMaps;
    }

    public AssociationList getTargetFeatureMaps(boolean fetch)
    {
        return m_targetFeatureMaps;
    }

    /** For a foreign key column: the KeyAssociations to the unique key columns it refers to. */
    public AssociationList getForeignKeyAssociations()
    {
        return m_foreignKeyAssociations;
    }
}
