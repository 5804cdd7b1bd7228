package com.ralnoro.query;

import com.ralnoro.Component;
import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.rmi.Connection;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Vector;

/**
 * SQL query string
 * 
 * This Java Bean holds an SQL query string. When a connection is set, the
 * string is kept in sync with a Query built on that connection, and the query
 * can be opened from and saved to views and files.
 */
public class QueryString extends Component implements QueryStringInterface {
	static final long serialVersionUID = -635446912160718601L;

	/**
	 * Bean property name for the connection
	 */
	public static final String connectionProperty = "connection";

	/**
	 * Bean property name for the SQL query string
	 */
	public static final String sqlProperty = "sql";

	static QueryResource bundle = new QueryResource(QueryString.class);

	static final String RB_KEY = "QueryString.";

	/**
	 * Current SQL query string
	 */
	private String m_sql;

	/**
	 * Connection to the server the query is built on
	 */
	private Connection m_connection;

	/**
	 * Query model built on the connection
	 */
	private transient Query m_query;

	/**
	 * internal error message handler for messages written by the Query.
	 */
	private transient MessageHandler m_messages;

	/**
	 * Listeners notified when a query is opened or saved
	 */
	private transient Vector m_queryListeners;

	private transient ModelChangeListener m_changeSupport;

	/**
	 * The view name associated with this query string
	 */
	protected String m_viewName;

	/**
	 * The file name associated with this query string
	 */
	protected String m_fileName;

	private transient PropertyChangeSupport m_propertyChangeSupport;

	/**
	 * Constructs a new QueryString
	 */
	public QueryString() {
		_initializeAllData();
	}

	/**
	 * Constructs a QueryString with a passed SQL string
	 * 
	 * @param sql
	 *            SQL query string
	 */
	public QueryString(String sql) {
		this();
		setSQL(sql);
	}

	/**
	 * Constructs a QueryString with a passed connection
	 * 
	 * @param conn
	 *            connection which is used by this bean
	 */
	public QueryString(Connection conn) {
		this();
		setConnection(conn);
	}

	/**
	 * Constructs a QueryString with a passed connection and SQL string
	 * 
	 * @param conn
	 *            connection which is used by this bean
	 * @param sql
	 *            SQL query string
	 */
	public QueryString(Connection conn, String sql) {
		this();
		setConnection(conn);
		setSQL(sql);
	}

	/**
	 * Retrieves SQL query string
	 * 
	 * @return SQL query string
	 */
	public String getSQL() {
		// With a query present, the query's SQL is authoritative and overwrites the cached string.
		if (m_query != null) {
			m_sql = m_query.getSql();
		}
		// Never returns null; an unset string reads as empty.
		if (m_sql == null) {
			m_sql = "";
		}
		return m_sql;
	}

	/**
	 * Stores the formatted text in m_sql as a side effect; without a query, the cached string is
	 * returned unformatted.
	 */
	private String getFormattedSQL(String sql) {
		if (m_query != null) {
			m_sql = QueryUtils.formatSql(sql, m_query.getDataSource());
		}
		if (m_sql == null) {
			m_sql = "";
		}
		return m_sql;
	}

	/**
	 * Retrieves the formatted SQL query string.
	 * 
	 * @return Formatted SQL string
	 */
	public String getFormattedSQL() {
		return getFormattedSQL(getSQL());
	}

	/**
	 * Sets SQL query string
	 * 
	 * If a query exists, it is set to the SQL string, or cleared if the string
	 * is null or empty.
	 * 
	 * @param sql
	 *            SQL query string
	 */
	public void setSQL(String sql) {
		String oldVal = m_sql;
		// A null current value always fires, even when the new value is also null.
		boolean fireIt = (m_sql == null);
		if (!fireIt) {
			// m_sql is set before the query is updated; if the query throws, the cache already
			// holds the new value.
			if (!m_sql.equals(sql)) {
				m_sql = sql;
				fireIt = true;
			}
		}
		if (fireIt) {
			if (m_query != null) {
				// Null and empty both clear the query instead of parsing.
				if (sql != null && !sql.equals("")) {
					m_query.setSQL(sql);
				} else {
					m_query.clear();
				}
				// m_messages is set whenever m_query is set by setQuery, so it is not null here.
				m_messages.firePropertyChanges();
			}
			m_sql = sql;
			firePropertyChange(sqlProperty, oldVal, sql);
		}
	}

