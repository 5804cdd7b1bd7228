package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.Table;

import java.util.Hashtable;

/**
 * SasSqlLogic is a subclass of SqlLogic that generates SQL strings for establishing table
 * connections and generating queries.
 */
public class SasSqlLogic extends SqlLogic
{
  /**
   * Creates a new SasSqlLogic
   * @param query Query object to be manipulated
   * @param passwordList Table passwords needed to generate the SQL for the query
   */
  public SasSqlLogic(Query query, Hashtable passwordList)
  {
    super(query, passwordList);
  }

  public SasSqlLogic(SqlProperties sqlProperties)
  {
    super(sqlProperties);
  }

  public SasSqlLogic()
  {
    super();
  }

  public void initProperties(SqlProperties sqlProperties)
  {
    super.initProperties(sqlProperties);

    // Only the first character of the version is compared, so the version string must be
    // non-empty. "6.12" skips the reset, while "9.4" or "10" issues it.
    String sasVersion = sqlProperties.m_dataSource.getDatabaseProductVersion();

    // SAS versions other than 6 get DQUOTE=ANSI for generated queries
    if (! sasVersion.substring(0, 1).equals("6"))
    {
      // Runs after the base class has set the properties, on the data source those properties
      // hold.
      sqlProperties.m_dataSource.execute("reset dquote=ansi");
    }
  }

  public int getJoinSuitability(Column column)
  {
    // The base score is kept and is only raised, by JS_INT, for DOUBLE columns.
    int confidence = super.getJoinSuitability(column);

    // the joining column is a numeric (DOUBLE) column
    if (column.getSqlType() == java.sql.Types.DOUBLE)
      confidence += JS_INT;

    return confidence;
  }

  /**
   * Creates a CREATE VIEW statement for the given query
   * @param strQuery Query statement to be associated with the view
   * @param viewName Name to be used to identify the view
   * @param passwordOnViewDefinition ALTER password for the view, or null
   * @return String containing SQL code to create the view
   */
  public String genCreateView(String strQuery, String viewName,
                              String passwordOnViewDefinition)
  {
    // Figure out the native query to the db.
    String createViewStr = null;
    // Formatted first, so the view body and the remembering clause encode the same text.
    strQuery = QueryUtils.formatSql(strQuery, m_properties.m_dataSource);
    // Add the query.
    createViewStr = "create view " + viewName;
    // Produces, for example, "create view v(ALTER=pw) as select ...".
    if (passwordOnViewDefinition != null)
      createViewStr += ("(ALTER="+passwordOnViewDefinition+")");
    createViewStr += (" as " + strQuery);
    String sasVersion = m_properties.m_dataSource.getDatabaseProductVersion();
    // Versions starting with 6 or 7 get no remembering clause. The same non-empty version rule
    // applies here.
    if (! sasVersion.substring(0, 1).equals("6") && ! sasVersion.substring(0, 1).equals("7"))
      createViewStr += (" remembering ( " +
                        WebAfDataSource.encodeQueryForRemember(strQuery,getQuery(),
                        passwordOnViewDefinition) + " )");

    return(createViewStr);
  }

  /**
   * Returns the SQL code to generate an entry in the FROM clause
   * @param table Table to be entered into the FROM clause
   * @return String containing SQL code
   */
  protected String genSQLForTable(Table table)
  {
    String sqlString = "";

    // A null table contributes nothing to the FROM clause.
    if (table == null)
      return sqlString;

    sqlString = super.genSQLForTable(table);

    // Options must be non-null. An empty or blank value adds nothing.
    String options = table.getDataSourceTable().getTableOptions();

    // This test must match the closing test below so the parentheses balance. With password x and
    // options obs=10 the result is "<table> (pw=x obs=10)"; with options only it is "<table> (
    // obs=10)".
    if (table.getDataSourceTable().isPasswordSet() || options.trim().length() > 0)
      // Open the password and options section.
      sqlString += " (";

    // Password specified
    if (table.getDataSourceTable().isPasswordSet())
    {
      // Find password associated with table
      String strPassword = (String) m_passwordList.get(table.getDataSourceTable());

      sqlString += ("pw=" + strPassword);
    }

    if (options.trim().length() > 0)
      sqlString += (" " + options);

    if (table.getDataSourceTable().isPasswordSet() || options.trim().length() > 0)
      // Close the password and options section.
      sqlString += ")";

    return sqlString;
  }

  /**
   * Returns the SQL code for a column expression entered into the SELECT list
   * @param item The item parsing
   * @return String containing SQL code for a column entry in the SELECT list
   */
  protected String genColumnNameInSelectList(ResultItem item)
  {
    String sqlString = "";

    Expression expression = item.getExpression();
    sqlString += expression.generateSQL(this, 1);

    // Any non-null label is emitted, so an empty label still gives LABEL=''. Format and informat
    // are appended unquoted, and only when non-empty.
    if(item.getLabel() != null)
      sqlString += " LABEL='" + quoteLiteral(item.getLabel()) + "'";

    if (item.getFormat() != null && item.getFormat().length() > 0)
      sqlString += " FORMAT=" + item.getFormat();

    if(item.getInformat() != null && item.getInformat().length() > 0)
      sqlString += " INFORMAT=" + item.getInformat();

    return sqlString;
  }

  /**
   * Doubles each single quote for a SAS string literal, so It's becomes It''s. A null value
   * throws.
   */
  private static String quoteLiteral(String value)
  {
    StringBuffer buffer = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      buffer.append(c);
      if (c == '\'')
        buffer.append('\'');
    }
    return buffer.toString();
  }

  public String genQuery(Query query)
  {
    String retString = super.genQuery(query);

    // The base text is reformatted for the data source before it is returned, in both genQuery
    // overloads.
    retString = QueryUtils.formatSql(retString, m_properties.m_dataSource);

    return retString;
  }

  public String genQuery(Query query, FilterNode finalWhereNode, FilterNode finalHavingNode)
  {
    String retString = super.genQuery(query, finalWhereNode, finalHavingNode);

    retString = QueryUtils.formatSql(retString, m_properties.m_dataSource);

    return retString;
  }

  public String getDefaultLibraryName()
  {
    // "WORK" is the default passed to the configuration lookup.
    return QueryConfiguration.getConfigurationString("SasDefaultLibraryName.txt", "WORK");
  }

  /**
   * Any occurrence of the catalog separator counts as a library. With "." as separator,
   * "sashelp.class" is kept and "class" becomes "WORK.class" under the default library.
   */
  public String getQualifiedName(String name)
  {
    String qualifiedName;

    // if they've already specified a library, use that library
    if(name.indexOf(getQuery().getDataSource().getProperties().getCatalogSeparator()) != -1)
      qualifiedName = name;
    // otherwise, prepend the default library
    else
      qualifiedName = getDefaultLibraryName() + getQuery().getDataSource().getProperties().getCatalogSeparator() + name;
    return qualifiedName;
  }
}
