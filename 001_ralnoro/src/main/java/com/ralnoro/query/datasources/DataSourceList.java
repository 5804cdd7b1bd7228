package com.ralnoro.query.datasources;

import java.io.Serializable;
import java.util.Vector;

/**
 * Represents a datasource list for a DataSource
 * @see DataSource
 * @see com.ralnoro.query.Query
 */
public class DataSourceList implements Serializable
{

	/**
	 * Holds only DataSource objects, because addElement is the only way in. Duplicates are
	 * allowed.
	 */
	protected Vector m_list;

	/**
	 * no arg constructor creates an empty list
	 */
	public DataSourceList()
	{
		m_list = new Vector();
	}

	/**
	 * constructor creates a list sized to entries
	 * @param initialSize
	 */
	public DataSourceList(int initialSize)
	{
		m_list = new Vector(initialSize);
	}

	/**
	 * get the size of the list
	 * @return number of data sources in the list.
	 */
	public int size()
	{
		return m_list.size();
	}

	/**
	 * add the object to the internal list
	 * @param object to add.
	 */
	public synchronized void addElement(DataSource object)
	{
		m_list.addElement(object);
	}

	/**
	 * get the DataSource element from the list at position index
	 * @param index the position in the list to access
	 * @return DataSource at that index
	 */
	public synchronized DataSource elementAt(int index)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return (DataSource) m_list.elementAt(index);
	}

	/**
	 * Returns the index of the of the DataSource in the list. -1 if not valid.
	 * @param elem the object to
	 * @return the index of elem in the list
	 */
	public final int indexOf(DataSource elem)
	{
		// Matches by equals on the DataSource object, not by name.
		return m_list.indexOf(elem);
	}

	/**
	 * removes all the elements from the internal list
	 */
	public final synchronized void removeAllElements()
	{
		m_list.removeAllElements();
	}

	/**
	 * tells whether the list contains a certain object
	 * @param elem the object to look for.
	 * @return true if the elem is in the list.
	 */
	public final boolean contains(DataSource elem)
	{
		return m_list.contains(elem);
	}

	/**
	 * remove an element from the list
	 * @param index that position is removed from the list
	 */
	public final synchronized void removeElementAt(int index)
	{
		m_list.removeElementAt(index);
	}

} // End class
