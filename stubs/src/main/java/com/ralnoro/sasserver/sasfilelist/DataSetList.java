/* Stand-in for the outside library's server model behind DataSetListInterface (made by Rocf for it). */
package com.ralnoro.sasserver.sasfilelist;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rmi.Connection;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;

/** The data sets of one library of the connection's session. */
public class DataSetList implements DataSetListInterface
{
    private final Connection m_connection;
    private String m_library = "WORK";

    public DataSetList( Connection connection )
    {
        m_connection = connection;
    }

    public void setLibrary( String libraryName )
    {
        m_library = libraryName;
    }

    public Enumeration getItems()
    {
        try
        {
            return Collections.enumeration( AnalyticsSession.of( m_connection ).members( m_library ) );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }
}
