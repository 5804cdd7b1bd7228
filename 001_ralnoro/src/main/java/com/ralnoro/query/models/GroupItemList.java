package com.ralnoro.query.models;

import java.util.Vector;

/**
 * A vector-based list of GroupItems.
 * This class has a number of simple methods that allow easy construction and interrogation of the list.
 *
 * @see com.ralnoro.query.models.GroupItem
 */
public class GroupItemList extends SimpleModel
{
	// The version for object serialization
	static final long serialVersionUID = 3080570690439112282L;

	/** This vector holds the actual GroupItem instances of the list. */
	public Vector m_list;

	/** The default constructor for a GroupItemList. */
	public GroupItemList()
	{
		m_list = new Vector();
	}
	
	/**
	 * A constructor for a GroupItem list whose underlying vector has the specified initial capacity.
	 *
	 * @param initialSize  The initial size of the Vector-based store for the GroupItemList. 
	 */
	public GroupItemList(int initialSize)
	{
		m_list = new Vector(initialSize);
	}

	/**
	 * Returns the number of entries in the GroupItemList.
	 *
	 * @return The number of elements in the vector-based list.
 	 */
	public int size()
	{
		return m_list.size();
	}

	/**
	 * Entry point to merge two GroupItem lists.
	 * <p>
	 * Every GroupItem in the input list is appended to this list. Nothing happens if the input list is null. 
	 *
	 * @param newList  GroupItemList to be combined with this GroupItemList.
	 */
	public synchronized void add(GroupItemList newList)
	{
		if (newList == null)
		{
			return;
		}
		for (int index = 0, count = newList.size(); index < count; index++)
		{
			// Items are appended in the input list's order; the size is read once, so passing this
			// list to itself appends each item once.
			addElement(newList.elementAt(index));
		}
	}

	/**
	 * Add's a GroupItem to the GroupItemList.
	 * No check for duplicates is made.
   *
   * @param object  The GroupItem to be added to the GroupItemList.
	 */
	public synchronized void addElement(GroupItem object)
	{
		// Null entries are accepted and later come back from elementAt as null.
		m_list.addElement(object);
	}

	/**
	 * Inserts the specified GroupItem at the specified position in this GroupItemList.
	 * <p>
	 * Shifts the element currently at that position (if any) and any subsequent elements to the right (adds one to their indices).
	 *
	 * @param object  The GroupItem to be inserted into the GroupItemList.
	 * @param index   The offset within the vector to insert the GroupItem at.
	 */
	final public synchronized void insertElementAt(GroupItem object, int index)
	{
		m_list.insertElementAt(object, index);
	}

	/**
	 * Return the GroupItem at the specified index. 
	 *
	 * @param index         The index within the GroupItemList to retrieve the GroupItem from.
	 * @return elementAt    The GroupItem at the position specified.
	 */
	public synchronized GroupItem elementAt(int index)
	{
		// An index out of range throws ArrayIndexOutOfBoundsException from Vector.
		return (GroupItem)m_list.elementAt(index);
	}

	/**
	 * Returns the index of the first occurrence of the specified element in the GroupItemList list, or -1 if the GroupItemList does not contain the element.
	 *
	 * @param elem  The GroupItem test for presence in the list.
	 *
	 * @return  The position within the list that the GroupItem was found.
	 */
	final public int indexOf(GroupItem elem)
	{
		// Uses the items' equals, so an equal item other than the one stored also counts as found.
		return m_list.indexOf(elem);
	}

	/**
	 * Removes and discards all the elements from the vector-based GroupItemList store.
	 */
	final public synchronized void removeAllElements()
	{
		m_list.removeAllElements();
	}
	
	/**
	 * Returns true if this GroupItemList contains the specified element.
	 *
	 * @param elem  The GroupItem presence in the current list.
	 *
	 * @return True if the requested GroupItem was found in the GroupItemList.
	 */
	final public boolean contains(GroupItem elem)
	{
		return m_list.contains(elem);
	}

	/**
	 * Deletes the component at the specified index. 
	 * Each component in this GroupItemList list with an index greater or equal to the specified index is 
	 * shifted downward to have an index one smaller than the value it had previously. 
	 * The size of this GroupItemList list is decreased by 1. 
 	 * <p>
	 * @param index  The index into the GroupItemList store that is to be removed.
	 */
	final public synchronized void removeElementAt(int index)
	{
		m_list.removeElementAt(index);
	}
}
