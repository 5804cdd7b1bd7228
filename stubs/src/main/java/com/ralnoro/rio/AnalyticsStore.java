/* Stand-in helper, not a library type: the in-process database that the analytics-server stand-ins serve their data from. */
package com.ralnoro.rio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The in-memory H2 database standing for the analytics server's data; it lives as long as the JVM.
 * It is filled from the class-path script analytics.sql on first use.
 */
public final class AnalyticsStore
{
    public static final String URL = "jdbc:h2:mem:analytics;DB_CLOSE_DELAY=-1";
    public static final String USER = "sa";
    public static final String PASSWORD = "";
    private static boolean s_loaded;

    private AnalyticsStore()
    {
    }

    /** @return a new connection to the store, which the caller closes */
    public static Connection open() throws SQLException
    {
        Connection connection = DriverManager.getConnection( URL, USER, PASSWORD );
        load( connection );
        return connection;
    }

    /** Runs analytics.sql once, unless the store already holds its libraries. */
    static synchronized void load( Connection connection ) throws SQLException
    {
        if ( s_loaded )
            return;
        try ( Statement statement = connection.createStatement();
              ResultSet found = statement.executeQuery(
                      "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SAMPLE'" ) )
        {
            found.next();
            if ( found.getInt( 1 ) == 0 )
                statement.execute( "RUNSCRIPT FROM 'classpath:/analytics.sql'" );
        }
        s_loaded = true;
    }
}
