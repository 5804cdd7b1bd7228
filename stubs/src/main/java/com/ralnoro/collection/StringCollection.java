/* Stand-in for the outside library type com.ralnoro.collection.StringCollection: only the members this project calls. */
package com.ralnoro.collection;

import java.util.Vector;

/** The pieces of a string cut at each separator character. */
public class StringCollection
{
    protected Vector m_strings = new Vector();

    public StringCollection( String text, char separator )
    {
        int start = 0;
        for ( int i = 0; i < text.length(); i++ )
        {
            if ( text.charAt( i ) == separator )
            {
                m_strings.addElement( text.substring( start, i ) );
                start = i + 1;
            }
        }
        if ( start < text.length() )
            m_strings.addElement( text.substring( start ) );
    }

    public int count()
    {
        return m_strings.size();
    }

    /** @return the piece at the given 0-based index */
    public String getString( int index )
    {
        return (String)m_strings.elementAt( index );
    }
}
