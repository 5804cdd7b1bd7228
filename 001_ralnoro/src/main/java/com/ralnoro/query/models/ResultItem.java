package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Hashtable;

/**
 * A representation for an item included in the query results.
 */
public class ResultItem extends StandardModel
{
    static final long serialVersionUID = 3894258352818606685L;
    
    /** Internationalization support.*/
    static QueryResource bundle =         
        new QueryResource(ResultItem.class);

    /** Property name for expression change.*/
    public static final String ExpressionProperty = "expression";

    /** Property name for alias change.*/
    public static final String AliasProperty = "alias";

    /** Property name for label change.*/
    public static final String LabelProperty = "label";

    /** Property name for format change.*/
    public static final String FormatProperty = "format";

    /** Property name for informat change.*/
    public static final String InformatProperty = "informat";

    /** User-specified alias, if any.*/
    protected String m_strAlias;
    
    /** Column label.*/
    protected String m_strLabel;
    
    /** format.*/
    protected String m_strFormat;

    /** informat.*/
    protected String m_strInformat;
    
    /** The expression for the result item.*/
    protected Expression m_expression;
    
    /**
     Construct a result item.
     @param query the query the result item is part of
     @param exp The contained expression
    */
    public ResultItem(Query query, Expression exp)
    {
        // No alias, so getDisplayString falls back to the expression text.
        this(query, exp, null);
    }
    
    /**
     Construct a result item.
     @param query the query the result item is part of
     @param exp The contained expression
     @param strAlias Its alias, if any
    */
    public ResultItem(Query query, Expression exp, String strAlias)
    {
        super(query);
        m_expression = exp;
        m_strAlias = strAlias;
    }
    
    /**
     Get this result item's content
     @return The expression for the result item, e.g. "age + 5"
    */
    public Expression getExpression() {return m_expression;}
    public void setExpression(Expression exp) 
    {
        // Compares by identity, so setting the same expression object does not queue a change.
        if (m_expression == exp) return;
        Expression oldExpression = m_expression;
        m_expression = exp;
        queueDataChange(PCA_RESULT_ITEMS, ExpressionProperty, 
                        oldExpression);
    }
    
    /**
     The Alias for this result item.
     @return Its alias, if explicitly set, or null
    */
    public String getAlias() { return m_strAlias;}
    
    /**
     * Helper for alias strings, null value treated as empty string..
     * @return alias or empty, if null
     */
    public String getAliasString() 
    {
    	// Turns a null alias into an empty string for callers that concatenate it.
    	if  (m_strAlias == null) 
    	{
    		return "";
    	} else {
    		return m_strAlias;
    	}
    }
    public void setAlias(String strAlias)  
    {
        // Every check runs, so one call can record both the length error and the duplicate error.
        boolean isError = false;
        String oldStrAlias = m_strAlias;
 
        // Reject an alias longer than the maximum column name length.
        if (strAlias != null &&
        		strAlias.length() > getSqlProperties().getMaxColumnNameLength())
        {
            addError(bundle.messageString("Message.Query.ExceedMaxNameLen.fmt.txt", new Integer(getSqlProperties().getMaxColumnNameLength())));
            isError = true;
        }    
       
        // Reject an alias already used by another result item.
        final ResultItemList resList = m_query.getResultItems();
        // The table is keyed by the upper-cased display names of all result items, so duplicate
        // checking ignores case. Matching on this item itself is not an error.
        Hashtable aTable = resList.getAliasTable();
        if (strAlias != null &&
        		aTable.containsKey(strAlias.toUpperCase()))
        {
        	ResultItem dupItem = (ResultItem)aTable.get(strAlias.toUpperCase());
        	/* If it isn't this one that got the error, get error message*/
        	if (dupItem != this)
        	{
        		// The expression's display string names the other item in the error message.
        		String iname = dupItem.getExpression().getDisplayString();
        		String errmsg = bundle.messageString("Message.ResultItem.DuplicateAlias.fmt.txt", strAlias, iname);
        		addError(errmsg);
        		isError = true;
        	}
        }
        
        /*  Finally, if it's a valid alias, change and record it */
        if (!isError && !getSqlLogic().identifierEquals(oldStrAlias, strAlias))
        {
            m_strAlias = strAlias;
            queueDataChange(PCA_RESULT_ITEMS, AliasProperty, 
                            oldStrAlias);
        }
    }
    
    public String getLabel() {return m_strLabel;}
    public void setLabel(String strLabel)
    {
        // Always queues a change, even when the value has not changed.
        String oldStrLabel = m_strLabel;
        m_strLabel = strLabel;
        queueDataChange(PCA_RESULT_ITEMS, LabelProperty, 
                        oldStrLabel);
    }
    
    public String getFormat() {return m_strFormat;}
    public void setFormat(String strFormat)
    {
        String oldStrFormat = m_strFormat;
        m_strFormat = strFormat;
        queueDataChange(PCA_RESULT_ITEMS, FormatProperty, 
                        oldStrFormat);
    }
    
    public String getInformat() {return m_strInformat;}
    public void setInformat(String strInformat) 
    {
        String oldStrInformat = m_strInformat;
        m_strInformat = strInformat;
        queueDataChange(PCA_RESULT_ITEMS, InformatProperty, 
                        oldStrInformat);
    }
    

    /**
     Convert to string.
     @return The string
    */
    public String toString()
    {
        return getDisplayString();
    }
    
    /**
     * Get the string to display for the ResultItem, either:
     * the alias, m_strAlias, if set, or
     * the expression's display string. <p>
     * 
     * @return A display string.
     */
    public String getDisplayString()
    {
        // An alias, even an empty one, takes priority over the expression text.
        if (m_strAlias != null) return m_strAlias;
        return m_expression.getDisplayString();
    }

    /**
     *  Find the display name.  If renamed, use the alias.
     *  If a column expression, use the column's name.
     *  Otherwise there is no display name.
     * 
     *  @return The display name, or null.
     */
    public String getDisplayName() 
     {
        // Returns null for an expression that is not a column and has no alias, so such items are
        // left out of the alias table.
        if  (m_strAlias != null) return m_strAlias;
        if (m_expression instanceof ColumnExpression)
        {
        	return ((ColumnExpression)m_expression).getColumn().getName();
        }
 		return null;
     }
    
}
