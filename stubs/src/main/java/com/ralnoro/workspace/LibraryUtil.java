/* Stand-in for the outside library type com.ralnoro.workspace.LibraryUtil: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;

/** Library lookups for a server. */
public class LibraryUtil
{
    /** The library as the server's clients see it; in memory every server sees the same library. */
    public static SASLibrary getClientLibrary(SASLibrary library, ServerContext server)
    {
        return library;
    }
}
