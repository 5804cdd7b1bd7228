/*
 * Builds a JDBC data source on top of a SAS/CONNECT session. connect loads a properties file whose
 * path comes from the defined connection, fills in the user id and password responses (prompting
 * through a dialog when none is stored), and opens a tunneled client when routerUrl is set or a
 * telnet client otherwise. It then submits optional start-up statements and takes the JDBC
 * Connection from the client's getSharenet. Most connect failures are recorded in the shared
 * message handler rather than thrown, which is why the constructor checks that handler before
 * calling _initialize.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.net.connect.ConnectClient;
import com.ralnoro.net.connect.TelnetConnectClient;
import com.ralnoro.net.connect.TunneledConnectClient;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.ConnectionPropertiesDefiner;
import com.ralnoro.query.visuals.SasConnectPropertyDefiner;
import com.ralnoro.query.visuals.UidPwdDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 *
 * The SasConnectDataSource class implements the methods described in the
 * JdbcDataSource class so it can be used with a SAS/Connect JDBC
 * connection.
 *
 *
 */
public class SasConnectDataSource extends JdbcDataSource 
{
  // Fields
    protected ConnectClient m_connectClient = null;

  /**
   * SasConnectDatasource constructor method specifiy a connection
   * properties object that uses SAS/CONNECT.
   *
   * @param connectProperties the DefinedConnection properties.
   */

   public SasConnectDataSource(DefinedConnection connectProperties, MessageHandler messages)
        throws QueryException
   {
      super(messages);
      connect(connectProperties);
      // A user cancel throws QueryException out of the constructor, but the other connect failures
      // only record a message and return, so this check keeps _initialize from running without a
      // connection.
      if (m_messages.failureHasOccurred())
         return;
      _initialize();
   }


   /**
   * SasConnectDatasource constructor method specifiy a Connection.
   *
   * @param connection is a Connection instance
   */
   public SasConnectDataSource(Connection connection, MessageHandler messages)
        throws QueryException
    {
       super(messages);
       try
       {
          // A null or closed connection is skipped without recording any error, and _initialize is
          // not called. m_connectClient stays null here, so close only does the superclass work.
          if (connection != null && !connection.isClosed())
          {
	            setConnection(connection);
		    _initialize();
          }
       }
       catch(SQLException e)
       {
	    m_messages.addError(e, bundle, "Message.DataSource.connect.txt");
       }
    }



