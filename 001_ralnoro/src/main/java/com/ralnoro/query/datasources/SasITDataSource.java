package com.ralnoro.query.datasources;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.WorkspaceFactory;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.ConnectionPropertiesDefiner;
import com.ralnoro.query.visuals.LogDialog;
import com.ralnoro.query.visuals.SasITPropertyDefiner;
import com.ralnoro.query.visuals.UidPwdDialog;
import com.ralnoro.rio.MVAConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This DataSource handles special processing for the SAS ITing
 * engine.
 */

public class SasITDataSource extends JdbcDataSource {
    
    protected IWorkspace m_workspace = null;
    protected ILanguageService m_language = null;

    /**
     * This uses connection properties stored in a DefinedConnection.
     *
     * @param connectProperties the DefinedConnection containing all
     * of the connection parameters.  This includes connect string,
     * login information and connection properties.
     * @param messages MessageHandler for this object.
     */
    public SasITDataSource(DefinedConnection connectProperties,
       MessageHandler messages) throws QueryException {
        // The overall flow is that connect records failures in the message handler instead of
        // throwing, so the handler is checked before initializing; only a user cancel or a missing
        // host escapes as an exception.
        super(messages);
        connect(connectProperties);
        if (m_messages.failureHasOccurred()) {
            return;  // already have failure message
        }
        _initialize();
    }


    /**
     * Construct the data source with a connection that has already
     * been established.
     * @param connection an existing JDBC connection.
     * @param messages MessageHandler for this object.
     */
    public SasITDataSource(java.sql.Connection connection, MessageHandler messages) 
       throws QueryException {
        super(messages); 
        try {
            // A null or already closed connection is silently ignored: no error is recorded and
            // _initialize is never run, so the data source stays unconnected.
            if (connection != null &&
                    !connection.isClosed()) {

                setConnection(connection);
                _initialize();
            }
        } catch (java.sql.SQLException se) {
            m_messages.addError(bundle.messageString("Message.DataSource.connect.txt") + 
                "\t" + se.getMessage());
        }
    }


    /**
     * This method connets directly to a SAS/IT server.
     *
     * @param hostName name or IP address of the host SAS/IT server is running on.
     * @param port the port for SAS/IT server on the host.
     * @param protocol the protocol for LAN connections. 
     * @param remoteInitialSubmitFile file name for code to initialize the session on the SAS/IT server
     * @param localInitialSubmitStmts code to initialize the session on the SAS/IT server
     * @param userName name that user logged into the host as.
     * @param password password that user logged into the host with.
     * @param messages MessageHandler for this object.
     */
    public SasITDataSource(String hostName, String port, String protocol,
        String remoteInitialSubmitFile, String localInitialSubmitStmts, String userName, String password, MessageHandler messages)
        throws QueryException{
        super(messages);  
        // Only non-null arguments become properties, so connect later applies its defaults for
        // port and protocol and prompts when the user name is absent.
        DefinedConnection connectInfo = new DefinedConnection();
        Properties properties = new Properties();  // connection properties
        if (hostName != null) {
            properties.put("Host", hostName);
        }
        if (port != null) {
            properties.put("Port", port);
        }
        if (protocol != null) {
            properties.put("Protocol", protocol);
        }
        if (remoteInitialSubmitFile != null) {
            properties.put("RemoteInitialSubmitFile", remoteInitialSubmitFile);
        }
        if (localInitialSubmitStmts != null) {
            properties.put("LocalInitialSubmitStmts", localInitialSubmitStmts);
        }

        if (userName != null) {
            connectInfo.setUserName(userName);
        }
        if (password != null) {
            // The password is stored encrypted because connect decrypts any non-empty stored
            // password before use.
            connectInfo.setPassword(QueryUtils.safeEncrypt(new String(password)));
        }  
        connectInfo.setConnectionProperties(properties);
        
        connect(connectInfo);
        if (m_messages.failureHasOccurred()) {
            return;  // already have failure message
        }
        _initialize();
        
    }    
    /**
     * Connect to the SAS/ITing engine using a DefinedConnection to
     * provide connection information.
     *
     * @param connectProperties the connection information.
     */
    protected void connect(DefinedConnection connectProperties)  throws QueryException{
        Connection conn = null;  // no connection yet
	boolean bConnected = false;  // assume connect fails
        Properties info = new Properties();  // all props to pass to SASService
        boolean prompted = false;            // assume no uid/pwd prompt yet
        boolean remoteprocessed = false;     // assume no remote processing
        String promptedUid = new String();   // to hold prompted uid
        String promptedPwd = new String();   // to hold prompted pwd        
        
        Properties sasITProperties = connectProperties.getConnectionProperties();
	String host = sasITProperties.getProperty("Host");
        String port = sasITProperties.getProperty("Port");
        String protocol = sasITProperties.getProperty("Protocol");
        String remoteInitialSubmitFile = sasITProperties.getProperty("RemoteInitialSubmitFile");
        String localInitialSubmitStmts = sasITProperties.getProperty("LocalInitialSubmitStmts");

        // Host is the one required property; port and protocol fall back to defaults below.
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException(bundle.messageString("SasITDataSource.Message.hostRequired.fmt.txt", host));
        }
        if (port == null || port.length() == 0) {
            port = ("5310");  // assume default port
        }
        if (protocol == null || protocol.length() == 0) {
            protocol = ("BRIDGE");
        }

