package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.visuals.QueryResource;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
  * JdbcDataSource wraps a Jdbc Connection for the rest
  * of Query4Java.  It is also the base for other specific
  * kinds of JDBC datasources like ODBC.
  */
public class JdbcDataSource extends DataSource implements ExpressionConstants {

    /** The actual connection (JDBC driver connection object) */
    protected Connection m_connection;

    /** The databaseMetaData obtained after calling
      * m_connection.getMetaData(). This is a good source
      * of metadata information; saves you from having to call,
      * 1 by 1, m_connection.getMetaData.getWhatever.  */
    protected DatabaseMetaData m_databaseMetaData;

    /**
      * True when the underlying JDBC Connection object supports
      * multiple layers of hierarchy (Schemas and Tables).
      * When this flag is false, the hierarchy is assumed to be one
      * level deep: Tables.
      */
    protected boolean m_bHasSchemas = false;

    /**
      * The current datasource has a set of types of tables. This variable is
      * a String containing the possible datasource table types.
      */
    protected String m_strPossibleTableTypes = ",DATA,TABLE,BASE TABLE,VIEW,";

    /**
      * The current datasource has a set of types of tables. This variable is
      * a String array containing the datasource table types. This value is
      * got comparing the supported datasource table types with the possible
      * datasource table types and is used to get the datasource tables.
      */
    protected String [] m_strTableTypes;

    protected String m_strContext;

    /** A list objects that represent individual Schemas
      * or Tables that actually exist in the underlying datasource. */
    protected DataSourceContainerList m_containerList;

    /** The list of the names of all of the containers. */
    protected Vector m_namesVector = new Vector();

    /**
      * Maps each SQL type to its searchability; filled in by JdbcDataSourceColumn.
      */
    protected transient Hashtable m_typeInfo;

    // Driver classes tried in turn; the first entry is replaced by the requested driver.
    protected static String [] m_driverClassArray = {null, "com.ralnoro.net.sharenet.ShareNetDriver", "sun.jdbc.odbc.JdbcOdbcDriver", "com.ms.jdbc.odbc.JdbcOdbcDriver"};

    protected static QueryResource bundle = new QueryResource( JdbcDataSource.class );

    /**
     * Constructor intended to be called from derived classes. The derived class is
     * responsible for setting the following variables.
     *
     *    m_connection        A valid, open connection.
     *    m_databaseMetaData  Metadata for the connection.
     *
     * @param messages        MessageHandler for capturing diagnostics, statistics,
     *                        and progress reporting.
     */
    public
    JdbcDataSource(
        MessageHandler messages)
                throws QueryException {
        super(messages);
    }

    /**
      * This constructor attempts a JDBC DriverManager.getConnection
      * from the given information.  The error messages are
      * handled through the DataSource(messages) constructor.
      *
      * @param driverClass   complete package name for the
      *    JDBC class driver.
      *
      * @param strDriverUrl  complete URL for the JDBC driver.
      *
      * @param connectProperties  optional properties object for
      *   use in specifying JDBC connect parameters.
      *
      * @param messages      MessageHandler for capturing diagnostics, statistics,
      *                         and progress reporting.
      */
    public
    JdbcDataSource(
        String driverClass,
        String strDriverUrl,
        Properties connectProperties,
        MessageHandler messages)
                throws QueryException {
        super(messages);
        connect(
            driverClass,
            strDriverUrl,
            connectProperties);

        // A successful connect clears all messages, so a failure is still recorded here only when
        // no driver produced an open connection. In that case _initialize is skipped and no
        // metadata exists.
        if(m_messages.failureHasOccurred()) return;

        _initialize();
    }

    /**
      * This constructor attempts a JDBC DriverManager.getConnection
      * from the given information.  This uses an ODBC driver and
      * creates the URL in the standard manner used by ODBC:
      * jdbc:odbc:<i>dbname</i>.
      *
      * @param strOdbcName  string representing the ODBC name
      *                     for the underlying JDBC driver.
      *
      * @param connectProperties    optional properties object
      *                         for use in specifying JDBC
      *                         connect parameters.
      *
      * @param messages      MessageHandler for capturing diagnostics, statistics,
      *                         and progress reporting.
      */
    public
    JdbcDataSource(
        String strOdbcName,
        Properties connectProperties,
        MessageHandler messages)
                throws QueryException{
        super(messages);
        connect(
            "sun.jdbc.odbc.JdbcOdbcDriver",
            "jdbc:odbc:"+strOdbcName,
            connectProperties);

        if(m_messages.failureHasOccurred()) return;

        _initialize();
    }

    /**
     * This constructor uses an already initialized Connection
     * object. The important restriction on the JDBC connection
     * is that it be associated with a DatabaseMetadata object
     * (i.e., getMetaData() must be valid).
     *
     * @param connection   a valid, open connection to a JDBC database source.
     * @param messages     MessageHandler for capturing diagnostics, statistics,
     *                         and progress reporting.
     */
    public
    JdbcDataSource(
        Connection connection,
        MessageHandler messages)
            throws QueryException {
        super(messages);
        try {
            // A null or already closed connection leaves the object uninitialized and records no
            // message. Callers must check the connection themselves.
            if (connection != null && !connection.isClosed()) {
                setConnection(connection);

                _initialize();
            }
        }
        catch(SQLException e) {
            m_messages.addError(e, bundle, "Message.DataSource.connect.txt");
        }
    }

