/* Stand-in for the outside library type com.ralnoro.sasserver.sasfilelist.DataSetListInterface: only the members this project calls. */
package com.ralnoro.sasserver.sasfilelist;

import java.util.Enumeration;

/** The data sets of one library on the server. */
public interface DataSetListInterface
{
    /** Chooses the library whose data sets getItems lists. */
    void setLibrary( String libraryName );

    /** @return the data sets of the library, as "LIB.MEMBER" Strings */
    Enumeration getItems();
}
