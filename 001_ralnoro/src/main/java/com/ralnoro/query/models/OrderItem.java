/*
 * Represents one ORDER BY entry that sorts either by an explicit expression or by a result item,
 * plus a direction code. getExpression and getDisplayString prefer the expression and otherwise
 * delegate to the result item. Each setter clears the other source and queues a data change in the
 * PCA_ORDER_ITEMS area carrying the old value, so listeners see it when changes are fired.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.Query;

public class OrderItem extends StandardModel
{

	static final long serialVersionUID = -4031851485453371591L;
	
	public static final String ExpressionProperty = "expression";
	public static final String ResultItemProperty = "resultItem";
	public static final String DirectionProperty = "direction";
	
    /**
     * Direction codes kept in m_sortingDirection; OC_DEFAULT is the starting value for every
     * constructor except the positional one.
     */
    public static final int OC_DEFAULT = 0;
    public static final int OC_ASC     = 1;
    public static final int OC_DESC    = 2;

    protected ResultItem m_resultItem = null;
    /**
     * The positional constructor sets this to true; the ResultItem-only constructor passes false.
     */
    protected boolean m_bIsThisANumber = false;
    protected Expression m_expression = null;
    protected int m_sortingDirection = OC_DEFAULT;

	public OrderItem(Query query, Expression expression)
	{
		super(query);
		m_expression = expression;
	}

	public OrderItem(ResultItem resultItem) 
    {
		this(resultItem, false);
    }


	public OrderItem(ResultItem resultItem, boolean bIsThisANumber) 
    {
		super(resultItem);
        m_resultItem = resultItem;
        m_bIsThisANumber = bIsThisANumber;
    }

	public OrderItem(Query query, int nPosition, int sortingDirection) {
		// when user types 'ORDER BY 2 ASC' its display string looks like '2 ASC'.
		// so the OrderBy item uses the query's result item at that position.
		super(query);
		// The position is resolved once here, and m_expression stays null, so display and
		// expression lookups go through this result item.
		ResultItem resultItem = query.getResultItem(nPosition);
		m_resultItem = resultItem;
		m_sortingDirection = sortingDirection;
		m_bIsThisANumber = true;
    }


    public String getDisplayString()
    {
		if(m_expression != null)
		{
			return m_expression.getDisplayString();
		} 

		// Requires a result item whenever no expression is set.
		return m_resultItem.getDisplayString();
    }

	public Expression getExpression()
	{
		if(m_expression != null)
			return m_expression;
		return m_resultItem.getExpression();
	}

	public void setExpression(Expression expression)
	{
		Expression oldExpression = m_expression;
		m_expression = expression;
		// Clearing the result item keeps only one sort source active.
		m_resultItem = null;
        queueDataChange(PCA_ORDER_ITEMS, ExpressionProperty, oldExpression);
	}

	public boolean isThisANumber()
	{
		return m_bIsThisANumber;
	}

	public ResultItem getResultItem()
	{
		return m_resultItem;
	}

	public void setResultItem(ResultItem resultItem)
	{
	    ResultItem oldResultItem = m_resultItem;
		m_expression = null;
		m_resultItem = resultItem;
        queueDataChange(PCA_ORDER_ITEMS, ResultItemProperty, oldResultItem);
	}

    
    public int getSortingDirection()
    {
        return m_sortingDirection;
    }

    public void setSortingDirection(int newDirection)
    {
        int oldDirection = m_sortingDirection;
        m_sortingDirection = newDirection;
        // The int is boxed, so the change is queued through the Object overload of
        // queueDataChange.
        queueDataChange(PCA_ORDER_ITEMS, DirectionProperty, Integer.valueOf(oldDirection));
    }

}
