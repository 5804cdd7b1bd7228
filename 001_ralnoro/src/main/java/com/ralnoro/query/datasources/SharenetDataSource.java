/*
 * Opens a JDBC connection through the ShareNet driver, with a URL made by prefixing
 * "jdbc:sharenet:" to the defined connection string and properties from getProperties.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;

import java.util.Properties;

/**
 * Subclass of JdbcDataSource.  Connects to sharenet jdbc driver.
 */
public class SharenetDataSource extends JdbcDataSource
{
  public SharenetDataSource(DefinedConnection connect, MessageHandler messages) throws QueryException
  {
    super("com.ralnoro.net.sharenet.ShareNetDriver",
          "jdbc:sharenet:" + connect.getConnectString(),
          getProperties(connect), messages);
  }

  /**
   * Static because its result is needed inside the super(...) call, before this object exists.
   */
  protected static Properties getProperties(DefinedConnection connect)
  {
    Properties properties = connect.getConnectionProperties();

    // Username and Password are added only when non-empty, so blank credentials leave the
    // connection properties as they were.
    if (connect.getUserName() != null && connect.getUserName().length() > 0)
      properties.put("Username", connect.getUserName());

    if (connect.getPassword() != null && connect.getPassword().length() > 0)
      properties.put("Password", connect.getPassword());

    return properties;
  }
}
