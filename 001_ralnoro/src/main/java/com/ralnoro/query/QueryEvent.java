package com.ralnoro.query;

import java.util.EventObject;

/**
 * Notification event sent to QueryEventListeners when a query string has been
 * opened from or saved to a view or a file.
 * 
 * @see com.ralnoro.query.QueryEventListener
 */
public class QueryEvent extends EventObject {
	/** Action name for saving a query to a view */
	public static String SAVE_VIEW_EVENT = "SAVE_VIEW";

	/** Action name for opening a query from a view */
	public static String OPEN_VIEW_EVENT = "OPEN_VIEW";

	/** Action name for saving a query to a file */
	public static String SAVE_FILE_EVENT = "SAVE_FILE";

	/** Action name for opening a query from a file */
	public static String OPEN_FILE_EVENT = "OPEN_FILE";

	/** Query string the action was performed on */
	protected QueryStringInterface eventSource;

	/** Name of the action which was performed */
	protected String m_actionName;

	/**
	 * Creates a QueryEvent for an action performed on a query string
	 * 
	 * @param evtsource
	 *            query string the action was performed on
	 * @param subEvent
	 *            name of the action which was performed
	 */
	public QueryEvent(QueryStringInterface evtsource, String subEvent) {
		// The query string is both the EventObject source and the value of getQueryString.
		super(evtsource);
		eventSource = evtsource;
		// Expected to be one of the *_EVENT names, but any string is stored as given.
		m_actionName = subEvent;
	}

	/**
	 * Gets the query string associated with this event
	 * 
	 * @return the query string the action was performed on
	 */
	public QueryStringInterface getQueryString() {
		return eventSource;
	}

	/**
	 * Gets the name of the action associated with this event
	 * 
	 * @return the action name
	 */
	public String getActionName() {
		return m_actionName;
	}
}
