/*
 * Holds an ordered run of parser tokens together with the full source text they were cut from, so
 * any run can be turned back into its exact text. Sub-lists are built from an existing list either
 * by index or by delimiter tokens, and they keep the same source string and the same Token
 * objects. Text is recovered by taking the substring from the first token's start offset to the
 * last token's end offset, which keeps whatever lies between tokens. The clause helper walks the
 * tokens while counting parentheses to find where a comma-separated item ends.
 */
package com.ralnoro.query.parser;

import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

public class TokenList implements TokenConstants
{
	/**
	 * Token objects in source order; sub-lists and duplicates add the same Token references rather
	 * than copies.
	 */
	protected Vector m_list;
	protected String m_originalString;
	/**
	 * Source text covered by a sub-list, or a message when its delimiters were not found; only the
	 * sub-list constructor sets it.
	 */
	protected String m_debugPartialString;


	/**
	 * The resource bundle for this class.
	 */
	protected static QueryResource bundle = 
		new QueryResource(TokenList.class);

    
    public TokenList(String originalString)
    {
        m_originalString = originalString;
        m_list = new Vector();
    }
    
    /**
     * Shallow copy: the new list has its own Vector, so adding or removing tokens leaves this one
     * unchanged, but both lists hold the same Token objects.
     */
    public TokenList duplicate()
    {
    	TokenList retval = new TokenList(m_originalString);
    	Token token;
    	for (int i=0; i<m_list.size(); i++)
    	{
    		token = (Token)m_list.elementAt(i);
    		retval.m_list.addElement(token);
    	}
    	return retval;
    }

    /**
     * Copies tokens startIndex through stopIndex; with bInclusive false the two delimiter tokens
     * are dropped, so indices 2 and 4 keep only token 3, while inclusive keeps tokens 2, 3 and 4.
     */
    public TokenList(
        TokenList existingList, 
        int startIndex,
        int stopIndex,
        boolean bInclusive) 
	{
    	if (!bInclusive)
    	{
    		startIndex++;
    		stopIndex--;
    	}
 
        m_originalString = existingList.getOriginalString();
 
        if (startIndex < 0 || stopIndex < 0)
        {
        	// Delimiting tokens were not found in the list
        	m_list = new Vector();
        	m_debugPartialString = bundle.messageString("delimTokensNotInOrigString.txt");
        	return;     	
        }

        // Reached when exclusive delimiters are adjacent: indices 2 and 3 become 3 and 2, which
        // gives an empty list.
        if (startIndex > stopIndex)
        {
        	m_list = new Vector();
        	m_debugPartialString = "";
        	return;
        }
        
        int startOfText = existingList.elementAt(startIndex).getStart();
		int endOfText = existingList.elementAt(stopIndex).getEnd();
		m_debugPartialString =
			existingList.getOriginalString().substring(startOfText, endOfText);
		// Capacity stopIndex-startIndex+1 matches the inclusive copy loop below; adjacent
		// delimiters in exclusive mode leave no tokens and return above.
		m_list = new Vector(stopIndex-startIndex+1);

        for (int index=startIndex; index<=stopIndex; index++)
        {
            m_list.addElement(existingList.elementAt(index));
        }
    }

    public TokenList(
        TokenList existingList, 
        Token startToken, 
        Token stopToken,
        boolean bInclusive) 
	{
        // Delimiters are located with indexOf, which compares with equals and takes the first
        // match in the list.
        this (
        	existingList, 
        	existingList.indexOf(startToken), 
        	existingList.indexOf(stopToken),
        	bInclusive);
    }

	protected void dumpTokens ()
	{
		Token token = null;
		for (int index=0; index<size(); index++)
		{
			token = elementAt(index);
			System.out.println ("token = " + token.toString());
			System.out.println ("\t\t\ttype = " + token.getTypeName());
			if (token.getSubType()!=0)
			{
				System.out.println ("\t\t\tsubtype = " + token.getSubTypeName());
			}
		}
	}

	/**
	 * Spans from the first token's start to the last token's end in the source, so spacing and
	 * anything else between tokens is included; an empty list gives "".
	 */
	public String toString()
	{
		if (size() == 0)
			return "";

		int startOfText = elementAt(0).getStart();
		int endOfText = elementAt(size()-1).getEnd();
		return getOriginalString().substring(startOfText, endOfText);
	}

