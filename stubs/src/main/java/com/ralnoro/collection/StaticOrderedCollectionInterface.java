/* Stand-in for the outside library type com.ralnoro.collection.StaticOrderedCollectionInterface: only the members this project calls. */
package com.ralnoro.collection;

import java.util.Enumeration;

/** A read-only, ordered list of items. */
public interface StaticOrderedCollectionInterface
{
    /** @return the number of items */
    int count();

    /** @return the items, in order */
    Enumeration getItems();
}
