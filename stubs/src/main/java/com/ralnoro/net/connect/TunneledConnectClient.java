/* Stand-in for the outside library type com.ralnoro.net.connect.TunneledConnectClient: only the members this project calls. */
package com.ralnoro.net.connect;

import java.util.Properties;

/** A client that would reach the server through the router named by the "routerUrl" property. */
public class TunneledConnectClient extends ConnectClient
{
    public TunneledConnectClient( Properties properties )
    {
        super( properties );
    }
}
