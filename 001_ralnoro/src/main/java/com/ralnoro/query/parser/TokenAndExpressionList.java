/*
 * Holds a working sequence whose elements are each a Token or an Expression, seeded from a
 * TokenList, so that ranges of tokens can be collapsed into single Expressions with replaceRange
 * while the indexOfNext scans find operators, commas, parentheses, subqueries and COUNT(*) among
 * the tokens still present. Most scans start at index 0, skip Expression elements and return the
 * first matching index, or -1. A token list saved at construction is never edited here, and
 * toString builds its token runs on that list's original string.
 */
package com.ralnoro.query.parser;

import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.models.Expression;

import java.util.Vector;

/**
 * A list of elements, each of which is either a Token or an Expression.
 * Ranges of tokens can be replaced by Expressions.
 */
public class TokenAndExpressionList implements TokenConstants
{
    /**
     * Edited in place by replaceRange and removeElementAt, so an index returned before such a
     * change can point at a different element afterwards.
     */
    private Vector m_list; // Token or Expression
    private TokenList m_originalTokenList;

    public TokenAndExpressionList(TokenList tokens)
    {
        m_originalTokenList = tokens.duplicate();
        m_list = new Vector();

        for (int i=0; i<tokens.size(); i++)
        {
            m_list.addElement(tokens.elementAt(i));
        }
    }

    /**
     * Copies the elements of master from beginIndex to endIndex, inclusive.
     */
    public TokenAndExpressionList(TokenAndExpressionList master,
            int beginIndex, int endIndex)
    {
        // Takes the master's whole underlying token list, not just the copied range. An index
        // outside master's bounds makes elementAt throw, and an endIndex below beginIndex gives an
        // empty list.
        m_originalTokenList = master.m_originalTokenList.duplicate();
        m_list = new Vector();

        for (int i=beginIndex; i<=endIndex; i++)
        {
            m_list.addElement(master.elementAt(i));
        }
    }

    /**
     * Writes each run of consecutive Tokens as one TokenList piece and each Expression through its
     * own toString, adding a space before an Expression when text already precedes it. The flag
     * affects only a run of tokens at the very start: for [a, =, E] with true, "a =" is written
     * unresolved, then " " and E. For [E, x] nothing is unresolved, because the first Expression
     * clears firstNotFlushedYet.
     */
    public String toString(boolean unresolveFirstToken)
    {
        boolean firstNotFlushedYet = true;
        if (size()==0)
            return "";

        String retValue = "";
        TokenList thisPiece = new TokenList(
                getUnderlyingTokenList().getOriginalString());
        for (int i=0; i<size(); i++)
        {
            if (m_list.elementAt(i) instanceof Expression)
            {
                // flush out whatever we've collected
                if (thisPiece.size() > 0)
                {
                    if (firstNotFlushedYet && unresolveFirstToken)
                        retValue += thisPiece.unresolvedToString();
                    else
                        retValue += thisPiece.toString();
                    firstNotFlushedYet = false;
                    thisPiece = new TokenList(
                            getUnderlyingTokenList().getOriginalString());
                }
                if (retValue.length() > 0)
                {
                    retValue += " ";
                }
                Expression thisOne = (Expression)(m_list.elementAt(i));
                retValue += thisOne.toString();
                firstNotFlushedYet = false;
            }
            else
            {
                // The collected run starts afresh after each flush, so tokens before an Expression
                // are written only once.
                thisPiece.addElement((Token)(m_list.elementAt(i)));
            }
        }
        // Flushes the trailing run of tokens that no Expression followed.
        if (thisPiece.size() > 0)
        {
            if (firstNotFlushedYet && unresolveFirstToken)
                retValue += thisPiece.unresolvedToString();
            else
                retValue += thisPiece.toString();
        }
        firstNotFlushedYet = false; // not referenced after this

        return retValue;
    }
    
    public String toString()
    {
        return toString(false);
    }

    public String unresolvedToString()
    {
        // renders the first run of tokens unresolved
        return toString(true);
    }
    
    public int size()
    {
        return m_list.size();
    }

    public synchronized void addElement(Token object)
    {
        m_list.addElement(object);
    }

    public synchronized void addElement(Expression exp)
    {
        m_list.addElement(exp);
    }

    public synchronized Object elementAt(int index)
    {
        return m_list.elementAt(index);
    }

    public final int indexOf(Token elem)
    {
        return m_list.indexOf(elem) ;
    }

    public final synchronized void removeAllElements() 
    {
        m_list.removeAllElements();
    }

    public final boolean contains(Token elem) 
    {
        return(m_list.contains(elem));
    }

    public boolean hasCONDITIONAL()
    {
        return (indexOfNextCONDITIONAL()!=-1);
    }

