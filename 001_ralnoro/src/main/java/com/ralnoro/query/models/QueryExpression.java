package com.ralnoro.query.models;

import com.ralnoro.query.parser.TokenConstants;
import com.ralnoro.query.parser.TokenList;

/**
 * The contents of the expression is the SQL definition for this expression.
**/
public class QueryExpression extends UnparsedExpression implements TokenConstants
{
    /**
     * Builds the expression from a parenthesized token list. With three or more tokens, the value
     * is everything between the first and last tokens: "( a + b )" keeps "a + b". With two or
     * fewer, only the superclass defaults remain.
     */
    public QueryExpression(TokenList tlist)
    {
        super();
        if (tlist.size()>2)
        {                                  // Elements 0 and final are parens.
            m_strUnparsedValue = tlist.getOriginalString(
                    tlist.elementAt(1), tlist.elementAt(tlist.size()-2));
            m_userData = new TokenList(tlist, tlist.elementAt(1),
                                       tlist.elementAt(tlist.size()-2), true);
        }
    }

    /**
     * Returns a copy made by the copy constructor rather than by Object.clone.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return new QueryExpression(this);
    }

    /**
     Convert to string.
     @return The string
    */
    public String toString()
    {
    	// Wraps the superclass text in parentheses again, so the string matches the token list the
    	// constructor took them off.
    	StringBuffer sb = new StringBuffer();
    	sb.append("(");
    	sb.append(super.toString());
    	sb.append(")");
    	return sb.toString();
    }

    /**
     * Copy constructor; all copying is left to the superclass.
     */
    public QueryExpression(QueryExpression guyToCopy)
    {
        super(guyToCopy);
	}
}
