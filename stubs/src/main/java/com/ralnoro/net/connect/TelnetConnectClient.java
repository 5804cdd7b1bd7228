/* Stand-in for the outside library type com.ralnoro.net.connect.TelnetConnectClient: only the members this project calls. */
package com.ralnoro.net.connect;

import java.util.Properties;

/** A client that would reach the server's spawner directly by telnet. */
public class TelnetConnectClient extends ConnectClient
{
    public TelnetConnectClient( Properties properties )
    {
        super( properties );
    }
}
