package com.ralnoro.query.parser;

/**
 * This data structure contains the representation of a token.
 *
 */
public class Token implements TokenConstants
{

    protected int m_nStart;    // index in the InputString at start of token
    protected int m_nEnd;      // index in the InputString at end of token
    protected int m_tokenType;
    protected int m_tokenSubType;
    protected Object m_data;   // additional data about the type
    protected Tokenizer m_tokenizer;
    protected int m_parserData; // parser flags, e.g. 2 marks the AND of a BETWEEN

    // for debugging
    private String m_me;
    private String m_mytype;
    private String m_mysubtype;

    public Token(Tokenizer tokenizer)
    {
        m_tokenizer  =  tokenizer;
        m_tokenType = TT_UNKNOWN;
        m_tokenSubType = TT_UNKNOWN;
        m_me = "";
        m_mytype = getTypeName();
        m_mysubtype = getSubTypeName();
    }

    /**
     * If the newString is the same length as the original, it is easy.
     * If it is shorter than the original, we replace the old string with
     * new chars where possible, then we pad the old string with blanks.
     * If the new string is longer than the original, nothing is replaced.
     */
    public void fixupOriginalStringToBeThis(String newString)
    {
       // Nothing to rewrite when the text already matches; this also skips building a new input
       // string.
       if (this.toString().equals(newString))
           return;
       char [] chars = m_tokenizer.m_strInput.toCharArray();
       int oldLength = m_nEnd - m_nStart;
       int newLength = newString.length();
       // A longer replacement would overrun the following tokens, so the input is then left as it
       // was.
       if (newLength <= oldLength)
       {
           for (int i=0; i<newLength; i++)
           {
               chars[i+m_nStart] = newString.charAt(i);
           }
           // and add blanks so we get same size
           for (int i=0; i<oldLength-newLength; i++)
           {
               chars[i+m_nStart+newLength] = ' ';
               m_nEnd--;
           }
       }
       // The tokenizer's input is replaced, so every token sharing this tokenizer sees the new
       // text.
       m_tokenizer.m_strInput = new String(chars);
    }
    
    public String toString()
    {
        return m_tokenizer.getInputString().substring(m_nStart, m_nEnd);
    }

    public String getUnquotedString()
    {
        String retval = toString();
        if (isType(Token.TT_CHAR_STRING_LITERAL))
        {
            // strip off leading and trailing quote mark
            int length = retval.length();
            // Assumes at least two characters, an opening and a closing quote; a shorter literal
            // would make substring fail.
            retval = retval.substring(1, length-1);
        }
        if (isType(Token.TT_IDENTIFIER))
        {
            // SAS/ACCESS long names show up as identifiers with a
            // leading quote and a trailing 'n
            if (retval.charAt(0) == '\'' && retval.endsWith("'n"))
            {
                // strip off leading quote mark and trailing
                // quote-mark and 'n
                int length = retval.length();
                retval = retval.substring(1,length-2);
            }
        }
        return retval;
    }

    /**
     * Gets the type of the token as a named constant. See the constants in
     * TokenConstants.
     */
    public int getType()
    {
        return m_tokenType;
    }

    /**
     * Sets the type of the token as a named constant. See the constants in
     * TokenConstants.
     *
     * @param nType The token type
     */
    public void setType(int nType)
    {
        m_tokenType = nType;
        m_mytype = getTypeName();
    }

    /**
     * Gets the sub-type of the token
     */
    public int getSubType()
    {
        return m_tokenSubType;
    }

    /**
     * Sets the sub-type of the token. Some token types have no sub-types. See the
     * constants in TokenConstants.
     *
     * @param nSubType The sub-token type
     */
    public void setSubType(int nSubType)
    {
        m_tokenSubType = nSubType;
        m_mysubtype = getSubTypeName();
    }

    /**
     * Gets type of the token (string form)
     * @return the type of the token
     */
    public String getTypeName()
    {
        // Indexes the name table directly, so a type outside its bounds throws; gaps in the table
        // give an empty name.
        return TOKEN_TYPE_NAMES[m_tokenType];
    }

    /**
     * Gets type of the sub-token (string form)
     * @return the type of the sub-token
     */
    public String getSubTypeName()
    {
        return TOKEN_TYPE_NAMES[m_tokenSubType];
    }

