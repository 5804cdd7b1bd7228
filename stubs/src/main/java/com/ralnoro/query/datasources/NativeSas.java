/* Stand-in for the outside library type com.ralnoro.query.datasources.NativeSas: only the members this project calls. */
package com.ralnoro.query.datasources;

import com.ralnoro.rio.AnalyticsSession;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge to native analytics sessions, each named by an int handle. A session's catalog is that
 * of the in-process AnalyticsStore: its schemas are the libraries. execute runs a statement in the
 * session's AnalyticsSession, which records session options (RESET ...) as settings and keeps the
 * log, with the database's error for a statement it refuses.
 */
public class NativeSas
{
    private final Map<Integer, AnalyticsSession> m_sessions = new HashMap<>();

    private AnalyticsSession session( int session )
    {
        return m_sessions.computeIfAbsent( session, s -> AnalyticsSession.of( new Object[] { this, s } ) );
    }

    private DatabaseMetaData catalog( int session ) throws SQLException
    {
        return session( session ).connection().getMetaData();
    }

    private static String[] column( ResultSet rows, String name ) throws SQLException
    {
        List<String> values = new ArrayList<>();
        try ( rows )
        {
            while ( rows.next() )
                values.add( rows.getString( name ) );
        }
        return values.toArray( new String[0] );
    }

    public void execute( int session, String statement )
    {
        session( session ).sql( statement );
    }

    public void close( int session )
    {
        AnalyticsSession closed = m_sessions.remove( session );
        try
        {
            if ( closed != null )
                closed.connection().close();
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    public String getDatabaseProductName( int session )
    {
        try
        {
            return catalog( session ).getDatabaseProductName();
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    public String getDatabaseProductVersion( int session )
    {
        try
        {
            return catalog( session ).getDatabaseProductVersion();
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    public String[] getLibraryNames( int session )
    {
        try
        {
            return session( session ).libraries().toArray( new String[0] );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    public String[] getTableNames( int session, String library )
    {
        try
        {
            return column( catalog( session ).getTables( null, library, null, null ), "TABLE_NAME" );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }

    /** @param table the table name, possibly followed by data set options such as "(PW=...)" */
    public String[] getColumnNames( int session, String library, String table )
    {
        try
        {
            return column( catalog( session ).getColumns( null, library, table.replaceFirst( "\\(.*\\)$", "" ), null ),
                    "COLUMN_NAME" );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
    }
}
