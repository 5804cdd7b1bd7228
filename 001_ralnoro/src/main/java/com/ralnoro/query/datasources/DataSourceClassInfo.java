package com.ralnoro.query.datasources;

/**
 * This object describes a class.  Its display name is the presentable name, the type the
 * internal name used, and its className is the actual class path.
 * @see DataSourceClassInfoList
 * @see com.ralnoro.query.datasources.DataSource
 */

public class DataSourceClassInfo
{

	/**
	 * All names are kept exactly as passed; only the display name and the properties definer are
	 * normalised.
	 */
	protected String m_className = null;
	protected String m_classType = null;
	protected String m_displayName = null;

	protected String m_propertiesDefiner = null;


	/**
	 * constructor from className, classType, displayName and propertiesDefiner
	 * @param className the internal name of the class (for ex: com.ralnoro.query.datasources.JdbcOdbcDataSource)
	 * @param classType unique synopsis for the type of datasource (JDBC-ODBC, JDBC-CONNECT, etc...)
	 * @param displayName the string that should be shown for this item in the selection list
	 * @param propertiesDefiner the prop definer class; an empty string means none
	 */
	public DataSourceClassInfo (String className, String classType, String displayName, String propertiesDefiner)
	{
		m_className = className;
		m_classType = classType;
		// A null or empty display name falls back to the class type, so getDisplayName is non-null
		// whenever classType is.
		if ((displayName!=null) && (displayName.length()!=0))
		{
			m_displayName = displayName;
		}
		else
		{
			m_displayName = classType;
		}
		// An empty string leaves the field null. A null argument also stays null, because
		// "".equals(null) is false. getPropertiesDefiner therefore returns null for both.
		if (!"".equals(propertiesDefiner))
		{
			m_propertiesDefiner = propertiesDefiner;
		}
	}

	/**
	 * constructor from className, classType, displayName
	 * @param className the internal name of the class (for ex: com.ralnoro.query.datasources.JdbcOdbcDataSource)
	 * @param classType unique synopsis for the type of datasource (JDBC-ODBC, JDBC-CONNECT, etc...)
	 * @param displayName the string that should be shown for this item in the selection list
	 */
	public DataSourceClassInfo (String className, String classType, String displayName)
	{
		m_className = className;
		m_classType = classType;
		if ((displayName!=null) && (displayName.length()!=0))
		{
			m_displayName = displayName;
		}
		else
		{
			m_displayName = classType;
		}
	}

	/**
	 * constructor from className, classType, with displayName being set equal to classType
	 * @param className the internal name of the class (for ex: com.ralnoro.query.datasources.JdbcOdbcDataSource)
	 * @param classType unique synopsis for the type of datasource (JDBC-ODBC, JDBC-CONNECT, etc...)
	 */
	public DataSourceClassInfo (String className, String classType)
	{
		// The display name is always the class type here, and the properties definer stays null.
		m_className = className;
		m_classType = classType;
		m_displayName = classType;
	}

	/**
	 * access the data source class info member: the internal name of the class
	 */
	public String getClassName()
	{
		return m_className;
	}

	/**
	 * access the data source class info member: unique synopsis for the type of datasource
	 */
	public String getClassType()
	{
		return m_classType;
	}

	/**
	 * access the data source class info member: the string that should be shown for this item in the selection list
	 */
	public String getDisplayName()
	{
		return m_displayName;
	}

	/**
	 * Returns null when the entry has no properties definer.
	 */
	public String getPropertiesDefiner()
	{
		return m_propertiesDefiner;
	}



} // End Class
