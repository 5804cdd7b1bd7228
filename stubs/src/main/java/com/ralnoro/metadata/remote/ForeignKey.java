/* Stand-in for the outside library type com.ralnoro.metadata.remote.ForeignKey: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A foreign key: the table it is in and its columns. */
public class ForeignKey extends Root
{
    protected DataTable m_table;
    protected AssociationList m_keyedColumns = association(null);

    public ForeignKey(String name, DataTable table)
    {
        super(name);
        m_table = table;
    }

    public DataTable getTable()
    {
        return m_table;
    }

    public AssociationList getKeyedColumns()
    {
        return m_keyedColumns;
    }
}
