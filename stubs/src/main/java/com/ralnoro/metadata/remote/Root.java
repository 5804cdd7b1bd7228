/* Stand-in for the outside library type com.ralnoro.metadata.remote.Root: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A named metadata object that can carry properties. */
public class Root extends CMetadata
{
    protected String m_name;
    protected AssociationList m_properties = association(null);

    public Root(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /** The Property objects of this object. */
    public AssociationList getProperties()
    {
        return m_properties;
    }

    public String toString()
    {
        return m_name;
    }
}
