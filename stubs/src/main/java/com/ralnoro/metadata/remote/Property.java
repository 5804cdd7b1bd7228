/* Stand-in for the outside library type com.ralnoro.metadata.remote.Property: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A named option of an object, in a group (e.g. "JOIN"), with its value. */
public class Property extends Root
{
    protected String m_group;
    protected String m_defaultValue;

    public Property(String name, String group, String defaultValue)
    {
        super(name);
        m_group = group;
        m_defaultValue = defaultValue;
    }

    public String getGroup()
    {
        return m_group;
    }

    public String getDefaultValue()
    {
        return m_defaultValue;
    }
}
