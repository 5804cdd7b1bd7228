/* Stand-in for the outside library type com.ralnoro.metadata.remote.MdObjectStore: only the members this project calls. */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.List;

/** The objects created for one piece of work. */
public class MdObjectStore
{
    protected List<CMetadata> m_objects = new ArrayList<>();

    void add(CMetadata object)
    {
        m_objects.add(object);
    }

    /**
     * Deletes the object: drops it from the store and from the associations that hold it
     * (only from owner's associations if owner is not null).
     */
    public void removeObjectFromStore(CMetadata object, CMetadata owner)
    {
        m_objects.remove(object);
        object.detach(owner);
    }
}
