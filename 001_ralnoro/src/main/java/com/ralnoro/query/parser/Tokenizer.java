package com.ralnoro.query.parser;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceContainerList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.Operator;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.ColumnStar;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Stack;

/**
 * The Tokenizer class takes an input string of SQL text and converts it into a list of tokens.
 * The logic of the token parsing is:
 * 1) Whitespace is used to delimit tokens.
 * 2) Single or double quotes delimit a literal; the data source's identifier quote characters
 *    delimit an identifier whose content is returned as the token.
 * 3) Token identification is based on a succeeding space being used to delimit it, or the succeeding character being a special
 *    character, most importantly a parenthesis. eg.
 *    Identifiers can be mytablename.mycolname or tablename (subquery). In the former, the
 *    dot (.) separates into two tokens, in the latter, the parenthesis does.
 */
public class Tokenizer implements TokenConstants, ExpressionConstants {

  public static final String STANDARD_KEYWORDS = ",SELECT,FROM,WHERE,HAVING,GROUP,ORDER,BY,ASC,DESC,AS,AND,OR,NOT,IS,NULL,DISTINCT,ALL,USING,ON,JOIN,UNION,CROSS,NATURAL,INNER,LEFT,OUTER,RIGHT,FULL,EXISTS,INTERSECT,EXCEPT,CORRESPONDING,LABEL,FORMAT,INFORMAT,MISSING,";

  protected static QueryResource bundle = new QueryResource(Tokenizer.class);

  protected DataSource m_dataSource;
  protected SqlProperties m_properties;
  protected String m_strInput;
  protected MessageHandler m_messages;

  protected int m_offset = 0;

  protected boolean m_bNextCharAlreadyPeeked = false;
  protected char m_peekedChar;

  protected String m_keywordList;
  protected FunctionList m_functionList;
  protected FunctionList m_operatorList;

  protected String m_identifierQuoteStart;
  protected String m_identifierQuoteEnd;

  public Tokenizer(DataSource dataSource, String strInput, MessageHandler messages) {
    m_dataSource = dataSource;
    m_properties = dataSource.getProperties();
    m_strInput = strInput;
    m_messages = messages;
    // The list starts and ends with a comma so every entry is bordered by commas for the
    // whole-word test in getNextToken.
    m_keywordList = new StringBuffer().append(STANDARD_KEYWORDS).append(m_dataSource.getProperties().getSqlKeywords()).append(",").toString();
    m_keywordList = m_keywordList.toUpperCase();
    m_functionList = m_dataSource.getProperties().getAllFunctions();
    // Operators are narrowed to type 12, primary parameter 65535, two parameters and return type
    // 65535; only these are recognised as one-token operators.
    m_operatorList = m_functionList.getSubsetByFunctionType(12);
    m_operatorList = m_operatorList.getSubsetByPrimaryParmType(65535);
    m_operatorList = m_operatorList.getSubsetByNumParms(2);
    m_operatorList = m_operatorList.getSubsetByReturnType(65535);
    m_identifierQuoteStart = m_properties.getIdentifierQuoteStart();
    m_identifierQuoteEnd = m_properties.getIdentifierQuoteEnd();
  }

  /** Tokenize the query text. This is called once to return all of the tokens that are in this
      instance's query string.
      @return a TokenList containing all of the tokens found in the input string
   **/
  public TokenList getTokens() {
    // Resolution runs in this order: multi-character operators and NOT forms, then keyword and
    // operator pairs, then parenthesis matching and subqueries. Parenthesis matching depends on
    // the earlier passes having removed merged tokens.
    TokenList tokenList = new TokenList(m_strInput);
    Token nextToken;
    while ((nextToken = getNextToken()) != null) {
      tokenList.addElement(nextToken);
    }

    _resolveTokens(tokenList);
    _resolvePairedTokens(tokenList);
    _findMatchingParens(tokenList);

    return tokenList;
  }

  /**
    Returns a list of the tokens that don't have any resolution. This is much faster than
    getTokens() when the use of the tokens doesn't need to know the parenthesis or
    keywords as might be the case when the SQL passed in is guaranteed not to contain
    parenthesis (such as a where clause) or the SQL doesn't contain keywords (such as
    the parameters of a function).
   **/
  public TokenList getSimpleTokens() {
    // No keyword pairing, operator merging or parenthesis matching is done, so '(' tokens have no
    // matching token in their data.
    TokenList tokenList = new TokenList(m_strInput);
    Token nextToken;
    while ((nextToken = getNextToken()) != null) {
      tokenList.addElement(nextToken);
    }
    return tokenList;
  }

