package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.ConnectionPropertiesDefiner;
import com.ralnoro.query.visuals.QueryResource;

import java.awt.Frame;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;

/**
 * The DataSource class encapsulates all access to
 * a database and from which Query objects (as well as the rest of the Query package classes)
 * can access the datasource for query submission and schema information.
 * <p>
 * DataSource is an abstract base class.  Any database that you want to access should inherit
 * from this and implement the abstract functions.
 * @see com.ralnoro.query.Query
 */
public abstract class DataSource extends DataSourceContainer
{

	// message handling for DataSource class and descendant classes
	protected transient MessageHandler               m_messages;
	/**
	 * Passwords are keyed by the DataSourceTable object itself, so a lookup only hits when the
	 * table's equals matches. Hashtable rejects null keys and null values.
	 */
	protected transient Hashtable                    m_passwordList  = new Hashtable();

	// These objects contain helper classes for database product-specific SQL functions
	protected SqlLogic m_sqlLogicProp = null;
	protected SqlLogic m_sqlLogicQuery = null;
	protected SqlProperties m_properties;

	/** native locale-specific message catalog. */
	static QueryResource bundle = new QueryResource(DataSource.class);

	/** @serial */ protected String  m_databaseProductName;
	/** @serial */ protected String  m_databaseProductVersion;

	/** @serial */ protected String  m_name;
	/** @serial */ protected String  m_description;

	/** @serial */ protected int     m_limits = 0;

	/**
	 * Used by clients of the DataSource class in order to
	 * default construct.  Upon error it can be disposed without any other operations performed on it.
	 * @exception QueryException
	 */
	public DataSource()
		throws QueryException
	{
		// The no-argument form always creates its own handler. The other constructor stores
		// whatever it is given, including null, and later error reports call m_messages directly.
		m_messages = new MessageHandler();
	}

	/**
	 * Version of constructor used by client to pass in their own message handler.
	 */
	public DataSource(MessageHandler messages)
		throws QueryException
	{
		// message handling should be set up before anywhere
		m_messages = messages;
	}

	/**
	 * Close connection to database and cleanup any resources used by this class.
	 */
	abstract public void close();

	/**
	 * Returns an object which should be used for
	 * calling SqlLogic predefined methods to determine
	 * database product-specific features and characteristics.
	 * @see com.ralnoro.query.datasources.SqlLogic
	 * @return SqlLogic descendant class for delimiters, column defs, etc.
	 */
	public abstract SqlLogic getSqlLogic(Query query);

	/**
	  * Returns true if the DBMS is known to have a single-thread data access requirement.
	  */
	public boolean supportsSingleThreadDataAccessOnly()
	{
		// The base class reports no single-thread restriction; subclasses for such a DBMS override
		// this.
		return false;
	}

	/**
	 * Returns the database product-specific properties of this data source.
	 * @return the properties object
	 */
	public abstract com.ralnoro.query.datasources.SqlProperties getProperties();

	/**
	 * This is a convenience method for running a SQL query and ignoring
	 * any results.  It is useful for SQL commands that do not return any data.
	 * @param strQuery The SQL query (or any SQL valid statement) you wish to run, but ignore the results.
	 */
	public abstract void execute(String strQuery);

	/**
	 * return true if the specified query is a valid SQL query.
	 */
	public boolean isValidSql(Query query)
	{
		return true;
	}

	/**
	 * Returns the maximum set size to use.  This is used throughout the data source classes
	 * in order to determine the maximum recordset or column list size to use.
	 * For example, it is used in getting a list of distinct values for a column.
	 * This is implemented by
	 * accessing the query.cfg variable Queries.SetSize.Maximum.num.notrans.
	 * @return Maximum set size.
	 * @see com.ralnoro.query.Query
	 */
	public int getMaximumSetSize()
	{
		// Falls back to 500000 when the configuration key is absent.
		int maxSetSize = QueryConfiguration.getConfigurationInt("Queries.SetSize.Maximum.num.notrans", 500000);
		return maxSetSize;
	}


