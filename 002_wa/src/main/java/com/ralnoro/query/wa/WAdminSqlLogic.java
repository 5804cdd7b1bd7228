package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.Table;

import java.util.Hashtable;

/**
 * Extenstion to SQL generation logic to allow different options (e.g. for referencing tables).
 * Designed to reference tables by fully-qualified name (schema-name.table-name), but will handle
 * queries against a datasource database, or schema name.
 */
public class WAdminSqlLogic extends SqlLogic {

	public WAdminSqlLogic()
	{
		/* Since we're paired with the new Query component, our metadata is updated...
		 * We need to remember that our metadata uses fully-qualified names.  This
		 * will be the default for this class.
		 */
		setQualifiedNameUsed(true);
	}

	public WAdminSqlLogic(Query oQuery, Hashtable hPasswordList)
	{
		super(oQuery, hPasswordList);

		/* Since we're paired with the new Query component, our metadata is updated...
		 * We need to remember that our metadata uses fully-qualified names.  This
		 * will be the default for this class.
		 */
		setQualifiedNameUsed(true);
	}
	
	public WAdminSqlLogic(SqlProperties oProperties)
	{
		super(oProperties);
		
		/* Since we're paired with the new Query component, our metadata is updated...
		 * We need to remember that our metadata uses fully-qualified names.  This
		 * will be the default for this class.
		 */
		setQualifiedNameUsed(true);
	}

	/**
	 * Generate the name of column for SQL statements.
	 * @param oColumn The Column object of interest.
	 * @return The column name qualified by its table's correlation name or table name.
	 */
	public String genColumnName(Column oColumn)
	{
		String strColumn = "";
		String strTableName;
		strTableName = checkIdentifier(oColumn.getParent().getCorrelationName());

		// An empty or null correlation name falls back to the data source table's own name, so
		// every column is always prefixed with some table qualifier.
		if (strTableName == null || strTableName.length() == 0){
			// Get the table name instead of schema name.
			WAdminDataSourceTable wadst = (WAdminDataSourceTable)oColumn.getParent().getDataSourceTable();
			strTableName = wadst.getName();
		}
		strColumn = genIdentifier(strTableName) + ".";

		String colName = oColumn.getName();
		strColumn += genIdentifier(colName);

		return strColumn;
	}

	/**
	 * Query metadata contains a list of columns along with corresponding aliases.
	 * This helper method generates SQL statement for the list of columns.
	 * @return The string containing SQL representation for list of columns.
	 */
	public String genSelectedColumnList()
	{
		String strSelect = "";
		// A duplicate rows rule of 2 emits ALL and 0 emits DISTINCT; any other value emits neither
		// keyword.
		if(m_query.getDuplicateRowsRule() == 2){
			strSelect += "ALL ";
		}else if(m_query.getDuplicateRowsRule() == 0)
			strSelect += "DISTINCT ";

		ResultItemList columnList = m_query.getResultItems();
		int cColumns = columnList.size();
		boolean bMultiColumn = false;
		for(int columnIndex = 0; columnIndex < cColumns; columnIndex++){
			ResultItem item = (columnList.elementAt(columnIndex));
			String strColumn = genColumnNameInSelectList(item);
			strColumn = strColumn.trim(); // Remove leading and trailing whitespaces.
			// Items that generate only whitespace are skipped entirely, and the separator flag is
			// set only after a real column, so no leading or doubled commas appear.
			if(strColumn.length() > 0)
			{
				if(bMultiColumn){
					strSelect += ", ";
				}
				bMultiColumn = true;

				strSelect += strColumn;

				// If there is a format string, let's include it too.
				if(item.getFormat() != null)
				{
					strSelect += " format=" + item.getFormat();
				}

				// If there is an alias, let's include it too.
				if(item.getAlias() != null)
				{
					strSelect += " AS " + genIdentifier(item.getAlias());
				}
			}
		}

		return strSelect;
	}

