package com.ralnoro.query.datasources;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the list of data sources that we support out of the box
 * @see DataSourceClassInfo
 * @see com.ralnoro.query.datasources.DataSource
 */
public class DataSourceClassInfoList extends Hashtable
{
	/**
	 * create a data source class info list for all the types.  For each type, put the class name,
	 * class type, display name, and the properties definer class name (empty if none)
	 */
	public DataSourceClassInfoList()
	{
		// Each key equals the entry's class type. Display names can differ from the key, for
		// example "HRVision" is shown as "HR Vision".
		super();

		put("JDBC-ODBC", new DataSourceClassInfo("com.ralnoro.query.datasources.JdbcOdbcDataSource", "JDBC-ODBC", "JDBC-ODBC", ""));
		put("SHARENET", new DataSourceClassInfo("com.ralnoro.query.datasources.SharenetDataSource", "SHARENET", "SHARENET", ""));
		put("WebAf", new DataSourceClassInfo("com.ralnoro.query.datasources.WebAfDataSource", "WebAf", "WebAf", ""));
		put("HRVision", new DataSourceClassInfo("com.ralnoro.query.datasources.HRVDataSource", "HRVision", "HR Vision", ""));
		put("SAS/Connect", new DataSourceClassInfo("com.ralnoro.query.datasources.SasConnectDataSource", "SAS/Connect", "SAS/Connect", "com.ralnoro.query.visuals.SasConnectPropertyDefiner"));

		put("SAS Int Tech", new DataSourceClassInfo("com.ralnoro.query.datasources.SasITDataSource", "SAS Int Tech", "SAS Integration Technologies", "com.ralnoro.query.visuals.SasITPropertyDefiner"));
	}

	/**
	 * Look up a data source by its display name.
	 * @param displayName a displayable string that likely came from a config file or user input.
	 * @return DataSourceClassInfo object that maps between definable class names and types and the class name used.
	 */
	public DataSourceClassInfo getClassInfoByDisplayName(String displayName)
	{
		// Linear scan with case-sensitive equals on the display name. A null or unknown name
		// returns null. Hashtable order is unspecified, so duplicate display names would give an
		// arbitrary match.
		for (Enumeration e = elements() ; e.hasMoreElements() ;)
		{
			DataSourceClassInfo classInfo = (DataSourceClassInfo) e.nextElement();
			if (classInfo.getDisplayName().equals(displayName))
			{
				return classInfo;
			}
		}
		return null;
	}
} // End Class
