/*
 * Runs a query on a remote server, stores its result as a newly named table or view, and reads
 * rows, cells and column details from that stored set through a remote data set interface.
 * initialize must come first: it takes the connection and object factory from the data source,
 * runs the query, creates the table or view from the same query and binds to it through setTable.
 * Row and column counts are cached in fields. Most read failures go to the message handler and
 * return null, zero or an empty string instead of throwing. close unbinds the set and drops the
 * created table or view.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.rmi.Connection;
import com.ralnoro.rmi.Rocf;
import com.ralnoro.sasserver.dataset.DataSetInterface;

public class WebAfResultSet extends DataSourceResultSet {
	protected static QueryResource bundle= new QueryResource (WebAfResultSet.class);
	protected String m_strQuery;
	protected Connection m_connection;
	protected Rocf m_rocf;
	protected transient DataSetInterface m_resultSet;
	protected transient int m_cColumns;
	/**
	 * Stays -1 until setTable or countRows sets it; getRowCount returns this cached value without
	 * asking the server.
	 */
	protected transient int m_cRows = -1;
	public String m_tableName;
	

	public WebAfResultSet( WebAfDataSource dataSource, MessageHandler messageHandler, String strQuery ) {
		super(dataSource, messageHandler);
		m_strQuery = strQuery;
	}
	
   /**
    * Binds a new remote data set to resultSetName and caches both counts; the data source's
    * maximum set size is passed as the row-count argument, so a count equal to it triggers the
    * warning.
    */
   protected void setTable( String resultSetName, String logMessages){
      try {
         m_resultSet =(DataSetInterface)m_rocf.newInstance(DataSetInterface.class, m_connection);
         m_resultSet.setDataSet( resultSetName );
         m_cRows = countRows(m_dataSource.getMaximumSetSize());
         m_cColumns = countColumns(0);
         
         if ( m_cRows == m_dataSource.getMaximumSetSize() ){
            //If total number of rows is equal to maximum row count,issue warning that max count was reached.
            m_messageHandler.addWarning(bundle.messageString("WebAfMaxRowsReturned.txt"));
         }
         
      } catch( Exception e ) {
         // A non-blank logMessages, taken from the earlier query run, is reported as the error in
         // place of the exception text.
         if (logMessages == null || logMessages.trim().length() == 0){
            m_messageHandler.addInternalError(bundle.messageString("WebAfResultSet.Message.CreateError.fmt.txt", e.getMessage()));
         }else{
        	 m_messageHandler.addError(logMessages);
         }
      }
      
      return;
   }
   
   
   /**
    * timeLimit is ignored; the result is 0 when no set is bound or on TableException, and
    * m_cColumns is left unchanged.
    */
   public int countColumns( int timeLimit ) {
      int retVal = 0;

      try {
         if (m_resultSet != null) {
            retVal = m_resultSet.getColumnCount();
         }
      } catch ( com.ralnoro.table.TableException e ) {
         m_messageHandler.addInternalError(e);
         }
         return retVal;
   }
   
   public int countRows( int timeLimit ) {
      // Reset first so a failure or unbound set leaves 0, not an earlier count.
      m_cRows = 0;
      
      try {
         if ( m_resultSet != null ) {
            m_cRows = m_resultSet.countRows( timeLimit );
         }
      } catch( com.ralnoro.table.TableException e ) {
         m_messageHandler.addInternalError( e );
      }
      return m_cRows;
   }

   public Object[] getRow( int irow ) {
      Object[] retArr;

      try{
         retArr = m_resultSet.getRow( irow );
      } catch( com.ralnoro.table.TableException e ) {
         retArr = null;
         m_messageHandler.addInternalError( e );
      }
      return retArr;
   }

   public Object getCell( int irow, int icol ) {
      Object retCell;

      try{
         retCell = m_resultSet.getFormattedCell( irow, icol);
      } catch( com.ralnoro.table.TableException e ) {
         m_messageHandler.addInternalError( e );
         retCell = null;
      }
      return retCell;
   }

   public int getRowCount() {
      return m_cRows;
   }

   public int getColumnCount() {
      try{
         // Zero means not yet counted, so a set that really has zero columns is asked again on
         // every call.
         if (m_cColumns == 0) {
        	 m_cColumns = m_resultSet.getColumnCount();
            }
      } catch( com.ralnoro.table.TableException e ) {
         m_messageHandler.addInternalError( bundle.messageString("WebAfResultSet.Message.retColCount.fmt.txt", e.toString() ) );
         m_cColumns = 0;
      }
      return m_cColumns ;
   }
   
   public boolean isColumnLabelsSupported() {
      return( true );
   }

   public String getColumnLabel(int icol){
      String retVal;
      try{
         retVal = (String) m_resultSet.getColumnInfo( icol, "LABEL" );
      } catch ( java.lang.Throwable e ) {
         retVal = "";
      }
      return retVal;
   }
   public String getColumnName(int icol){
      String x = "";

      try{
         x = (String) m_resultSet.getColumnInfo(icol,"NAME");
      }
      catch(java.lang.Throwable t){
         }
         return x;
   }

   public Object[] getColumnLabels( int startCol, int countCols ) {
      Object[] retArr = null;

      try{
         return m_resultSet.getColumnLabels( startCol, countCols );
      } catch( com.ralnoro.table.TableException e ) {
         retArr = null;
         m_messageHandler.addInternalError( e );
       }
      return retArr;
   }

   public boolean _getNextRow() {
      return( true );
   }


   /**
    * Unbinds the set before the drop; if unbinding throws, the connection is cleared, so the drop
    * below is skipped.
    */
   public void close() {
      try{
         if (m_resultSet != null){
            m_resultSet.setDataSet(null);
            m_resultSet.close();
            m_resultSet = null;
         }
      }catch(java.lang.Throwable t){
         //on failure the exception is ignored and the table is not dropped
    	  m_resultSet = null;
    	  m_connection = null;
      }
      if (m_connection!=null){
         try{
            // Builds "drop <kind> <name>", where the kind comes from getTableOrView and the name
            // is the one generated in initialize.
            String tStr = "drop " + ((WebAfDataSource)m_dataSource).getTableOrView() + " " + m_tableName ;
            ((WebAfDataSource)m_dataSource).execute( tStr, false );
         } catch ( Exception e ) {
            m_messageHandler.addInternalError(bundle.messageString("WebAfResultSet.Message.closingError.fmt.txt", e.toString()));
         }
         m_connection = null;
      }
   }

   /**
    * The query is first run with "reset inobs=0" prepended, and its messages are kept for
    * setTable. If the data source's handler then reports a failure, no table is created and
    * m_resultSet stays null.
    */
   public void initialize() {
      WebAfDataSource      dataSource = (WebAfDataSource)m_dataSource;
      String            logMessages = null;

      m_connection = dataSource.getConnection();
	  m_rocf = dataSource.getRocf();
      String tStr = "reset inobs=0" + ";\n" +
                  m_strQuery;
      logMessages = dataSource.executeRC(tStr, true);
      if (dataSource.getMessageHandler().failureHasOccurred()){//if error will not create.
         return;                  
      }

      m_tableName = dataSource.generateTableName(dataSource.getDefaultTableName());
      // For example, if getTableOrView returns "view", the query "select * from a" becomes "create
      // view <name> as \nselect * from a".
      tStr = "create " + ((WebAfDataSource)m_dataSource).getTableOrView() + " " + m_tableName + " as \n" + 
                     m_strQuery;

      dataSource.execute( tStr, true );
      setTable( m_tableName, logMessages );
      m_rowIndex = 1;
   }
   
   
   
   
}
