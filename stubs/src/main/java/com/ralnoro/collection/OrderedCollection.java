/* Stand-in for the outside library type com.ralnoro.collection.OrderedCollection: only the members this project calls. */
package com.ralnoro.collection;

import java.util.Enumeration;
import java.util.Vector;

/** An ordered list of items, kept in insertion order. */
public class OrderedCollection extends com.ralnoro.Component implements StaticOrderedCollectionInterface
{
    protected Vector m_items = new Vector();

    public OrderedCollection()
    {
    }

    /** Makes a collection of the comma-separated items of the given string. */
    public OrderedCollection( String items )
    {
        if ( items != null && items.length() > 0 )
        {
            String[] parts = items.split( ",", -1 );
            for ( int i = 0; i < parts.length; i++ )
                m_items.addElement( parts[i] );
        }
    }

    /** Appends an item at the end. */
    public void add( Object item )
    {
        m_items.addElement( item );
    }

    public int count()
    {
        return m_items.size();
    }

    /** @return the item at the given 0-based index */
    public Object get( int index )
    {
        return m_items.elementAt( index );
    }

    public Enumeration getItems()
    {
        return m_items.elements();
    }

    public Object[] toArray()
    {
        return m_items.toArray();
    }
}
