/*
 * Keeps the user's defined connections and recently opened queries in two properties files under
 * the user's home directory, and reads a fixed system connection list from a resource. Each change
 * (add, change, delete) reloads the whole user list from disk, edits the Vector and rewrites the
 * file, so no edited list is kept in memory between calls. The static path fields are filled
 * lazily by the first load. Entries are read by index until one has an empty display string.
 * Opening a data source picks its class by connection type and builds it reflectively, and opening
 * a saved query binds SQL text or a view to the connection with the saved name.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceClassInfo;
import com.ralnoro.query.datasources.DataSourceClassInfoList;
import com.ralnoro.query.visuals.QueryResource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class ConnectionHandler
{
	/**
	 * bundle supplies localized header and message text. userConnectPath and userRecentPath stay
	 * null until the matching list getter first runs, and the write methods use whatever path is
	 * set at that point.
	 */
	protected static QueryResource bundle;
	protected static QueryResource systemConnectProperties;
	protected static Properties userConnectProperties;
	protected static Properties userRecentProperties;
	protected static String userConnectPath;
	protected static String userRecentPath;
	/**
	 * Starts false and is set true only when a user file path gets resolved; the shown code never
	 * sets it back to false.
	 */
	static boolean m_bLocalDefineAccessable;

	static
	{
		bundle = new QueryResource(ConnectionHandler.class);
		systemConnectProperties = new QueryResource("com.ralnoro.query.Connection");
	}

	public static boolean isLocalDefineAccessable()
	{
		return m_bLocalDefineAccessable;
	}

	/**
	 * Inserting at position 0 puts the new connection first, so it is written as entry 0 and every
	 * older entry moves up one index.
	 */
	public static void addDefinedConnection(DefinedConnection newConnection, MessageHandler messages)
	{
		Vector existingList = getUserDefinedConnectionList(messages);
		existingList.insertElementAt(newConnection, 0);
		_writeDefinedConnections(existingList, messages);
	}

	/**
	 * Only the first entry equal to connectToChange is replaced, and it keeps its position; if
	 * nothing matches, the file is rewritten with the list unchanged.
	 */
	public static void changeDefinedConnection(DefinedConnection connectToChange, DefinedConnection newConnect, MessageHandler messages)
	{
		Vector existingList = getUserDefinedConnectionList(messages);
		int size = existingList.size();
		for (int index = 0; index < size; index++)
		{
			DefinedConnection connect = (DefinedConnection) existingList.elementAt(index);
			if (connect.equals(connectToChange))
			{
				existingList.removeElementAt(index);
				existingList.insertElementAt(newConnect, index);
				break;
			}
		}
		_writeDefinedConnections(existingList, messages);
	}

	public static void deleteDefinedConnection(DefinedConnection connectToDelete, MessageHandler messages)
	{
		Vector existingList = getUserDefinedConnectionList(messages);
		existingList.removeElement(connectToDelete);
		_writeDefinedConnections(existingList, messages);
	}

	/**
	 * Overwrites the whole file with two comment lines (header and current date), then lets each
	 * connection write itself with its list index, which is the index the loader reads it back by.
	 * Any exception, including one from dump, becomes an internal save error.
	 */
	protected static void _writeDefinedConnections(Vector existingList, MessageHandler messages)
	{
		try
		{
			FileWriter output = new FileWriter(userConnectPath);
			output.write("# " + (bundle.getString("Connection.Header.txt")));
			output.write("\n");

			output.write("# " + (new Date()));
			output.write("\n");

			int size = existingList.size();
			for (int index = 0; index < size; index++)
			{
				DefinedConnection connect = (DefinedConnection) existingList.elementAt(index);
				connect.dump(output, index);
			}
			output.close();
		}
		catch (Exception e)
		{
			messages.addInternalError((bundle.getString("Message.ConnectionHandler.SaveError.txt")) + "\n" + e);
		}
	}

	/**
	 * User connections come first and system connections are appended after them, so the combined
	 * list keeps that order.
	 */
	public static Vector getDefinedConnectionList(MessageHandler messages)
	{
		Vector returnList = new Vector();

		returnList = getUserDefinedConnectionList(messages);
		Vector systemList = getSystemDefinedConnectionList(messages);

		for (int index = 0; index < systemList.size(); index++)
			returnList.addElement(systemList.elementAt(index));

		return returnList;
	}

	/**
	*	Get the user defined connection list
	*/
	public static Vector getUserDefinedConnectionList(MessageHandler messages)
	{
		Vector returnList = new Vector();

		//determine if we're doing the locallist or remotelist

		try
		{
			// The path is built once and then reused; for example, home /home/u with separator /
			// gives /home/u/_QueryConnection.properties.
			if (userConnectPath == null)
			{
				userConnectPath = System.getProperty("user.home") +
								 System.getProperty("file.separator") +
								 "_QueryConnection.properties";
				m_bLocalDefineAccessable = true;
			}
		}
		catch (Exception e)
		{
			//right now, we're only catching the applet exception
			if (!(e.getClass().getName().equals("sun.applet.AppletSecurityException")))
				messages.addInternalError((bundle.getString("Message.ConnectionHandler.LoadError.txt")) + "\n" + e);
			//either way, just return
			return returnList;
		}

		try
		{
			// A missing file means nothing has been saved yet, so it quietly gives an empty list;
			// any other read failure is reported. Each call replaces userConnectProperties with a
			// fresh load.
			InputStream input = new FileInputStream(userConnectPath);
			userConnectProperties = new Properties();
			userConnectProperties.load(input);
			input.close();

		}
		catch (Exception e)
		{
			//only worry if not FileNotFound exception
			if (!(e instanceof FileNotFoundException))
				messages.addInternalError((bundle.getString("Message.ConnectionHandler.LoadError.txt")) + "\n" + e);
			return returnList;
		}

		// Reads entries 0, 1, 2 and onward, stopping at the first without a display string; with
		// entries 0, 1 and 3 only two connections come back.
		int index = 0;
		// The field was just assigned, so the break on an empty display string is what ends this
		// loop.
		while (userConnectProperties != null)
		{
			DefinedConnection connect = new DefinedConnection(userConnectProperties, index);
			if (connect.m_displayString != null && connect.m_displayString.length() > 0)
				returnList.addElement(connect);
			else
				break;
			index++;
		}

		return returnList;
	}

	public static Vector getSystemDefinedConnectionList(MessageHandler messages)
	{
		Vector returnList = new Vector();

		int index = 0;
		// Same index scan as the user list, but over the system connection resource.
		while (systemConnectProperties != null)
		{
			DefinedConnection connect = new DefinedConnection(systemConnectProperties, index);
			if (connect.m_displayString != null && connect.m_displayString.length() > 0)
				returnList.addElement(connect);
			else
				break;
			index++;
		}

		return returnList;
	}

	/**
	 * The display string is the text after the last separator: "/q/a.sql" with "/" gives "a.sql".
	 * A separator at position 0, as in "/a.sql", or none at all keeps the full path.
	 */
	public static void addRecentQuery(String connectionName, String strPath, String type, MessageHandler messages)
	{
		String displayString = strPath;
		int index = strPath.lastIndexOf(System.getProperty("file.separator"));
		if (index > 0)
			displayString = strPath.substring(index + 1);

		SavedQueryObject newRecentQuery = new SavedQueryObject(strPath, displayString, type, connectionName);
		Vector existingList = getUserDefinedRecentQueryList(messages);
		// Newest first; an existing entry for the same path is not removed, so reopening a file
		// adds a second entry.
		existingList.insertElementAt(newRecentQuery, 0);
		_writeRecentQueryList(existingList, messages);

	}
	/**
	 * The list is rebuilt from the file on each call, so removal depends on how SavedQueryObject's
	 * equals matches recentQuery; only the first match is removed.
	 */
	public static void deleteSavedQuery(Object recentQuery, MessageHandler messages)
	{
		Vector existingList = getUserDefinedRecentQueryList(messages);
		existingList.removeElement(recentQuery);
		_writeRecentQueryList(existingList, messages);
	}

	/**
	 * Same file layout as the connection file: header, date, then each saved query dumped with its
	 * index.
	 */
	protected static void _writeRecentQueryList(Vector existingList, MessageHandler messages)
	{
		try
		{
			FileWriter output = new FileWriter(userRecentPath);
			output.write("# " + (bundle.getString("RecentQueryList.Header.txt")));
			output.write("\n");

			output.write("# " + (new Date()));
			output.write("\n");

			int size = existingList.size();
			for (int index = 0; index < size; index++)
			{
				SavedQueryObject connect = (SavedQueryObject) existingList.elementAt(index);
				connect.dump(output, index);
			}
			output.close();
		}
		catch (Exception e)
		{
			messages.addInternalError((bundle.getString("Message.ConnectionHandler.SaveError.txt")) + "\n" + e);
		}
	}

	/**
	 * Mirrors the connection loader for _RecentQueries.properties and also sets the local-define
	 * flag.
	 */
	public static Vector getUserDefinedRecentQueryList(MessageHandler messages)
	{
    	Vector returnList = new Vector();
		int index = 0;
        try
        {
    	    if (userRecentPath == null)
    	    {
        	   userRecentPath = System.getProperty("user.home") +
            			   System.getProperty("file.separator") +
                       "_RecentQueries.properties";
				m_bLocalDefineAccessable = true;
    	   }
        }
        catch (Exception e)
        {
        	  //right now, we're only catching the applet exception
        	  if (!(e.getClass().getName().equals("sun.applet.AppletSecurityException")))
                messages.addInternalError((bundle.getString("Message.ConnectionHandler.LoadError.txt")) + "\n" + e);
		      //either way, just return
		      return returnList;
        }


        try
        {
			InputStream input = new FileInputStream(userRecentPath);
			userRecentProperties = new Properties();
			userRecentProperties.load(input);
			input.close();

		}
		catch (Exception e)
		{
			//only worry if not FileNotFound exception
			if (!(e instanceof FileNotFoundException))
				messages.addInternalError((bundle.getString("Message.ConnectionHandler.LoadError.txt")) + "\n" + e);
			return returnList;
		}

	    SavedQueryObject connect;
		// The only exit is the break at the first index whose display string is missing or empty.
		while (true)
		{
			connect = new SavedQueryObject(userRecentProperties, index);
			if (connect.m_displayString != null && connect.m_displayString.length() > 0)
				returnList.addElement(connect);
			else
                break;
			index++;
		}

        return returnList;
	}

	/**
	 * Matching ignores case, and user connections are searched before system ones, so a user
	 * connection hides a system connection with the same name. The first match is opened even if
	 * opening it fails, and null means no name matched or the open failed.
	 */
	public static DataSource openDataSourcebyName(String displayname, MessageHandler messages) throws QueryException
	{
		DefinedConnection connection;
		Vector userDataSources = getUserDefinedConnectionList(messages);
		for (int i = 0; i < userDataSources.size(); i++)
		{
			connection = (DefinedConnection) userDataSources.elementAt(i);
			if (connection.getDisplayString().equalsIgnoreCase(displayname))
				return openDataSource(connection, messages);
		}
		Vector systemDataSources = getSystemDefinedConnectionList(messages);
		for (int i = 0; i < systemDataSources.size(); i++)
		{
			connection = (DefinedConnection) systemDataSources.elementAt(i);
			if (connection.getDisplayString().equalsIgnoreCase(displayname))
				return openDataSource(connection, messages);
		}

		return null;
	}

	/**
	 * connectParm must be a DefinedConnection. Its type picks the class entry, and that class
	 * needs a public constructor taking (DefinedConnection, MessageHandler). An unknown type is
	 * reported and gives null.
	 */
	public static DataSource openDataSource(Object connectParm, MessageHandler messages) throws QueryException
	{
		DefinedConnection connect = (DefinedConnection) connectParm;
		DataSource returnValue = null;

		DataSourceClassInfoList classList = new DataSourceClassInfoList();
		DataSourceClassInfo classInfo = (DataSourceClassInfo) classList.get(connect.m_type);
		if (classInfo == null)
		{
			messages.addError(bundle.messageString("Message.ConnectionHandler.TypeError.fmt.txt", connect.m_type));
			return null;
		}
		try
		{
			Class dataSourceClass = Class.forName(classInfo.getClassName());

			Class[] signature = {DefinedConnection.class, MessageHandler.class};
			Constructor constructor = dataSourceClass.getConstructor(signature);
			Object[] args = {connect, messages};
			returnValue = (DataSource) constructor.newInstance(args);
		}
		catch (InvocationTargetException e)
		{
			// A QueryException thrown inside the constructor arrives wrapped, so it is unwrapped
			// and rethrown to keep the data source's own error; other failures are reported and
			// give null.
			if (e.getTargetException() instanceof QueryException)
				throw (QueryException) e.getTargetException();
			messages.addError((bundle.getString("Message.ConnectionHandler.LoadError.txt")) + "\n" + e.getMessage());
			return null;
		}
		catch (Exception e)
		{
			messages.addError((bundle.getString("Message.ConnectionHandler.LoadError.txt")) + "\n" + e.getMessage());
			return null;
		}

		// The data source is named after the connection's display string.
		returnValue.setName(connect.getDisplayString());
		return returnValue;
	}

	public static Query openSavedQuery(Object queryInfoParm, MessageHandler messages)
	{
		Query returnValue = null;
		DataSource dataSource = null;

		SavedQueryObject queryInfo = (SavedQueryObject) queryInfoParm;

		StringBuffer sqlText = new StringBuffer();
		// Only FILE entries read SQL from disk, using the platform default charset in
		// 500-character chunks; read returns -1 at end of file, which ends the loop. A read
		// failure returns null before any connection is opened.
		if ("FILE".equalsIgnoreCase(queryInfo.m_type))
		{
			InputStreamReader input = null;
			try
			{
				input = new InputStreamReader(new FileInputStream(queryInfo.m_location));
	    		char[] charArray = new char[500];
		 		int read;
				while ((read = input.read(charArray)) > 0)
					sqlText.append(charArray, 0, read);
			} catch (Exception e)
			{
				messages.addError(e, (bundle.getString("Message.ConnectionHandler.LoadError.txt")));
				return null;
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					} catch (Exception e) {}
				}
			}
		}

		try
		{
			// Any exception, including a QueryException from the data source, is dropped here; the
			// null check below then reports a generic load error instead.
			dataSource = openDataSourcebyName(queryInfo.m_connectionName, messages);
		} catch (Exception e) {}

		if (dataSource == null)
			messages.addError((bundle.getString("Message.ConnectionHandler.LoadError.txt")));
		else
		{
			returnValue = new Query(dataSource, messages);
			// VIEW entries open the view named by the saved location; every other type uses
			// sqlText, which is empty unless the type was FILE.
			if ("VIEW".equalsIgnoreCase(queryInfo.m_type))
				returnValue.openQueryFromView(null, true, queryInfo.m_location);
			else
				returnValue.setSQL(sqlText.toString());
		}

		return returnValue;
	}

}
