/* Stand-in for the outside library type com.ralnoro.rmi.Connection: only the members this project calls. */
package com.ralnoro.rmi;

/**
 * A connection to an analytics server. The host and the server command are only recorded: this
 * stand-in opens no network connection, and its server is served in this process.
 */
public class Connection implements java.io.Serializable
{
    /** The version the in-process server reports. */
    private static final String SERVER_VERSION = "9.1";

    private String m_host;
    private String m_command;
    private boolean m_logTrap;
    private transient boolean m_connected;
    private transient Rocf m_classFactory;

    public void setHost( String host )
    {
        m_host = host;
    }

    public String getHost()
    {
        return m_host;
    }

    /** Sets the command that starts the server session. */
    public void setCommand( String command )
    {
        m_command = command;
    }

    /** Sets whether the server log is trapped. */
    public void setLogTrap( boolean logTrap )
    {
        m_logTrap = logTrap;
    }

    public void connect()
    {
        m_connected = true;
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public void stop()
    {
        m_connected = false;
    }

    /** @return the class factory that makes remote instances on this connection */
    public Rocf getClassFactory()
    {
        if ( m_classFactory == null )
            m_classFactory = new Rocf();
        return m_classFactory;
    }

    /** @return the server's version; the connection must be open */
    public String getSASVersion()
    {
        if ( !m_connected )
            throw new IllegalStateException( "Not connected to " + m_host );
        return SERVER_VERSION;
    }
}
