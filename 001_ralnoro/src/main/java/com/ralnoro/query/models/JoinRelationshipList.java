package com.ralnoro.query.models;

import java.util.Vector;

/**
 * Typed wrapper over a Vector of JoinRelationship; mutators and elementAt are synchronized, while
 * size, indexOf and contains are not.
 */
public class JoinRelationshipList extends SimpleModel 
{
	protected Vector m_list;

	/**
	 * List constructor.
	 */	
	public JoinRelationshipList()
	{
		m_list = new Vector();
	}

	/**
	 * List constructor.
	 */
	public JoinRelationshipList( int initialSize )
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
    public synchronized void add(JoinRelationshipList theList)
    {

        if(theList == null)
            return;
        // Elements are appended one at a time, so the same JoinRelationship objects end up shared
        // by both lists; a null list adds nothing.
        for(int i = 0, count = theList.size(); i < count; i++)
            addElement(theList.elementAt(i));

    }

	/**
	 * Add an element to the list.
	 * 	
	 * @param	object	the element to add.
	 */
	public synchronized void addElement( JoinRelationship object )
	{
		m_list.addElement( object );
	}

	/**
	 * Get an element from the list.
	 * 
	 * @param	index	the index of the desired element.
	 * @return	the desired element.
	 */
	public synchronized JoinRelationship elementAt( int index )
	{
		return (JoinRelationship)m_list.elementAt( index );
	}

	/**
	 * Insert an element at the given index.
	 * 
	 * @param	object	the object to insert.
	 * @param	index	the index at which the object should be inserted.
	 */
	public final synchronized void insertElementAt( JoinRelationship object, int index )
	{
		m_list.insertElementAt( object, index );
	}	

	/**
	 * Return the index of the given element.
	 * 
	 * @param	elem	the element to search for.
	 * @return	the index in the list of the  element or -1 if not found.
	 */
	public final int indexOf( JoinRelationship elem )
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
	public final boolean contains( JoinRelationship elem )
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

	/**
	 * Remove an element from the list.
	 * 
	 * @param	object	the element to be removed.
	 */
	public synchronized void removeElement( JoinRelationship object )
	{
		m_list.removeElement( object );
	}
	
	/**
	 * @return	a cloned copy (with cloned elements ) of the list.
	 */	
	public Object deepClone() throws CloneNotSupportedException
	{
		// Sized to the current count so the copy does not grow while being filled.
		JoinRelationshipList newList = new JoinRelationshipList( m_list.size() );
		
		//	Clone the elements of the list.
		for (int i = 0; i < m_list.size(); i++)
		{
			// Each element is cloned, so edits to the copy's relationships do not reach this list.
			JoinRelationship newElement = (JoinRelationship) elementAt( i ).clone();
			newList.addElement( newElement );
		}
		
		return newList;
	}	

	/**
     * Create and return a shallow copy of the list.
	 * 
	 * @return a shallow cloned copy of the list.
	 */	
	public Object clone() throws CloneNotSupportedException 
	{
	 	// Shallow copy: the new list is separate, but both lists hold the same JoinRelationship
	 	// objects.
	 	JoinRelationshipList newList = new JoinRelationshipList( m_list.size() );
	 	
		//	Share the elements of the list.
		for ( int i = 0; i < m_list.size(); i++ )
	 	{
	 		JoinRelationship newElement = elementAt( i );
	 		newList.addElement( newElement );
	 	}
	 	
		return newList;
	}
}