    /**
     * The final work of constructing a connection object
     * happens here.  Each driver class is loaded in turn and
     * DriverManager.getConnection is called until a connection is
     * established.  If the user provides a Properties object, then
     * that is passed as an argument to DriverManager.getConnection.
     *
     * @param driverClass          name of the JDBC driver class.
     *                         Example: "sun.jdbc.odbc.JdbcOdbcDriver"
     *
     * @param strDriverUrl         JDBC connect string.
     *                         Example: "jdbc:odbc:SAS-MVSdb1"
     *
     * @param connectProperties    optional properties which (might) specify
     *                         further parameters for the underlying
     *                         DriverManager.getConnection.
     */
    protected void
    connect(
        String driverClass,
        String strDriverUrl,
        Properties connectProperties) {

        //only true after a seemingly successful return (one which might
        //have a SQLWarning attached)
        boolean bConnected = false;

        //try the given driverclass first
        m_driverClassArray[0]= driverClass;

        // Slot 0 of the static m_driverClassArray has just been overwritten with the requested
        // driver. The array is shared, so every JdbcDataSource sees the last requested driver in
        // that slot. A null Properties is replaced with an empty one because getConnection(url,
        // properties) is always used.
        if(connectProperties == null) connectProperties = new Properties();

        //try to form a connection to the underlying JDBC Datasource.  This
        //involves making and loading a JDBC driver
        //
        for(int index = 0;
            ! bConnected && index<m_driverClassArray.length;
              index++){

            try {
                // Loading and instantiating the class gives the driver its chance to register with
                // DriverManager. The same URL is then offered to each driver in array order until
                // one returns an open connection.
                Class.forName (m_driverClassArray[index]).newInstance();

                Connection connection;

                connection =
                    DriverManager.getConnection(
                        strDriverUrl,
                        connectProperties);

                if ( connection != null && ! connection.isClosed() ) {
                    bConnected = true;
                    setConnection(connection);
                }
                else {
                    m_messages.addError(bundle, "Message.DataSource.noConnection.txt");
                }

            }
            catch (ClassNotFoundException e) {
                 m_messages.addError(bundle.messageString("Message.DataSource.thisJDBCDrvr.fmt.txt", driverClass, e.toString()));
                 m_connection = null;
            }

            catch (java.lang.ClassFormatError e) {
                 m_messages.addError(bundle.messageString("Message.DataSource.thisJDBCDrvr.fmt.txt", driverClass, e.toString()));
                 m_connection = null;
            }

            catch (SQLException e) {
                // Messages from earlier attempts are cleared here, so after a run of SQL failures
                // only the last one is reported. Class-loading failures above leave their messages
                // and move on to the next driver.
                m_messages.removeAllMessages();
                m_messages.addError(e, bundle, "Message.DataSource.connect.txt");
                m_connection = null;
            }

            catch (Exception e) {
                // Unlike the cases above, any other Exception or Error ends all attempts at once,
                // so the remaining drivers are not tried.
                m_messages.addInternalError(e, bundle.messageString("Message.DataSource.connect.txt"));
                m_connection = null;
                return;
            }

           catch (Error e) {
                m_messages.addInternalError( bundle.messageString("Message.DataSource.connect.txt") + " " + e.getLocalizedMessage() );
                m_connection = null;
                return;
            }

        } /* for each class in m_driverClassArray */

        // If the connect was successful, remove leftover error messages
        //
        if ( bConnected ) {
            m_messages.removeAllMessages();
        }
    }

    /**
     * Closes the underlying connection.  After closing, the data source
     * should not be used.
     */
    public void
    close(){
        // Metadata is dropped before closing, so it is unavailable afterwards even if close fails.
        m_databaseMetaData = null;

        try {
            if ( m_connection != null ) {
                m_connection.close();
            }
        }
        catch (SQLException e) {
            m_messages.addError(e, bundle, "Message.DataSource.closeConnection.txt");
        }
    }

    /**
     * Sometimes the underlying Connection object is needed
     * (particularly for dumping internal JDBC driver messages).
     * @return the Connection object
     */
    public Connection
    getConnection() {
        return m_connection;
    }

    /**
     * Get the product name for this data source.
     *
     * @return The product name for this data source or null if the product
     * name could not be obtained from the underlying driver. Example: "Oracle"
     */
    protected String
    _getDatabaseProductName() {
        try {
            // The capitalized name also becomes part of class names in setConnection and
            // getSqlLogic. For example, "MYDB" becomes "Mydb" and leads to a lookup of
            // "com.ralnoro.query.datasources.MydbSqlProperties".
            m_databaseProductName = m_databaseMetaData.getDatabaseProductName();
            // Capitalize:
            m_databaseProductName =
                m_databaseProductName.substring( 0, 1 ).toUpperCase()
                + m_databaseProductName.substring( 1 ).toLowerCase();
        }
        catch(SQLException e) {
            m_messages.addError(e, bundle, "Message.DataSource.getDPName.txt");
            m_databaseProductName = null;
        }
        return m_databaseProductName;
    }

    /** Get the product version for this data source.
     * @return the product version for this data source or null if the product
     * version could not be obtained from the underlying driver.
     */
    protected String
    _getDatabaseProductVersion() {
        try {
            m_databaseProductVersion = m_databaseMetaData.getDatabaseProductVersion();
        }
        catch(SQLException e) {
            m_messages.addError(e, bundle, "Message.DataSource.getDPVersion.txt");
            m_databaseProductVersion = null;
        }
        return m_databaseProductVersion;
    }

    /**
      * Does basic initialization common to all of the
      * JdbcDataSource constructors.
      */
    protected void
    _initialize() {
        // Grab the name
        setDefaultNameInfo();

        // Determine if we, in fact, have schemas.  If the metadata
        // supports schemas, then we will.
        try {
            // Any non-null result switches to schema mode, even when it holds no rows. In schema
            // mode, tables are not read here; each schema container reads its own tables on first
            // use.
            ResultSet schemaResultSet = m_databaseMetaData.getSchemas();

            // If the resultset exists, then we should try to
            // get containers and their tables as schemas.
            if (schemaResultSet != null) {
                m_bHasSchemas = true;

                // Read in the schema names
                while(schemaResultSet.next()) {
                    String strSchemaName = schemaResultSet.getString(1);
                    m_namesVector.addElement( strSchemaName.trim() );
                }

                schemaResultSet.close();

                // m_namesVector must be filled before this line because getItemCount returns its
                // size. The container list is kept parallel to it, one container per schema name
                // in the same order.
                m_containerList = new DataSourceContainerList( getItemCount() );
                for ( int index = 0; index < getItemCount(); index++ ) {
                    m_containerList.addElement( new JdbcDataSourceContainer( (String) m_namesVector.elementAt( index ) ) );
                }
            }
        }
        catch (SQLException e) {
            // Ignore the "optional feature not implemented" state.
            if ( ! "S1C00".equals( e.getSQLState() )) {
                m_messages.addError( e );
                return;
            }
        }
        catch (Exception e) {
            m_messages.addInternalError( e );
            return;
        }

        // Get the table types supported by the datasource
        try {
            // Reached with schemas, or without them when getSchemas raised SQL state S1C00. In the
            // second case m_bHasSchemas stays false and the flat table list is read below.
            ResultSet tableResultSet = m_databaseMetaData.getTableTypes();
            Vector tableTypes = new Vector();
            String tableType;

            // Read in the table types
            if (tableResultSet != null) {
                while(tableResultSet.next()) {
                    // Get the table type (in index 1)
                    tableType = tableResultSet.getString(1);
                    // A null type is not trimmed and becomes ",null,", which never matches.
                    // Otherwise " view " becomes "VIEW" and ",VIEW," is found. The surrounding
                    // commas stop partial matches such as "ABLE" inside ",TABLE,".
                    if ( tableType != null ) {
                        tableType = tableType.trim().toUpperCase();
                    }

                    // If it is a possible table type, add it to vector
                    if ( 0 <= m_strPossibleTableTypes.indexOf( "," + tableType + ",")) {
                        tableTypes.addElement( tableType );
                    }
                }

                tableResultSet.close();
            }

            // Convert vector to String array
            m_strTableTypes = new String[ tableTypes.size() ];
            for (int index = 0; index < tableTypes.size(); index++) {
                m_strTableTypes[index] =  (String)tableTypes.elementAt(index);
            }
        }
        catch (SQLException e) {
            m_messages.addError( e );
            return;
        }
        catch (Exception e) {
            m_messages.addInternalError( e );
            return;
        }
        
        // If no schemas this is the first level
        if ( ! m_bHasSchemas )
        {
            try {
                // Get all the tables (first level objects) that have one of the supported datasource
                // table types
                ResultSet tableResultSet = m_databaseMetaData.getTables(null, null, "%", m_strTableTypes);

                // Read in the table names
                if (tableResultSet != null) {
                    // The list is created only when the driver returns a result set. Otherwise
                    // m_containerList stays null, which getTable tolerates.
                    m_containerList = new DataSourceContainerList();

                    while(tableResultSet.next()) {
                        // Get the table name (index 3)
                        String tableName = tableResultSet.getString(3);
                        String tablePass = null;
                        // isView= true if type (index 4) is "VIEW"
                        boolean isView = QueryUtils.equalsIgnoreCase("VIEW", tableResultSet.getString(4));
                        try {
                            // Since this is non-standard, wrap it in a try block in case
                            // it doesnt exist.
                            tablePass = tableResultSet.getString("TABLE_PASS"); // non-standard column.
                        } catch (SQLException e) {
                            // S0022 and 42S22 are the standard SQLSTATEs for an unknown column,
                            // and error code 182 is treated the same way. Any other error is
                            // rethrown, which ends the listing at the catch below with the tables
                            // read so far.
                            if ( ! "S0022".equals( e.getSQLState() ) && ! "42S22".equals( e.getSQLState() ) && e.getErrorCode() != 182) throw e;
                        }
                        tableName = tableName.trim();
                        // Names and tables are added together so the index of a name in
                        // m_namesVector matches its table in m_containerList.
                        m_namesVector.addElement(tableName);
                        m_containerList.addElement(new JdbcDataSourceTable(tableName, tablePass, isView));
                    }

                    tableResultSet.close();
                }
            }
            catch (Exception e) {
                m_messages.addError(e, bundle, "Message.DataSource.getTables.txt");
            }
        }
    }