  /*
    The logic of this method is broken into three parts:
    1) Retrieve the next token only on a space or one of a non-identifier characters except
           after we've reached an end separator.
    2) Single quotes, double quotes, and identifier quotes have a starting and an end separator;
           characters inbetween become part of this token.
    3) The token is then classified as an operator, keyword, function or container name.
  */
  public Token getNextToken() {
    // Each call builds one token; start is the offset before the first character is read, so when
    // the first read character ends the token, start+1 == offset and nothing has been accumulated
    // yet.
    Token newToken = new Token(this);
    newToken.setStart(getOffset());
    char nextChar;
    while (true) {
      nextChar = getNextChar();
      if (nextChar == 0) {
        // we hit the end of the string and have an accumulated token. return it
        if (newToken.getStart() == getOffset()-1) {
          return null;
        }
        newToken.setEnd(getOffset()-1);
        break;
      } else if (Character.isWhitespace(nextChar)) {
        // When start+1 == offset the only character read is this whitespace, so the start moves
        // past it instead of ending an empty token.
        if (newToken.getStart()+1 != getOffset()) {
          newToken.setEnd(getOffset()-1);
          break;
        } else {
          // if it's just whitespace, continue without reporting this as a token
          newToken.setStart(getOffset());
        }
      }

      // deal with ' and "
      if (nextChar == '\'' || nextChar == '"') {
        // Text has already accumulated, so that text is ended before the quote and the quote is
        // pushed back to start the next token.
        if (newToken.getStart()+1 != getOffset()) {
          newToken.setEnd(getOffset()-1);
          pushBackLastChar();
          break;
        }
        // The literal is closed only by the same quote character that opened it, so a double quote
        // inside a single-quoted literal stays content.
        int startingQuoteChar = nextChar;
        while (true) {
          nextChar = getNextChar();
          if (nextChar == 0) {
            // we hit the end of the string and have an accumulated token. return it
            if (newToken.getStart() != getOffset()) {
              newToken.setEnd(getOffset()-1);
              m_messages.addError(bundle.messageString("NoMatchingQuoteFound.fmt.txt", newToken));
              return newToken;
            } else {
              return null;
            }
          }
          else if (nextChar == startingQuoteChar) {
            // A doubled up quote (for example: `'Link''s End'`) is consumed and
            // we keep on consuming characters.
            nextChar = getNextChar();
            // The character after a closing quote is consumed; a second quote continues the
            // literal, and a trailing 'n' is kept as part of the token, while anything else is
            // pushed back.
            if(nextChar != startingQuoteChar) {
              if(nextChar != 'n') {
                pushBackLastChar();
              }
              break;
            }
          }
        }
        // With the literal 'abc'n, the 'n' is included in the token and its type becomes 1 instead
        // of 8.
        if (nextChar == 'n') { // a trailing 'n' makes it an identifier
          newToken.setType(TT_IDENTIFIER);
        } else {
          newToken.setType(TT_CHAR_STRING_LITERAL);
        }
        // The end is the current offset, so the token text includes both quotes, or the closing
        // quote plus the 'n'.
        newToken.setEnd(getOffset());
        break;
      }

      // deal with quoted identifiers
      if ((m_identifierQuoteStart.length() > 0) &&
          (nextChar == m_identifierQuoteStart.charAt(0))) {
        // As with quotes, any accumulated text is ended first and the quote character is pushed
        // back for the next call.
        if (newToken.getStart()+1 != getOffset()) {
          newToken.setEnd(getOffset()-1);
          pushBackLastChar();
          break;
        }
        while (true) {
            nextChar = getNextChar();
            if (nextChar == 0) {
              // we hit the end of the string and have an accumulated token. return it
              if (newToken.getStart() != getOffset()) {
                // An unterminated quoted identifier is returned with the opening quote still
                // inside it, since the start is not moved past the quote here.
                newToken.setEnd(getOffset()-1);
                m_messages.addError(bundle.messageString("NoMatchingQuoteFound.fmt.txt", newToken));
                return newToken;
              } else {
                return null;
              }
            }
            // Only the first character of the end quote string is matched, so a multi-character
            // end quote is recognised by its first character.
            if (nextChar == m_identifierQuoteEnd.charAt(0)) {
              break;
            }
        }
        // The quotes are trimmed from the token bounds, so for "My Col" with one-character quotes
        // the token text is My Col.
        newToken.setStart(newToken.getStart()+m_identifierQuoteStart.length());
        newToken.setEnd(getOffset()-m_identifierQuoteEnd.length());
        newToken.setType(TT_IDENTIFIER);
        break;
      }

      // deal with operators that are only one character
      int index = "\"%&'()*+,-./:;<=>?|{}^!~".indexOf(nextChar);
      if (index != -1) {
        // A special character also ends any accumulated name, so a.b becomes a, ., b and f(
        // becomes f, (.
        if (newToken.getStart()+1 != getOffset()) {
          newToken.setEnd(getOffset()-1);
          pushBackLastChar();
          break;
        } else {
          newToken.setEnd(getOffset());
          newToken.setType(TT_SQL_SPECIAL_CHAR);
          newToken.setSubType(32 + index);
          break;
        }
      }
    }

    // see if this is an operator
    FunctionList operatorList = m_operatorList.getSubsetByName(newToken.toString());
    if (operatorList.size() > 0) {
          newToken.setType(TT_OPERATOR_NAME);
          newToken.setSubType(0);
          newToken.setData((Operator)operatorList.elementAt(0));
    }

    // see if it's a keyword
    if (newToken.getType() == TT_UNKNOWN) {

      // Commas around the name make the match whole-word, so OR matches ,OR, but does not match
      // inside ,ORDER,.
      String strTest = new StringBuffer().append(",").append(newToken.toString()).append(",").toString();
      strTest = strTest.toUpperCase();
      if (m_keywordList.indexOf(strTest) != -1) {

        // a keyword next to a '.' is a name, eg: test.LEFT is a column
        boolean isNormalKeyword = true; // assume yes to begin with then check for looking like a column

        // A keyword next to a dot is part of a qualified name, so test.LEFT stays a name.
        if (newToken.preceedingChar() != 0) {
          if (newToken.preceedingChar() == '.') {
            isNormalKeyword = false;
          }
        }
        if (newToken.succeedingChar() != 0) {
          if (newToken.succeedingChar() == '.') {
            isNormalKeyword = false;
          }
        }

        // "LEFT" immediately followed by '(' is the function, not the keyword
        if ("LEFT".equalsIgnoreCase(newToken.toString())) {
          if (newToken.succeedingChar() != 0) {
            if (newToken.succeedingChar() == '(') {
              isNormalKeyword = false;
            }
          }
        }

        if (isNormalKeyword) {
          newToken.setType(TT_KEY_WORD);
        }
      }
    }

    // see if it's a function
    if (newToken.getType() == TT_UNKNOWN) {
      // Function names are looked up in upper case, so matching is case-insensitive here.
      FunctionList functionList = m_functionList.getSubsetByName(newToken.toString().toUpperCase());
      if (functionList.size() > 0) {
        // Some entries in the function list are Operator instances; those become type 22 and the
        // rest become type 21.
        if (functionList.elementAt(0) instanceof Operator) {
          newToken.setType(TT_OPERATOR_NAME);
        } else {
          newToken.setType(TT_FUNCTION_NAME);
        }
        newToken.setData(functionList.elementAt(0));
      }
    }

    // This block handles the use of a container name in front of a table ref.
    if (newToken.isType(TT_UNKNOWN) || newToken.isType(TT_IDENTIFIER) || newToken.isType(TT_FUNCTION_NAME) || newToken.isType(TT_CHAR_STRING_LITERAL) && m_identifierQuoteStart.startsWith("\"")) {

      String testName = newToken.getUnquotedString();
      if (m_dataSource.getHasMultipleLayers()) {
        DataSourceContainer container = null;
        DataSourceContainerList list = m_dataSource.getItems();
        for (int index = 0; index < list.size(); ++index) {
          if (list.elementAt(index).getName().equalsIgnoreCase(testName)) {
            container = list.elementAt(index);
            break;
          }
        }

        if (container != null) {
          if (newToken.isFunctionName()) {
            // Reading and then pushing back one character looks ahead without using the peek flag,
            // so the offset is unchanged afterwards.
            char peekAtNextChar = getNextChar();
            pushBackLastChar();
            // This token is being modified to have its data be a DataSourceContainer.
            // We need to make sure it isn't being used as a function before doing that.
            if (peekAtNextChar != '(') {  // If next char is a '(' then don't turn this into a table or a column.
              newToken.setType(TT_IDENTIFIER);
              newToken.setSubType(IT_CONTAINER);
              newToken.setData(container);
            }
          }
          else {
            newToken.setType(TT_IDENTIFIER);
            newToken.setSubType(IT_CONTAINER);
            newToken.setData(container);
          }

        }
      }
    }

    // The SAS CALCULATED keyword produces no token; the recursive call returns the token after it,
    // or null at the end of input.
    if (newToken.toString().equalsIgnoreCase("Calculated") && m_dataSource.getDatabaseProductName().equalsIgnoreCase("SAS")) {
      // skip the "calculated" keyword and return the token after it
      return getNextToken();
    }

    return newToken;
  }