	/**
	 * Replaces references to the old table alias with the new one in all result item expressions.
	 */
	protected void updateResultsWithNewAlias(String oldAlias, String newAlias)
	{
		// Both aliases are normalized the same way genColumnName builds a table prefix, so the
		// search text matches what was generated, quoting included, followed by the dot.
		oldAlias = genIdentifier(checkIdentifier(oldAlias)) + "."; 
		newAlias = genIdentifier(checkIdentifier(newAlias)) + ".";
		ResultItemList list = m_query.getResultItems();
		for(int i=0; i < list.size(); i++)
		{
			// Get query list and get resultitem from that list.
			ResultItem item = list.elementAt(i);

			Expression expression = item.getExpression();

			//Get the expression string from the result item
			String selectExpression = expression.getDisplayString();
			boolean found = false;

			int begloc = selectExpression.indexOf(oldAlias);

			// Get each occurrence of "oldAlias" in selectExpression 
			while(begloc > -1)
			{
				String endString = "";
				String begString = "";

				int endloc = begloc +oldAlias.length();
				if(begloc ==0)
				{
					// In the beginning of the string.
					endString = selectExpression.substring(endloc);
					selectExpression = newAlias + endString;
				}
				else
				{
					begString = selectExpression.substring(0, begloc);
					endString = selectExpression.substring(endloc);
					selectExpression = begString + newAlias + endString;

				} // end else

				// Continue after the inserted alias so it is not matched again.
				begloc = selectExpression.indexOf(oldAlias, begloc + newAlias.length());
				found = true;
			}

			// Only rewritten expressions are rebuilt; untouched result items keep their original
			// Expression object.
			if(found)
			{
				// Create a new expression and reset the current resultItem Expression.
				Expression expr = Expression.createInstance(m_query, selectExpression);
				item.setExpression(expr);
			} // If end.

		} // For loop end
	}

	/**
	 * Generate the Table list statement for the SQL "FROM" clause.
	 * @param table Table object.
	 * @return The string containing SQL representation for list of tables.
	 */
	protected String genSQLForTable(Table table){

		String sqlString = "";
		if(table == null)
		{
			return "";
		}

		DataSourceContainer dsc = table.getDataSourceTable().getParent();
		String schemaName = null;
		if (dsc != null)
			schemaName = dsc.getName();
		// The schema prefix is added only when the container exists and has a non-empty name;
		// otherwise the bare table name is used.
		if(schemaName != null && schemaName.length() > 0)
		{
			// We need to append the schema name.
			sqlString += genIdentifier(schemaName) + ".";
		}

		String tabName = table.getName();
		sqlString += genIdentifier(tabName);
		
		// Add table options if set
		String options = table.getDataSourceTable().getTableOptions();
		if(options != null && options.length() > 0)
			sqlString += " (" + options + ")";

		String strName = table.getCorrelationName();
		if((strName != null) && (strName.length() > 0))
			sqlString += " AS " + checkIdentifier(strName);

		return sqlString;
	}

	/**
	 * Checks with identifier and if the identifier need quoting, quote id
	 * @param name The string to check.
	 * @return The quoted Identifier
	 */
	public String genIdentifier(String name)
	{
		// Empty names, the star wildcard and names starting with a single quote are returned
		// untouched so they are never wrapped as name literals.
		if(name.length() == 0)
			return name;
		if(name.equals("*"))
			return name;
		if(name.charAt(0) == '\'')
			return name;

		String strIndentIfier = name;
		// Quote as a SAS name literal when the query requires quoting.
		if (((WAQuery)m_query).isQuotingRequired()) {
			String strStartQuote = m_properties.getIdentifierQuoteStart();
			String strEndQuote = m_properties.getIdentifierQuoteEnd();
			// The result is a name literal, for example with double-quote delimiters "my col"n,
			// built from the data source's quote characters plus a trailing n.
			strIndentIfier = strStartQuote + name + strEndQuote + "n";
		}
		return strIndentIfier;
	}

