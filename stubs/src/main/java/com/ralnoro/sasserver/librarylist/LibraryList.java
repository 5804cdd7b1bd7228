/* Stand-in for the outside library's server model behind LibraryListInterface (made by Rocf for it). */
package com.ralnoro.sasserver.librarylist;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rmi.Connection;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;

/** The libraries of the connection's session. */
public class LibraryList implements LibraryListInterface
{
    private final Connection m_connection;

    public LibraryList( Connection connection )
    {
        m_connection = connection;
    }

    public Enumeration getItems()
    {
        try
        {
            return Collections.enumeration( AnalyticsSession.of( m_connection ).libraries() );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    public Enumeration getMembers( String library )
    {
        try
        {
            return Collections.enumeration( AnalyticsSession.of( m_connection ).members( library ) );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }
}