        info.put("host", host);
        info.put("port", port);
        info.put("protocol", protocol);
      
        
        // let's handle the user id, if we have it
        String tmpuserid = connectProperties.getUserName();
        // An empty user name or the literal "<prompt>" (any case) triggers the login dialog; the
        // prompted password then replaces whatever password was stored.
        if (tmpuserid == null || tmpuserid.length() == 0 ||
            tmpuserid.equalsIgnoreCase("<prompt>")) {
            UidPwdDialog dialog = new UidPwdDialog();
	    dialog.show();
	    // Cancelling the dialog throws instead of recording a message, so callers see a distinct
	    // user-cancelled exception.
	    if (dialog.getReturnValue() != 1) {  // 1 = OK pressed
                m_connection = null;
                QueryException exception = new QueryException(QueryException.USER_CANCELLED_CONNECTION, 
                    bundle.messageString("Message.DataSource.connectionCancelled.txt"));
                throw exception;
            }
            tmpuserid = dialog.getUserid();
	    promptedUid = tmpuserid;
            promptedPwd = dialog.getPassword();
	    prompted = true;
	}
	
        info.put("userName", tmpuserid);
        
        // now handle password:
        String tmppassword;
        if (prompted) {
            tmppassword = promptedPwd;
        } else {
            tmppassword = connectProperties.getPassword();
	    if (tmppassword != null && tmppassword.length() > 0) {
                tmppassword = QueryUtils.safeDecrypt(tmppassword);
            } else {
                // With no stored password an empty one is sent, so servers that need no password
                // can still be reached.
                tmppassword = ("");  // try blank
            }
        }

        info.put("password", tmppassword);
        //  use the workspace factory to get a workspace
        WorkspaceFactory myfactory = new WorkspaceFactory();
        try {
            // On any failure from here on the method returns early with m_connection null and an
            // internal error recorded; a workspace created before a later failure is left in
            // m_workspace.
            m_workspace = myfactory.createWorkspaceByServer(info);
        } catch(Exception e) {
            m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt") + e.getMessage());
            m_connection = null;
            return;
        }
        
        // Both initial submits need the language service, so it is taken as soon as the workspace
        // exists.
        m_language = m_workspace.LanguageService();


        // Process initial submit file/commands if specified
	if ( (remoteInitialSubmitFile != null) &&  (remoteInitialSubmitFile.length() > 0) ) {
            try {
                // The remote file is pulled in with a quoted %include; a path containing a single
                // quote would end the SAS string early.
                String includeStmt = new String("%include '");
                includeStmt = includeStmt.concat(remoteInitialSubmitFile);
                includeStmt = includeStmt.concat("';");
                m_language.Submit(includeStmt);
                remoteprocessed = true;
            }  catch(Exception e) {
                   m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt") + e.getMessage());
                   m_connection = null;
                   return;
            }
        }
	