    /**
      * Initializes a newly constructed JdbcDataSource as a proxy
      * of an underlying JDBC connection.
      */
    public void
    setConnection(Connection connection) {

        m_connection = connection;

        try {

            // Store the name & description
            m_databaseMetaData = m_connection.getMetaData();
            // The product name must be read before the two class lookups below, since it forms
            // their class names. A null name yields a lookup of a class whose name contains
            // "null", which ends in the fallback.
            _getDatabaseProductName();
            _getDatabaseProductVersion();

            // Initiate logic while caching it
            try {
                // Any Throwable, including a missing class or a failed cast, falls back to the
                // generic JDBC implementation. A product without its own classes therefore still
                // gets working properties.
                Class LoadedClass = Class.forName("com.ralnoro.query."+"datasources."+m_databaseProductName+"SqlProperties");
                m_properties = (SqlProperties)LoadedClass.newInstance();
                m_properties.setDataSource(this);
                m_properties.setDateStringFormat(2);
            } catch(Throwable e) {
                m_properties = new JdbcSqlProperties(this,m_databaseMetaData);
            }

            try {
                // Properties are created first because the product-specific logic is initialized
                // from m_properties.
                Class LoadedClass = Class.forName("com.ralnoro.query."+"datasources."+m_databaseProductName+"SqlLogic");
                m_sqlLogicProp = (SqlLogic)LoadedClass.newInstance();
                m_sqlLogicProp.initProperties(m_properties);
            } catch(Throwable e) {
                m_sqlLogicProp = new JdbcSqlLogic(m_properties);
            }
        }

        catch (SQLException e) {
            m_messages.addError(e, bundle, "Message.DataSource.getDPVersion.txt");
            m_databaseMetaData = null;
        }

        catch (Exception e) {
            m_messages.addInternalError(e, bundle.messageString("Message.DataSource.getConnectMetadata.txt"));
            m_databaseMetaData = null;
        }
    }

    /**
     * This function is called by <code>Query</code> when it needs to initialize the
     * variables of the class. In the JdbcDataSource class this function needs not
     * to do anything, since the initialization is called in the constructor.
     */
    public void
    initialize() {
    }

    /**
      * Obtains name and description for this JDBC resource.
      */
    private void
    setDefaultNameInfo() {
        try {
           // The catalog is preferred as the name, with the URL as fallback. An SQLException
           // leaves whatever was assigned before it.
           m_name = m_connection.getCatalog();

           // If null or zero length string
           if ( m_name == null || m_name.length() == 0 ) {
               // Get the metadata
               m_name = m_connection.getMetaData().getURL();
           }

           m_description = m_connection.getMetaData().getURL();
        }
        catch (SQLException e) {
        }
    }

    /**
     * The qualified name of the data source is its name.
     */
    public String
    getQualifiedName() {
         return getName();
    }

    /**
     * The data source is the top of the hierarchy, so it has no parent.
     */
    public DataSourceContainer
    getParent() {
        return null;
    }


    /**
         * Returns the SqlLogic for the given query, creating and caching it
         * on first use.
         * 
         * @param query  the given query object
         * @return the SqlLogic for the query
         */
        public SqlLogic
         getSqlLogic(Query query) {
         // Created once, with the first query and the password list of that moment. Later calls
         // reuse the same instance and only switch its query.
         if (m_sqlLogicQuery == null) {
    	     
    	     try {
    	         Class LoadedClass = Class.forName("com.ralnoro.query."+"datasources."+m_databaseProductName+"SqlLogic");
    	         m_sqlLogicQuery = (SqlLogic)LoadedClass.newInstance();
    	         m_sqlLogicQuery.initQuery(query,m_passwordList);
    	     } catch(Throwable e) {
    	    	 m_sqlLogicQuery = new JdbcSqlLogic(query,m_passwordList);
    	     }
         }
         m_sqlLogicQuery.setQuery(query);
         return m_sqlLogicQuery;
    }

    public SqlLogic
    getSqlLogic(SqlProperties sqlProperties){
          // The argument is not used; the instance built in setConnection is returned.
          return m_sqlLogicProp;
    }

    /**
     * Get properties of this datasource. There could be various properties,
     * such as accepting wild cards, accepting null statements, etc.
     *
     * @return the given datasource's properties
     */
    public SqlProperties
    getProperties() {
        return m_properties;
    }

    /**
      * The executeStr is passed directly to the JDBC driver.
      *
      * @param executeStr   command string to be sent directly
      *                     to JDBC driver.
      */
    public void
    execute(
        String executeStr) {
        try {
            Statement statement = m_connection.createStatement();
            // The statement is closed even when execute fails. SQL errors are reported to
            // m_messages and not thrown to the caller.
            try {
                statement.execute( executeStr );
            }
            finally {
                statement.close();
            }
        }
        catch(SQLException e) {
            m_messages.addError(bundle.messageString("Message.DataSource.execSQL.fmt.txt", e.toString()));
        }
    }

