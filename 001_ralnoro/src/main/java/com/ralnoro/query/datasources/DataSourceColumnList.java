package com.ralnoro.query.datasources;

import java.io.Serializable;
import java.util.Vector;

/**
 * Represents a column list for a DataSource
 * @see DataSource
 * @see DataSourceContainer
 * @see DataSourceContainerList
 * @see DataSourceList
 * @see DataSourceTable
 * @see DataSourceTableList
 * @see DataSourceColumn
 */
public class DataSourceColumnList implements Serializable
{

	/**
	 * Holds only DataSourceColumn objects, because addElement is the only way in. Duplicates are
	 * allowed.
	 */
	protected Vector m_list;

	/**
	 * no arg constructor creates an empty list
	 */
	public DataSourceColumnList()
	{
		m_list = new Vector();
	}

	/**
	 * constructor creates a list sized to entries
	 * @param initialSize
	 */
	public DataSourceColumnList(int initialSize)
	{
		m_list = new Vector(initialSize);
	}

	/**
	 * get the size of the list
	 * @return number of columns in the list.
	 */
	public int size()
	{
		return m_list.size();
	}

	/**
	 * add a list of columns to the internal list, ignoring null.  calls addElement
	 * @param newList to add
	 * @see #addElement
	 */
	public synchronized void add(DataSourceColumnList newList)
	{
		// A null list is ignored. Columns are appended in order without checking for duplicates.
		if (newList==null)
		{
			return;
		}
		for (int ii=0, count=newList.size(); ii < count; ii++)
		{
			addElement (newList.elementAt(ii));
		}
	}


	/**
	 * add the object to the internal list
	 * @param object the column to add.
	 */
	public synchronized void addElement(DataSourceColumn object)
	{
		m_list.addElement(object);
	}

	/**
	 * get the DataSourceColumn element from the column list at position index
	 * @param index position in the list to use
	 * @return DataSourceColumn at that index
	 */
	public synchronized DataSourceColumn elementAt(int index)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return (DataSourceColumn) m_list.elementAt(index);
	}

	/**
	 * Returns the index of the of the DataSourceColumn in the list. -1 if not valid.
	 * @param elem the column to
	 * @return the index of elem in the list
	 */
	public final int indexOf(DataSourceColumn elem)
	{
		// Matches by equals on the column object, not by name.
		return m_list.indexOf(elem);
	}

	/**
	 * Returns the index of the of the DataSourceColumn with the name elemName in the list, compared by the SqlLogic. -1 if not valid.
	 * @param logic the SqlLogic used for name comparisons
	 * @param elemName column name to look up
	 * @return the index of the column in the list, -1 otherwise
	 */
	public final int indexOf(SqlLogic logic, String elemName)
	{
		// Returns the first column whose name the SqlLogic treats as equal. The logic argument
		// must be non-null.
		int returnValue = -1;
		for (int ii = 0; ii < m_list.size(); ii++)
		{
			if (logic.identifierEquals(elementAt(ii).getName(), elemName))
			{
				returnValue = ii;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * removes all the elements from the internal list
	 */
	public final synchronized void removeAllElements()
	{
		m_list.removeAllElements();
	}

	/**
	 * tells whether the list contains a certain column
	 * @param elem the column to look for.
	 * @return true if the elem is in the list.
	 */
	public final boolean contains(DataSourceColumn elem)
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