  /**
   * This only steps the offset back; it relies on getNextChar always having advanced the offset,
   * even at the end of input.
   */
  protected void pushBackLastChar() {
    m_offset--;
  }

  /**
    @return the next character in the string to be parsed. Returns (char)0 if at the end of the string.
  **/
  protected char getNextChar() {
    // A peeked character is served first; the offset is moved past it here because peekNextChar
    // did not advance it.
    if (m_bNextCharAlreadyPeeked) {
      m_offset++;
      m_bNextCharAlreadyPeeked = false;
      return m_peekedChar;
    }
    try {
      char returnChar = m_strInput.charAt(m_offset);
      m_offset++;
      return returnChar;
    } catch (StringIndexOutOfBoundsException e) {
      // The offset advances even past the end so the end-of-input checks (start == offset-1) and
      // pushBackLastChar stay consistent.
      m_offset++; // need to do this to allow pushBackLastChar() to work
      return 0;
    }
  }

  /**
    @return the next character in the string to be parsed without incrementing the current offset being used to parse the string. Returns (char)0 if at the end of the string.
  **/
  protected char peekNextChar() {
    // Repeated peeks return the cached character until getNextChar uses it.
    if (m_bNextCharAlreadyPeeked) return m_peekedChar;
    m_bNextCharAlreadyPeeked = true;
    try {
      m_peekedChar = m_strInput.charAt(m_offset);
    } catch (StringIndexOutOfBoundsException e) {
      m_peekedChar = 0;
    }
    return m_peekedChar;
  }


  /** Returns the current offset in the string being parsed. */
  protected int getOffset() {
    return m_offset;
  }

  public String getInputString() {
    return m_strInput;
  }