    /**
      * Reverses a view to the SQL string which would create it. This
      * method just calls the five-argument getViewSql with a null password.
      */
    public String
    getViewSql(
        Frame parentFrame,
        boolean promptForPasswords,
        String qualifiedViewName,
        Query query) {
        
        return getViewSql(parentFrame, promptForPasswords, qualifiedViewName, query, null);
    }
    
    /**
        * Reverses a view to the SQL string which would create it.
     * The function sends the text to
     * WebAfDataSource.decodeQueryForRemember to go through the query and
     * substitute for the API Xrefs (e.g. $12) the appropriate value.
     *
     * @param parent A reference to a frame for modal password dialog boxes.
     * @param prompt If this is true then the user will be prompted for
     * password if it is not provided in the request.
     * @param qualifiedViewName the qualified name of the view for which we
     * need the sql.
     * @param myQuery The query so that information about the underlying 
     * tables can be gathered.  It is not allowed to make modifications to
     * this query.
     * @param password The password passed on when decoding the query.
     *
     * @return The SQL to create that view.
     */
    public String
    getViewSql(
        Frame parent,
        boolean prompt,
        String qualifiedViewName, Query myQuery, String password) {

        String retString="";
        try {
            Statement statement = m_connection.createStatement();
            String upcasedLibDotMember =qualifiedViewName.toUpperCase();
            // For "lib.member" this gives lib "LIB" and member "MEMBER". Without a dot, indexOf
            // returns -1 and substring(0,-1) throws, which is caught by the outer handler.
            int indexofdot = qualifiedViewName.indexOf('.');
            String lib = qualifiedViewName.substring(0,indexofdot);    lib  = lib.toUpperCase();
            String member = qualifiedViewName.substring(indexofdot+1); member  = member.toUpperCase();

            // In a MessageFormat pattern two single quotes produce one literal quote, so the
            // default yields libname='LIB' and memname='MEMBER'. Argument {0}, the whole
            // upper-cased name, is only used by a configured template.
            String tStrTemplate = QueryConfiguration.getConfigurationString("getRememberingQueryStringForJDBC.fmt.notrans", "select offset,rtext from dictionary.remember where libname=''{1}'' and memname=''{2}''");
            // Single quotes are doubled because the values go into SQL string literals.
            Object[] args = { upcasedLibDotMember.replace("'", "''"), lib.replace("'", "''"), member.replace("'", "''")};
            String m_strSql = MessageFormat.format(tStrTemplate,args);

            try {
                ResultSet rowSet = statement.executeQuery(m_strSql);
                ResultSetMetaData rowSetMetaData = rowSet.getMetaData();
                rowSetMetaData.getColumnCount();

                // This assumes that the returned information will already be in the right
                // order and the offset will not be used.
                //
                while (rowSet.next()) {
                    // Text pieces are concatenated in the order the rows arrive. The offset column
                    // is not used to sort them.
                    retString += rowSet.getString(2); // the text is in column 2.
                }

                if (retString != null) {
                    retString = WebAfDataSource.decodeQueryForRemember(parent, prompt, retString,  myQuery,password);
                }
            }
            catch(SQLException  e) {
                m_messages.addError(e);
            }
            catch(Exception  e) {
                m_messages.addInternalError(e);
            }
            finally {
                statement.close();
            }

        }
        catch(Exception  e) {
            m_messages.addInternalError(e);
            e.printStackTrace();
        }

        //
        // To make sure that when this is coming back that it is not empty
        // @assure either the length of the retString is great than zero
        // OR m_messages has at least one element (errors).
        //
        if((retString == null) ||
          ((retString.length() == 0) &&
           (!m_messages.failureHasOccurred()))) {
            m_messages.addError(bundle,"SQLnotavailable.txt");
        }

        //
        //        Return the view sql, or an empty string
        //
        return retString;
    }

    public DataSourceTable
    getTable(
        String strQualifiedTableName
    ) {

        // Only the flat layout is searched here, and names are compared ignoring case.
        if ( m_bHasSchemas ) return super.getTable( strQualifiedTableName );

        // Locate table in table list.
        for( int index = 0; m_containerList != null && index < m_containerList.size(); index++ ) {
            DataSourceTable table = (DataSourceTable) m_containerList.elementAt( index );
            if ( strQualifiedTableName.equalsIgnoreCase( table.getName() )) {
                return table;
            }
        }

        return null;
    }

    public DataSourceResultSet
    getResultSet(
        String strSql)
    {
        return new JdbcResultSet( strSql, this, m_messages );
    }
        