    /**
     * Finds the first TT_FUNCTION_NAME token whose Function has function type 32; the cast needs
     * such tokens to carry a Function as their data.
     */
    public int indexOfNextCONDITIONAL()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isType(Token.TT_FUNCTION_NAME))
            {
                Function function = (Function)(tok.getData());
                if (function.getFunctionType() == 32)
                    return i;
            }
        }
        return -1;
    }

    public boolean hasAND()
    {
        return (indexOfNextAND()!=-1);
    }

    /**
     * An AND whose parser data is 2 belongs to a BETWEEN and is skipped, so in [x, BETWEEN, 1,
     * AND, 5, AND, y] with the first AND flagged the result is 5. The keyword and operator forms
     * both match.
     */
    public int indexOfNextAND()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isKeyword("AND") && tok.getParserData()!=2)
                return i;
            else if (tok.isOperator("AND") && tok.getParserData()!=2)
                return i;
        }
        return -1;
    }

    /**
     * Counterpart of indexOfNextAND: matches only an AND flagged 2, in either keyword or operator
     * form.
     */
    public int indexOfNextBETWEENAND()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isOperator("AND") && tok.getParserData()==2)
                return i;
            else if (tok.isKeyword("AND") && tok.getParserData()==2)
                return i;
        }
        return -1;
    }

    public boolean hasOR()
    {
        return (indexOfNextOR()!=-1);
    }

    public int indexOfNextOR()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isKeyword("OR"))
                return i;
            else if (tok.isOperator("OR"))
                return i;
        }
        return -1;
    }

    public boolean hasEXISTS()
    {
        return (indexOfNextEXISTS()!=-1);
    }

    public int indexOfNextEXISTS()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isKeyword("EXISTS"))
                return i;
            else if (tok.isOperator("EXISTS"))
                return i;
        }
        return -1;
    }

    public boolean hasNOT()
    {
        return (indexOfNextNOT()!=-1);
    }

    /**
     * Only the keyword form matches; unlike AND, OR and EXISTS, a NOT typed as TT_OPERATOR_NAME is
     * not found.
     */
    public int indexOfNextNOT()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isKeyword("NOT"))
                return i;
        }
        return -1;
    }

    public boolean hasCommas()
    {
        return (indexOfNextComma()!=-1);
    }

    public int indexOfNextComma()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isType(Token.TT_SQL_SPECIAL_CHAR, Token.SCT_COMMA))
                return i;
        }
        return -1;
    }

    /**
     * Starts just after currentIndex and stays at one nesting level: a left paren makes the loop
     * jump to its matching right paren, and a right paren met at this level closes the enclosing
     * group and gives -1. For [f, (, a, ",", b, ), ",", c] from index 0 the loop jumps from 1 to 5
     * and returns 6.
     */
    public int indexOfNextCommaRespectingParens(int currentIndex)
    {
        for (int i=currentIndex+1; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isType(Token.TT_SQL_SPECIAL_CHAR, Token.SCT_LEFT_PAREN))
            {
                i = indexOfCorrespondingRightParen(i);
                // The match is -1 when the left paren has no partner stored or the partner is no
                // longer in the list, and the scan then stops.
                if (i == -1)
                    return -1;
            }
            else if (tok.isType(Token.TT_SQL_SPECIAL_CHAR, Token.SCT_RIGHT_PAREN))
                return -1;
            else if (tok.isType(Token.TT_SQL_SPECIAL_CHAR, Token.SCT_COMMA))
                return i;
        }
        return -1;
    }

    public boolean hasSubquery()
    {
        return (indexOfNextSubquery()!=-1);
    }

    public int indexOfNextSubquery()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isType(Token.TT_SUBQUERY))
                return i;
        }
        return -1;
    }

    public boolean hasCountStar()
    {
        return (indexOfNextCountStar()!=-1);
    }

    /**
     * The bound i+3 < size keeps i+3 in range. Each of the first three places may hold an
     * Expression or the token text COUNT, ( and * (case ignored), and the fourth must be a ")"
     * token; for [COUNT, (, *, )] the result is 0.
     */
    public int indexOfNextCountStar()
    {
        for (int i=0; i+3<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token) ||
                    (x instanceof Token && ((Token)x).toString().equalsIgnoreCase("COUNT")))
            {
                x = m_list.elementAt(i+1);
                if (!(x instanceof Token) ||
                        (x instanceof Token && ((Token)x).toString().equalsIgnoreCase("(")))
                {
                    x = m_list.elementAt(i+2);
                    if (!(x instanceof Token) ||
                        (x instanceof Token && ((Token)x).toString().equalsIgnoreCase("*")))
                    {
                        x = m_list.elementAt(i+3);
                        if (x instanceof Token && ((Token)x).toString().equalsIgnoreCase(")"))
                            return i;
                    }
                }                
            }
        }
        return -1;
    }

    public boolean hasLeftParen()
    {
        return (indexOfNextLeftParen()!=-1);
    }

    public int indexOfNextLeftParen()
    {
        for (int i=0; i<m_list.size(); i++)
        {
            Object x = m_list.elementAt(i);
            if (!(x instanceof Token))
                continue;
            Token tok = (Token)x;
            if (tok.isType(Token.TT_SQL_SPECIAL_CHAR, Token.SCT_LEFT_PAREN))
                return i;
        }
        return -1;
    }

    /**
     * The element at leftParenIndex must be a Token, or the cast throws ClassCastException.
     */
    public int indexOfCorrespondingRightParen(int leftParenIndex)
    {
        // the data of a left paren token is its corresponding right paren token
        Token leftParen = (Token)elementAt(leftParenIndex);
        Token rightParen = (Token)(leftParen.getData());
        if (rightParen == null)
        {
            return -1;
        }
        // Token does not override equals, so this finds that same Token object; it is -1 once the
        // right paren has been folded into an Expression.
        return indexOf(rightParen);
    }

    /**
     * Replaces all elements within the range specified with the given Expression.
     */
    public void replaceRange(int left, int right, Expression replacement)
    {
        // Removes from right down to left+1 so no removal shifts an element still waiting to go,
        // then puts the Expression in slot left. With left 2 and right 4, elements 4 and 3 are
        // dropped, the Expression takes slot 2 and the list is two shorter. If right is not above
        // left, only slot left is replaced.
        for (int i=right; i>left; i--)
        {
            m_list.removeElementAt(i);
        }
        m_list.setElementAt(replacement, left);
    }

    public final synchronized void removeElementAt(int index)
    {
        m_list.removeElementAt(index);
    }

    /**
     * This class never edits the list saved at construction, so it still has every original token
     * after any replacements.
     */
    public TokenList getUnderlyingTokenList()
    {
        return m_originalTokenList;
    }
}
