/*
 * Exposes a native SAS connection as a three-level browsable tree: the data source lists its
 * libraries when constructed, each library container lists its tables on first request, and each
 * table lists its columns on first request. Each NativeSas method call passes m_mapIndex, so all
 * inner objects reach the same connection through their enclosing instances. Failures while
 * listing are reported through m_messages instead of being thrown, which leaves the affected lists
 * empty or partly filled. SQL generation goes through cached SasSqlLogic and SasSqlProperties
 * objects, which columns also use to format names when building a distinct-value query.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.QueryResource;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/** A data source for a native SAS data source */
public class NativeSasDataSource extends DataSource implements ExpressionConstants
{
	/**
	 * Display name given at construction. getName and getQualifiedName both return it because the
	 * data source is the root of the tree.
	 */
	protected String m_strName;
	/**
	 * Library containers filled by _initialize. It is never null after construction, since the
	 * failure path assigns an empty list.
	 */
	protected DataSourceContainerList m_containerList;
	protected transient Hashtable m_typeInfo;

	/** Connection handle for data source */
	protected transient NativeSas			m_connection;
	/**
	 * Key passed with each NativeSas call to select which open connection the call acts on.
	 */
	protected int m_mapIndex;
	/**
	 * Message resource loaded once per class and used for the distinct-values error text.
	 */
	protected static QueryResource bundle;

	static 
	{
		bundle = new QueryResource(NativeSasDataSource.class);
	}

	/** Constructs an NativeSasDataSource corresponding to a native SAS data source */
	public NativeSasDataSource (int nMapKey, String strName, MessageHandler msg) throws QueryException
	{
		super(msg);

		// Stored before _initialize runs, because listing libraries needs the key.
		m_mapIndex = nMapKey;
		m_connection = new NativeSas();
		m_strName = strName;
		// Defaults that stay in place until _getDatabaseProductName or _getDatabaseProductVersion
		// overwrite them from the connection.
		m_databaseProductName = "Sas";
		m_databaseProductVersion = "8";

		_initialize();
	}

	/** Closes the native data source */
	public void close()
	{
		// Releases the connection entry for this key; the container objects remain.
		m_connection.close(m_mapIndex);
	}

	/** Gets the NativeSas connection to the data source */
	public NativeSas getConnection()
	{
		return m_connection;
	}

	protected String _getDatabaseProductName()
	{
		// Stores the connection's name with the first letter upper case and the rest lower case,
		// so "SAS" becomes "Sas". The method still returns the constant "Sas" whatever the
		// connection reports.
		m_databaseProductName = m_connection.getDatabaseProductName(m_mapIndex);
		m_databaseProductName = new StringBuffer().append((m_databaseProductName.substring
				(0,1)).toUpperCase()).append((m_databaseProductName.substring(1)).toLowerCase())
				.toString();
		return "Sas";
	}

	protected String _getDatabaseProductVersion()
	{
		// The field takes the connection's version, while the method always returns "8".
		m_databaseProductVersion = m_connection.getDatabaseProductVersion(m_mapIndex);
		return "8";
	}