    public DataSourceResultSet
    getFormattedResultSet(Query query, FilterNode finalWhereNode, FilterNode finalHavingNode){
        if(_getDatabaseProductName().equalsIgnoreCase("SAS")){
            String tmpViewName;
            // Math.random()*10000 rounded gives 0 to 10000, for example "work._JQ4821". A new name
            // is drawn while getTable still finds a table of that name.
            tmpViewName = new String("work._JQ"+Integer.toString(Math.round((float)(Math.random()*10000))));
            while(getTable(tmpViewName)!=null){
                tmpViewName = new String("work._JQ"+Integer.toString(Math.round((float)(Math.random()*10000))));
            }

            ResultItemList resItemList = query.getResultItems();
            Vector changedResItems = new Vector();
            int tempalias=0;
            // An alias is generated only for an item without an alias whose expression is not a
            // column, or whose column name repeats one of an earlier item.
            for (int i=0;i<resItemList.size();i++){
                boolean genAlias = false;
                ResultItem resItem = resItemList.elementAt(i);
                if(resItem.getAlias() == null || resItem.getAlias().length()==0){
                    if(resItem.getExpression() instanceof ColumnExpression){
                        ColumnExpression col = (ColumnExpression)resItem.getExpression();
                        String colName = col.getColumn().getName();
                        String tmpcolname = null;
                        Expression tmpExp = null;
                        for(int j=0;j<i;j++){
                            tmpExp = (resItemList.elementAt(j)).getExpression();
                            if(tmpExp instanceof ColumnExpression){
                                tmpcolname = ((ColumnExpression)tmpExp).getColumn().getName();
                            } else {
                                // An earlier item that is not a column counts as the empty name,
                                // so it never matches a real column name.
                                tmpcolname="";
                            }
                            if(tmpcolname.equals(colName)){
                                genAlias = true;
                            }
                        }
                    } else {
                        genAlias = true;
                    }
                    if(genAlias){//give an alias
                        // Worked example of the generated alias. The template "_TEMV000" has 8
                        // characters and the counter's digits replace its tail, while substring(1,
                        // ...) drops the leading underscore. Counter 1 gives substring(1,7) =
                        // "TEMV00" + "1" = "TEMV001". Counter 12 gives "TEMV0" + "12" = "TEMV012".
                        // Counter 1000 gives "TEM" + "1000".
                        String newalias = new String("_TEMV000");
                        tempalias++;
                        String numstr = Integer.toString(tempalias);
                        newalias = newalias.substring(1,newalias.length()-numstr.length());
                        newalias = newalias.concat(numstr);
                        resItem.setAlias(newalias);
                        changedResItems.addElement(resItem);
                    }
                }
            }

            // Aliases must be set before getSql, so the view's columns carry them and the outer
            // select below can name them.
            createView( query.getSql(finalWhereNode,finalHavingNode),tmpViewName,null);
            String tmpQuery = new String("Select ");
            for(int i=0;i<resItemList.size();i++){
                ResultItem resItem = resItemList.elementAt(i);
                String alias = resItem.getAlias(), format=resItem.getFormat();
                if(i!=0){
                    tmpQuery =tmpQuery.concat(", ");
                }
                if((format != null) && (format.length()!=0)){
                    // With a format, an item is emitted as "PUT( name, format ) AS name", so the
                    // formatted value keeps its name.
                    tmpQuery=tmpQuery.concat("PUT( ");
                }
                if((alias != null) && (alias.length()!=0)){
                    tmpQuery = tmpQuery.concat(resItem.getAlias());
                } else {
                    // This cast holds because an item still without an alias was always a
                    // ColumnExpression; every other item received an alias above.
                    tmpQuery = tmpQuery.concat(resItem.getSqlLogic().genIdentifier(((ColumnExpression)resItem.getExpression()).getColumn().getName()));
                }
                if((format != null) && (format.length()!=0)){
                    tmpQuery=tmpQuery.concat(", ");
                    tmpQuery=tmpQuery.concat(format);
                    tmpQuery=tmpQuery.concat(" )");
                    tmpQuery=tmpQuery.concat(" AS ");
                    if((alias != null) && (alias.length()!=0)){
                        tmpQuery = tmpQuery.concat(resItem.getAlias());
                    } else {
                        tmpQuery = tmpQuery.concat(resItem.getSqlLogic().genIdentifier(((ColumnExpression)resItem.getExpression()).getColumn().getName()));
                    }
                }
                if((resItem.getLabel() != null) && (resItem.getLabel().length()!=0)){
                    // Single quotes in the label are doubled because it goes into a SQL string
                    // literal.
                    tmpQuery = tmpQuery.concat(" Label= '");
                    tmpQuery = tmpQuery.concat(resItem.getLabel().replace("'", "''"));
                    tmpQuery = tmpQuery.concat("' ");
                }
            }
            tmpQuery = tmpQuery.concat(" From ");
            tmpQuery = tmpQuery.concat(tmpViewName);
            // The generated aliases are removed again, so the caller's query items are left as
            // they were.
            for(int i=0;i<changedResItems.size();i++){
                ((ResultItem)changedResItems.elementAt(i)).setAlias(null);
            }
            // The temporary view lives until this result set is closed, which drops it.
            return new TempViewResultSet(tmpQuery,this,m_messages,tmpViewName);
        } else {
            return getResultSet( query.getSql(finalWhereNode,finalHavingNode));
        }
    }

    /**
     * This class extends JdbcResultSet in order to be able to drop the temporary
     * view which was created in getFormattedResultSet.
     */
    public class TempViewResultSet extends JdbcResultSet{
        public String m_baseview;
        public JdbcDataSource m_datasource;
        public TempViewResultSet(String sqlStr,JdbcDataSource datasource,MessageHandler messages,String tmpview){
            super(sqlStr,datasource,messages);
            m_baseview = tmpview;
            m_datasource=datasource;
        }

        /**
         * Closes the result set and drops the temporary view which it is based upon.
         */
        public void close(){
            // The view is dropped only after the result set on it is closed.
            super.close();
            String executeStr = new String("Drop Table ");
            executeStr = executeStr.concat(m_baseview);
            m_datasource.execute(executeStr);
        }
    }

    public int
    getItemCount() {
        return m_namesVector.size();
    }

    public String[]
    getItemNames() {
        String[] tableList = new String[m_namesVector.size()];

        for (int index=0; index<m_namesVector.size(); index++) {
            tableList[index] = (String)m_namesVector.elementAt(index);
        }

        return tableList;
    }

    public boolean
    getHasMultipleLayers() {
        return m_bHasSchemas;
    }

    /** Each schema reads its tables and views again on next use. */
    public void
    refresh() {
        // Only schema containers are refreshed. In the flat layout the table list is never read
        // again.
        for ( int index = 0; m_bHasSchemas && index < m_containerList.size(); index++ ) {
            m_containerList.elementAt( index ).refresh();
        }
    }

    public DataSourceContainerList
    getItems() {
        return m_containerList;
    }

    public class JdbcDataSourceContainer extends DataSourceContainer {

        /** Here are the elements of the container. */
        protected String                    m_strName;
        protected boolean                   m_bDetailInfoReadYet = false;

        /** Here are the definitions for cached information. */
        protected int                       m_cTables;
        protected DataSourceContainerList            m_tables;

        /** Construct a container of tables. */
        public
        JdbcDataSourceContainer(
            String strName) {
            m_strName = strName;
            m_bDetailInfoReadYet = false;
        }

         /**
         * Calls the subclass specific method for constructing objects.
         */
        public void initialize() {
            _readDetailInfo();
        }

        public String
        getName() {
            return m_strName;
        }

        /** The tables are read again on next use. */
        public void
        refresh() {
            m_bDetailInfoReadYet = false;
        }

        public String
        getQualifiedName() {
            return getName();
        }
        public DataSourceContainer
        getParent() {
            return JdbcDataSource.this;
        }

        public DataSourceContainerList
        getItems() {
            if ( ! m_bDetailInfoReadYet ) {

                    initialize();
            }

            return m_tables;
        }

        public int
        getItemCount() {
            if ( ! m_bDetailInfoReadYet ) {

                initialize();
            }

            return m_cTables;
        }

        public String[]
        getItemNames() {

            // This does not trigger reading. Unless getItems or getItemCount ran first, the result
            // reflects the last read, which is empty before any read.
            String[] strList = new String[m_cTables];
            for (int index=0; index<m_cTables; index++) {
                strList[index] = m_tables.elementAt(index).getName();
            }

            return strList;
        }

