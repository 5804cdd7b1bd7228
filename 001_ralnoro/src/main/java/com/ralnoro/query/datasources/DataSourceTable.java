package com.ralnoro.query.datasources;

/**
 * This is an abstract class which represents a table object in a data source.
 * @see DataSource
 * @see com.ralnoro.query.Query
 */
public abstract class DataSourceTable extends DataSourceContainer
{
	// These flags may not be valid for some drivers
	protected boolean m_pwRead = false;
	protected boolean m_pwWrite = false;
	protected boolean m_pwAlter = false;
	protected boolean m_bIsView = false;

	// DataSource library Options that do not determine how a table is accessed
	protected String m_nonPasswordDataOptions = "";

	/**
	 * This returns true if a read password is present
	 */
	public boolean getReadPassword()
	{
		return m_pwRead;
	}

	/**
	 * This returns true if a write password is present
	 */
	public boolean getWritePassword()
	{
		return m_pwWrite;
	}

	/**
	 * This returns true if an alter password is present
	 */
	public boolean getAlterPassword()
	{
		return m_pwAlter;
	}

	/**
	 * This returns true if a password has been set for the table in its data source.
	 */
	public boolean isPasswordSet()
	{
		return getDataSource().isPasswordSet(this);
	}

	/**
	 * Adds a password to the table
	 */
	public void addPassword(String pw)
	{
		getDataSource().addPassword(this, pw);
	}

	/**
	 * Clears any password set on the table
	 */
	public void clearPassword()
	{
		getDataSource().clearPassword(this);
	}


	/**
	 * This returns true if the DataSourceTable is a view.
	 */
	public boolean isView()
	{
		return m_bIsView;
	}

	/**
	 * returns how the table joins to other tables.  If this is not supported by the DBMS
	 * please return an empty list
	 */
	public abstract RelationshipList getRelationships();


	/**
	 * Set options on a table.  A PW= or READ= option is taken as the table's password;
	 * the PW= option is removed from the stored options.
	 */
	public void setTableOptions(String dsoptions)
	{
		// Any earlier password is dropped first, so options without PW= or READ= leave the table
		// with no password.
		clearPassword();

		// The search runs on an upper-cased copy so "pw=" also matches. The indices are applied to
		// the original string so the password keeps its case.
		String temp = dsoptions.toUpperCase();
		String remainingOptions = dsoptions;

		if (temp.indexOf("PW=") >=0)
		{
			remainingOptions = "";

			int start = temp.indexOf("PW=");
			// The password runs from after "PW=" to the next space, or to the end of the string.
			// "PW=abc COMPRESS=YES" gives password "abc" and options "COMPRESS=YES".
			int end = temp.indexOf(' ', start+1);
			String password = "";
			if (end > -1)
			{
				password = dsoptions.substring(start+3,end);
			}
			else
			{
				password = dsoptions.substring(start+3);
			}
			// Goes through getDataSource, so the table must have a DataSource ancestor.
			addPassword(password);

			// Text before PW= is kept. "X=1 PW=abc" gives password "abc" and options "X=1".
			if (start > 0)
			{
				remainingOptions = dsoptions.substring(0,start);
			}
			if ((end > -1) && (dsoptions.substring(end).trim().length() > 0))
			{
				remainingOptions = remainingOptions + dsoptions.substring(end);
			}
		}
		m_nonPasswordDataOptions = remainingOptions.trim();

		temp = m_nonPasswordDataOptions.toUpperCase();
		// READ= stays in the stored options. Its value replaces any PW= password set above.
		if (temp.indexOf("READ=") >=0)
		{
			int start = temp.indexOf("READ=");
			int end = temp.indexOf(' ', start+1);
			String readpassword = "";
			if (end > -1)
			{
				readpassword = m_nonPasswordDataOptions.substring(start+5,end);
			}
			else
			{
				readpassword = m_nonPasswordDataOptions.substring(start+5);
			}
			clearPassword();
			addPassword(readpassword);
		}
	}


	/**
	* Get options on a table
	*/
	public String getTableOptions()
	{
		return m_nonPasswordDataOptions;
	}

	/**
	 * Get reference to the actual driver-specific table definition object for specialized use
	 */
	public Object getUnderlyingTable()
	{
		return null;
	}

	public abstract int getColumnCount();

	public abstract DataSourceColumnList getColumns();


	/**
	  * This looks for a column in the DataSourceTable.
	  * @param strColumnName is just the name of the column (we always know the table the column is in).
	  * @return DataSourceColumn object, or null if not found.
	  * @see DataSourceColumn
	  */
	public DataSourceColumn getColumn(String strColumnName)
	{
		DataSourceColumnList columns = getColumns();
		DataSourceColumn col;

		for (int ii=0; ii < columns.size(); ii++)
		{
			col = columns.elementAt(ii);
			// Column names match case-sensitively.
			if (col.getName().equals(strColumnName))
			{
				return columns.elementAt(ii);
			}
		}
		return null;
	}

	/**
	 * Tables have no child items.
	 */
	public int getItemCount()
	{
		// Tables are leaves in the container hierarchy.
		return 0;
	}

	/**
	 * Tables have no child items.
	 */
	public String[] getItemNames()
	{
		return null;
	}

	/**
	 * Tables have no child items.
	 */
	public DataSourceContainerList getItems()
	{
		// Returns null rather than an empty list, so callers walking children must check for null.
		return null;
	}

	/**
	 * Return reference to the datasource that contains this table.
	 * @return DataSource
	 */
	public DataSource getDataSource()
	{
		// Walks up through intermediate containers such as a database. Returns null if no ancestor
		// is a DataSource.
		DataSourceContainer curParent = getParent();

		while (curParent != null && !(curParent instanceof DataSource))
		{
			curParent = curParent.getParent();
		}

		return (DataSource) curParent;
	}
}
