/*
 * Wraps one token of a FROM clause with a priority and an optional alias, and reports what kind of
 * token it is: a table, a parenthesis, or a JOIN, ON, USING or AS keyword. For a table token it
 * yields the underlying data source table, and addToQuery adds that table to a query, applies the
 * alias and then re-resolves tables and columns across the whole FROM clause.
 */
package com.ralnoro.query.parser;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.models.Table;

public class TransientFromClauseToken implements TokenConstants
{
	protected Token m_token;
	
	/**
	 * Stays -1 until setPriority is called.
	 */
	protected int m_priority = -1;
	
	protected String m_alias = null;

    public TransientFromClauseToken (Token token)
    {
    	m_token = token;
    }
    
    public String toString()
    {
    	if (m_token != null)
    		return m_token.toString();
    	else
    		return "null";
    }
    
    public Token getToken()
    {
    	return m_token;
    }
    
    public void setPriority(int i)
    {
    	m_priority = i;
    }

    public int getPriority()
    {
    	return m_priority;
    }

    public boolean hasAlias()
    {
    	return (m_alias != null);
    }

    /**
     * Returns "" when no alias is set, so callers use hasAlias to tell an empty alias apart from
     * none.
     */
    public String getAlias()
    {
    	if (m_alias == null)
    		return "";
    	else
    		return m_alias;
    }

    public void setAlias(String alias)
    {
    	m_alias = alias;
    }

    public boolean isTable()
    {
   		return m_token.isType(TT_IDENTIFIER, IT_DATASOURCE_TABLE);
    }

	private boolean isLogicalTable()
	{
		return m_token.isType(TT_IDENTIFIER, IT_LOGICAL_TABLE);
	}

    /**
     * A data source table token carries the DataSourceTable as its data; a logical table token
     * carries a Table, whose data source table is returned; any other token gives null.
     */
    public DataSourceTable getTable()
    {
    	if (!isTable())
    	{
    		if (isLogicalTable())
    		{
    			Table logTable = (Table)m_token.getData();
    			DataSourceTable dsTable = logTable.getDataSourceTable();
    			return dsTable;
    		}
    		else
    			return null;

    	}
    	else
    	{
    		DataSourceTable dsTable = (DataSourceTable)m_token.getData();
   			return dsTable;
    	}
    }

    public boolean isLeftParen()
    {
   		return m_token.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN);
    }

    public boolean isRightParen()
    {
   		return m_token.isType(TT_SQL_SPECIAL_CHAR, SCT_RIGHT_PAREN);
    }

    public boolean isJoin ()
	{
		return m_token.isKeyword("JOIN");
	}

    public boolean isOn ()
	{
		return m_token.isKeyword("ON");
	}


    public boolean isUsing ()
	{
		return m_token.isKeyword("USING");
	}

    public boolean isAs ()
	{
		return m_token.isKeyword("AS");
	}

     public boolean isJoinCondition ()
    {
       	if (isOn())
       		return true;
       	if (isUsing())
       		return true;
       	return false;

    }

    public Table addToQuery (Query query, TokenList completeFromClause)
    	throws ParserException
    {
    	Table retVal = query.addTable(getTable());
		if (retVal == null)
		{
			// The message includes the token's text so the missing table can be identified.
			throw new ParserException("Table not found:  " + this.toString());
		}
		if (hasAlias())
		{
			retVal.setCorrelationName(getAlias());
		}
		// Resolution runs only after the table and its correlation name are set on the query, so
		// the clause's tokens are resolved against the query including this table.
		Tokenizer.resolveTables(completeFromClause, query);
		Tokenizer.resolveColumns (completeFromClause, query);
		return retVal;
    }
}
