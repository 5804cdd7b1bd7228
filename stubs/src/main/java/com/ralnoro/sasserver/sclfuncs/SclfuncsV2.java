/* Stand-in for the outside library's server model behind SclfuncsV2Interface (made by Rocf for it). */
package com.ralnoro.sasserver.sclfuncs;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rmi.Connection;

/** Functions of the connection's session. */
public class SclfuncsV2 implements SclfuncsV2Interface
{
    private final Connection m_connection;

    public SclfuncsV2( Connection connection )
    {
        m_connection = connection;
    }

    public double symgetn( String macroVariable )
    {
        return AnalyticsSession.of( m_connection ).symgetn( macroVariable );
    }
}
