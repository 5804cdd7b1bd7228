/* Stand-in for the outside library's server model behind SubmitInterface (made by Rocf for it). */
package com.ralnoro.sasserver.submit;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rmi.Connection;

/** Runs program text in the connection's session and keeps the log of the last run. */
public class Submit implements SubmitInterface
{
    private final Connection m_connection;
    private String m_log = "";

    public Submit( Connection connection )
    {
        m_connection = connection;
    }

    public void setProgramText( String programText )
    {
        m_log = AnalyticsSession.of( m_connection ).submit( programText );
    }

    public String getLastLogText()
    {
        return m_log;
    }
}
