/*
 * Wraps another expression in parentheses. Negation toggling and filter-node generation pass
 * straight through to the inner expression; the parentheses appear only in text output from
 * toString and generateSQL. A null inner expression yields "()" in SQL, a placeholder unparsed
 * expression for filter nodes and a ParserException on negation.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.parser.ParserException;

/** REPRESENTATION OF A PARENTHESIZED EXPRESSION (FOR PARSER DISPLAY PURPOSES)
 */ 

public class ParenExpression extends Expression
{
    protected Expression m_insideExpression;
    
    public ParenExpression(Expression insideExpression)
    {
        m_insideExpression = insideExpression;
    }
    
    // toggling negation just means toggling what 'm_insideExpression' does
    public void toggleLogicalNegation(Function andFunction, Function orFunction) throws ParserException
    {
        if(m_insideExpression == null)
        {
            throw new ParserException("null expression in parenExpression, can not toggleNegation");
        }
        // The inner expression applies the negation itself; the parentheses need no change of
        // their own.
        m_insideExpression.toggleLogicalNegation(andFunction, orFunction);
    }
    
    public String toString()
    {
        return "(" + m_insideExpression.toString() + ")";
    }
    
    public String generateSQL(SqlLogic sqlLogic, int declareOrReference)
    {
        if(m_insideExpression != null)
            return "(" + m_insideExpression.generateSQL(sqlLogic, declareOrReference) + ")";
        // A null inner expression still renders as an empty pair of parentheses.
        return "()";
    }
    
    public Expression getExpression()
    {
        return m_insideExpression;
    }
    
    public FilterNodeWrapper generateFilterNodes(Query query, Function andFunction, Function orFunction)
    {
        if(m_insideExpression != null)
            return m_insideExpression.generateFilterNodes(query, andFunction, orFunction);
        else
        {
            // Empty parentheses become a placeholder unparsed expression.
            UnparsedExpression dummy = new UnparsedExpression("()");
            return dummy.generateFilterNodes(query, andFunction, orFunction);
        }
    }
    

}
