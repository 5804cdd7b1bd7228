/* Stand-in for the outside library type com.ralnoro.metadata.remote.CMetadata: only the members this project calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** A metadata object held in memory, with a generated id in its repository. */
public class CMetadata
{
    private static int s_lastId = 0;

    protected String m_id;
    protected String m_repositoryID = "A0000001";
    /** The lists that hold this object (so it can be removed from all of them). */
    final List<AssociationList> m_containers = new ArrayList<>();

    public CMetadata()
    {
        synchronized (CMetadata.class)
        {
            m_id = String.format("A5%06d", ++s_lastId);
        }
    }

    /** The id, unique within the repository. */
    public String getId()
    {
        return m_id;
    }

    /** The repository id and the object id, e.g. "A0000001.A5000012". */
    public String getFQID() throws MdException, RemoteException
    {
        return m_repositoryID + "." + m_id;
    }

    /** The id of the repository the object lives in. */
    public String getRepositoryID()
    {
        return m_repositoryID;
    }

    /** A new association owned by this object; otherEnd keeps the other end in step. */
    protected AssociationList association(BiConsumer<Object, Boolean> otherEnd)
    {
        return new AssociationList(this, otherEnd);
    }

    /** Removes this object from every association that holds it, or only from owner's. */
    void detach(CMetadata owner)
    {
        for (AssociationList list : new ArrayList<>(m_containers))
        {
            if (owner == null || list.m_owner == owner)
                list.removeElement(this);
        }
    }
}