  /** This method deals with operator tokens that are composed of multiple characters. */
  protected void _resolveTokens(TokenList tokenList) {

    // First merge adjacent "<", name, ">" into a single token whose data is "<name>".
    for (int i=tokenList.size()-1; i>1; --i) {
      if (tokenList.elementAt(i).isOperator(">")) {
        if (tokenList.elementAt(i-2).isOperator("<")) {
          // confirm that they're adjacent to each other
          if ((tokenList.elementAt(i-2).getStart()+1 == tokenList.elementAt(i-1).getStart() &&
              tokenList.elementAt(i-1).getEnd() == tokenList.elementAt(i).getStart())) {
            tokenList.removeElementAt(i);
            tokenList.removeElementAt(i-2);
            // After the two removals the middle token sits at i-2; its bounds widen by one on each
            // side to cover the angle brackets.
            Token t = tokenList.elementAt(i-2);
            t.setData(new StringBuffer().append("<").append(t.getData()).append(">").toString());
            t.setStart(t.getStart()-1);
            t.setEnd(t.getEnd()+1);
            i -= 2;
          }
        }
      }
    }

    // deal with NOT BETWEEN, LIKE, ...
    for (int i=1; i<tokenList.size(); ++i) {
      if (tokenList.elementAt(i).toString().equalsIgnoreCase("BETWEEN") ||
          tokenList.elementAt(i).toString().equalsIgnoreCase("IN") ||
          tokenList.elementAt(i).toString().equalsIgnoreCase("CONTAINS") ||
          tokenList.elementAt(i).toString().equalsIgnoreCase("LIKE")) {
        Token pred = tokenList.elementAt(i-1);
        if (pred.toString().equalsIgnoreCase("NOT")) {
          tokenList.elementAt(i).setParserData(1);
          tokenList.removeElementAt(i-1);
          // The index steps back after each removal so it still points at the predicate token.
          if (--i > 0) {
            Token maybeIs = tokenList.elementAt(i-1);
            if (maybeIs.toString().equalsIgnoreCase("IS")) {
              tokenList.removeElementAt(i-1);
              i--;
            }
          }
        }
      }
    }

    // deal with BETWEEN
    for (int i=0; i<tokenList.size(); ++i) {
      if (tokenList.elementAt(i).toString().equalsIgnoreCase("BETWEEN")) {
        // Only the first AND after BETWEEN is marked with parser data 2, so it is read as the
        // range separator, not as a logical AND.
        for (int j=i+1; j<tokenList.size(); ++j) {
          if (tokenList.elementAt(j).toString().equalsIgnoreCase("AND")) {
            tokenList.elementAt(j).setParserData(2);
            break;
          }
        }

      }
    }

    // turn GT, GE, LT, LE, EQ and NE into operators
    if (m_dataSource.getProperties().supports_GT_LT_NE_GE_LE_EQ()) {
        for (int index=0;index<tokenList.size();++index) {
          Token token = tokenList.elementAt(index);
          if (token.getType() == TT_UNKNOWN) {
            if (token.toString().equalsIgnoreCase("GT")) {
              // convert greater than operator into operator
              Function newOperator = m_functionList.findFunction(12,
                                                               ">",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingGTOperator.txt"));
              }
              // The subtype is reset even when the operator is missing, leaving the token's type
              // as it was.
              token.setSubType(0);

            } else if (token.toString().equalsIgnoreCase("GE")) {
              // convert >= into operator
              Function newOperator = m_functionList.findFunction(12,
                                                               ">=",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingGEOperator.txt"));
              }
              token.setSubType(0);

            } else if (token.toString().equalsIgnoreCase("LT")) {
              // convert < into operator
              Function newOperator = m_functionList.findFunction(12,
                                                               "<",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingLTOperator.txt"));
              }
              token.setSubType(0);

            } else if (token.toString().equalsIgnoreCase("LE")) {
              // convert <= into operator
              Function newOperator = m_functionList.findFunction(12,
                                                               "<=",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingLEOperator.txt"));
              }
              token.setSubType(0);

            } else if (token.toString().equalsIgnoreCase("EQ")) {
              // convert = into operator
              Function newOperator = m_functionList.findFunction(12,
                                                               "=",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingEQOperator.txt"));
              }
              token.setSubType(0);

            } else if (token.toString().equalsIgnoreCase("NE")) {
              // convert <> into operator
              String neFunctionName = m_dataSource.getProperties().logicalNotEqualsConditionalName();
              Function newOperator = m_functionList.findFunction(12,
                                                               neFunctionName,
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.messageString("dataSourceMissingFunction.fmt.txt", neFunctionName));
              }
              token.setSubType(0);
            }
          }
        }
      }