  /**
  * Connect to a SAS Connect Server using the connect properties file
  * named by the connection properties.
  *
  * @param connectProperties DefinedConnection instance that
  *                    contains Connection properties
  */
   protected void connect(DefinedConnection connectProperties)
	throws QueryException
   {
      boolean bConnected = false;
      boolean prompted = false;
      String promptedUid = new String();
      String promptedPwd = new String();
      Properties info;
      Properties sasconnectProperties = connectProperties.getConnectionProperties();

      String connectPropertiesLocation = sasconnectProperties.getProperty("ConnectPropertiesLocation");
      String remoteInitialSubmitFile = sasconnectProperties.getProperty("RemoteInitialSubmitFile");
      String localInitialSubmitStmts = sasconnectProperties.getProperty("LocalInitialSubmitStmts");

      try
      {
        // A missing ConnectPropertiesLocation makes this constructor throw, which the catch below
        // reports as a connect error.
        InputStream connectPropertiesStream = new FileInputStream(connectPropertiesLocation);
        info = new Properties();
        info.load(connectPropertiesStream);
      }
      catch(Exception e)
      {
         m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
         m_connection = null;
	 return;
      }

      // userNameResponse names another key in the same file, and the user id is written under that
      // named key. For example, userNameResponse=uid with uid empty gets its value from the
      // defined connection's user name or from the dialog.
      String useridresponsekey = info.getProperty("userNameResponse") ;
      if (useridresponsekey != null)
      {
          String useridProperty = info.getProperty(useridresponsekey);
          if (useridProperty == null || useridProperty.length() == 0)
          {
              String tmpuserid = connectProperties.getUserName();
              // An empty user name or the marker "<prompt>", matched in any case, opens the
              // dialog.
              if (tmpuserid == null || tmpuserid.length() == 0 || tmpuserid.equalsIgnoreCase("<prompt>"))
              {
                  UidPwdDialog dialog = new UidPwdDialog();
                  dialog.show();
                  // Only a return value of 1 is taken as acceptance; any other value is treated as
                  // a cancel.
                  if (dialog.getReturnValue() == 1)
                  {
                      tmpuserid = dialog.getUserid();
                      promptedUid = tmpuserid;
                      promptedPwd = dialog.getPassword();
                      prompted = true;
                  }
                  else
                  {
                     m_connection = null;
                     QueryException exception = new QueryException(
		     QueryException.USER_CANCELLED_CONNECTION, bundle.messageString(
		     "Message.DataSource.connectionCancelled.txt"));
                     throw exception;
                  }
              }
              info.remove(useridresponsekey);
              info.put(useridresponsekey, tmpuserid);
          }

      }

      String passwordresponsekey = info.getProperty("passwordResponse");
      if (passwordresponsekey != null)
      {
          String passwordProperty = info.getProperty(passwordresponsekey);
          // The password is filled only when its response key is empty. The dialog password wins
          // when the dialog was shown. Otherwise a stored password is passed through safeDecrypt,
          // and a missing one becomes an empty string. If the user id was already in the file,
          // prompted stays false and the stored password is used.
          if (passwordProperty == null || passwordProperty.length() == 0)
          {
              String tmppassword = connectProperties.getPassword();
              info.remove(passwordresponsekey);
              if (prompted)
                 info.put(passwordresponsekey, promptedPwd);
              else if (tmppassword == null || tmppassword.length() == 0)
                 info.put(passwordresponsekey, "");
              else
                 info.put(passwordresponsekey, QueryUtils.safeDecrypt(tmppassword));
          }

      }

      // The mere presence of routerUrl selects the tunneled client, whatever its value.
      if (info.getProperty("routerUrl") != null)
      {
       try
       {
         m_connectClient = new TunneledConnectClient(info);
       }
       catch(Exception e)
       {
          m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
          m_connection = null;
	  return;
       }
     }
     else  // connect directly to connect server
     {
       try
       {
          m_connectClient = new TelnetConnectClient(info);
       }
       catch(Exception e)
       {
          m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
          m_connection = null;
	  return;
       }
     }

     // The port defaults to 23 when the key is missing, empty or "0", so port=6001 gives 6001. A
     // non-numeric value makes parseInt throw NumberFormatException, which is not caught here.
     int telnetPort = 23;
     String telnetPortStr = info.getProperty("port");
     if (telnetPortStr != null && !telnetPortStr.equals("0") && telnetPortStr.length() > 0)
        telnetPort = Integer.parseInt(telnetPortStr);

     try
     {
        m_connectClient.connect(info.getProperty("host"), telnetPort);
     }
     catch(Exception e)
     {
          m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
          m_connection = null;
	  return;
     }

     if (remoteInitialSubmitFile != null && remoteInitialSubmitFile.length() > 0)
     {
        try
        {
           // For example, a RemoteInitialSubmitFile of init.sas is submitted as %include
           // 'init.sas'; on the remote side, before any local statements.
           String includeStmt = new String("%include '");
           includeStmt = includeStmt.concat(remoteInitialSubmitFile);
           includeStmt = includeStmt.concat("';");
           m_connectClient.rsubmit(includeStmt);
        }
        catch(Exception e)
        {
            m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
            m_connection = null;
	  return;
        }
     }

     if (localInitialSubmitStmts != null && localInitialSubmitStmts.length() > 0)
     {
        try
        {
           // Local start-up statements are kept URL-encoded in the connection properties and are
           // decoded just before submission.
           m_connectClient.rsubmit(QueryUtils.URLDecoder(localInitialSubmitStmts));
        }
        catch(Exception e)
        {
            m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
            m_connection =  null;
	  return;
        }
     }
     try
     {
        Connection connection = m_connectClient.getSharenet();
	// A null or closed connection records a noConnection error and leaves bConnected false, so the
	// messages are kept and the constructor skips _initialize.
	if (connection != null && !connection.isClosed())
        {
          bConnected = true;
          setConnection(connection);
        }
        else
           m_messages.addError(bundle, "Message.DataSource.noConnection.txt");
     }
     catch(Exception e)
     {
        m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt")+e.getMessage());
        m_connection = null;
	return;
     }
     // On success every message gathered so far is cleared, including errors recorded by earlier
     // steps or by the caller, so the constructor's failure check passes.
     if(bConnected)
        m_messages.removeAllMessages();
  }

  /**
   * Close method that should always be called when done with everything.  It
   * will close the connection that was made to the SAS Connect server.
   */
   public void close()
   {
      // The superclass close runs first, then the client is disconnected. Setting the client to
      // null makes a second close skip the disconnect.
      super.close();
      try
      {
         if (m_connectClient != null)
         {
             m_connectClient.disconnect();
             m_connectClient = null;
         }
      } catch(Exception e) {
         m_messages.addError(e, bundle, "Message.DataSource.closeConnection.txt");
      }
   }

  /**
  * Gets the connection property definer for this type of data source.
  */
   public ConnectionPropertiesDefiner getConnectionPropertiesDefiner()
   {
       // Each call returns a new definer instance.
       return new SasConnectPropertyDefiner();
   }
}
