package com.ralnoro.query.datasources;

import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.QueryResource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JdbcResultSet result set.
 *
 */
public class JdbcResultSet
    extends DataSourceResultSet {

  // The sql statement that generated this result set.

  protected String m_strSql;

  // The JDBC statement accessor point to the database.

  protected Connection m_connection;



  // The JDBC statement that must be open to dispatch the m_rowSet

  protected transient Statement m_statement = null;

  // The JDBC rowset (result set) that is returned in response to the query.

  protected transient ResultSet m_rowSet = null;

  // The meta data for the result set.

  protected transient ResultSetMetaData m_rowSetMetaData = null;

  // The column count for this result set.

  protected transient int m_cColumns = 0;

  // The row count for this result set.  -1 indicates this value is invalid
  // and not yet set.

  protected transient int m_cRows = -1;


  // Cached class object for the resource bundle lookup

  protected static QueryResource bundle = new QueryResource( 
      JdbcResultSet.class );

  /**
   * Create a new JdbcResultSet.
   * @param strSql SQL statement.
   * @param dataSource A JdbcDataSource that will serve as a container of information about
   *                   the data source and provide the connection to the proper instance of the
   *                   data source.
   * @param messageHandler Handler to queue up any messages.
   */
  public JdbcResultSet(String strSql, JdbcDataSource dataSource, MessageHandler messageHandler) {
    super(dataSource, messageHandler);
    m_strSql = strSql;
    // The connection is taken from the data source once and reused for every query this result set
    // runs.
    m_connection = dataSource.getConnection();

    if ( m_messageHandler.failureHasOccurred() ) {
      return;
    }
  }

  /**
   * Close the result set.
   * <p>
   * NOTE: The implementation should and must be written in a way
   *       that it can be called multiple times without ill effect.
   */
  public void close() {
    // empty the cached data

    m_cache.clear();

    try {
      // Each reference is set to null after closing so that a repeated close skips it.
      if ( m_rowSet != null ) {
        m_rowSet.close();
        m_rowSet = null;
      }
    }
    catch (Exception e) {
      // Just note the failure. There really isn't anything to do.

      m_messageHandler.addInternalError(bundle.messageString("closingRsltSet.fmt.txt",e.getMessage()));
    }

    // The result set is closed before its statement, and a failure on the first does not stop the
    // second.
    try {
      if ( m_statement != null ) {
        m_statement.close();
        m_statement = null;
      }
    }
    catch (Exception e) {
      // Just note the failure. There really isn't anything to do.

      m_messageHandler.addInternalError( bundle.messageString("closingStmt.fmt.txt",e.getMessage()));
    }

  }

  /**
   * Initialize the result set -- gather data, etc.
   */
  public void initialize() {
    
    // Prefetching must run first, because _initialize relies on the row and column counts it sets.
    _prefetchData();
    _initialize();
  }

  /**
   * Cache the data. I call out to the database and execute a statement,
   * and then get the metadata and the rows.
   * <p>
   * My default behavior is to read the entire result set into memory.
   * Subclasses may override this.
   */
  protected void _prefetchData() {
    try {
      // create the rowset

      m_statement = m_connection.createStatement();
      m_rowSet = m_statement.executeQuery( m_strSql );
      m_rowSetMetaData = m_rowSet.getMetaData();
      m_cColumns = m_rowSetMetaData.getColumnCount();

      // Move the rowset data into local memory

      m_cRows = 0;
      while ( m_rowSet.next() )
      {
        Object[] rowArray = new Object[m_cColumns];

        for ( int index = 0; index < m_cColumns; index++ )
        {
          // JDBC columns are 1-based, while the row array is 0-based.
          rowArray[index] = m_rowSet.getObject( index + 1 ); // one-based
        }

        m_cRows++;

        // This caches the next datum at the appropriate row index.
        // m_cRows is now >= 1.

        m_cache.put( new Integer(m_cRows), rowArray );
      }

    }
    catch ( SQLException e ) {
      m_messageHandler.addError( e.getMessage() );
    }
    catch (OutOfMemoryError e) {
      m_messageHandler.addError( bundle, "JdbcResultSet.Message.memoryError.txt" );
    }
    catch (Exception e) {
      m_messageHandler.addInternalError( e.getMessage() );
    }

    // Clear everything if cells can't be made

    if ( m_messageHandler.failureHasOccurred() ) {
      m_cache.clear();
      m_cRows = 0;
      m_cColumns = 0;
    }
  }

  /**
   * Get the column count.
   * @param maxCount Not used.
   * @return Count of all columns, or 0 if the count is not yet available.
   */
  public int countColumns( int maxCount ) {
    return m_cColumns;
  }

  /**
   * Get the row count.
   * @param maxCount Not used.
   * @return count of all rows, 0 if the count is not yet available.
   */
  public int countRows( int maxCount ) {
    // -1 means no fetch has happened yet, and it is reported as 0.
    return (m_cRows == -1) ? 0 : m_cRows;
  }

  public Object[][] getCells( int startRowIndex, int startColumnIndex, int rowCount, int columnCount ) {
    return null;
  }

  public Class getCellClass( int rowIndex, int columnIndex ) {
    return null;
  }

  public Class[][] getCellClasses( int startRowIndex, int startColumnIndex, int rowCount, int columnCount ) {
    return null;
  }

  public Object[] getColumn( int index ) {
    return null;
  }

  public int getColumnCount() {
    return m_cColumns;
  }

  public Object[] getRow( int index ) {
    return null;
  }

  public int getRowCount() {
    // Always -1, even after the rows are loaded; countRows gives the fetched count.
    return -1;
  }


  // -----------------------------------------------------------------
  // Column Labels
  // -----------------------------------------------------------------

  public boolean isColumnLabelsSupported() {
    return true;
  }

  public String getColumnLabel( int index ) {

    try {
      // The index is passed unchanged to JDBC, which numbers columns from 1; this throws if
      // prefetching never set the metadata.
      return m_rowSetMetaData.getColumnLabel( index );
    }
    catch ( SQLException e ) {
      m_messageHandler.addInternalError( e.getMessage() );
    }

    return null;
  }

  public String getColumnName( int index ) {

    try {
      return m_rowSetMetaData.getColumnName( index );
    }
    catch ( SQLException e ) {
      m_messageHandler.addInternalError( e.getMessage() );
    }

    return null;
  }

  public Object[] getColumnLabels( int startIndex, int count ) {
    return null;
  }

  public boolean isColumnsLabelSupported() {
    return false;
  }

  /**
   * Feel free to override this as necessary.
   * This method is invoked after the data is prefetched.
   */
  protected void _initialize() {
  }

  /**
   * Get the next row.
   * @return true if there is a row, false if all rows were returned.
   */
  public boolean _getNextRow() {

    // m_rowIndex is advanced before the check, so the last row it reaches is m_cRows - 1.
    m_rowIndex++;
    if ( m_rowIndex >= m_cRows ) {
      return false;
    }

    return true;
  }

}
