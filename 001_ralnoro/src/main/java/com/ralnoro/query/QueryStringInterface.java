package com.ralnoro.query;

import com.ralnoro.ModelInterface;
import com.ralnoro.rmi.Connection;

import java.io.IOException;

/**
 * Model of an SQL query string that can be opened from and saved to views and files, with
 * listeners notified of those actions.
 */
public interface QueryStringInterface extends ModelInterface {
	/**
	 * Retrieves SQL query string
	 * 
	 * @return SQL query string
	 */
	public String getSQL();

	/**
	 * Sets the SQL query string; an implementation may treat null and empty as clearing the query.
	 */
	public void setSQL(String sql);

	/**
	 * Retrieves the formatted SQL query string.
	 * 
	 * @return Formatted SQL string
	 */
	public String getFormattedSQL();

	/**
	 * Determines whether the SQL string is valid or not.
	 * 
	 * @return is the current SQL valid
	 */
	public boolean isValidSQL();

	/**
	 * Accessor to the name of the view the query was last opened from or saved
	 * to.
	 */
	public String getViewName();

	/**
	 * Accessor to the name of the file the query was last opened from or saved
	 * to.
	 */
	public String getFileName();

	/**
	 * Adds a query event listener, which is notified when a query is opened
	 * or saved.
	 * 
	 * @param listener
	 *            query event listener
	 * @see com.ralnoro.query.QueryEventListener
	 * @see com.ralnoro.query.QueryEvent
	 */
	public void addQueryEventListener(QueryEventListener listener);

	/**
	 * Removes a query event listener.
	 * 
	 * @param listener
	 *            query event listener
	 * @see com.ralnoro.query.QueryEventListener
	 * @see com.ralnoro.query.QueryEvent
	 */
	public void removeQueryEventListener(QueryEventListener listener);

	/**
	 * Retrieves the connection associated with this query string
	 * 
	 * @return the connection
	 */
	public Connection getConnection();

	/**
	 * Sets the connection associated with the query.
	 * 
	 * @param conn
	 *            connection to the server
	 */
	public void setConnection(Connection conn);

	/**
	 * Opens a query stored in a view.
	 * 
	 * @param viewName
	 *            name of the view
	 */
	public void openQueryFromView(String viewName) throws IOException;

	/**
	 * Saves the query to a view.
	 * 
	 * @param viewName
	 *            name of the view the query is saved to
	 */
	public void saveQueryToView(String viewName) throws IOException;

	/**
	 * Saves the query to a file.
	 * 
	 * @param fileName
	 *            name of the file to which the query is written
	 */
	public void saveQueryToFile(String fileName) throws IOException;

	/**
	 * Opens a query stored in a file.
	 * 
	 * @param fileName
	 *            name of the file from which the query is read
	 */
	public void openQueryFromFile(String fileName) throws IOException;
}
