package com.ralnoro.query.datasources;

import com.ralnoro.query.models.MessageHandler;

import java.util.Hashtable;

/**
 * The abstract class to represent a result set from the datasource.  This class is
 * very DBMS specific and is implemented by each data source driver.
 * @see com.ralnoro.query.datasources.DataSource
 */

public abstract class DataSourceResultSet
{
	protected transient DataSource  m_dataSource;

	/**
	 * Set by subclasses once _getNextRow runs out of rows. getCell stops reading forward when it
	 * is true.
	 */
	protected transient boolean     m_bEof = false;
	protected transient boolean     m_bCanceled = false;
	/**
	 * Number of the last row read into the cache. It starts at 0, so the first row is 1.
	 */
	protected transient int         m_rowIndex = 0;
	/**
	 * Maps Integer row numbers to Object[] rows filled by _getNextRow.
	 */
	protected transient Hashtable	m_cache = new Hashtable();

	protected transient MessageHandler m_messageHandler;

	/**
	 * constructor to instantiate the object given a data source and message handler
	 * @param dataSource
	 * @param messageHandler
	 */
	public DataSourceResultSet(DataSource dataSource, MessageHandler messageHandler)
	{
		m_dataSource = dataSource;
		m_messageHandler = messageHandler;
	}

	/**
	 * Cause the underlying recordset to be discarded and removed and closed.
	 */
	public abstract void close();

	/**
	 * Sets cancelled flag, and result set will see that and halt && cancel.
	 */
	public synchronized void cancel()
	{
		// Only sets the flag; subclasses must check it to stop work.
		m_bCanceled = true;
	}

	/**
	 * @return true if query has been canceled
	 */
	public boolean isCanceled()
	{
		return m_bCanceled;
	}


	/**
	 * Initialize the result set.  The default implementation does nothing.
	 */
	public void initialize()
	{

	}

	/**
	 * Get the number of columns in the result set
	 * @param maxColumnsToCount the maximum number of columns to count before quitting.
	 * @return number of columns counted
	 */
	public int countColumns(int maxColumnsToCount)
	{
		return 0;
	}

	/**
	 * Determine the row count, counting at most the given number of rows.
	 * @return the number of rows in the data set given the maximum rows to count.
	*/
	public int countRows(int maxRowsToCount)
	{
		return 0;
	}

	/**
	 * return a cell of information from the resultset.
	 * Rows are read forward into the cache until the requested row is reached.
	 * @param row the row to retrieve
	 * @param col the column, starting at 1
	 */
	public Object getCell(int row, int col)
	{
		Object[] rowArray;

		// Reads forward until the row is cached. With m_rowIndex at 3, getCell(5, 2) calls
		// _getNextRow twice. _getNextRow must advance m_rowIndex or set m_bEof, or this loop never
		// ends.
		while (row > m_rowIndex && !m_bEof)
		{
			_getNextRow();
		}

		// A row past the end of the data gives null rather than an exception.
		if (row > m_rowIndex)
		{
			return null;
		}

		// The row must be in the cache. Row 0, or a row number the cache does not hold, throws
		// NullPointerException. Columns are 1-based, so col 1 reads index 0.
		rowArray = (Object[])m_cache.get(new Integer(row));
		return rowArray[col - 1];
	}

	/**
	 * get the row from the result set based on row array index
	 * @param index the row to retrieve
	 * @return null if past end or array of objects that can be typecast depending on the underlying datasource
	 */
	public Object[] getRow(int index)
	{
		return null;
	}

	/**
	 * get the total number of rows in the data set.
	 * @return -1 if no count possible otherwise the number of rows retrieved
	 */
	public int getRowCount()
	{
		return -1;
	}

	/**
	 * @return true if this driver supports retrieving column labels rather than just names.
	 */
	public boolean isColumnLabelsSupported()
	{
		return false;
	}

	/**
	 * @return the label of the defined column for the given column's ID
	 */
	public String getColumnLabel(int columnDBMSID)
	{
		return null;
	}

	/**
	 * @return the name of the defined column for the given column's ID
	 */
	public String getColumnName(int columnDBMSID)
	{
		return null;
	}

	public Object[] getColumnLabels(int startIndex, int count)
	{
		return null;
	}

	/**
	 * Move forward and read in the next row of retrieved data, putting it into the cache
	 */
	public abstract boolean _getNextRow();

} // END CLASS DataSourceResultSet