	/**
	 * Quotes the identifier if it contains characters that need quoting.
	 * @param name The string to check.
	 * @return The identifier, quoted if needed.
	 */
	public String checkIdentifier(String name)
	{
		if(name == null)
		{
			// A null name is passed through so callers can test for a missing correlation name
			// afterwards.
			return name;
		}
		String strIndentIfier = name;

		// Any character outside of upper-case letters, digits and underscore requires quoting.
		String strUnquotedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_";

		String strStartQuote = m_properties.getIdentifierQuoteStart();
		String strEndQuote = m_properties.getIdentifierQuoteEnd();
		for(int value = 0; value < name.length(); value++)
		{
			// The check is case sensitive, so a lower-case name such as abc is quoted while ABC is
			// left as is.
			if(strUnquotedChars.indexOf(name.charAt(value)) == -1)
			{
				strIndentIfier = strStartQuote + name + strEndQuote + "n";
				break;
			}
		}

		return strIndentIfier;
	}

	/**
	 * Returns a SQL String ORDER BY clause.
	 * @return String containing ORDER BY statement.
	 */
	public String genOrderByClause()
	{
		String strSQL = "";
		final int totalLine = 70;
		int currLine = 0;
		OrderItemList orderList = m_query.getOrderItems();

		for(int index=0; index < orderList.size(); index++){
			// A line break is inserted only after the running length reaches 70; the item that
			// crosses the limit stays on the current line. Each item adds its length plus 2 for
			// the separator.
			if(index > 0)
				if(currLine < totalLine)
					strSQL += ", ";
				else
				{
					strSQL += ",\n      ";  // indent/align next line
					currLine = 0;
				}

			OrderItem item = orderList.elementAt(index);
			String sOrdItem = "";
			if ( item.isThisANumber() )
			{
				// Check to see if this one matches any entries in the result items list
				ResultItemList columnList = m_query.getResultItems();
				for(int iRows = 0; iRows < columnList.size(); iRows++)
				{
					ResultItem ri = columnList.elementAt(iRows);
					if ( ri.equals(item.getResultItem()))
					{
						// The ordinal written is the one-based position of the matching result item;
						// if none matches, only the sort direction text is emitted.
						sOrdItem += (iRows + 1);
						break;
					}
				}
			}
			else
			{
				// Use the qualified name instead of the alias when enabled.
				int useAlias = useQualifiedName ? 1 : 2;
				sOrdItem += item.getExpression().generateSQL(this, useAlias);
			}
			if(item.getSortingDirection() == 1)
				sOrdItem += " ASC";
			else if(item.getSortingDirection() == 2)
				sOrdItem += " DESC";

			currLine += sOrdItem.length() + 2;
			strSQL += sOrdItem;
		}
		return strSQL;
	}

	/**
	 * Returns a SQL String GROUP BY clause.
	 * @return String containing GROUP BY statement.
	 */
	public String genGroupByClause(){
		String strSQL = "";
		final int totalLine = 70;
		int currLine = 0;
		GroupItemList groupList = m_query.getGroupItems();

		for(int index=0; index < groupList.size(); index++){
			// Wrapping mirrors genOrderByClause: a comma and newline with six spaces of indent
			// once 70 characters have accumulated.
			if(index > 0)
				if(currLine < totalLine)
					strSQL += ", ";
				else
				{
					strSQL += ",\n      ";  // indent/align next line
					currLine = 0;
				}

			GroupItem item = groupList.elementAt(index);
			// Use the qualified name instead of the alias when enabled.
			int useAlias = useQualifiedName ? 1 : 2;
			String sGrpItem = item.getExpression().generateSQL(this, useAlias);
			currLine += sGrpItem.length() + 2;
			strSQL += sGrpItem;
		}
		return strSQL;
	}
}