	protected void _initialize()
	{
		try
		{
			// Any failure while listing libraries is reported, and m_containerList is left empty.
			String libraryArray[] = m_connection.getLibraryNames(m_mapIndex);
			// Sized to the library count, and containers are added in the order the connection
			// returns the names.
			m_containerList = new DataSourceContainerList(libraryArray.length);
			for (int cn = 0; cn < libraryArray.length; ++cn)
			{
				m_containerList.addElement(new NativeSasDataSourceContainer(libraryArray[cn]));
			}
		}
		catch (Exception e)
		{
			m_containerList = new DataSourceContainerList();
			m_messages.addInternalError(new StringBuffer().append(e).append(": ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Empty because the constructor already lists the libraries through _initialize.
	 */
	public void initialize() 
	{}

	public String getName()
	{
		return m_strName;
	}

	public String getQualifiedName()
	{
		return getName();
	}

	public DataSourceContainer getParent()
	{
		// Null marks this object as the root; containers return this object as their parent.
		return null;
	}

	public SqlLogic getSqlLogic( Query query )
	{
		// One SasSqlLogic is created per data source and rebound to the given query on each call,
		// so callers share it and the last query set wins.
		if( m_sqlLogicQuery == null )
			m_sqlLogicQuery = new SasSqlLogic( query, m_passwordList );
		m_sqlLogicQuery.setQuery( query );
		return m_sqlLogicQuery;
	}

	public SqlLogic getSqlLogic(SqlProperties p)
	{
		// Created from the first properties passed in; later calls return that same object and
		// ignore p.
		if (m_sqlLogicProp == null)
			m_sqlLogicProp = new SasSqlLogic(p);
		return m_sqlLogicProp;
	}

	public SqlProperties getProperties()
	{
		// Created lazily with this data source, so repeated calls return the same instance.
		if (m_properties == null)
			m_properties = new SasSqlProperties(this);
		return m_properties;
	}

	public void execute(String s)
	{
		// Runs the statement on the connection for this key and returns no result.
		m_connection.execute(m_mapIndex, s);
	}

	public DataSourceResultSet getResultSet(String s)
	{
		return null;
	}

	/** Returns the number of container-granularity items in this resource. */
	public int getItemCount()
	{
		return m_containerList.size();
	}

	/** Returns a list of names all the container-granularity items in this resource. */
	public String[] getItemNames()
	{
		// Names follow the container list order; an empty library list gives an empty array.
		String tableList[] = new String[m_containerList.size()];
		for(int cn = 0; cn < m_containerList.size(); ++cn)
			tableList[cn] = (m_containerList.elementAt(cn)).getName();
		return tableList;
	}
	/** Returns true if this class supports more than one layer of hierarchical organisation. */
	public boolean getHasMultipleLayers()
	{ return true; }

	/** Returns the library containers of this data source. */
	public DataSourceContainerList getItems()
	{
		return m_containerList;
	}

	/**
	 * Library container whose tables are listed only when first asked for, so constructing the
	 * data source costs a single library call.
	 */
	public class NativeSasDataSourceContainer extends DataSourceContainer 
	{
		protected String m_strName;
		protected boolean m_bDetailInfoReadYet;
		/**
		 * Table count. It stays 0 until _readDetailInfo succeeds and keeps its earlier value if
		 * the read fails.
		 */
		protected int m_cTables;
		protected DataSourceContainerList m_tables;

		public NativeSasDataSourceContainer(String strName)
		{
			m_strName = strName;
			m_bDetailInfoReadYet = false;
		}

		public void initialize()
		{
			_readDetailInfo();
		}

		public String getName()
		{
			return m_strName;
		}

		public String getQualifiedName()
		{
			return getName();
		}

		public DataSourceContainer getParent()
		{
			return NativeSasDataSource.this;
		}

		/** Returns the number of tables in this library. */
		public int getItemCount()
		{
			// The first call triggers the table listing; later calls reuse the cached count.
			if( !m_bDetailInfoReadYet ) 
				initialize();	//NB this item reads all available information
			return m_cTables;
		}

		public DataSourceContainerList getItems()
		{
			if(!m_bDetailInfoReadYet)
				initialize();
			return m_tables;
		}

		public String[] getItemNames()
		{
			// Uses the cached count without triggering a read, so it returns an empty array until
			// getItemCount or getItems has run.
			String strList[] = new String[m_cTables];
			for(int cn = 0; cn < m_cTables; ++cn)
				strList[cn] = ((DataSourceTable)m_tables.elementAt(cn)).getName();
			return strList;
		}

		protected void _readDetailInfo()
		{
			m_tables = new DataSourceContainerList();
			// Set before getItemCount is called below, because otherwise getItemCount would call
			// initialize again and recurse without end. On the first read getItemCount returns 0,
			// so it only serves as a capacity hint.
			m_bDetailInfoReadYet = true;
			m_tables = new DataSourceContainerList(getItemCount()); 
			try
			{
				// Table names are trimmed before use. On failure the error is recorded, the stack
				// is printed, and m_tables keeps whatever tables were added before the failure.
				String tableArray[] = m_connection.getTableNames(m_mapIndex ,getName());
				for(int tc=0; tc < tableArray.length; ++tc)
				{
					m_tables.addElement(new NativeSasDataSourceTable(tableArray[tc].trim()));
				}
				m_cTables = m_tables.size();
			}
			catch (Exception ex)
			{
				m_messages.addInternalError(new StringBuffer().append(ex).append(": ").append(ex.getMessage()).toString());
				ex.printStackTrace();
			}
		}

		/**
		 * Table whose columns are read on first request, through getColumns or getColumnCount.
		 */
		public class NativeSasDataSourceTable extends DataSourceTable 
		{
			protected	String						m_tableName;
			protected	boolean						m_fColumnInfoReadYet;

			protected	int									m_cColumns;
			protected DataSourceColumnList		m_columns;

			public NativeSasDataSourceTable(String tableName)
			{
				m_tableName = tableName;
				m_fColumnInfoReadYet = false;
			}

			public void initialize()
			{
				_readColumnInfo();
			}

			public String getName()
			{
				return m_tableName;
			}

			public String getQualifiedName()
			{
				// Joins library and table with a dot, so library "WORK" and table "CARS" give
				// "WORK.CARS".
				return _appendName(NativeSasDataSourceContainer.this.getName(), getName());
			}

			public DataSourceContainer getParent()
			{
				return NativeSasDataSourceContainer.this;
			}

			public RelationshipList getRelationships()
			{
				return null;
			}

			protected String _appendName(String strQualifier, String strName)
			{
				// A null or empty qualifier yields the bare name.
				if( strQualifier != null && strQualifier.length() != 0 )
					return new String(new StringBuffer ().append(strQualifier).append('.').append(strName).toString());
				else
					return new String(strName);
			}

			/** Returns the columns of this table, reading them on first use. */
			public DataSourceColumnList getColumns()
			{
				if( !m_fColumnInfoReadYet ) 
					_readColumnInfo();
				return m_columns;
			}

			/** Returns the number of column-granularity items in this resource. */
			public int getColumnCount()
			{
				if( !m_fColumnInfoReadYet ) 
					_readColumnInfo();	//NB this item reads all available information
				return m_cColumns;
			}

			protected void _readColumnInfo()
			{
				// Set first so that a failed read is not retried on later calls. After a failed
				// first attempt the list stays null and the count stays 0.
				m_fColumnInfoReadYet = true;
				String strLibraryName = NativeSasDataSourceContainer.this.getName();
				String strTableName = getName();
				// A password-protected table is named as "name(PW=...)" for the column lookup. The
				// password is looked up with this table object as the key.
				if ( isPasswordSet() )
				{
					String password = (String)m_passwordList.get(this);
					strTableName = new StringBuffer().append(strTableName).append("(PW=").append(password).append(")").toString();
				}
				try
				{
					String columnArray[] = m_connection.getColumnNames(m_mapIndex, strLibraryName, strTableName);
					m_cColumns = columnArray.length;
					m_columns = new DataSourceColumnList(m_cColumns);
					for (int c=0; c < m_cColumns; ++c)
					{
						// Every column gets type code 12, length 32, not nullable, not indexed,
						// and empty remarks, format, informat and label, because the connection
						// supplies only names.
						NativeSasDataSourceColumn returnColumn = new NativeSasDataSourceColumn
								(columnArray[c],12,32,false,false,"","","","");
						m_columns.addElement(returnColumn);
					}
				}
				catch (Exception ex)
				{
					m_messages.addInternalError(new StringBuffer().append(ex).append(": ").append(ex.getMessage()).toString());
				}
			}

			public DataSourceColumn createColumn(String name, int type, int length, boolean nullable, boolean bIndexed, String remarks, String format, String informat, String label)
			{
				NativeSasDataSourceColumn returnColumn = new NativeSasDataSourceColumn
						(name,type,length,nullable,bIndexed,remarks,format,informat,label);
				return returnColumn;
			}
			
			public DataSourceColumn createColumn(String name)
			{
				NativeSasDataSourceColumn returnColumn = new NativeSasDataSourceColumn
						(name,12,32,false,false,"","","","");
				return returnColumn;
			}
			
			public DataSourceColumn createColumn()
			{
				// Gives a column named "test" with the same defaults as createColumn(name).
				NativeSasDataSourceColumn returnColumn = new NativeSasDataSourceColumn
						("test",12,32,false,false,"","","","");
				return returnColumn;
			}

			public class NativeSasDataSourceColumn extends DataSourceColumn 
			{
				/**
				 * True while the distinct-value result set has a row ready to read. _getNextValue
				 * clears it at the end of the rows or on any error.
				 */
				protected		transient boolean			m_fIsThereAnotherValue = false;
				/** Statement used for retrieval of distinct values */
				protected		transient Statement		m_statement = null;
				/** Result set used for retrieval of distinct values */
				protected		transient ResultSet		m_valueRowSet = null;
				protected transient String m_name;
				protected transient int m_type;
				protected transient int m_length;
				protected transient boolean m_nullable;
				protected transient boolean m_bIndexed;
				protected transient String m_remarks;
				protected transient String m_format;
				protected transient String m_informat;
				protected transient String m_label;


				public NativeSasDataSourceColumn(String name, int type, int length, boolean nullable, boolean bIndexed, String remarks, String format, String informat, String label)
				{
					m_name = name;
					m_type = type;
					m_length = length;
					m_nullable = nullable;
					m_bIndexed = bIndexed;
					m_format = format;
					m_informat = informat;
					m_label = label;


					// Remarks are trimmed; a null value is stored as null.
					if (remarks != null)
					{
						m_remarks = remarks.trim();
					}
					else
					{
						m_remarks = remarks;
					}
				}

				public String getQualifiedName()
				{
					// Appends the column name to the table's qualified name, so "WORK.CARS" and
					// "MAKE" give "WORK.CARS.MAKE".
					return new StringBuffer ().append(getParent().getQualifiedName()).
							append(".").append(getName()).toString();
				}

				public DataSourceTable getParent()
				{
					return NativeSasDataSourceTable.this;
				}

				public boolean isIndexed()
				{
					return m_bIndexed;
				}

				public void setIndexed(boolean bIndexed)
				{
					m_bIndexed = bIndexed;
				}

				public boolean isNullable()
				{
					return m_nullable;
				}

				/** Returns the length of a value of this column. */
				public int getLength()
				{
					return m_length;
				}
				
				/** Returns the format of a value of this column. */
				public String getFormat()
				{
					return m_format;
				}

				/** Returns the informat of a value of this column. */
				public String getInformat()
				{
					return m_informat;
				}
				
				public String getName()
				{
					return m_name;
				}
				
				public String getLabel()
				{
					return m_label;
				}

				public int getSqlType()
				{
					return m_type;
				}

				public boolean isSearchable()
				{
					return true;
				}

				public boolean supportsDistinctValues()
				{
					// Only long binary and long character types are excluded, so the default type
					// code 12 is allowed.
					if ((m_type != java.sql.Types.LONGVARBINARY) && (m_type != java.sql.Types.LONGVARCHAR))
						return true;
					else
						return false;
				}

				public Vector getDistinctValues()
				{
					// Reads up to getMaximumSetSize values from wherever the current result set
					// stands, without restarting it.
					return getNextValueSet(getMaximumSetSize());
				}

				
				public Vector getDistinctValueSet(int nSetSize)
				{
					// Closing first makes the next read start from a fresh query instead of
					// continuing the old one.
					_closeExistingRowSet();
					return getNextValueSet(nSetSize);
				}
				
				public Vector getNextValueSet(int nSetSize)
				{
					// The distinct query is set up only when no result set is open.
					if (m_valueRowSet == null)
						_getDistinctValues();
					Vector returnVector = new Vector();
					// Stops at nSetSize values or when no row remains. Null results are skipped,
					// so fewer than nSetSize values may come back, and the vector is empty when
					// the flag is false.
					for (int i = 0; i < nSetSize && isThereAnotherDistinctValue(); ++i)
					{
						Object temp = _getNextValue();
						if (temp != null)
							returnVector.addElement(temp);
					}
					return returnVector;
				}
				
				public String _getNextValue()
				{
					// Loops so that rows holding SQL NULL are passed over. Each value is read
					// before the cursor moves, and the returned value is trimmed.
					while (m_valueRowSet != null && m_fIsThereAnotherValue)
					{
						try
						{
							String temp = m_valueRowSet.getString(1);
							m_fIsThereAnotherValue = m_valueRowSet.next();
							if (temp != null)
							{
								return temp.trim();
							}
						}
						catch (NullPointerException e)
						{
							// A null pointer ends the read without a message, while any other
							// exception ends it with a warning. In both cases later calls return
							// null.
							m_fIsThereAnotherValue = false;
						}
						catch (Exception ex)
						{
							m_fIsThereAnotherValue = false;
							m_messages.addWarning(new StringBuffer().append(ex).append(": ").append(ex.getMessage()).toString());
						}
					}
					return null;
				}

				public boolean isThereAnotherDistinctValue()
				{
					return m_fIsThereAnotherValue;
				}

				protected void _getDistinctValues()
				{
					String strQuery = "";
					try
					{
						// Builds a query of the form SELECT DISTINCT table.column FROM
						// library.table, with each part passed through the SQL logic's
						// genIdentifier.
						strQuery = "SELECT DISTINCT ";

						strQuery = new StringBuffer().append(strQuery).append(getSqlLogic(getProperties()).genIdentifier(getParent().getName())).toString();;
						strQuery = new StringBuffer().append(strQuery).append(".").toString();

						strQuery = new StringBuffer().append(strQuery).append(getSqlLogic(getProperties()).genIdentifier(getName())).toString();;
						strQuery = new StringBuffer().append(strQuery).append(" FROM ").toString();

						strQuery = new StringBuffer().append(strQuery).append(getSqlLogic(getProperties()).genIdentifier(NativeSasDataSourceContainer.this.getName())).toString();;
						strQuery = new StringBuffer().append(strQuery).append(".").toString();
						// Password protected tables carry the password in the table name
						String tableName = getParent().getName();
						if ( getParent().isPasswordSet() )
						{
							// The password is looked up with the table object as the key, the same
							// way _readColumnInfo does it.
							String password = (String)m_passwordList.get(getParent());
							tableName = new StringBuffer().append(tableName).append("(PW=").append(password).append(")").toString();
						}
						strQuery = new StringBuffer().append(strQuery).append(getSqlLogic(getProperties()).genIdentifier(tableName)).toString();;
					}
					catch (Exception ex)
					{
						// The message shows the resource text, then the exception message, then
						// the query as far as it was built.
						m_messages.addInternalError(new StringBuffer().append(bundle.messageString
								("Message.DataSource.getDistinctVals.txt")).append(ex.getMessage()).
								append("\n\t").append(strQuery).toString());
					}
				}
				
				/** If there is an existing statement, close it to free resources. */
				protected void _closeExistingRowSet()
				{
					// Nothing to close when no result set is open; the statement is then left as
					// it is.
					if (m_valueRowSet == null)
					{
						return;
					}
					
					try
					{
						// The result set is closed before its statement. On any exception both
						// references are still cleared so the next call begins afresh, and a
						// warning is recorded.
						m_valueRowSet.close();
						m_valueRowSet = null;
						m_statement.close();
						m_statement = null;
					}
					catch (Exception ex)
					{
						m_valueRowSet = null;
						m_statement = null;
						m_messages.addWarning
							(new StringBuffer().append(ex).append(": ").append(ex.getMessage()).toString());
					}
				}		
			}
		}
	}
}