	/**
	 * This method submits the query to the database
	 * and writes the results to System.out.
	 * @param strQuery The SQL query that you wish to have executed.
	 * @see #submit(String, java.io.Writer)
	 * @see #getResultSet(String)
	 * @see com.ralnoro.query.Query
	 */
	public void submit(String strQuery)
	{
		// The writer wraps System.out and is not closed here, so System.out stays usable. The base
		// submit(String, Writer) writes nothing.
		submit(strQuery, new OutputStreamWriter(System.out));
	}

	/**
	 * Returns the Vendor's name for the database product
	 */
	public String getDatabaseProductName()
	{
		return m_databaseProductName;
	}

	/**
	 * Returns the Vendor-specific version of the database product
	 */
	public String getDatabaseProductVersion()
	{
		return m_databaseProductVersion;
	}

	/**
	 * Gets a reference to the MessageHandler instance that this class uses to output messages
	 * from a query's execution.  A container application can use the MessageHandler.addListener
	 * function to monitor the messages from query operations.
	 * @see com.ralnoro.query.models.MessageHandler#addListener
	 * @return The use object.
	 */
	public MessageHandler getMessageHandler()
	{
		return m_messages;
	}

	/**
	 * Sets a reference to the MessageHandler instance that this class uses to output messages
	 * from a query's execution.  A container application can use the MessageHandler.addListener
	 * function to monitor the messages from query operations.
	 * @param messages MessageHandler object.
	 * @see com.ralnoro.query.models.MessageHandler#addListener
	 */
	public void setMessageHandler(MessageHandler messages)
	{
		m_messages = messages;
	}

	/**
	 * This method submits the query to the database
	 * and writes the results into a file called strFile.
	 * @param strQuery The SQL query that you wish to have executed.
	 * @param strFile The output file to write the results of the query to.
	 */
	public void submit(String strQuery, String strFile)
	{
		// An IOException while opening or writing is reported through the message handler with the
		// file name, not thrown. FileWriter creates the file or truncates an existing one.
		try
		{
			FileWriter outFile = new FileWriter(strFile);
			try
			{
				submit(strQuery, outFile);
			}
			finally
			{
				outFile.close();
			}
		}
		catch (IOException e)
		{
			m_messages.addError(e, bundle.messageString("Message.OutputFileProblem.Open.fmt.txt", strFile));
		}
	}


	/**
	 * This method writes to a java.io.Writer with the appropriate
	 * query results based on the specified query.
	 * The default implementation does nothing.
	 * @param strQuery The SQL query that you wish to have executed.
	 * @param outWriter Any class inheriting from java.io.Writer that you want
	 *        the results of the output to go.
	 * @see #submit(String, String)
	 * @see #getResultSet(String)
	 * @see com.ralnoro.query.Query
	 */
	public void submit(String strQuery, Writer outWriter)
	{
	}

	/**
	  * This runs the specified query and returns the results
	  * into a DataSourceResultSet object.
	  * The default implementation returns null.
	  * @param strQuery The SQL query that you wish get the results in resultset form.
	  * @see #submit(String, java.io.Writer)
	  * @see #submit(String, String)
	  * @see com.ralnoro.query.Query
	  */
	public DataSourceResultSet getResultSet(String strQuery)
	{
		return null;
	}

	/**
	 * This runs the specified query and returns the results into a DataSourceResultSet object.
	 * <p>
	 * By default this function composes the SQL query and calls getResultSet( strQuery ).
	 * <p>
	 * If a data driver needs to implement a special interface to execute queries under
	 * special situations, this function can be overridden.
	 *
	 * @param query
	 * @param whereNode root where node to apply
	 * @param havingNode root having node to apply
	 * @return the result set of the composed query
	 */
	public DataSourceResultSet getFormattedResultSet(Query query, FilterNode whereNode, FilterNode havingNode)
	{
		// The SQL is built from the query and both filter roots, so a subclass that overrides
		// getResultSet(String) also changes this path.
		String strQuery = query.getSql(whereNode, havingNode);
		return getResultSet(strQuery);
	}

