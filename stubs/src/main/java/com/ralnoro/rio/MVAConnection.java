/* Stand-in for the outside library type com.ralnoro.rio.MVAConnection: only the members this project calls. */
package com.ralnoro.rio;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A JDBC connection made from a workspace's data service. The login in the properties is only
 * recorded by the workspace; the connection is to the in-process AnalyticsStore.
 */
public class MVAConnection extends org.h2.jdbc.JdbcConnection
{
    public MVAConnection( Object dataService, Properties info ) throws SQLException
    {
        super( AnalyticsStore.URL, new Properties(), AnalyticsStore.USER, AnalyticsStore.PASSWORD, false );
        AnalyticsStore.load( this );
    }
}