        if ( (localInitialSubmitStmts != null) &&  (localInitialSubmitStmts.length() > 0) ) {
            try {
                // Local statements are kept URL-encoded in the properties and decoded only here
                // before submission.
                m_language.Submit(QueryUtils.URLDecoder(localInitialSubmitStmts));
                // Either initial submit sets this flag, so the log check below runs whenever any
                // initial code was submitted.
                remoteprocessed = true;
            }  catch(Exception e) {
                m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt") + e.getMessage());
                m_connection = null;
                return;
            }	    
        } 

/*
 * Now we'll check if there are errors or warnings in the Initial
 * Processing, and if so show them from the log.
 */
      if (remoteprocessed) {
          CarriageControlSeqHolder carriageControls = new CarriageControlSeqHolder();
          LineTypeSeqHolder lineTypes = new LineTypeSeqHolder();
          StringSeqHolder logLines = new StringSeqHolder();
          try {
            // The log lines are flushed before SYSCC is queried, so logLines holds the
            // initialization output and the later FlushLog sees only the %put result.
            m_language.FlushLogLines(32767,carriageControls,lineTypes,logLines);
            m_language.Submit("%put(&SYSCC);");
            String rc = m_language.FlushLog(0);
            // %put(&SYSCC); writes the return code in parentheses; a value other than "(0)" means
            // the initial code raised a warning or error.
            if ( rc.endsWith("(0)") ==  false ) {  // there were warnings or errors.
               // Start LogDialog with OK and Cancel buttons 
               LogDialog dialog = new LogDialog(null, true, 
                  bundle.messageString("Message.DataSource.InitialSASErrWrn.txt"),
                  logLines.value);
                  dialog.show();
                  // Cancel abandons the connection without adding a message, so failureHasOccurred
                  // may stay false and the caller's _initialize still runs on a null connection;
                  // OK continues connecting.
                  if (dialog.getReturnValue() == 2) {  // 2 = Cancel pressed
                     m_connection = null;
                     return;
                  }
             }
          }  catch(Exception e) {
              m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt") + e.getMessage());
              m_connection = null;
              return;
          }
       }


        try {
            // The JDBC connection is built on the same workspace's data service, so SQL runs in
            // the session prepared by the initial submits.
            conn = new MVAConnection(m_workspace.DataService(), info);
                // allocate the underlying JDBC connection
	    if (conn != null && !conn.isClosed()) { 
		bConnected = true;  // set ret value
		setConnection(conn);
            } else {
                m_messages.addError(bundle.messageString("Message.DataSource.noConnection.txt"));
            }
	}  catch(Exception e) {
                m_messages.addInternalError(bundle.messageString("Message.DataSource.connect.txt") + e.getMessage());
                m_connection = null;
                return;
        }


            // if we were successful then get rid of all messages sent
        if (bConnected) {
            // Clearing messages on success drops errors or warnings recorded earlier, so callers'
            // failure checks pass.
            m_messages.removeAllMessages();
        }

        return;
    }

   /**
    * When we close the data source, close our workspace
    * as well as the underlying JDBC connection.
    */
    public void close() {
        // The JDBC connection is closed before the workspace it was created from.
        super.close();   // close the underlying JDBC connection
        try {
            if (m_workspace != null) {
                m_workspace.Close();  // close the workspace
                // Nulling the field makes a second close a no-op for the workspace.
                m_workspace = null;
            }
        } catch (Exception e) {
            m_messages.addError(bundle.messageString("Message.DataSource.closeConnection.txt") + e.getMessage());
        }
    }
   /**
    * Get the visual component used for defining connection properties.
    */
    public ConnectionPropertiesDefiner getConnectionPropertiesDefiner() {
        return new SasITPropertyDefiner();
    }
}
