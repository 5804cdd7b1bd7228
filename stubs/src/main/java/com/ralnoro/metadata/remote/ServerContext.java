/* Stand-in for the outside library type com.ralnoro.metadata.remote.ServerContext: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** The SAS server that code is generated for. */
public class ServerContext
{
    protected String m_name;

    public ServerContext(String name)
    {
        m_name = name;
    }

    public String toString()
    {
        return m_name;
    }
}