        protected void
        _readDetailInfo() {

            // The flag is set before getItemCount is called on the next lines, so getItemCount
            // does not recurse. It returns the previous m_cTables, zero on the first read, which
            // is used only as the list's initial capacity.
            m_tables = new DataSourceContainerList();

            // To prevent future recursion occurrences of _readDetailInfo.
            m_bDetailInfoReadYet = true;

            // Find all of the tables in this container
            m_tables = new DataSourceContainerList( getItemCount() );

            try {
                ResultSet tableResultSet =
                    JdbcDataSource.this.m_databaseMetaData.getTables(
                    null,
                    getName(),
                    "%",
                    JdbcDataSource.this.m_strTableTypes);

                while(tableResultSet.next()) {
                    String strTableName = tableResultSet.getString(3);
                    String strTablePass = null;
                    boolean isView = QueryUtils.equalsIgnoreCase("VIEW", tableResultSet.getString(4));
                    try {
                        // Since this is non-standard, wrap it in a try block in case
                        // it doesn't exist.
                        strTablePass = tableResultSet.getString( "TABLE_PASS" ); // non-standard column.
                    } catch ( SQLException e ) {
                        if ( ! "S0022".equals( e.getSQLState() ) && ! "42S22".equals( e.getSQLState() ) && e.getErrorCode() != 182) throw e;
                    }

                    m_tables.addElement( new JdbcDataSourceTable( JdbcDataSourceContainer.this, strTableName.trim(), strTablePass, isView ));
                }

                tableResultSet.close();

                // The count is updated only after all rows are read. On an exception m_tables may
                // hold part of the tables while m_cTables keeps its previous value.
                m_cTables = m_tables.size();
            }
            catch(Exception ex) {
                JdbcDataSource.this.m_messages.addInternalError(ex);
                ex.printStackTrace();
            }
        }
    }

    public class JdbcDataSourceTable extends DataSourceTable {

        /** Here are the elements of the table */
        protected DataSourceContainer        m_schema;
        protected String            m_tableName;
        protected boolean            m_fColumnInfoReadYet;

        /** Here are the definitions for cached information. */
        protected int             m_cColumns;
        protected DataSourceColumnList    m_columns;

        public
        JdbcDataSourceTable(
            DataSourceContainer schema,
            String tableName,
            String tablePass,
            boolean isView)
        {
            _commonInit( schema, tableName, tablePass, isView );
        }
        public
        JdbcDataSourceTable(
            String tableName,
            String tablePass,
            boolean isView)
        {
            _commonInit( null, tableName, tablePass, isView );
        }

	/** Calls the subclass specific method for constructing objects. */
        public void initialize() {
            if(!m_fColumnInfoReadYet) {
                _readColumnInfo();
            }
        }

        protected void
        _commonInit(
            DataSourceContainer schema,
            String tableName,
            String tablePass,
            boolean isView)
        {
            m_schema = schema;
            m_tableName = tableName;
            if(tablePass != null){
                // Each right is found by substring. "READ,WRITE" sets read and write and leaves
                // alter false. A null tablePass leaves all three unchanged.
                m_pwRead=tablePass.indexOf("READ")!=-1;
                m_pwWrite=tablePass.indexOf("WRITE")!=-1;
                m_pwAlter=tablePass.indexOf("ALTER")!=-1;
            }
            m_bIsView = isView;
            m_fColumnInfoReadYet = false;
        }



/**
 * @see com.ralnoro.query.datasources.DataSourceTable#getName()
 */
        public String
        getName() {
            return m_tableName;
        }

        public String
        getQualifiedName() {
            if (m_schema != null) {
                return m_schema.getName() + "." + getName();
            }
            else {
                return getName();
            }
        }

        public DataSourceContainer
        getParent() {
            if (m_schema != null) return m_schema;
            return JdbcDataSource.this;
        }

        /**
         * Reads the foreign key relationships of this table from the
         * database metadata.  Drivers that do not support this return an
         * empty list.
         */

        public RelationshipList
        getRelationships(){
            RelationshipList relationshipList = new RelationshipList();

            try {

                String schemaName = ( m_schema != null ? m_schema.getName() : null );

                ResultSet resultSet =
                    JdbcDataSource.this.m_databaseMetaData.getExportedKeys(
                        null,
                        schemaName,
                        getName()
                );

                if ( resultSet != null ) {
                    while ( resultSet.next() ) {

                        String strPkCat                =  resultSet.getString( "PKTABLE_CAT" );
                        String strPkSchema        =  resultSet.getString( "PKTABLE_SCHEM" );
                        String strPkTable           =  resultSet.getString( "PKTABLE_NAME" );
                        String strPkColumn         =  resultSet.getString( "PKCOLUMN_NAME" );
                        String strFkCat                =  resultSet.getString( "FKTABLE_CAT" );
                        String strFkSchema        =  resultSet.getString( "FKTABLE_SCHEM" );
                        String strFkTable           =  resultSet.getString( "FKTABLE_NAME" );
                        String strFkColumn         =  resultSet.getString( "FKCOLUMN_NAME" );

                        String strQualifiedTable = "";
                        // The catalog is ignored. Schema "S" and table "T" give "S.T"; with no
                        // schema, only "T".
                        strQualifiedTable = _appendName( strQualifiedTable, strPkSchema );
                        strQualifiedTable = _appendName( strQualifiedTable, strPkTable );
                        String strQualifiedFkTable = "";
                        strQualifiedFkTable = _appendName( strQualifiedFkTable, strFkSchema );
                        strQualifiedFkTable = _appendName( strQualifiedFkTable, strFkTable );

                        // Each row describes one column pair of the relationship.
                        Relationship relationship = new Relationship( strQualifiedTable, strQualifiedFkTable );
                        // Each row holds one column pair, so a key over several columns becomes
                        // several single-column relationships.
                        String[] strQualifiedColumns        = new String[ 1 ];
                        String[] strQualifiedForeignColumns = new String[ 1 ];
                        strQualifiedColumns[        0 ]  =  strQualifiedTable + "." + strPkColumn;
                        strQualifiedForeignColumns[ 0 ]  =  strQualifiedFkTable + "." + strFkColumn;

                        relationship.setColumnNames( strQualifiedColumns );
                        relationship.setForeignColumnNames( strQualifiedForeignColumns );
                        relationshipList.addElement( relationship );
                    }

                    resultSet.close();
                }
            }
            catch(SQLException ex) {
                // "IM001" is the sqlstate for method not supported.
                // 95 is the driver error code for not supported.
                //
                // Here we ignore the exception because the user cannot do anything about it.
                //
                if ( ! "IM001".equals( ex.getSQLState() )
                    && ex.getErrorCode() != 95 ) {

                    JdbcDataSource.this.m_messages.addError(
                        ex,
                        JdbcDataSource.bundle,
                        "Message.DataSource.getTypeInfo.txt");
                }
            }

            return relationshipList;
        }

        protected
        String
        _appendName(
            String strQualifier,
            String strName) {

            // Null/empty qualifier means that we just need to return the name.
            if ( strQualifier == null || strQualifier.length() == 0 ) {
                return new String( strName );
            }

            return new String( strQualifier + '.' + strName );
        }

