package com.ralnoro.query;

import java.util.EventListener;

/**
 * Listener for actions performed on a query string, such as opening it from or
 * saving it to a view or a file.
 * 
 * @see com.ralnoro.query.QueryEvent
 */
public interface QueryEventListener extends EventListener {
	/**
	 * Called after a query has been opened or saved.
	 * 
	 * @see com.ralnoro.query.QueryEvent
	 */
	public abstract void queryActionPerformed(QueryEvent e);
}
