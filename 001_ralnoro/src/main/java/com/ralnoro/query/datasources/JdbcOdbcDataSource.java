package com.ralnoro.query.datasources;

import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;

/**
 * JdbcOdbcDataSource datasource.
 *
 */
public class JdbcOdbcDataSource 
    extends JdbcDataSource
{

  /**
   * Create a JdbcOdbcDataSource data source.
   * @param connect The definedConnection in use for this data source.
   * @param messages Message handler to process any errors.
   */
  public JdbcOdbcDataSource( DefinedConnection connect, MessageHandler messages ) 
      throws QueryException {

    // The JDBC-ODBC bridge driver is used, and the URL is the connect string prefixed with
    // "jdbc:odbc:".
    super( "sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:"+connect.getConnectString(), 
           connect.getConnectionProperties(), messages );
  }
}
