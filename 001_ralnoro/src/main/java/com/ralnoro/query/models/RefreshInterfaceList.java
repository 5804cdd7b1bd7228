package com.ralnoro.query.models;

import java.util.Vector;

/**
 The list of RefreshInterface objects.
 The RefreshInterfaceList contains a vector of objects.
*/

public class RefreshInterfaceList extends SimpleModel
{
    /**
     * Fixed so that serialized forms stay compatible.
     */
    static final long serialVersionUID = 5370772836369522456L;
    
    protected Vector m_list;
    
/** Construct a RefreshInterfaceList object.
*/
public RefreshInterfaceList()
{
    // Holds RefreshInterface entries in insertion order. Duplicates and null are allowed.
    m_list = new Vector();
}

/** Construct a RefreshInterfaceList object.
@param initialSize The size of the list.
*/
public RefreshInterfaceList(int initialSize)
{
    m_list = new Vector(initialSize);
}

/** Return the size of the list.
 * @return The size of the list.
*/
public int size()
{
    return m_list.size();
}

/** Add a list of objects to the end of the list.
 * @param newList the list.
*/
    public synchronized void add(RefreshInterfaceList newList)
    {
        // A null list adds nothing. The size is read once, so adding a list to itself appends each
        // of its elements once.
        if (newList == null)
        {
            return;
        }
        
        for (int index = 0, count = newList.size(); index < count; index++)
        {
            // Each element goes through addElement, which takes the lock on this list, not on
            // newList.
            addElement(newList.elementAt(index));
        }
    }

/** Add an object to the end of the list.
 * @param object The object to be added to the list.
*/
public synchronized void addElement(RefreshInterface object)
{
    m_list.addElement(object);
}

/** Get the element at a specified index.
* @param index The index of the element.
* @return The element.
*/
public synchronized RefreshInterface elementAt(int index)
{
	return (RefreshInterface)m_list.elementAt(index);
}

/**
 * Searches for the first occurence of the given argument, testing
 * for equality using the equals method. 
 * 
 *@param elem an object. 
 *@return the index of the first occurrence of the argument in this 
 *     vector; returns -1 if the object is not found.
 *@see     java.lang.Object#equals(java.lang.Object) 
 **/
public final int indexOf(RefreshInterface elem)
{
    // Not synchronized, unlike the other accessors. It relies on Vector's own locking.
    return m_list.indexOf(elem);
}


/** Removes all of the elements from this list. 
 *  The list will
 *   be empty after this call returns (unless it throws an exception).
 **/
public final synchronized void removeAllElements()
{
    m_list.removeAllElements();
}

/**
 * Tests if the specified object is a component in this vector. 
 *
 * @param      elem   an object.
 * @return     <code>true</code> if and only if the specified object is the 
 *             same as a component in this vector, as determined
 *             by the <code>equals</code> method; <code>false</code> otherwise.
 * @see     java.lang.Object#equals(java.lang.Object) 
 */
public final boolean contains(RefreshInterface elem)
{
    return m_list.contains(elem);
}

/** Removes the object at the specified index.
 * @param index  the index of the object to remove.
 */
public final synchronized void removeElementAt(int index)
{
    // An out-of-range index throws from the Vector.
    m_list.removeElementAt(index);
}

}