        public DataSourceColumnList
        getColumns() {
            if(!m_fColumnInfoReadYet) {
                _readColumnInfo();
            }

            return m_columns;
        }

        public int
        getColumnCount() {
            if(!m_fColumnInfoReadYet) {
                _readColumnInfo();
            }

            return m_cColumns;
        }

        protected void
        _readColumnInfo() {
            DataSourceColumnList columnList = new DataSourceColumnList();

            // The flag is set first, so a failed read is not retried and leaves the previous
            // column list in place.
            m_fColumnInfoReadYet = true;

            String schemaName = ( m_schema != null ? m_schema.getName() : null );
            String tableName = getName();

            if ( isPasswordSet() ) {
                // A table with a password is looked up as "ORDERS(PW=abc)", and the metadata calls
                // below receive that combined name.
                String password = (String)JdbcDataSource.this.m_passwordList.get(this);
                tableName += ("(PW="+password+")");
            }

            Vector indexedColumns = new Vector();

            try {
                ResultSet tableResultSet = JdbcDataSource.this.m_databaseMetaData.getIndexInfo(null, schemaName, tableName, false, false);

                if ( tableResultSet != null ) {
                    while(tableResultSet.next()) {
                        // getIndexInfo returns ORDINAL_POSITION in column 8 and COLUMN_NAME in
                        // column 9.
                        String columnName = tableResultSet.getString(9);
                        String position = tableResultSet.getString(8);

                        // Only columns in the first position of an index count as indexed.
                        // The position is checked for null before the integer conversion.
                        if ( columnName == null || ( position != null && tableResultSet.getInt(8) > 1 )) {
                            // Rows without a column name are skipped, such as table statistic
                            // rows.
                            continue;
                        }

                        indexedColumns.addElement(columnName.trim());
                    }

                    tableResultSet.close();
                }
            }
            catch (SQLException e) {
                // An SQLException without a SQL state is ignored, and columns are still read, just
                // without index information.
                if ( e.getSQLState() != null ) {
                    JdbcDataSource.this.m_messages.addError( e );
                    return;
                }
            }
            catch (Exception e) {
                JdbcDataSource.this.m_messages.addInternalError( e );
                return;
            }

            try {
                ResultSet resultSet;
                resultSet = JdbcDataSource.this.m_databaseMetaData.getColumns(
                    null,
                    schemaName,
                    tableName,
                    "%");

                if ( resultSet != null ) {
                    while(resultSet.next()) {
                        // getColumns returns COLUMN_NAME in column 4, DATA_TYPE in 5, TYPE_NAME in
                        // 6, COLUMN_SIZE in 7, NULLABLE in 11 and REMARKS in 12.
                        String columnName = resultSet.getString(4).trim();

                        boolean bIsIndexed = false;

                        // See if this column is in the list of indexed columns.
                        for (int i=0; i<indexedColumns.size(); i++) {
                            if (columnName.equals(indexedColumns.elementAt(i))) {
                                bIsIndexed = true;
                            }
                        }

                        JdbcDataSourceColumn tmpcol = 
                            new JdbcDataSourceColumn(
                                columnName,
                                resultSet.getInt(5),
                                resultSet.getInt(7),
                                resultSet.getInt(11),
                                bIsIndexed,
                                resultSet.getString(12));

                        if(JdbcDataSource.this._getDatabaseProductName().equalsIgnoreCase("SAS")){
                            // For this product the TYPE_NAME column is used as the column's
                            // format.
                            tmpcol.setFormat(resultSet.getString(6).trim());
                        }
                        columnList.addElement(tmpcol);
                    }

                    resultSet.close();
                }

                // m_columns is replaced only after all rows were read. On an exception it keeps
                // its previous value, which is null on the first read.
                m_cColumns = columnList.size();
                m_columns = new DataSourceColumnList( m_cColumns );
                for ( int index = 0; index < m_cColumns; index++ ) {
                    m_columns.addElement( columnList.elementAt( index ) );
                }
            }
            catch(Exception ex) {
                JdbcDataSource.this.m_messages.addInternalError(ex);
            }
        }

        public class JdbcDataSourceColumn extends DataSourceColumn {

            // To implement only individual + round robin access -- so that we don't have to cache all
            // values.
            protected transient boolean            m_fIsThereAnotherValue    = false;
            protected transient Statement        m_statement                = null;
            protected transient ResultSet        m_valueRowSet            = null;

            /** Here are the elements of the column. */
            protected transient String         m_name;
            protected transient int            m_type;
            protected transient int            m_length;
            protected transient int            m_nullable;
            protected transient boolean        m_bIndexed;
            protected transient String         m_remarks;
            protected transient String         m_format;


                /** Constructor.  Construct a particular column for this Table. */
            public
            JdbcDataSourceColumn(
                String name,
                int type,
                int length,
                int nullable,
                boolean bIndexed,
                String remarks) {

                    m_name = name;
                    m_type = type;
                    m_length = length;
                    m_nullable = nullable;
                    m_bIndexed = bIndexed;
                    m_format = null;
                    if ( remarks != null ) {
                        m_remarks = remarks.trim();
                    }
                    else {
                        m_remarks = remarks;
                    }
            }

            public String
            getQualifiedName() {
                return getParent().getQualifiedName() + "." + getName();
            }

            public DataSourceTable
            getParent() {
                return JdbcDataSourceTable.this;
            }

            /**
             * Returns whether the column is indexed, as read from the
             * table's index information.
             */
            public boolean
            isIndexed() {
                return m_bIndexed;
            }

            public void
            setIndexed(boolean bIndexed) {
                m_bIndexed = bIndexed;
            }

            public boolean
            isNullable() {
                // JDBC uses 0 for columnNoNulls, 1 for columnNullable and 2 for
                // columnNullableUnknown, so an unknown nullability counts as nullable.
                return (m_nullable != 0);
            }

            /**
             * Returns the length (in characters) that can be requested from
             * this column.
             */
            public int
            getLength() {
                return m_length;
            }

            /**
             * Currently applicable to SAS only.  Returns system provided
             * format for column.
             */
            public String
            getFormat() {
                return m_format;
            }

            public void
            setFormat(String format) {
                if(format==null || format.length()==0) m_format = null;
                else m_format = format;
            }



            public String
            getName() {
                return m_name;
            }

            public String
            getLabel() {
                return m_remarks;
            }

            public int
            getSqlType() {
                return m_type;
            }

