/*
 * Keeps RenamedColumn objects in a Vector in insertion order. Adding and indexed reads are
 * synchronized on the list, and elementAt casts each stored element back to RenamedColumn.
 */
package com.ralnoro.query.models;

import java.util.Vector;

/**
 The list of RenamedColumn objects.
 The RenamedColumnList contains a vector of objects.
*/
public class RenamedColumnList
{
    protected Vector m_list;       
    public RenamedColumnList()
    {
        m_list = new Vector();
    }

    public RenamedColumnList(int initialSize)
    {
        m_list = new Vector(initialSize);
    }

    public int size()
    {
        return m_list.size();
    }

    public synchronized void addElement(RenamedColumn object)
    {
        m_list.addElement(object);
    }

    public synchronized RenamedColumn elementAt(int index)
    {
        return (RenamedColumn)m_list.elementAt(index);
    }
}
