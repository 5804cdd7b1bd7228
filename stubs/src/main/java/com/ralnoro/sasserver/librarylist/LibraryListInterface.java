/* Stand-in for the outside library type com.ralnoro.sasserver.librarylist.LibraryListInterface: only the members this project calls. */
package com.ralnoro.sasserver.librarylist;

import java.util.Enumeration;

/** The libraries assigned in the server session. */
public interface LibraryListInterface
{
    /** @return the library names, as Strings */
    Enumeration getItems();

    /** @return the data sets of the library, as "LIB.MEMBER" Strings */
    Enumeration getMembers( String library );
}
