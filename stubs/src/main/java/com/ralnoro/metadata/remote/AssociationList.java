/* Stand-in for the outside library type com.ralnoro.metadata.remote.AssociationList: only the members this project calls. */
package com.ralnoro.metadata.remote;

import java.util.Vector;
import java.util.function.BiConsumer;

/**
 * The objects at one end of an association, held in memory. When the association has an
 * other end (a column's target feature maps for a feature map's targets, ...), adding or
 * removing here updates that end too.
 */
public class AssociationList extends Vector<Object>
{
    final CMetadata m_owner;
    private final BiConsumer<Object, Boolean> m_otherEnd;

    public AssociationList()
    {
        this(null, null);
    }

    AssociationList(CMetadata owner, BiConsumer<Object, Boolean> otherEnd)
    {
        m_owner = owner;
        m_otherEnd = otherEnd;
    }

    public synchronized boolean add(Object o)
    {
        super.addElement(o);
        linked(o, true);
        return true;
    }

    public synchronized void addElement(Object o)
    {
        add(o);
    }

    public synchronized void insertElementAt(Object o, int index)
    {
        super.insertElementAt(o, index);
        linked(o, true);
    }

    public synchronized boolean removeElement(Object o)
    {
        boolean found = super.removeElement(o);
        if (found)
            linked(o, false);
        return found;
    }

    public synchronized Object remove(int index)
    {
        Object o = super.remove(index);
        linked(o, false);
        return o;
    }

    public synchronized void removeElementAt(int index)
    {
        remove(index);
    }

    public synchronized void removeAllElements()
    {
        Object[] old = toArray();
        super.removeAllElements();
        for (Object o : old)
            linked(o, false);
    }

    /** Empties the association. */
    public void flushAll()
    {
        removeAllElements();
    }

    /** Adds or removes o on this end only (called by the other end). */
    synchronized void link(Object o, boolean add)
    {
        if (add && !contains(o))
        {
            super.addElement(o);
            track(o, true);
        }
        else if (!add && super.removeElement(o))
            track(o, false);
    }

    private void linked(Object o, boolean add)
    {
        track(o, add);
        if (m_otherEnd != null && o != null)
            m_otherEnd.accept(o, add);
    }

    private void track(Object o, boolean add)
    {
        if (o instanceof CMetadata)
        {
            if (add)
                ((CMetadata) o).m_containers.add(this);
            else
                ((CMetadata) o).m_containers.remove(this);
        }
    }
}
