package com.ralnoro.query.models;

import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.parser.Token;
import com.ralnoro.query.parser.TokenConstants;

/**
 * Represents an expression that can't be parsed.
 *
 **/
public class UnparsedExpression extends Expression implements TokenConstants
{
    protected String m_strUnparsedValue = null;
    /**
        One can ascribe an object to user data here, such as the parser's Token
        for this expression.
     */
    protected Object m_userData;

    public UnparsedExpression()
    {
    }

    public UnparsedExpression(String strExpression)
    {
        m_strUnparsedValue = strExpression;
    }

    /**
     * Copying through the copy constructor makes clone return a new UnparsedExpression rather than
     * a shallow field copy.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return new UnparsedExpression(this);
    }

    public UnparsedExpression(UnparsedExpression guyToCopy)
    {
        super(guyToCopy);
        m_strUnparsedValue = guyToCopy.m_strUnparsedValue == null ? null : new String(guyToCopy.m_strUnparsedValue);
        // The user data is shared, not copied, so merging through one copy changes the Token seen
        // by the other.
        m_userData = guyToCopy.m_userData;
    }

    /**
    Returns the string representation of the expression
     */
    public String toString()
    {
        return m_strUnparsedValue;
    }

    /**
    Returns a flag indicating whether this expression has been parsed.  Always returns 'false' for
    <CODE>UnparsedExpression</CODE>s.

@return a boolean value indicating whether this <CODE>UnparsedExpression</CODE> has been parsed.
    **/
    public boolean isParsed()
    {
        return false;
    }

    /**
        Returns the SQL that is the representation of this expression.
    **/
    public String generateSQL(SqlLogic sqlLogic, int declareOrReference)
    {
        String retString = toString();

        // In mode 2 a named expression is written as its alias instead of its text.
        if ( declareOrReference == 2 )
        {
            String alias = getAlias(sqlLogic);
            if (alias!=null)
            {
                retString = alias;
                // only for sas currently -- sas requires that the calculated columns be labeled "CALCULATED"
                String prodname = sqlLogic.getQuery().getDataSource().getDatabaseProductName();
                // The product name must not be null here; only an exact "Sas" gets the prefix.
                if( prodname.equals( "Sas" ) ) 
                {
                    retString = "CALCULATED "+retString;
                }
            }
        }
        return retString;
    }
    
    /**
     * Merges only when both hold Tokens and the first ends exactly where the second starts, e.g.
     * ends 5 to 10 and 10 to 14 become 5 to 14.
     */
    public boolean merge( UnparsedExpression guyToMergeIn )
    {
        if ( getUserData() == null )
            return false;
        if ( guyToMergeIn.getUserData() == null )
            return false;
        Object mydata = getUserData();
        if ( !(mydata instanceof Token) )
            return false;
        Token underlyingT1 = (Token) getUserData();
        Object guyData = guyToMergeIn.getUserData();
        if ( !(guyData instanceof Token) )
            return false;
        Token underlyingT2 = (Token) guyToMergeIn.getUserData();
        if ( underlyingT1.getEnd() != underlyingT2.getStart() )
            return false;
        // we're here so merge is doable
        underlyingT1.setEnd( underlyingT2.getEnd() );
        // The text is joined directly with no space, matching the adjacent token spans.
        m_strUnparsedValue = m_strUnparsedValue + guyToMergeIn.m_strUnparsedValue;
        return true;
    }

    public void setValue(String value)
    {
        m_strUnparsedValue = value;
        // A data type of 0 is stored whenever no type is given.
        m_dataType = 0;
    }

    public void setValue(String value, int dataType)
    {
        m_strUnparsedValue = value;
        m_dataType = dataType;
    }

    public void setUserData(Object data)
    {
        m_userData = data;
    }

    public Object getUserData()
    {
        return m_userData;
    }

}