	/**
	  * This runs the specified query and creates a database table with the results.
	  * @param tableName a dot-qualified table name to create.
	  * @see com.ralnoro.query.Query
	  */
	public void createTable(String strQuery, String tableName)
	{
		// m_sqlLogicQuery starts null and nothing in this class assigns it, so a subclass must set
		// it before createTable or createView is called.
		String createTabStr = m_sqlLogicQuery.genCreateTable(strQuery, tableName);
		execute(createTabStr);
		refresh();
	}

	/**
	 * This runs the specified query and creates a view with the results.   If the data source
	 * does not support creating views, an error message is added instead.
	 * @param viewName a dot-qualified view name to create.
	 * @param passwordOnViewDef The password for accessing the view
	 * @see com.ralnoro.query.Query
	 */
	public void createView(String strQuery, String viewName, String passwordOnViewDef)
	{
		// getProperties is abstract; the subclass decides whether views are supported.
		if (getProperties().supportsCreatingViews())
		{
			String createViewStr = m_sqlLogicQuery.genCreateView(strQuery, viewName, passwordOnViewDef);

			// Execute the query!
			execute(createViewStr);
			refresh();
		}
		else
		{
			// new String(...) requires m_databaseProductName to be set; a null product name throws
			// here instead of reporting the error.
			m_messages.addError(bundle.messageString("Message.DataSource.noViewCreate.fmt.txt", new String(m_databaseProductName)));
		}
	}

	/**
	 * Returns the SQL definition of a view.  The default implementation returns null.
	 * @return the view SQL
	 */
	public String getViewSql(Frame parentFrame, boolean promptForPasswords, String qualifiedViewName, com.ralnoro.query.Query query)
	{
		// Same as the five-argument form with no password.
		return getViewSql (parentFrame, promptForPasswords, qualifiedViewName, query, null);
	}

	/**
	 * Five-argument form with an explicit view password; the base implementation has no view SQL
	 * to return.
	 */
	public String getViewSql(Frame parentFrame, boolean promptForPasswords, String qualifiedViewName, com.ralnoro.query.Query query, String password)
	{
		return null;
	}

