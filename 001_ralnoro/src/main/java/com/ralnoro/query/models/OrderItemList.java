package com.ralnoro.query.models;

import java.util.Vector;

/**
 * Typed Vector wrapper for OrderItem; mutators and elementAt are synchronized, size, indexOf and
 * contains are not.
 */
public class OrderItemList extends SimpleModel
{


	static final long serialVersionUID = 2798261584569389513L;
	protected Vector m_list;

	/**
	 * List constructor.
	 */	
	public OrderItemList()
	{
		m_list = new Vector();
	}

	/**
	 * List constructor.
	 */
	public OrderItemList( int initialSize )
	{
		m_list = new Vector( initialSize );
	}
	
	/**
	 * Get the size of the list.
	 * 
	 * @return	the number of elements in the list.
	 */
	public int size()
	{
		return m_list.size();
	}

    /**
     * Add a list to the list.
     *
     * @param theList the list to add.
     */
    public synchronized void add(OrderItemList theList)
    {

        if(theList == null)
            return;
        // Appends the same OrderItem objects, so both lists share them; a null list is ignored.
        for(int i = 0, count = theList.size(); i < count; i++)
            addElement(theList.elementAt(i));

    }

	/**
	 * Add an element to the list.
	 * 	
	 * @param	object	the element to add.
	 */
	public synchronized void addElement( OrderItem object )
	{
		m_list.addElement( object );
	}

	/**
	 * Insert an element at the index.
	 * 	
	 * @param	object	the object to insert.
	 * @param	index	the index at which the object should be inserted.
	 */
	public final synchronized void insertElementAt( OrderItem object, int index )
	{
		// Index must be within 0..size, otherwise Vector throws ArrayIndexOutOfBoundsException.
		m_list.insertElementAt( object, index );
	}	

	/**
	 * Get an element from the list.
	 * 
	 * @param	index	the index of the desired element.
	 * @return	the desired element.
	 */
	public synchronized OrderItem elementAt( int index )
	{
		return (OrderItem)m_list.elementAt( index );
	}

	/**
	 * Return the index of the given element.
	 * 
	 * @param	elem	the element to search for.
	 * @return	the index in the list of the  element or -1 if not found.
	 */
	public final int indexOf( OrderItem elem )
	{
		return m_list.indexOf( elem );
	}

	/**
	 * Remove all elements from the list.
	 */
	public final synchronized void removeAllElements()
	{
		m_list.removeAllElements();
	}

	/**
	 * Whether the list contains an element.
	 * 
	 * @param	elem	the element to look for.
	 * @return	true if the element exists in the list.
	 */
	public final boolean contains( OrderItem elem )
	{
		return m_list.contains( elem );
	}

	/**
	 * Remove an element at the given index.
	 * 
	 * @param	index	the index of the element to be removed.
	 */
	public final synchronized void removeElementAt( int index )
	{
		m_list.removeElementAt( index );
	}
}
