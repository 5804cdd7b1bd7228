/* Stand-in for the outside library type com.ralnoro.metadata.remote.Select: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A SQL select: feature maps (the select list), group by, order by and stored SQL text. */
public class Select extends ClassifierMap
{
    protected AssociationList m_featureMaps = association(null);
    protected AssociationList m_sourceSpecifications = association(null);
    protected GroupByClause m_groupBy;
    protected OrderByClause m_orderBy;
    protected int m_isSubstitutionAllowed = 0;
    protected MdObjectStore m_store = new MdObjectStore();

    public Select(String name)
    {
        super(name);
    }

    public AssociationList getFeatureMaps()
    {
        return m_featureMaps;
    }

    /** The feature maps; the flag (fetch from the server) does not matter in memory. */
    public AssociationList getFeatureMaps(boolean fetch)
    {
        return m_featureMaps;
    }

    /** Source code objects (TextStores) that define the select. */
    public AssociationList getSourceSpecifications()
    {
        return m_sourceSpecifications;
    }

    public GroupByClause getGroupByForSelect()
    {
        return m_groupBy;
    }

    public void setGroupByForSelect(GroupByClause groupBy)
    {
        m_groupBy = groupBy;
    }

    public OrderByClause getOrderByForSelect()
    {
        return m_orderBy;
    }

    public void setOrderByForSelect(OrderByClause orderBy)
    {
        m_orderBy = orderBy;
    }

    public int getIsSubstitutionAllowed()
    {
        return m_isSubstitutionAllowed;
    }

    public void setIsSubstitutionAllowed(int allowed)
    {
        m_isSubstitutionAllowed = allowed;
    }

    /** The store that objects created for this select are kept in. */
    public MdObjectStore getObjectStore()
    {
        return m_store;
    }
}
