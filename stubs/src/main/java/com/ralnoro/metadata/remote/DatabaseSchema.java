/* Stand-in for the outside library type com.ralnoro.metadata.remote.DatabaseSchema: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A database schema, reached through the SAS libraries that use it. */
public class DatabaseSchema extends RelationalSchema
{
    protected AssociationList m_usedByPackages = association(null);

    public DatabaseSchema(String name)
    {
        super(name);
    }

    /** The SAS libraries that point at this schema. */
    public AssociationList getUsedByPackages()
    {
        return m_usedByPackages;
    }
}
