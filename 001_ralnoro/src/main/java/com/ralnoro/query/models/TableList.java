/*
 * Keeps a query's tables in a Vector and offers typed add, get, remove and lookup on it. Adding,
 * reading by index and removing are synchronized on this list; size, contains and indexOf are not.
 */
package com.ralnoro.query.models;

import java.util.Vector;

/**
  Class which holds a list of tables in the SQL query.

 * @see Table
 **/
public class TableList extends SimpleModel
{
    static final long serialVersionUID = 5185282939512279351L;
            
    protected Vector m_list;

    public TableList()
    {
        m_list = new Vector();
    }

    public TableList(int initialSize)
    {
        m_list = new Vector(initialSize);
    }

    public int size()
    {
        return m_list.size();
    }

    public synchronized void addElement( Table object )
    {
        m_list.addElement(object);
    }

    public synchronized Table elementAt( int index )
    {
        // An index outside 0 to size-1 throws the Vector's index exception; the cast holds because
        // addElement only accepts tables.
        return (Table)m_list.elementAt(index);
    }

    public synchronized void removeElement( Table object )
    {
        m_list.removeElement(object);
    }

    public boolean contains( Table elem )
    {
        return m_list.contains(elem);
    }

    public int indexOf( Table elem )
    {
        return m_list.indexOf(elem);
    }

    public int indexOf( Table elem, int index )
    {
        return m_list.indexOf(elem,index);
    }
}
