/*
 * Holds one saved query entry (location, display text, type and connection name) and moves it to
 * and from a properties-style store, under keys prefixed by SavedQuery plus an index. The
 * Properties constructor reads the same four keys that dump writes, so an entry dumped at index n
 * is read back by passing the same n. A key missing from the Properties leaves its field null.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.QueryUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

/**
 * Class to hold the components of a saved query file.
 **/
class SavedQueryObject
{
    public String m_location;
    public String m_displayString;
    public String m_type;
    public String m_connectionName;
    public static final String FILE = "FILE";
    public static final String VIEW = "VIEW";

    public SavedQueryObject( String location, String displayString, String type,
                             String connectionName )
    {
        m_location = location;
        m_displayString = displayString;
        m_type = type;
        m_connectionName = connectionName;
    }

    public SavedQueryObject( Properties recentProperties, int index )
    {
        // For index 3 the keys are SavedQuery3.Location, SavedQuery3.DisplayString,
        // SavedQuery3.Type and SavedQuery3.Connection.
        String prefix = "SavedQuery"+index;

        m_location = recentProperties.getProperty( prefix + ".Location" );
        m_displayString = recentProperties.getProperty( prefix + ".DisplayString" );
        m_type = recentProperties.getProperty( prefix + ".Type" );
        m_connectionName = recentProperties.getProperty( prefix + ".Connection" );
    }

    /**
     * Returns only the display string, so that text is what shows wherever the object is turned
     * into a string.
     */
    public String toString()
    {
        return m_displayString;
    }

    public void dump( Writer output, int index ) throws IOException
    {
        // Each entry starts with a blank line, then one key=value line per field with the value
        // passed through QueryUtils.doubleslashes; these key names must stay in step with the
        // Properties constructor.
        String prefix = "SavedQuery"+index;

        output.write( "\n" );
        output.write( prefix + ".Location=" + QueryUtils.doubleslashes(m_location) );
        output.write( "\n" );

        output.write( prefix + ".DisplayString=" + QueryUtils.doubleslashes(m_displayString) );
        output.write( "\n" );

        output.write( prefix + ".Type=" + QueryUtils.doubleslashes(m_type) );
        output.write( "\n" );

        output.write( prefix + ".Connection=" + QueryUtils.doubleslashes(m_connectionName) );
        output.write( "\n" );
    }
}
