/* Stand-in for the outside ShareNet JDBC driver: jdbc:sharenet:<name> goes to an in-process H2 database, as the JDBC-ODBC stand-in does. */
package com.ralnoro.net.sharenet;

import sun.jdbc.odbc.JdbcOdbcDriver;

public class ShareNetDriver extends JdbcOdbcDriver
{
    static
    {
        register( new ShareNetDriver() );
    }

    public ShareNetDriver()
    {
        super( "jdbc:sharenet:", "ShareNet_" );
    }
}
