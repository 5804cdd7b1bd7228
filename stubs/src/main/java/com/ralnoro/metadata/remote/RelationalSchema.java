/* Stand-in for the outside library type com.ralnoro.metadata.remote.RelationalSchema: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A container of tables: a SAS library or a database schema. */
public class RelationalSchema extends Root
{
    public RelationalSchema(String name)
    {
        super(name);
    }
}
