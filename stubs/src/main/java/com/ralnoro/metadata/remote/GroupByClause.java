/* Stand-in for the outside library type com.ralnoro.metadata.remote.GroupByClause: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** The columns of a select's GroupBy clause, in order. */
public class GroupByClause extends Root
{
    protected AssociationList m_columns = association(null);

    public GroupByClause(String name)
    {
        super(name);
    }

    public AssociationList getColumns()
    {
        return m_columns;
    }
}