	/**
	* Flag indicating that Access style complicated joins are in use
	*/
	public boolean getHasMultipleLayers()
	{
		return false;
	}
	/**
	  * This looks for a table in the datasource.
	  * @param strQualifiedTableName is a table name, optionally qualified by its container name
	  * @return virtual DataSourceTable object.
	  */
	public DataSourceTable getTable(String strQualifiedTableName)
	{
		DataSourceContainerList li;
		DataSourceContainer curDB;
		int ii;

		// The name is split at the last dot. "LIB.SALES" searches container "LIB" for table
		// "SALES"; "A.B.C" searches container "A.B" for "C". Names match ignoring case.
		int pos = strQualifiedTableName.lastIndexOf(".");
		if (pos == -1)
		{
			// Without a dot only the direct children that are tables can match. This branch is
			// outside the try, so exceptions propagate.
			li = getItems();
			for (ii = 0; ii < li.size(); ++ii)
			{
				curDB = li.elementAt(ii);
				if (curDB instanceof DataSourceTable)
				{
					if (curDB.getName().equalsIgnoreCase(strQualifiedTableName))
					{
						return (DataSourceTable) curDB;
					}
				}
			}
		}
		else
		{
			// In the qualified branch any exception ends the search with null.
			try
			{
				li = getItems();
				for (ii = 0; ii < li.size(); ++ii)
				{
					curDB = li.elementAt(ii);
					if (curDB.getName().equalsIgnoreCase(strQualifiedTableName.substring(0,pos)))
					{
						// If the matched child is itself a table, its getItems returns null, and
						// the exception from li2.size() is caught below, giving null.
						DataSourceContainerList li2 = curDB.getItems();
						for (int jj = 0; jj < li2.size(); ++jj)
						{
							DataSourceContainer val = li2.elementAt(jj);
							if (val instanceof DataSourceTable)
							{
								if (val.getName().equalsIgnoreCase(strQualifiedTableName.substring(pos + 1)))
								{
									return (DataSourceTable) val;
								}
							}
						}
						// only the first matching container is searched
						return null;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	  * This looks for a column in the datasource.
	  * @param strQualifiedColumnName is the qualified table name followed by the catalog separator and the column name
	  * @return DataSourceColumn object, or null if not found.
	  * @see DataSourceColumn
	  */
	public DataSourceColumn getColumn(String strQualifiedColumnName)
	{
		// Find the column by getting the table and then getting the column withing the table.
		String separatorString = getProperties().getCatalogSeparator();
		// The text after the last catalog separator is the column and the rest is the table. With
		// "." as separator, "LIB.SALES.AMOUNT" gives table "LIB.SALES" and column "AMOUNT". The
		// pos + 1 below assumes a one-character separator.
		int pos = strQualifiedColumnName.lastIndexOf(separatorString);
		if (pos == -1)
		{
			return (DataSourceColumn)null;
		}

		String column;
		try
		{
			DataSourceTable val = getTable(strQualifiedColumnName.substring(0,pos));
			if (val == null)
			{
				return (DataSourceColumn)null;
			}
			column = strQualifiedColumnName.substring(pos + 1);
			DataSourceColumn column2;
			DataSourceColumnList columns = val.getColumns();
			for (int i = 0; i < columns.size(); ++i)
			{
				column2 = columns.elementAt(i);
				// Column names match case-sensitively here, while the table lookup ignores case.
				if (column2.getName().equals(column))
				{
					return column2;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception during the lookup is reported as "not found".
			return null;
		}
		return null;
	}

	/**
	 * This sets the outside limits for the maximum number of recordset results returned in the result set from a query.
	 */
	public void setLimits(int i)
	{
		// Stored as given, with no range check.
		m_limits = i;
	}

	/**
	 * This gets the outside limits for the maximum number of recordset results returned in the result set from a query.
	 */
	public int getLimits()
	{
		return m_limits;
	}

	/**
	 * Add a password to a password list that will be used by the datasource to automatically get all passwords for a session
	 * @param fullyQualifiedTableName the table against which to use the password
	 * @param password the password for the fully qualified table name
	 *
	 */
	public void addPassword(String fullyQualifiedTableName, String password)
	{
		// When no table matches, table is null and the Hashtable put below throws
		// NullPointerException.
		DataSourceTable table = getTable(fullyQualifiedTableName);
		addPassword(table,password);
	}

	/**
	 * Add a password to a password list that will be used by the datasource to automatically get all passwords for a session
	 * @param table a table object against which to use the password
	 * @param password the password for the table
	 */

	public void addPassword(DataSourceTable table, String password)
	{
		// A second call for the same table replaces the earlier password.
		m_passwordList.put(table, password);
	}

	/**
	 * This determines whether the password is present for a table.
	 * @param table the table to see if a password is set.
	 *
	 */
	public boolean isPasswordSet(DataSourceTable table)
	{
		return m_passwordList.containsKey(table);
	}

	/**
	 * Clear any existing password for a table
	 * @param table the table to clear the password
	 *
	 */
	public void clearPassword(DataSourceTable table)
	{
		m_passwordList.remove(table);
	}

	/**
	 * Sets the internal name of the datasource.
	 * @param name The name for the datasource
	 */
	public void setName(String name)
	{
		m_name = name;
	}
	/**
	 * Gets the internal name of the datasource.
	 * @return the name of the Datasource.
	 */
	public String getName()
	{
		return m_name;
	}
	/**
	 * Gets the description of the datasource.
	 * @return the description of the Datasource.
	 */
	public String getDescription()
	{
		return m_description;
	}
	/**
	 * @return reference to an object used to load and save the connection properties to and from a permanent store.
	 */
	public ConnectionPropertiesDefiner getConnectionPropertiesDefiner()
	{
		return null;
	}


	/**
	 * The default implementation of this function is a no op.
	 */
	public void refresh()
	{
	}

} // ENDCLASS DataSource