      // treat | and & as || and &&
      for (int index=0;index<tokenList.size();++index) {
        Token token = tokenList.elementAt(index);
        if (token.getType() == TT_SQL_SPECIAL_CHAR) {
          Token nextToken;
          // nextToken is null for the last token, so the checks below never look past the end of
          // the list.
          if (index+1 < tokenList.size()) nextToken = tokenList.elementAt(index+1);
          else nextToken = null;
          if (m_dataSource.getProperties().supportsBarAndAmpersandForLogicalAND_OR()) {
            // If not, then '|' and '&' should be treated as scalar operators.
            if (token.getSubType() == SCT_VERTICAL_BAR) {
              // before we assume this is the same as || we should confirm that we don't have
              // || in our string
              if (nextToken != null && nextToken.toString().equals("|")) {
                // skip both bars without modifying them; the || is resolved later.
                ++index;
                continue;
              }
              Function newOperator = m_functionList.findFunction(12,
                                                               "OR",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingOR.txt"));
              }
              token.setSubType(0);

            } else if (token.getSubType() == SCT_AMPERSAND) {
              // same deal as above
              if (nextToken != null && nextToken.toString().equals("&")) {
                // skip both without modifying them.
                ++index;
                continue;
              }
              Function newOperator = m_functionList.findFunction(12,
                                                               "AND",
                                                               65535,
                                                               65535,
                                                               2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.getString("dataSourceMissingAND.txt"));
              }
              token.setSubType(0);
            }
          }

          // ^=, != and ~= all map to the data source's not-equals operator; the '=' token is
          // removed and the operator's end moves to cover it.
          if (token.getSubType() == SCT_HAT) {
            if (nextToken != null && nextToken.toString().equals("=")) {
              // convert ^=
              String neFunctionName = m_dataSource.getProperties().logicalNotEqualsConditionalName();
              Function newOperator = m_functionList.findFunction(12,
                                                                 neFunctionName,
                                                                 65535,
                                                                 65535,
                                                                 2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.messageString("dataSourceMissingFunction.fmt.txt", neFunctionName));
              }
              token.setSubType(0);
              token.setEnd(nextToken.getEnd());
              // Removing the next token while the loop goes forward is safe because that token was
              // already taken into this one.
              tokenList.removeElementAt(index+1);
            }
          }

