/* Stand-in for the outside library type com.ralnoro.metadata.remote.DataTable: only the members this project calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/** A table: its columns, unique keys, library and the maps that read it. */
public class DataTable extends Root
{
    protected AssociationList m_columns =
        association((c, add) -> ((Column) c).m_table = add ? this : null);
    protected AssociationList m_uniqueKeys = association(null);
    protected AssociationList m_sourceClassifierMaps = association(null);
    protected RelationalSchema m_tablePackage;

    public DataTable(String name)
    {
        super(name);
    }

    public String getFQID() throws RemoteException
    {
        return m_repositoryID + "." + m_id;
    }

    public String getTableName()
    {
        return m_name;
    }

    public AssociationList getColumns()
    {
        return m_columns;
    }

    public AssociationList getUniqueKeys() throws MdException, RemoteException
    {
        return m_uniqueKeys;
    }

    /** The classifier maps (selects, ...) that read this table. */
    public AssociationList getSourceClassifierMaps(boolean fetch) throws MdException, RemoteException
    {
        return m_sourceClassifierMaps;
    }

    /** The library or schema the table is in. */
    public RelationalSchema getTablePackage()
    {
        return m_tablePackage;
    }

    public void setTablePackage(RelationalSchema tablePackage)
    {
        m_tablePackage = tablePackage;
    }
}
