package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;

import java.util.Hashtable;

public class JdbcSqlLogic extends SqlLogic {

  public JdbcSqlLogic( Query query, Hashtable passwordList ) {
    super( query, passwordList );
  }

  public JdbcSqlLogic( SqlProperties sqlProperties ) {
    super( sqlProperties );
  }

  /**
   * JDBC escape syntax for a date literal; the value goes through stripAndDouble before it is
   * placed in the quotes.
   */
  public String genDateValue(String strValue) {
    // JDBC/ODBC escape syntax for a date literal
    return " {D'" + QueryUtils.stripAndDouble( strValue ) + "'}";
  }

  public String genTimeValue(String strValue) {
    // JDBC/ODBC escape syntax for a time literal
    return " {T'" + QueryUtils.stripAndDouble( strValue ) + "'}";
  }

  public String genTimestampValue(String strValue) {
    // JDBC/ODBC escape syntax for a timestamp literal
    return " {TS'" + QueryUtils.stripAndDouble( strValue ) + "'}";
  }
}
