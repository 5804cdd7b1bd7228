/* Stand-in for the outside library type com.ralnoro.metadata.remote.SASLibrary: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A SAS library with its libref. */
public class SASLibrary extends RelationalSchema
{
    protected String m_libref;

    public SASLibrary(String name, String libref)
    {
        super(name);
        m_libref = libref;
    }

    public String getLibref()
    {
        return m_libref;
    }
}
