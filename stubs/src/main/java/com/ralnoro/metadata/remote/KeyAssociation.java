/* Stand-in for the outside library type com.ralnoro.metadata.remote.KeyAssociation: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** Pairs a foreign key column (that holds it) with the unique key column it refers to. */
public class KeyAssociation extends CMetadata
{
    protected Column m_uniqueKeyColumn;

    public KeyAssociation(Column uniqueKeyColumn)
    {
        m_uniqueKeyColumn = uniqueKeyColumn;
    }

    public Column getUniqueKeyColumn()
    {
        return m_uniqueKeyColumn;
    }
}