            /**
             * Indicates whether the current column is fully searchable.
             * This is a function of the data type of the column.  This
             * method calls _readTypeInfo() to populate the m_typeInfo
             * Hashtable if necessary.
             *
             * @return Whether column is searchable.
             *
             * @see java.sql.DatabaseMetaData#getTypeInfo()
             */
            public boolean
            isSearchable() {

                if ( JdbcDataSource.this.m_typeInfo == null ) {
                    // If the driver returns no type info, m_typeInfo stays null and the read is
                    // tried again on the next call. Once filled, the table is shared by all
                    // columns of this data source.
                    _readTypeInfo();
                    if ( JdbcDataSource.this.m_typeInfo == null ) {
                        return false;
                    }
                }

                if ( JdbcDataSource.this.m_typeInfo.get( new Integer( m_type )) != null) {
                    Integer temp = (Integer) ( JdbcDataSource.this.m_typeInfo.get( new Integer( m_type )) );
                    // Only fully searchable types count. Types that support only LIKE, only basic
                    // comparison, or are missing from the type info all return false.
                    return temp.intValue() == java.sql.DatabaseMetaData.typeSearchable;
                }

                return false;
            }

            protected void
            _readTypeInfo() {

                try {
                    ResultSet resultSet = JdbcDataSource.this.m_databaseMetaData.getTypeInfo();

                    if ( resultSet != null ) {

                        // Construct a new hashtable
                        JdbcDataSource.this.m_typeInfo = new Hashtable();

                        while ( resultSet.next() ) {
                            int type        = resultSet.getInt( "DATA_TYPE" );
                            int searchable    = resultSet.getInt( "SEARCHABLE" );
                            // If a DATA_TYPE appears in several rows, the last row's searchability
                            // wins.
                            JdbcDataSource.this.m_typeInfo.put( new Integer( type ), new Integer( searchable ));
                        }

                        resultSet.close();
                    }

                }
                catch (Exception ex) {
                    JdbcDataSource.this.m_messages.addInternalError( ex, JdbcDataSource.bundle.messageString("Message.DataSource.getTypeInfo.txt"));
                }
            }

            // These calls are *not* thread safe between worker threads
            // of the *same* column.
            public boolean
            supportsDistinctValues() {
                // Distinct values are not offered for LongVarBinary & LongVarChar.
                if ( m_type == Types.LONGVARBINARY || m_type == Types.LONGVARCHAR ) {
                    return false;
                }
                return true;
            }

            public Vector
            getDistinctValues() {
                _closeExistingRowSet();
                // Any open cursor is closed first, so this always restarts from the first distinct
                // value.
                return getNextValueSet( JdbcDataSource.this.getMaximumSetSize() );
            }

            public Vector
            getDistinctValueSet(
                int nSetSize) {
                _closeExistingRowSet();
                return getNextValueSet( nSetSize );
            }

            public Vector
            getNextValueSet(
                int nSetSize) {

                // The row set is opened only on first use. After the last value it stays open, so
                // later calls return an empty vector until a restart closes it.
                if ( m_valueRowSet == null ) {
                    _getDistinctValues();
                }

                Vector returnVector = new Vector();
                // The result has fewer than nSetSize elements only when the values run out,
                // because _getNextValue already skips nulls itself.
                for ( int index = 0; index < nSetSize && isThereAnotherDistinctValue(); index++ ) {
                    Object temp = _getNextValue();
                    if ( temp != null ) {
                        returnVector.addElement( temp );
                    }
                }

                return returnVector;
            }

            public String
            _getNextValue() {
                while ( m_valueRowSet != null && m_fIsThereAnotherValue ) {
                    try {
                        String temp;

                        // The current row is read before advancing, because _getDistinctValues
                        // leaves the cursor on the first row. m_fIsThereAnotherValue therefore
                        // means the cursor is on an unread row.
                        temp = m_valueRowSet.getString(1);
                        m_fIsThereAnotherValue = m_valueRowSet.next();

                        if ( temp == null ) continue;
                        return temp.trim();
                    }
                    catch ( NullPointerException e ) {
                        m_fIsThereAnotherValue = false;
                    }
                    catch(Exception ex) {
                        m_fIsThereAnotherValue = false;
                        JdbcDataSource.this.m_messages.addWarning(ex+": "+ex.getMessage());
                    }
                }

                return null;
            }

            public boolean
            isThereAnotherDistinctValue() {
                return m_fIsThereAnotherValue;
            }


            /**
             * _getDistinctValues() opens a result set with the distinct values
             * in the current table for the current column.
             */
            protected void
            _getDistinctValues() {
                String strQuery = "";

                try {
                    m_statement = JdbcDataSource.this.m_connection.createStatement();

                    strQuery = "SELECT DISTINCT ";
                    strQuery += JdbcDataSource.this.getSqlLogic( JdbcDataSource.this.getProperties() ).genIdentifier(getParent().getName());
                    strQuery += ".";
                    strQuery += JdbcDataSource.this.getSqlLogic( JdbcDataSource.this.getProperties() ).genIdentifier(getName());
                    strQuery += " FROM ";
                    if ( JdbcDataSourceTable.this.m_schema != null ) {
                        strQuery += JdbcDataSource.this.getSqlLogic( JdbcDataSource.this.getProperties() ).genIdentifier( JdbcDataSourceTable.this.m_schema.getName());
                        strQuery += ".";
                    }

                    String tableName = JdbcDataSource.this.getSqlLogic( JdbcDataSource.this.getProperties() ).genIdentifier(getParent().getName());
                    if ( getParent().isPasswordSet() ) {
                        String password = (String)JdbcDataSource.this.m_passwordList.get(getParent());
                        tableName += ("(PW="+password+")");
                    }
                    strQuery += tableName;

                    // This builds, for example, SELECT DISTINCT T.C FROM S.T(PW=p), with
                    // identifiers formed by genIdentifier. The column is qualified by the table
                    // name only, not the schema.
                    m_valueRowSet = m_statement.executeQuery( strQuery ); // m_valueRowSet.next() will retrieve the first Row

                    m_fIsThereAnotherValue = m_valueRowSet.next();
                }
                catch(Exception ex) {
                    JdbcDataSource.this.m_messages.addInternalError( ex, JdbcDataSource.bundle.messageString("Message.DataSource.getDistinctVals.txt") + "\n\t" + strQuery);
                    // On failure the cursor fields are cleared, so the next call tries to open the
                    // row set again.
                    _closeExistingRowSet();

                }
            }

            protected void
            _closeExistingRowSet() {
                if(m_valueRowSet == null) {

                    return;
                }

                try {
                    if(m_valueRowSet != null) {
                        m_valueRowSet.close();
                        m_valueRowSet = null;
                    }

                    if(m_statement != null) {
                        m_statement.close();
                        m_statement = null;
                    }
                }
                catch(Exception ex) {
                    // Both fields are cleared even when closing fails, so the next read opens a
                    // new statement.
                    m_valueRowSet = null;
                    m_statement = null;
                    JdbcDataSource.this.m_messages.addWarning(ex+": "+ex.getMessage());
                }
            }
        
    }
    }
}
