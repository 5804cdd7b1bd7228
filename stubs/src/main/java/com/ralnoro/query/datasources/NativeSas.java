/* Stand-in for the outside library type com.ralnoro.query.datasources.NativeSas: only the members this project calls. */
package com.ralnoro.query.datasources;

import com.ralnoro.rio.AnalyticsSession;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge to native analytics sessions, each named by an int handle. A session's catalog is that
 * of the in-process AnalyticsStore: its schemas are the libraries. execute runs a statement in the
 * session's AnalyticsSession, which records session options (RESET ...) as settings and keeps the
 * log, with the database's error for a statement it refuses; the session's output (a query's rows
 * and that log) goes to the console, as a native session shows what it ran.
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

    /** Runs the statement and prints the session's output: a query's rows, then the log (with any error). */
    public void execute( int session, String statement )
    {
        AnalyticsSession s = session( session );
        String log = s.sql( statement );
        if ( log.startsWith( "NOTE: SELECT" ) )
            try ( Statement st = s.connection().createStatement(); ResultSet rows = st.executeQuery( s.translate( statement ) ) )
            {
                List<String[]> lines = new ArrayList<>();
                int count = rows.getMetaData().getColumnCount();
                String[] line = new String[count];
                for ( int c = 0; c < count; c++ )
                    line[c] = rows.getMetaData().getColumnLabel( c + 1 );
                lines.add( line );
                while ( rows.next() )
                {
                    lines.add( line = new String[count] );
                    for ( int c = 0; c < count; c++ )
                        line[c] = String.valueOf( rows.getString( c + 1 ) );
                }
                int[] widths = new int[count];
                for ( String[] l : lines )
                    for ( int c = 0; c < count; c++ )
                        widths[c] = Math.max( widths[c], l[c].length() );
                for ( String[] l : lines )
                {
                    StringBuilder out = new StringBuilder();
                    for ( int c = 0; c < count; c++ )
                        out.append( String.format( "%-" + widths[c] + "s  ", l[c] ) );
                    System.out.println( out.toString().stripTrailing() );
                }
            }
            catch ( SQLException e )
            {
                log += "\nERROR: " + e.getMessage();
            }
        System.out.println( log );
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
