/* Stand-in for the outside library type com.ralnoro.metadata.remote.UniqueKey: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A unique key of a table: its columns and the foreign keys that refer to it. */
public class UniqueKey extends Root
{
    protected AssociationList m_keyedColumns = association(null);
    protected AssociationList m_foreignKeys = association(null);

    public UniqueKey(String name)
    {
        super(name);
    }

    public AssociationList getKeyedColumns()
    {
        return m_keyedColumns;
    }

    public AssociationList getForeignKeys()
    {
        return m_foreignKeys;
    }
}