    /**
     * Gets length of the token
     * @return The length of the token
     */
    public int getLength()
    {
        // This is one more than the m_nEnd - m_nStart span that toString and getOriginalInput use,
        // so it is not the substring length.
        return (m_nEnd - m_nStart) + 1;
    }

    /**
     * Gets the start index of the token within the input string
     * @return The index of the start of the token within the input string
     */
    public int getStart()
    {
        return m_nStart;
    }

    /**
     * Sets the start index of the token within the input string
     * @param nStart The index of the start of the token within the input string
     */
    public void setStart(int nStart)
    {
        m_nStart = nStart;
        // Refreshes the readable copy, which can read "token in transition" while start and end
        // are set one at a time.
        m_me = getOriginalInput();
    }

    /**
     * Gets the end index of the token within the input string
     * @return The index of the end of the token within the input string
     */
    public int getEnd()
    {
        return m_nEnd;
    }

    /**
     * Sets the end index of the token within the input string
     * @param nEnd The index of the end of the token within the input string
     */
    public void setEnd(int nEnd)
    {
        m_nEnd = nEnd;
        m_me = getOriginalInput();
    }

    public Object getData()
    {
        return m_data;
    }

    public void setData(Object data)
    {
        m_data = data;
    }

    public int getParserData()
    {
        return m_parserData;
    }

    public void setParserData(int data)
    {
        m_parserData = data;
    }

    public boolean isType(int tokenType)
    {
        return m_tokenType == tokenType;
    }

    public boolean isType(int tokenType, int tokenSubType)
    {
        return (m_tokenType == tokenType && m_tokenSubType == tokenSubType);
    }

    public boolean isKeyword(String keyword)
    {
        return (isType(TT_KEY_WORD) && toString().equalsIgnoreCase(keyword));
    }
    
    public boolean isOperator(String operatorName)
    {
        return (isType(TT_OPERATOR_NAME) && toString().equalsIgnoreCase(operatorName));
    }

    /**
     * Gets the string of the original input that this token represents.
     * If the token's start and end no longer fit the input string,
     * "token in transition" is returned.
     *
     * @return the string of the original input that this token represents.
     */
    public String getOriginalInput()
    {
        String ret = m_tokenizer.getInputString();
        // Guards the substring call against stale or half-updated offsets, such as start already
        // moved past the old end.
        if (getStart()<0 || getStart() > ret.length() ||
            getEnd()<0 || getEnd()> ret.length() || getStart()>getEnd())
            ret = "token in transition"; // this is the case where we have changed this token
        else
        {
            ret = ret.substring(getStart(), getEnd());
        }
        return ret;
    }

    /**
     * Says whether or not this token is preceeded by a blank.
     */
    public boolean preceededByBlank()
    {
        if (getStart() < 1)
            return false;
        return (m_tokenizer.getInputString().charAt(getStart()-1)==' ');
    }

    /**
     * Says which character preceedes this token.
     */
    public char preceedingChar()
    {
        if (getStart()==0)
            return 0;
        return m_tokenizer.getInputString().charAt(getStart()-1);
    }

    /**
     * Says which character succeeds this token.
     */
    public char succeedingChar()
    {
        // Because m_nEnd is exclusive, a token ending at length-1 still has one character after
        // it, yet 0 is returned here.
        if (getEnd() >= m_tokenizer.getInputString().length()-1)
            return 0;
        return m_tokenizer.getInputString().charAt(getEnd());
    }

    /**
     * Says whether or not this token is followed by a blank.
     */
    public boolean followedByBlank()
    {
        if (getEnd() >= m_tokenizer.getInputString().length()-1)
            return false;
        return (m_tokenizer.getInputString().charAt(getEnd())==' ');
    }

    /**
     * Says whether or not this token is all numeric 0-9
     */
    public boolean isDigitsOnly()
    {
        String input = getOriginalInput();
        char chars[] = input.toCharArray();
        // An empty token passes the loop and counts as digits only.
        for (int i=0; i<input.length(); i++)
        {
            if (!Character.isDigit(chars[i]))
                return false;
        }
        return true;
    }

    /**
     * Says whether or not this token is a function name
     */
    public boolean isFunctionName()
    {
        // Only IN is recognised by name here; other function tokens are identified by type.
        return (toString().equalsIgnoreCase("IN"));
    }
};
