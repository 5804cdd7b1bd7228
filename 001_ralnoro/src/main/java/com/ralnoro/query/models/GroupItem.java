package com.ralnoro.query.models;

import com.ralnoro.query.Query;

/**
 * Describes a single grouping that is part of the query. 
 * <p>
 * <code>GroupItem</code> instances can be either a <code>ResultItem</code> or an <code>Expression</code>. 
 */
public class GroupItem extends StandardModel
{
	// The version for object serialization
	static final long serialVersionUID = -1537836655591394810L;

	/** Property change for the expression defining the GroupItem. */
	public final static String ExpressionProperty = "expression";

	/** Property change for the ResultItem defining this particular GroupItem. */
	public final static String ResultItemProperty = "resultItem";
	
	/** The resultItem which this GroupItem is based on. */
	protected ResultItem m_resultItem = null;

	/** The expression which this GroupItem is based on. */
	protected Expression m_expression = null;

	
	/** Constructor for a given ResultItem. */
	public GroupItem(ResultItem resultItem)
	{
		super(resultItem.getQuery());
		m_resultItem = resultItem;
	}

	/** Constructor for a given Expression. */
	public GroupItem(Query query, Expression expression)
	{
		super(query);
		m_expression = expression;
	}

	/**
	 * The display value of this group item; either the display value of the expression,
	 * or, if the expression is null, then the display value of the ResultItem.
	 *
	 * @return The display value for the GroupItem.
	 */
	public String getDisplayString()
	{
		if (m_expression != null)
		{
			return m_expression.getDisplayString();
		}
		// Throws when both the expression and the result item are null.
		return m_resultItem.getDisplayString();
	}

	/**
	 * Returns the <b>expression</b> associated with the GroupItem.  
	 * If that expression is not currently set, the expression for the associated result item is used.
	 *
	 * @return The Expression associated to the current GroupItem.
	 */
	public Expression getExpression()
	{
		if (m_expression != null)
		{
			return m_expression;
		}
		return m_resultItem.getExpression();
	}

	/** 
	 * Replaces the expression used by the GroupItem.
	 *
	 * @param expression The expression to define the groupItem.
	 */
	public void setExpression(Expression expression)
	{
		Expression oldExpression = m_expression;
		m_expression = expression;
		// Setting an expression drops the result item, so at most one of the two is held.
		m_resultItem = null;
		// The old value goes with the event so listeners can see what was replaced.
		queueDataChange(PCA_GROUP_ITEMS, GroupItem.ExpressionProperty, oldExpression);
	}

	/** 
	 * Returns the result item used as the base for this GroupItem. 
	 * Returns null if the GroupItem is build off an expression.
	 *
	 * @return The ResultItem used by the GroupItem.
	 */
	public ResultItem getResultItem()
	{
		return m_resultItem;
	}

	/** 
	 * Replaces the resultItem on which the GroupItem is based.
	 *
	 * @param resultItem The ResultItem upon which the GroupItem is based.
	 */
	public void setResultItem(ResultItem resultItem)
	{
		ResultItem oldResultItem = m_resultItem;
		// Setting a result item clears the expression; otherwise the getters would keep preferring
		// the expression.
		m_expression = null;
		m_resultItem = resultItem;
		queueDataChange(PCA_GROUP_ITEMS, GroupItem.ResultItemProperty, oldResultItem);
	}
}
