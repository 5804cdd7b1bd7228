package com.ralnoro.query.datasources;

import java.io.Serializable;
import java.util.Vector;

/**
 * Represents a generic class data container.
 * @see DataSource
 * @see DataSourceContainer
 * @see DataSourceColumn
 */
public class DataSourceContainerList implements Serializable
{

	/**
	 * Holds only DataSourceContainer objects, because addElement is the only way in.
	 */
	protected Vector m_list;

	/**
	 * no arg constructor creates an empty list
	 */
	public DataSourceContainerList()
	{
		m_list = new Vector();
	}

	/**
	 * constructor creates a list sized to entries
	 * @param initialSize
	 */
	public DataSourceContainerList(int initialSize)
	{
		m_list = new Vector(initialSize);
	}

	/**
	 * get the size of the list
	 * @return number of items in the list.
	 */
	public int size()
	{
		return m_list.size();
	}

	/**
	 * add the object to the internal list
	 * @param object to add.
	 */
	public synchronized void addElement(DataSourceContainer object)
	{
		m_list.addElement(object);
	}

	/**
	 * get the DataSourceContainer element from the list at position index
	 * @param index the position in the list to access
	 * @return DataSourceContainer at that index
	 */
	public synchronized DataSourceContainer elementAt(int index)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return (DataSourceContainer) m_list.elementAt(index);
	}

	/**
	 * get the DataSourceContainer element from the list specified by the sqllogic object
	 * and name.
	 * @param logic the SqlLogic object to use for name comparisons type sensitivity.
	 * @param elemName the name to look for
	 * @return the first DataSourceContainer with that name, or null
	 */
	public synchronized DataSourceContainer elementAt(SqlLogic logic, String elemName)
	{
		// The first name match wins, so later items with an equal name cannot be reached by this
		// method. The logic argument must be non-null.
		DataSourceContainer returnValue = null;
		for (int ii = 0; ii < m_list.size(); ii++)
		{
			// Calling the synchronized elementAt from here re-acquires a lock this thread already
			// holds, which Java allows.
			if (logic.identifierEquals(elementAt(ii).getName(), elemName))
			{
				returnValue = elementAt(ii);
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Returns the index of the of the elem in the list. -1 if not valid.
	 * @param elem the item we're looking for.
	 * @return the index of elem in the list
	 */
	public final int indexOf(DataSourceContainer elem)
	{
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
	 * tells whether the list contains a certain elem
	 * @param elem the object to look for.
	 * @return true if the elem is in the list.
	 */
	public final boolean contains(DataSourceContainer elem)
	{
		return m_list.contains(elem);
	}

	/**
	 * tells whether the list contains a certain elem based on SQLlogic and name passed
	 * @param logic the SqlLogic object to use for name comparisons
	 * @param elemName the name to look for.
	 * @return true if an item with that name is in the list.
	 */
	public final boolean contains(SqlLogic logic, String elemName)
	{
		// Same name rule as elementAt(SqlLogic, String), but only reports whether a match exists.
		boolean returnValue = false;
		for (int ii = 0; ii < m_list.size(); ii++)
		{
			if (logic.identifierEquals(elementAt(ii).getName(), elemName))
			{
				returnValue = true;
				break;
			}
		}
		return returnValue;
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
