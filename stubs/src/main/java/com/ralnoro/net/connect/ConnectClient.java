/* Stand-in for the outside library type com.ralnoro.net.connect.ConnectClient: only the members this project calls. */
package com.ralnoro.net.connect;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rio.AnalyticsStore;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A client of a remote server session. The host and port are only recorded: no network
 * connection is opened, and the session's data is the in-process AnalyticsStore.
 */
public abstract class ConnectClient
{
    protected final Properties m_properties;
    private String m_host;
    private int m_port;
    private Connection m_sharenet;

    protected ConnectClient( Properties properties )
    {
        m_properties = properties;
    }

    public void connect( String host, int port )
    {
        m_host = host;
        m_port = port;
    }

    /** Runs program text in the remote session (an in-process AnalyticsSession). */
    public void rsubmit( String programText )
    {
        AnalyticsSession.of( this ).submit( programText );
    }

    /** @return the JDBC connection to the session's data, made on first use */
    public Connection getSharenet() throws SQLException
    {
        if ( m_sharenet == null )
            m_sharenet = AnalyticsStore.open();
        return m_sharenet;
    }

    public void disconnect() throws SQLException
    {
        if ( m_sharenet != null )
            m_sharenet.close();
        m_sharenet = null;
    }
}
