/* Stand-in for the outside library type com.ralnoro.workspace.OptionsPropertyHandler: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;

/** Reads the options (Property objects) of a transformation or table. */
public class OptionsPropertyHandler
{
    protected Root m_object;

    public OptionsPropertyHandler(ClassifierMap map)
    {
        m_object = map;
    }

    /** The options of a table; fetch (read from the server) does not matter in memory. */
    public OptionsPropertyHandler(DataTable table, boolean fetch)
    {
        m_object = table;
    }

    /** The values of the options in the group (e.g. "JOIN"), separated by blanks. */
    public String getOptionsString(String group)
    {
        StringBuilder options = new StringBuilder();
        for (Object o : m_object.getProperties())
        {
            Property p = (Property) o;
            if (group.equals(p.getGroup()) && p.getDefaultValue() != null && p.getDefaultValue().length() > 0)
                options.append(options.length() > 0 ? " " : "").append(p.getDefaultValue());
        }
        return options.toString();
    }

    /** The option with this name, or null. */
    public Property getSpecificProperty(String name)
    {
        for (Object o : m_object.getProperties())
        {
            if (((Property) o).getName().equals(name))
                return (Property) o;
        }
        return null;
    }
}