	/**
	 * Determines whether the SQL string is valid or not.
	 * 
	 * @return is the current SQL valid
	 */
	public boolean isValidSQL() {
		boolean isIt = true;
		if (m_query != null) {
			isIt = m_query.isValidSql();
		}
		return isIt;
	}

	/**
	 * Connects to the server and creates the query if it does not exist yet.
	 */
	public void connect() {
		// Without a connection nothing happens and no query is created.
		if (m_connection == null) {
			return;
		}
		try {
			if (!m_connection.isConnected()) {
				m_connection.connect();
			}
			if (m_query == null) {
				// A query is created only once per connection; setConnection drops it when the
				// connection changes.
				_newDataSource(m_connection);
			}
		} catch (Exception e) {
			String errMsg = bundle.messageString("QueryString.ConnectionError",
					m_connection.getHost());
			if (m_messages != null) {
				m_messages.addError(errMsg);
			} else {
				System.out.println(errMsg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the connection associated with the query and connects to it.
	 * 
	 * @param conn
	 *            connection to the server
	 */
	public void setConnection(Connection conn) {
		Connection oldConn = m_connection;
		// Reconnects only when the connection differs by equals; setting null when already null
		// still fires.
		boolean doNew = oldConn != null;
		if (doNew) {
			doNew = !oldConn.equals(conn);
		} else {
			doNew = true;
		}
		if (doNew) {
			if (m_query != null) {
				m_sql = m_query.getSql();
				setQuery(null);
			}
			m_connection = conn;
			connect();
			firePropertyChange(connectionProperty, oldConn, conn);
		}
	}

	/**
	 * Retrieves the connection associated with this class
	 * 
	 * @return the connection
	 */
	public Connection getConnection() {
		return m_connection;
	}

	void setQuery(Query query) {
		m_query = query;
		if (query != null) {
			// 65535 is passed as the event mask so that any model change refires the sql property.
			m_query.addPropertyListener(getChangeSupport(), 65535);
			m_messages = m_query.getMessageHandler();
		}
	}

	/**
	 * Returns the listener which fires an "sql" property change whenever the
	 * query changes.
	 */
	private ModelChangeListener getChangeSupport() {
		if (m_changeSupport == null) {
			m_changeSupport = new ModelChangeListener() {
				// Old value is "", so listeners always see a change even when the SQL is the same.
				public void modelChangeCallback(ModelChangeEvent event) {
					String newsql = getSQL();
					firePropertyChange(sqlProperty, "", newsql);
				}
			};
		}
		return m_changeSupport;
	}

	/**
	 * Gets the query object, creating it from the connection if needed
	 * 
	 * @return query model
	 */

	Query getQuery() {
		// Lazily builds the query only when a connection is known; returns null otherwise.
		if (m_query == null) {
			if (m_connection != null) {
				_initializeAllData();
				connect();
			}
		}
		return m_query;
	}

	/**
	 * Sets the name of the view the query was last opened from or saved to.
	 */
	private void setViewName(String newView) {
		m_viewName = newView;
	}

	/**
	 * Accessor to the name of the view the query was last opened from or saved
	 * to.
	 */
	public String getViewName() {
		return m_viewName;
	}

	/**
	 * Sets the name of the file the query was last opened from or saved to.
	 */

	private void setFileName(String newFile) {
		m_fileName = newFile;
	}

	/**
	 * Accessor to the name of the file the query was last opened from or saved
	 * to.
	 */
	public String getFileName() {
		return m_fileName;
	}

	/**
	 * Opens a query stored in a view.
	 * 
	 * @param viewName
	 *            name of the view
	 * @exception IOException
	 *                if no query could be created
	 */
	public void openQueryFromView(String viewName) throws IOException {
		openQueryFromView(viewName, null);
	}

	/**
	 * Opens a query stored in a view.
	 * 
	 * @param viewName
	 *            name of the view
	 * @param password
	 *            password needed to open the view
	 * @exception IOException
	 *                if no query could be created
	 */
	public void openQueryFromView(String viewName, String password)
			throws IOException {
		// The name is recorded before the open runs, even if it then fails.
		setViewName(viewName);
		if (m_query == null) {
			connect();
		}
		if (m_query != null) {
			m_query.openQueryFromView(viewName, password);
			// Listeners are told only when the message handler reports no failure; failures raise
			// no exception.
			if (!m_messages.failureHasOccurred()) {
				m_messages.firePropertyChanges();
				queryNotify(QueryEvent.OPEN_VIEW_EVENT);
			}
		} else {
			String errMsg = bundle.messageString(
					"QueryString.IOException", "openQueryFromView");
			// Thrown only when no query could be created, such as with no connection.
			throw new IOException(errMsg);
		}
	}

	/**
	 * Saves the query to a view.
	 * 
	 * @param viewName
	 *            name of the view the query is saved to
	 * @param viewPassword
	 *            password for the view
	 * @exception IOException
	 *                if no query could be created
	 */
	public void saveQueryToView(String viewName, String viewPassword)
			throws IOException {
		// The view name is recorded before saving, even if the save fails.
		setViewName(viewName);
		if (m_query == null) {
			connect();
		}
		if (m_query != null) {
			m_query.saveQueryToView(viewName, viewPassword);
			if (!m_messages.failureHasOccurred()) {
				m_messages.firePropertyChanges();
				queryNotify(QueryEvent.SAVE_VIEW_EVENT);
			}
		} else {
			String errMsg = bundle.messageString(
					"QueryString.IOException", "saveQueryToView");
			throw new IOException(errMsg);
		}
	}

	/**
	 * Saves the query to a view.
	 * 
	 * @param viewName
	 *            name of the view the query is saved to
	 * @exception IOException
	 *                if no query could be created
	 */
	public void saveQueryToView(String viewName) throws IOException {
		saveQueryToView(viewName, null);
	}

	/**
	 * Opens a query stored in a file.
	 * 
	 * @param fileName
	 *            name of the file from which the query is read
	 * @exception IOException
	 *                if no query could be created
	 */
	public void openQueryFromFile(String fileName) throws IOException {
		setFileName(fileName);
		if (m_query == null) {
			connect();
		}
		if (m_query != null) {
			m_query.openQueryFromFile(fileName);
			if (!m_messages.failureHasOccurred()) {
				m_messages.firePropertyChanges();
				queryNotify(QueryEvent.OPEN_FILE_EVENT);
			}
		} else {
			String errMsg = bundle.messageString(
					"QueryString.IOException", "openQueryFromFile");
			throw new IOException(errMsg);
		}
	}

	/**
	 * Saves the query to a file.
	 * 
	 * @param fileName
	 *            name of the file to which the query is written
	 * @exception IOException
	 *                if no query could be created
	 */
	public void saveQueryToFile(String fileName) throws IOException {
		// The file name is recorded before saving, even if the save fails.
		setFileName(fileName);
		if (m_query == null) {
			connect();
		}
		if (m_query != null) {
			m_query.saveQueryToFile(fileName);
			if (!m_messages.failureHasOccurred()) {
				m_messages.firePropertyChanges();
				queryNotify(QueryEvent.SAVE_FILE_EVENT);
			}
		} else {
			String errMsg = bundle.messageString(
					"QueryString.IOException", "saveQueryToFile");
			throw new IOException(errMsg);
		}
	}

	/**
	 * Adds a query event listener, which is notified when a query is opened
	 * or saved.
	 * 
	 * @param listener
	 *            query event listener
	 * @see com.ralnoro.query.QueryEventListener
	 * @see com.ralnoro.query.QueryEvent
	 */
	public void addQueryEventListener(QueryEventListener listener) {
		if (m_queryListeners == null) {
			m_queryListeners = new Vector();
		}
		if (!m_queryListeners.contains(listener)) {
			m_queryListeners.addElement(listener);
		}
	}

	/**
	 * Removes a query event listener.
	 * 
	 * @param listener
	 *            query event listener
	 * @see com.ralnoro.query.QueryEventListener
	 * @see com.ralnoro.query.QueryEvent
	 */
	public synchronized void removeQueryEventListener(
			QueryEventListener listener) {
		if (m_queryListeners != null) {
			if (m_queryListeners.contains(listener)) {
				m_queryListeners.removeElement(listener);
			}
		}
	}

	/**
	 * Notifies all query event listeners of the performed action
	 */
	private void queryNotify(String actionName) {
		QueryEvent evt = new QueryEvent(this, actionName);
		if (m_queryListeners != null) {
			Vector v;
			synchronized (this) {
				// Listeners get a snapshot, so one may add or remove listeners during notification
				// without disturbing this loop.
				v = (Vector) m_queryListeners.clone();
			}
			if (v != null) {
				int count = v.size();
				for (int i = 0; i < count; i++) {
					QueryEventListener q = (QueryEventListener) v.elementAt(i);
					q.queryActionPerformed(evt);
				}
			}
		}
	}

	/**
	 * Creates a new Query on the given connection and sets it to the current
	 * SQL.
	 */
	private void _newDataSource(Connection conn) {
		try {
			if (m_messages == null) {
				m_messages = new MessageHandler();
			}
			// The message handler is shared by the data source and the query, so both report into
			// it.
			setQuery(new Query(new WebAfDataSource(conn, m_messages)));
			if (m_sql == null) {
				m_sql = "";
			}
			// Pushes the cached SQL, empty if never set, into the new query.
			m_query.setSQL(m_sql);
		} catch (QueryException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns bean property metadata.
	 * 
	 * @return an array of property descriptor information.
	 */
	public static ExtendedBeanInfo getExtendedBeanInfo() {
		// Each entry is a list of name/value pairs describing one bean property.
		String[][][] propertyMetadata = {
				{ { "Name", "text" },
						{ "Description", bundle.getString("QueryStringBeanInfo.SqlDesc.txt") } },
				{ { "Name", "connection" },
						{ "Description", bundle.getString("QueryStringBeanInfo.ConnectionDesc.txt") } },
				{ { "Name", "viewName" },
						{ "Expert", "true" },
						{ "Description", bundle.getString("QueryStringBeanInfo.ViewNameDesc.txt") } },
				{ { "Name", "isValidSql" },
						{ "Expert", "true" },
						{ "Description", bundle.getString("QueryStringBeanInfo.IsValidDesc.txt") },
						{ "Bound", "true" } } };

		ExtendedBeanInfo ebi = new ExtendedBeanInfo();
		ebi.defaultInputPropertyName = "text";
		ebi.defaultOutputPropertyName = "text";
		ebi.shortDescription = bundle.getString("QueryStringBeanInfo.ShortDesc.txt");
		ebi.propertyMetadata = propertyMetadata;
		return ebi;
	}

	private void p(Object t) {
		System.out.println(t);
	}

	private void _initializeAllData() {
		// Called again from getQuery after deserialization, since these transient fields are not
		// restored.
		m_propertyChangeSupport = new PropertyChangeSupport(this);
		getChangeSupport();
	}

}
