/* Stand-in for the outside JDBC-ODBC bridge driver: jdbc:odbc:<DSN> goes to an in-process H2 database per DSN. */
package sun.jdbc.odbc;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Hands a URL "prefix DSN" on to an in-memory H2 database named after the DSN (DSNs are not
 * case-sensitive). The first connection to a DSN creates it from the class-path script DSN.sql.
 */
public class JdbcOdbcDriver implements Driver
{
    private static final Map<String, String> s_databases = new HashMap<>();
    private final String m_prefix;
    private final String m_namePrefix;

    static
    {
        register( new JdbcOdbcDriver() );
    }

    public JdbcOdbcDriver()
    {
        this( "jdbc:odbc:", "" );
    }

    protected JdbcOdbcDriver( String prefix, String namePrefix )
    {
        m_prefix = prefix;
        m_namePrefix = namePrefix;
    }

    protected static void register( Driver driver )
    {
        try
        {
            DriverManager.registerDriver( driver );
        }
        catch ( SQLException e )
        {
            throw new ExceptionInInitializerError( e );
        }
    }

    public boolean acceptsURL( String url )
    {
        return url != null && url.regionMatches( true, 0, m_prefix, 0, m_prefix.length() );
    }

    /**
     * The real bridge opens the ODBC data source named by the DSN and logs in with the user and
     * password from info. Here info is ignored. Each DSN is an in-memory H2 database instead,
     * which the first call fills by running the class-path script DSN.sql, and every connection
     * logs in as sa with an empty password.
     */
    public Connection connect( String url, Properties info ) throws SQLException
    {
        if ( !acceptsURL( url ) )
            return null;
        String dsn = url.substring( m_prefix.length() ).trim();
        String name;
        synchronized ( s_databases )
        {
            name = s_databases.get( m_prefix + dsn.toUpperCase() );
            if ( name == null )
            {
                String script = script( dsn );
                if ( script == null )
                    throw new SQLException( "Data source name not found: " + dsn, "IM002" );
                name = m_namePrefix + dsn;
                try ( Connection first = open( name ); Statement statement = first.createStatement() )
                {
                    statement.execute( "RUNSCRIPT FROM 'classpath:/" + script + "'" );
                }
                s_databases.put( m_prefix + dsn.toUpperCase(), name );
            }
        }
        return open( name );
    }

    /** The class-path script DSN.sql, its name matched in any case; null when there is none. */
    private static String script( String dsn ) throws SQLException
    {
        String script = dsn + ".sql";
        if ( JdbcOdbcDriver.class.getResource( "/" + script ) != null )
            return script;
        try
        {
            for ( URL root : Collections.list( JdbcOdbcDriver.class.getClassLoader().getResources( "" ) ) )
                if ( "file".equals( root.getProtocol() ) )
                    for ( String name : new File( root.toURI() ).list() )
                        if ( name.equalsIgnoreCase( script ) )
                            return name;
        }
        catch ( IOException | URISyntaxException e )
        {
            throw new SQLException( e );
        }
        return null;
    }

    private static Connection open( String name ) throws SQLException
    {
        return DriverManager.getConnection( "jdbc:h2:mem:" + name
            + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", "sa", "" );
    }

    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
