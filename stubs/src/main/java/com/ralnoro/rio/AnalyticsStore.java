/* Stand-in helper, not a library type: the in-process database that the analytics-server stand-ins serve their data from. */
package com.ralnoro.rio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The in-memory H2 database standing for the analytics server's data; it lives as long as the JVM. */
public final class AnalyticsStore
{
    public static final String URL = "jdbc:h2:mem:analytics;DB_CLOSE_DELAY=-1";
    public static final String USER = "sa";
    public static final String PASSWORD = "";

    private AnalyticsStore()
    {
    }

    /** @return a new connection to the store, which the caller closes */
    public static Connection open() throws SQLException
    {
        return DriverManager.getConnection( URL, USER, PASSWORD );
    }
}
