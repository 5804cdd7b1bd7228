/* Stand-in for the outside library type com.ralnoro.metadata.remote.OrderByClause: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** The columns of a select's OrderBy clause, in order. */
public class OrderByClause extends Root
{
    protected AssociationList m_columns = association(null);

    public OrderByClause(String name)
    {
        super(name);
    }

    public AssociationList getColumns()
    {
        return m_columns;
    }
}