	/**
	 * toString will sometimes give you the simple, unbound version.
	 * For instance, if token one is a PhysicalColumn and the original string was
	 * "table.one", toString will give you "one".
	 */
	public String unresolvedToString()
	{
		String retval = toString();

		if (size() < 1)
			return retval;
			
		Token first = elementAt(0);
		Object firstData = first.getData();
		if (firstData == null || !(firstData instanceof PhysicalColumn))
			return retval;
			
		// Looks like it might need to reclaim a fully unresolved (table.column) version
		DataSource origds = first.m_tokenizer.m_dataSource;
		String origtokenizerInput = first.m_tokenizer.m_strInput;
		MessageHandler origMessages = first.m_tokenizer.m_messages;
		
		// Re-tokenizes the whole input that produced the first token; the loop below finds the
		// column at the same start offset and checks for a "." token just before it. For
		// "table.one" the simple tokens are table, . and one, so the column sits at index 2 and
		// "table" is prefixed, giving "table.one".
		Tokenizer temp = new Tokenizer(origds, origtokenizerInput, origMessages);
		TokenList simpleTokenlist = temp.getSimpleTokens();
		// Try to find the same token we started out with
		int columnIndexInSimpleList = -1;
		for (int i=0; i<simpleTokenlist.size(); i++)
		{
			Token t = simpleTokenlist.elementAt(i);
			if (t.getStart() == first.getStart())
			{
				columnIndexInSimpleList = i;
				break;
			}
		}
		// Get the prefix if we have one
		if (columnIndexInSimpleList >= 2 && 
			simpleTokenlist.elementAt(columnIndexInSimpleList-1).toString().equals("."))
		{
			String qualifier = simpleTokenlist.elementAt(columnIndexInSimpleList-2).toString();
			retval = qualifier + "." + retval;
		}
		return retval;
	}
    
    public String getOriginalString()
    {
        return m_originalString;
    }

	public String getOriginalString(Token startToken, Token endToken)
	{
        // Same offset rule as toString, but for any two tokens; they only need offsets that lie
        // within this list's source string.
        return m_originalString.substring(startToken.getStart(), endToken.getEnd());
	}

	public int size()
    {
        return m_list.size();
    }
    
    public synchronized void addElement(Token obj)
    {
        m_list.addElement(obj);
    }
    
    public synchronized Token elementAt(int index)
    {
        return (Token)m_list.elementAt(index);
    }
    
    public final int indexOf(Token elem)
    {
    	return m_list.indexOf(elem);
    }
    
    public final synchronized void removeAllElements()
    {
        m_list.removeAllElements();
    }
    
    public final boolean contains(Token elem)
    {
    	return m_list.contains(elem);
    }
    
    /**
     * Returns the index of the last token of the item that starts at startingIndex: the token
     * before the first comma at paren depth zero, or the list's last index if no such comma comes
     * first; -1 only when startingIndex is at or past the end. For "f ( x , y ) , z" from 0, the
     * comma inside the parentheses is skipped at depth 1 and the comma at index 6 gives 5.
     */
    public final int endOfCommaSeparatedClauseRespectingParens(int startingIndex)
    {
    	int parenDepth = 0;
    	Token currentToken = null;
    	int i;
    	for (i=startingIndex; i<size(); i++)
    	{
    		currentToken = elementAt(i);
			// The end check runs before the type checks, so the last token is returned as the end
			// even when it is itself a comma.
			if (i == (size() - 1))
			{
				return i;
			}
		
			// punctuation: left paren
			if (currentToken.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN))
			{
				parenDepth++;
			}
			// punctuation: right paren
			else if (currentToken.isType(TT_SQL_SPECIAL_CHAR, SCT_RIGHT_PAREN))
			{
				parenDepth--;
			}
			// punctuation: comma outside any parens
			else if (currentToken.isType(TT_SQL_SPECIAL_CHAR, SCT_COMMA) &&
							(parenDepth == 0))
			{
				return i - 1;
			}
    	}
    	return -1;
    }
    
    public void insertElementAt(Token obj, int index)
    {
        m_list.insertElementAt(obj, index);
    }
    
    public final synchronized void removeElementAt(int index)
    {
        m_list.removeElementAt(index);
    }

}
