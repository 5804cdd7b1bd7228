package com.ralnoro.query.datasources;

import java.util.Vector;

/**
 * Represents a table list used by the DataSource
 * @see DataSource
 * @see DataSourceContainer
 * @see DataSourceContainerList
 * @see DataSourceList
 * @see DataSourceTable
 */
public class DataSourceTableList
{

	/**
	 * Holds only DataSourceTable objects, because addElement is the only way in. Duplicates are
	 * allowed.
	 */
	protected Vector m_list;

	/**
	 * no arg constructor creates an empty list
	 */
	public DataSourceTableList()
	{
		m_list = new Vector();
	}

	/**
	 * constructor creates a list sized to entries
	 * @param initialSize
	 */
	public DataSourceTableList(int initialSize)
	{
		m_list = new Vector(initialSize);
	}

	/**
	 * get the size of the list
	 * @return number of tables in the list.
	 */
	public int size()
	{
		return m_list.size();
	}

	/**
	 * add the object to the internal list
	 * @param object to add.
	 */
	public synchronized void addElement(DataSourceTable object)
	{
		m_list.addElement(object);
	}

	/**
	 * get the DataSourceTable element from the list at position index
	 * @param index the position in the list to access
	 * @return DataSourceTable at that index
	 */
	public synchronized DataSourceTable elementAt(int index)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return (DataSourceTable) m_list.elementAt(index);
	}

	/**
	 * Returns the index of the of the DataSourceTable in the list. -1 if not valid.
	 * @param elem the object to
	 * @return the index of elem in the list
	 */
	public final int indexOf(DataSourceTable elem)
	{
		// Matches by equals on the table object, not by name.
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
	public final boolean contains(DataSourceTable elem)
	{
		// Same equality rule as indexOf.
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
