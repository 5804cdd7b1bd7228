package com.ralnoro.query.models;

import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.parser.Token;

/**
 * Holds an ordered run of expressions whose SQL is their text joined; neighbouring unparsed pieces
 * are merged when added.
 */
public class ConcatenatedExpression extends Expression
{
	protected ExpressionList m_expressionList = new ExpressionList();


	/**
	* construct the collection with just 1 expression to start with
	*/
	public ConcatenatedExpression(Expression expression)
	{
		addExpression(expression);
	}

	/**
	* construct the collection
	*/
	public ConcatenatedExpression()
	{
	}

	/**
	* add an expression to the collection
	*/
	public void addExpression(Expression expression)
	{
		//if the thing being added is an UnparsedExpression,
		//and the previous thing is an UnparsedExpression,
		//then add them together as an UnparsedExpression
		if (expression != null)
		{
			//merge
			if ((expression instanceof UnparsedExpression) &&
				m_expressionList.size() != 0 &&
				m_expressionList.elementAt(m_expressionList.size() - 1) instanceof UnparsedExpression)
			{
				//if the last guy in the list is a token of type 22, then
				//do NOT do a merge
				UnparsedExpression previousLast =
					(UnparsedExpression) m_expressionList.elementAt(m_expressionList.size() - 1);
				// A null user data is not a token, so only a token flagged type 22 blocks the
				// merge; without a token the pair falls through to merge().
				Object userdata = previousLast.getUserData();
				if (userdata != null)
				{
					Token tok = (Token) userdata;
					if (tok.isType(TT_OPERATOR_NAME))
					{
						m_expressionList.addElement(expression);
						return;
					}
				}
				//if the guy we're about to add is a token of type 22,
				//don't do the merge.
				UnparsedExpression guyToAppend = (UnparsedExpression) expression;
				// Checked on both sides: a type 22 token stays its own element whether it comes
				// first or second.
				Object newuserdata = guyToAppend.getUserData();
				if (newuserdata != null)
				{
					Token newtok = (Token) newuserdata;
					if (newtok.isType(TT_OPERATOR_NAME))
					{
						m_expressionList.addElement(expression);
						return;
					}
				}
				//if the last guy and the new guy can't be merged, add
				//the new guy
				if (!previousLast.merge(guyToAppend))
					m_expressionList.addElement(expression);
			}
			else
				m_expressionList.addElement(expression);
		}
	}

	/**
	* concatenate another existing ConcatenatedExpression and add it to the collection
	*/
	public void addExpression(ConcatenatedExpression expression)
	{
		if (expression != null)
		{
			for (int index = 0; index < expression.getExpressionCount(); index++)
			{
				// Each element goes through the merging add one at a time, so unparsed pieces at
				// the join can fold into this list's last element and the result may hold fewer
				// elements than the two lists together.
				addExpression(expression.getExpression(index));
			}
		}
	}

	/**
	* replace the guy at the index in the collection
	*/
	public void replaceExpression(int index, Expression expression)
	{
		// Despite the method name, this inserts at index, so the element already there and
		// everything after it shift up by one and the count grows.
		m_expressionList.addElementAt(expression, index);
	}

	/**
	* get the element at index
	*/
	public Expression getExpression(int index)
	{
		return m_expressionList.elementAt(index);
	}

	/**
	* Gets the simplest expression. If there is only one expression in the list,
	* return that, else return this
	*
	* @return Expression
	*/
	public Expression getSimplestExpression()
	{
		// An empty list gives null, so callers must handle a null result; one element is unwrapped
		// so a wrapper around a single expression never reaches callers.
		if (getExpressionCount() == 0)
			return null;
		if (getExpressionCount() == 1)
			return getExpression(0);
		return this;
	}

	/**
	* get the total size of the collection
	*/
	public int getExpressionCount()
	{
		return m_expressionList.size();
	}

	public String toString()
	{
		String returnString = "";
		for (int index = 0; index < m_expressionList.size(); index++)
		{
			Expression curExp = m_expressionList.elementAt(index);
			if (curExp instanceof UnparsedExpression)
			{
				UnparsedExpression unparsedGuy = (UnparsedExpression) curExp;
				Token tok = null;
				if (unparsedGuy.getUserData() != null)
					tok = (Token) unparsedGuy.getUserData();
				// Here a blank is added whenever the token asks for one, even at the front, so
				// toString can start with a space while generateSQL cannot.
				if (tok != null && tok.preceededByBlank())
					returnString += " ";
				returnString += unparsedGuy.toString();
			}
			else
				returnString += curExp.toString();
		}
		return returnString;
	}

	/**
	* generate the SQL
	*/
	public String generateSQL(SqlLogic sqlLogic, int declareOrReference)
	{
		String returnString = null;
		// Mode 2 prefers the alias; a null alias falls through and the full text is generated as
		// if declaring.
		if (declareOrReference == 2)
			returnString = super.getAlias(sqlLogic); //if there's no alias, we still want to do the rest
		if (returnString == null)
		{
			returnString = "";

			for (int index = 0; index < m_expressionList.size(); index++)
			{
				Expression curExp = m_expressionList.elementAt(index);
				// Query and plain expressions always get a trailing blank, so output can end with
				// a space.
				if (curExp instanceof QueryExpression)
				{
					QueryExpression qe = (QueryExpression)curExp;
					returnString += qe.generateSQL(sqlLogic, declareOrReference) + " ";
				}
				else
				if (curExp instanceof UnparsedExpression)
				{
					UnparsedExpression unparsedGuy = (UnparsedExpression) curExp;
					Token tok = null;
					if (unparsedGuy.getUserData() != null)
						tok = (Token) unparsedGuy.getUserData();
					//the tok may be a blankToken, which has no length.
					//so, don't add a blank if the last character is already
					//a blank, or if we're in the front and the length is 0
					if (tok != null && tok.preceededByBlank() &&
						returnString.length() > 0 &&
						returnString.charAt(returnString.length() - 1) != ' ')
					{
						returnString += " ";
					}
					returnString += unparsedGuy.generateSQL(sqlLogic, declareOrReference);
					if (tok != null && tok.followedByBlank())
						returnString += " ";
				}
				else
				{
					returnString += curExp.generateSQL(sqlLogic, declareOrReference);
					returnString += " ";
				}
			}
		}

		return returnString;
	}
}