          if (token.getSubType() == SCT_BANG) {
            if (nextToken != null && nextToken.toString().equals("=")) {
              // convert !=
              String neFunctionName = m_dataSource.getProperties().logicalNotEqualsConditionalName();
              Function newOperator = m_functionList.findFunction(12,
                                                                 neFunctionName,
                                                                 65535,
                                                                 65535,
                                                                 2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.messageString("dataSourceMissingFunction.fmt.txt", neFunctionName));
              }
              token.setSubType(0);
              token.setEnd(nextToken.getEnd());
              tokenList.removeElementAt(index+1);
            }
          }

          if (token.getSubType() == SCT_TILDE) {
            if (nextToken != null && nextToken.toString().equals("=")) {
              // convert ~=
              String neFunctionName = m_dataSource.getProperties().logicalNotEqualsConditionalName();
              Function newOperator = m_functionList.findFunction(12,
                                                                 neFunctionName,
                                                                 65535,
                                                                 65535,
                                                                 2);
              if (newOperator != null) {
                token.setType(TT_OPERATOR_NAME);
                token.setData(newOperator);
              } else {
                // ERROR
                m_messages.addInternalError(bundle.messageString("dataSourceMissingFunction.fmt.txt", neFunctionName));
              }
              token.setSubType(0);
              token.setEnd(nextToken.getEnd());
              tokenList.removeElementAt(index+1);
            }
          }
        }
      }
  }

  /** This method deals with operator tokens that are two tokens together such as < and > together becoming <>. */
  protected void _resolvePairedTokens(TokenList tokenList) {
    for (int index=0;index<tokenList.size();++index) {
      Token token = tokenList.elementAt(index);
      Token nextToken = null;
      if (index+1 < tokenList.size()) nextToken = tokenList.elementAt(index+1);
      Token nextnextToken = null;
      if (index+2 < tokenList.size()) nextnextToken = tokenList.elementAt(index+2);

      // deal with "ORDER BY" & "GROUP BY"
      if ((token.isKeyword("ORDER") || token.isKeyword("GROUP")) && (nextToken != null && nextToken.isKeyword("BY"))) {
        token.setType(TT_KEY_WORD);
        String firstTokenOriginalString = token.toString().trim();
        String secondTokenOriginalString = nextToken.toString().trim();
        token.setEnd(nextToken.getEnd());
        token.fixupOriginalStringToBeThis(new StringBuffer().append(firstTokenOriginalString).append(" ").append(secondTokenOriginalString).toString());
        tokenList.removeElementAt(index+1);
      }

      // deal with "IS NULL" & "IS NOT NULL"
      else if ((token.isKeyword("IS") && (nextToken != null && (nextToken.isKeyword("NULL") || nextToken.isKeyword("MISSING"))))) {
        token.setType(TT_FUNCTION_NAME);
        Function m_isnullFunction = m_functionList.findFunction(32,
            "ISNULL",
            65535,
            32768,
            1);
        token.setEnd(nextToken.getEnd());
        token.setData(m_isnullFunction);
        tokenList.removeElementAt(index+1);
      }
      else if (token.isKeyword("IS") && nextToken != null && nextToken.isKeyword("NOT") && nextnextToken != null && (nextnextToken.isKeyword("NULL") || nextnextToken.isKeyword("MISSING"))) {
        nextnextToken.setType(TT_FUNCTION_NAME);
        Function m_isnullFunction = m_functionList.findFunction(32,
            "ISNULL",
            65535,
            32768,
            1);
        nextnextToken.setData(m_isnullFunction);
        nextnextToken.setParserData(1);
        nextnextToken.setStart(token.getStart());
        tokenList.removeElementAt(index);
        tokenList.removeElementAt(index);
      }

      // C-Style block comments.
      else if (token.toString().equals("/") && nextToken != null && nextToken.toString().equals("*") && token.getEnd() == nextToken.getStart() && token.m_tokenizer.m_dataSource.getProperties().supportsCStyleBlockCommentsInSQL()) {
        Token closeCommentStar = null;
        Token closeCommentSlash = null;
        // Eat up tokens until we find the "* /" that closes the comment.
        for (int startOffset=2; startOffset<tokenList.size()-index-1; startOffset++) {
          closeCommentStar = tokenList.elementAt(index+startOffset);
          closeCommentSlash = tokenList.elementAt(index+startOffset+1);
          if (closeCommentStar.toString().equals("*") && closeCommentSlash.toString().equals("/") && closeCommentStar.getEnd() == closeCommentSlash.getStart()) {
            // This removes startOffset+2 tokens at index, from the opening '/' through the closing
            // '/'.
            for (int i=index; i <= index+startOffset+1; i++) {
              tokenList.removeElementAt(index);
            }
            break;
          }
        }
      }
      // Check to see if any of our tokens are operators that
      // are multiple characters once joined.
      else if (token.isType(TT_OPERATOR_NAME) && nextToken != null && nextToken.isType(TT_OPERATOR_NAME)) {
        Operator newOperator = (Operator)m_functionList.findFunction(12,
          token.toString()+nextToken.toString(),
          65535,
          65535,
          2);
        if (newOperator != null) {
          token.setType(TT_OPERATOR_NAME);
          token.setSubType(0);
          token.setEnd(nextToken.getEnd());
          token.setData(newOperator);
          tokenList.removeElementAt(index+1);
        }
        else if (token.toString().equals("*") && nextToken.toString().equals("*")) {
          // account for `SELECT * * FROM`
          token.setType(TT_UNKNOWN);
          token.setSubType(0);
          token.setEnd(nextToken.getEnd());
          tokenList.removeElementAt(index+1);
        }
        else if (token.toString().equals("=") && nextToken.toString().equals("*")) {
          // keep =* together as one token
          token.setType(TT_UNKNOWN);
          token.setSubType(0);
          token.setEnd(nextToken.getEnd());
          tokenList.removeElementAt(index+1);
        }
        else if (token.toString().equals("=") && nextToken.toString().equals(">") && m_dataSource.getProperties().supportsFlippedGreaterLessThanEqualInput()) {
          // Handle =>
          newOperator = (Operator)m_functionList.findFunction(12, ">=", 65535, 65535, 2);
          if (newOperator != null) {
            token.setType(TT_OPERATOR_NAME);
            token.setData(newOperator);
          } else {
            // ERROR
            m_messages.addInternalError(bundle.getString("dataSourceMissingGEOperator.txt"));
            token.setType(TT_UNKNOWN);
          }
          token.setSubType(0);
          token.setEnd(nextToken.getEnd());
          tokenList.removeElementAt(index+1);
        }
        else if (token.toString().equals("=") && nextToken.toString().equals("<") && m_dataSource.getProperties().supportsFlippedGreaterLessThanEqualInput()) {
          // Handle =<
          newOperator = (Operator)m_functionList.findFunction(12, "<=", 65535, 65535, 2);
          if (newOperator != null) {
            token.setType(TT_OPERATOR_NAME);
            token.setData(newOperator);
          } else {
            // ERROR
            m_messages.addInternalError(bundle.getString("dataSourceMissingLEOperator.txt"));
            token.setType(TT_UNKNOWN);
          }
          token.setSubType(0);
          token.setEnd(nextToken.getEnd());
          tokenList.removeElementAt(index+1);
        }
      }
      else if (token.toString().equals("|") && nextToken != null && nextToken.toString().equals("|")) {
        // Treat || as string concatenation and assign it to a binary operator
        // named by stringConcatenationOperatorName.
        String opname = m_dataSource.getProperties().stringConcatenationOperatorName();
        Operator newOperator = (Operator)m_functionList.findFunction(12,
                                                                   opname,
                                                                   65535,
                                                                   65535,
                                                                   2);
        if (newOperator != null) {
          token.setType(TT_OPERATOR_NAME);
          token.setData(newOperator);
        } else {
          // ERROR
          m_messages.addInternalError(bundle.messageString("dataSourceMissingFunction.fmt.txt", opname));
          token.setType(TT_UNKNOWN);
        }
        token.setSubType(0);
        token.setEnd(nextToken.getEnd());
        tokenList.removeElementAt(index+1);
      }

      // check for container.table -- we turn that into a single token referring
      // to the table of that container.
      else if (token.isType(TT_IDENTIFIER, IT_CONTAINER) &&
               nextToken != null && nextToken.isType(TT_SQL_SPECIAL_CHAR, SCT_PERIOD) &&
               index+2 < tokenList.size()) {
        Token lastToken = tokenList.elementAt(index+2);
        String testName = lastToken.getUnquotedString();
        // Only make this a table if it matches one of the tables in the container.
        DataSourceContainerList tableList = ((DataSourceContainer)token.getData()).getItems();
        for (int tableIndex = 0; tableIndex < tableList.size(); ++tableIndex) {
          DataSourceTable table = (DataSourceTable) tableList.elementAt(tableIndex);
          String tableName = table.getName();
          if (testName.equalsIgnoreCase(tableName)) {
            token.setStart(lastToken.getStart());
            token.setEnd(lastToken.getEnd());
            token.setType(TT_IDENTIFIER);
            token.setSubType(IT_DATASOURCE_TABLE);
            token.setData(table);
            // The later token is removed first so that index+1 still refers to the dot.
            tokenList.removeElementAt(index+2);
            tokenList.removeElementAt(index+1);
            break;
          }
        }
      }
    }
  }

  /** This method marks any tokens that refer to a table. */
  public static void resolveDataSourceTables(TokenList tokenList, Query query, DataSource dataSource) {
    // Only the first character of the identifier quote start is read, so it must not be empty
    // here.
    String quoteStart = dataSource.getProperties().getIdentifierQuoteStart();
    char quoteChar = quoteStart.length() > 0 ? quoteStart.charAt(0) : 0;
    for (int index=0; index<tokenList.size(); ++index) {
      Token token = tokenList.elementAt(index);
      if (token.isType(TT_IDENTIFIER, IT_DATASOURCE_TABLE)) continue;
      Token nextToken = null;
      if (index+1 < tokenList.size()) nextToken = tokenList.elementAt(index+1);

      // see if it's a table
      if (token.isType(TT_UNKNOWN) || token.isType(TT_IDENTIFIER) || (token.isType(TT_CHAR_STRING_LITERAL) && (quoteChar == '"'))) {
        // so this might be a table. Look up the data source's getTable call and see if we
        // get a table back from that.
        String testName = token.getUnquotedString();
        DataSourceTable table;
        try {
          // Any exception from the lookup is treated as no table found.
          table = dataSource.getTable(testName);
        } catch (Exception e) {
          table = null;
        }
        if (table != null) {
          // it's definitely a table. Create the relationship between this token and the
          // table.
          token.setType(TT_IDENTIFIER);
          token.setSubType(IT_DATASOURCE_TABLE);
          token.setData(table);
        } else if (token.isType(TT_IDENTIFIER, IT_CONTAINER) && (nextToken != null && nextToken.isType(TT_SQL_SPECIAL_CHAR, SCT_PERIOD)) && (index+2 < tokenList.size())) {
          Token lastToken = tokenList.elementAt(index+2);
          // See if this is a valid table name qualified by the container's name.
          testName = lastToken.getUnquotedString();
          // When the plain lookup fails, the name is retried qualified as container.table.
          testName = ((DataSourceContainer)token.getData()).getName() + "." + testName;
          try {
            table = dataSource.getTable(testName);
          } catch (Exception e) {
            table = null;
          }
          if (table != null) {
            token.setStart(lastToken.getStart());
            token.setEnd(lastToken.getEnd());
            token.setType(TT_IDENTIFIER);
            token.setSubType(IT_DATASOURCE_TABLE);
            token.setData(table);
            tokenList.removeElementAt(index+2);
            tokenList.removeElementAt(index+1);
          }
        }
      }
    }
  }

  /** This method marks any tokens that refer to a query's table. */
  public static void resolveTables(TokenList tokenList, Query query) {
    // Table names are matched to display names, ignoring case.
    TableList tableList = query.getReferableTables();
    int cTables = tableList.size();
    for (int index=0;index<tokenList.size();index++) {
      Token token = tokenList.elementAt(index);
      Token nextToken = null;
      if (index < tokenList.size() - 1) nextToken = tokenList.elementAt(index+1);

      // see if it's a table
      if (token.isType(TT_IDENTIFIER) || token.isType(TT_UNKNOWN) || token.isType(TT_CHAR_STRING_LITERAL) || token.isType(TT_FUNCTION_NAME)) {
        for (int tableIndex=0;tableIndex<cTables;++tableIndex) {
          Table table = tableList.elementAt(tableIndex);
          String testName = token.getUnquotedString();
          if (testName.toString().equalsIgnoreCase(table.getDisplayName())) {

            // A name followed by '(' is left unchanged, since it may be a function call.
            if (nextToken != null && nextToken.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN)) break;  // could be a function name
            token.setType(TT_IDENTIFIER);
            token.setSubType(IT_LOGICAL_TABLE);
            token.setData(table);
            break;
          }
        }
      }
    }
  }

  /** This method marks any tokens that refer to a query's column. */
  public static void resolveColumns(TokenList tokenList, Query query) {
    // Tables are resolved first because the qualified-column test needs subtype 71 tokens that
    // hold a Table.
    resolveTables(tokenList, query);
    ColumnList columnList = query.getReferableColumns();
      for (int index=0;index<tokenList.size();index++) {
        Token token = tokenList.elementAt(index);
        Token nextToken = null;
        if (index+1 < tokenList.size()) nextToken = tokenList.elementAt(index+1);

      // see if it's a column
      if (((token.isType(TT_IDENTIFIER, IT_LOGICAL_TABLE)) || token.isType(TT_UNKNOWN)) && nextToken != null && nextToken.isType(TT_SQL_SPECIAL_CHAR, SCT_PERIOD) && index+2 < tokenList.size()) {
        // see if we can find a column matching this name
        Token lastToken = tokenList.elementAt(index+2);
        String testName = lastToken.getUnquotedString();
        for (int columnIndex=0; columnIndex<columnList.size(); ++columnIndex) {
          Column column = columnList.elementAt(columnIndex);
          String tableName = column.getParent().getDisplayName();
          if (token.getData() instanceof Table && (((Table)token.getData()).getDisplayName().equalsIgnoreCase(tableName) &&  testName.equalsIgnoreCase(column.getName()))) {
             token.setStart(lastToken.getStart());
             token.setEnd(lastToken.getEnd());
             token.setType(TT_IDENTIFIER);
             token.setSubType(IT_LOGICAL_COLUMN);
             token.setData(column);
             tokenList.removeElementAt(index+2);
             tokenList.removeElementAt(index+1);
             break;
          }
        }

        // see if it's table.*
        if (lastToken.toString().equals("*")) {
            token.setEnd(lastToken.getEnd());
            token.setType(TT_IDENTIFIER);
            token.setSubType(IT_LOGICAL_COLUMN);
            ColumnStar newcol = new ColumnStar(query, (Table)token.getData());
            token.setData(newcol);
            tokenList.removeElementAt(index+2);
            tokenList.removeElementAt(index+1);
        }
      } else {
        // Unqualified names match the first column with that name, ignoring case, so the order of
        // getReferableColumns decides between columns with the same name.
        if (token.isType(TT_UNKNOWN)) {
          for(int columnIndex=0; columnIndex < columnList.size(); columnIndex++) {
            Column column = columnList.elementAt(columnIndex);
            if (token.toString().equalsIgnoreCase(column.getName())) {
              token.setType(TT_IDENTIFIER);
              token.setSubType(IT_LOGICAL_COLUMN);
              token.setData(column);
              break;
            }
          }
        }
          // If the column has the same name as a function then it stays a function
          // when the next token is an open parenthesis.
        else if(token.isType(TT_FUNCTION_NAME)){
          for(int columnIndex=0; columnIndex < columnList.size(); columnIndex++) {
            Column column = columnList.elementAt(columnIndex);
            if (token.toString().equalsIgnoreCase(column.getName())) {
              if (nextToken != null && nextToken.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN)) {
                break;  // could be a function name
              }

              token.setType(TT_IDENTIFIER);
              token.setSubType(IT_LOGICAL_COLUMN);
              token.setData(column);
              break;
            }
          }
        }
      }
    }
  }

  public static void resolveFunctions(TokenList tokenList, Query query) {
  }

  /** This method matches up parenthesis and stores the matching token in the token's data property. */
  protected void _findMatchingParens(TokenList tokenList) {
    // Each '(' is pushed and popped by the next ')'; the popped '(' stores its matching ')' in its
    // data.
    Stack stack = new Stack();

    // push all parens into the stack when we encounter them
    for (int index=0;index<tokenList.size();index++) {
      Token token = tokenList.elementAt(index);
      if (token.getType() == TT_SQL_SPECIAL_CHAR && token.getSubType() == SCT_LEFT_PAREN) {
        stack.push(token);
      } else if (token.getType() == TT_SQL_SPECIAL_CHAR && token.getSubType() == SCT_RIGHT_PAREN) {
        if (stack.empty()) {
          // ERROR! -- more close parens encountered than open parens
          m_messages.addError(bundle.messageString("ExtraRightParen.fmt.txt", new Integer(token.getStart())));
          // An extra ')' is reported and skipped, so later parentheses still pair up.
          continue;
        }
        Object popped = stack.pop();
        Token leftParen = (Token)popped;
        leftParen.setData(token);

      }
    }
    // make sure we've found a closing paren for each opening one
    if (!stack.empty()) {
      // ERROR!
      Token token = (Token)stack.pop();
      m_messages.addError(bundle.messageString("ExtraLeftParen.fmt.txt", new Integer(token.getStart())));
    }

    // Go through the list looking for "SELECT" preceded by an open paren. If that paren has a
    // matching close paren, everything in between is combined into a subquery token list
    // stored in the open paren token.
    int startIndex = 1;
    while (startIndex < tokenList.size()) {
      int i = startIndex;
      while (i < tokenList.size()) {
        Token token = tokenList.elementAt(i);
        if (token.isKeyword("SELECT")) {
          // the previous token must be an open paren for this to be a subquery.
          Token leftParen = tokenList.elementAt(i-1);
          if (leftParen.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN)) {
            Token rightParen = (Token) leftParen.getData();
            TokenList subqueryTokenList = new TokenList(tokenList.getOriginalString());

            for (int j = i; j < tokenList.size(); j++) {
              Token potentialMatchingRightParen = tokenList.elementAt(j);
              if (potentialMatchingRightParen == rightParen) {
                // we found it. put everything from the left paren up to the right paren in the sub token list.
                for (int k = i-1; k <= j; k++) {
                  subqueryTokenList.addElement(tokenList.elementAt(k));
                }
                for (int k = i; k <= j; k++) {
                  // Tokens from SELECT through ')' are removed from the outer list, and the '('
                  // token, now type 23, stands for the whole subquery with its end moved to the
                  // ')'.
                  tokenList.removeElementAt(i);
                }

                leftParen.setData(subqueryTokenList);
                leftParen.setType(TT_SUBQUERY);
                leftParen.setEnd(potentialMatchingRightParen.getEnd());
                startIndex = j+1;
              }
            }
          }
        }
        i++;
        startIndex++;
      }
    }
  }
}
