package com.ralnoro.query.parser;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.Operator;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.ConcatenatedExpression;
import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.DataItem;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterNodeWrapper;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinConstants;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.ParenExpression;
import com.ralnoro.query.models.QueryExpression;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

/**
 * Parses SQL text into the Query model.
 */
public class Parser implements TokenConstants, FunctionConstants, ExpressionConstants, JoinConstants {
protected MessageHandler m_messages;
protected DataSource m_dataSource;
protected SqlProperties m_properties;
protected Function m_andFunction;
protected Function m_orFunction;

// Instantiate a resource bundle object so we can retrieve messages.
protected static QueryResource bundle = new QueryResource(Parser.class);

/**
 * Parser flags for conditional tokens.
 */
public static final int NO_PARSER_FLAGS = 0;
public static final int NEGATION_FLAG = 1;
public static final int BETWEEN_AND_FLAG = 2;


public Parser() {
  super();
  m_messages = new MessageHandler();
}


public Query parseQuery(DataSource dataSource, String strSQL, MessageHandler messages) {
  Query query = new Query(dataSource, messages);
  parseQuery(query, strSQL, messages);
  return query;
}


protected void _initParser(Query query, MessageHandler messages) {
  m_messages = messages;
  m_dataSource = query.getDataSource();
  m_properties = m_dataSource.getProperties();
  if (m_orFunction == null) {
    // The AND and OR functions are looked up only while m_orFunction is still null, so the pair
    // found for the first data source is kept by this parser instance for every later parse, and
    // reset() does not clear it.
    m_andFunction = (m_dataSource.getProperties().getAllFunctions()).getSubset("AND", 32768, 32768).elementAt(0);
    m_orFunction = (m_dataSource.getProperties().getAllFunctions()).getSubset("OR", 32768, 32768).elementAt(0);
  }
}


public void parseQuery(Query query, String strSQL, MessageHandler messages) {
  _initParser(query, messages);
  Tokenizer tokenizer = new Tokenizer(m_dataSource, strSQL, messages);
  TokenList tokenList = tokenizer.getTokens();
  _detectNonJoinTableExpression(tokenList);
  // _initParser has made the passed handler the parser's handler, so an error from the union check
  // stops the parse here.
  if (messages.failureHasOccurred()) {
    return;
  }
  TokenList selectList = new TokenList(strSQL);
  TokenList fromList = new TokenList(strSQL);
  TokenList whereList = new TokenList(strSQL);
  TokenList orderList = new TokenList(strSQL);
  TokenList groupList = new TokenList(strSQL);
  TokenList havingList = new TokenList(strSQL);

  _splitQueryParts(tokenList, selectList, fromList, whereList, orderList, groupList, havingList);
  // The FROM clause is parsed before the other clauses so that their column references can be
  // resolved against the tables it adds to the query.
  parseFromList(query, fromList);
  if (messages.failureHasOccurred()) {
    return;
  }
  Tokenizer.resolveColumns(selectList, query);
  Tokenizer.resolveColumns(whereList, query);
  Tokenizer.resolveColumns(orderList, query);
  Tokenizer.resolveColumns(groupList, query);
  Tokenizer.resolveColumns(havingList, query);

  parseSelectList(query, selectList);
  parseWhereList(query, whereList);
  parseOrderList(query, orderList);
  parseGroupList(query, groupList);
  parseHavingList(query, havingList);
}


/**
 * This method examines the token list looking for keywords like UNION,
 * ALL, CORRESPONDING or SELECT in order to flag non-join query expressions.
 */
protected void _detectNonJoinTableExpression(TokenList tokens) {
  // Skip the first token in the list because it couldn't be preceeded by
  // one of the keywords that we are looking for (UNION INTERSECT EXCEPT).
  for (int index = 1; index < tokens.size(); index++) {
    // A UNION, INTERSECT or EXCEPT directly before ALL, CORRESPONDING or SELECT marks a set
    // operation, which is reported once, and the scan stops.
    Token t = tokens.elementAt(index);
    if (t.isKeyword("ALL") || t.isKeyword("CORRESPONDING") || t.isKeyword("SELECT")) {
      Token pred = (tokens.elementAt(index - 1));
      if (pred.isKeyword("UNION") || pred.isKeyword("INTERSECT") || pred.isKeyword("EXCEPT")) {
        m_messages.addError(bundle, "Messages.cantDoUnionsOrIntersectsYet.txt");
        return;
      }
    }
  }
}


public void parseHaving(Query query, String strHaving) {
  // parseHaving and parseWhere report to the query's own message handler.
  _initParser(query, query.getMessageHandler());
  Tokenizer tokenizer = new Tokenizer(m_dataSource, strHaving, m_messages);
  TokenList havingList = tokenizer.getTokens();
  Tokenizer.resolveColumns(havingList, query);
  parseHavingList(query, havingList);
}


public void parseWhere(Query query, String strWhere) {
  _initParser(query, query.getMessageHandler());
  Tokenizer tokenizer = new Tokenizer(m_dataSource, strWhere, m_messages);
  TokenList whereList = tokenizer.getTokens();
  Tokenizer.resolveColumns(whereList, query);
  parseWhereList(query, whereList);
}


protected void _splitQueryParts(TokenList tokenList, TokenList selectList, TokenList fromList, TokenList whereList, TokenList orderList, TokenList groupList, TokenList havingList) {
  int i = 0;
  while (i < tokenList.size()) {
    Token token = tokenList.elementAt(i++);
    if (token.isKeyword("SELECT")) {
      // Clauses may appear in any order. A repeated clause keyword appends more tokens to the same
      // list.
      i = _getTokensForClause(tokenList, selectList, ",FROM,WHERE,GROUP BY,HAVING,ORDER BY,", i);
      continue;
    }
    if (token.isKeyword("FROM")) {
      i = _getTokensForClause(tokenList, fromList, ",WHERE,GROUP BY,HAVING,ORDER BY,", i);
      continue;
    }
    if (token.isKeyword("WHERE")) {
      i = _getTokensForClause(tokenList, whereList, ",GROUP BY,HAVING,ORDER BY,", i);
      continue;
    }
    if (token.isKeyword("GROUP BY")) {
      i = _getTokensForClause(tokenList, groupList, ",WHERE,HAVING,ORDER BY,", i);
      continue;
    }
    if (token.isKeyword("HAVING")) {
      i = _getTokensForClause(tokenList, havingList, ",WHERE,GROUP BY,ORDER BY,", i);
      continue;
    }
    if (token.isKeyword("ORDER BY")) {
      i = _getTokensForClause(tokenList, orderList, ",WHERE,HAVING,GROUP BY,", i);
      continue;
    }
    // Any token outside a clause stops the split and adds an error.
    m_messages.addError(bundle.messageString("ExpectingClauseKeyword.fmt.txt", token));
    return;
  }
}


protected int _getTokensForClause(TokenList mainTokenList, TokenList clauseTokenList, String stopTokens, int i) {
  while (i < mainTokenList.size()) {
    Token token = mainTokenList.elementAt(i++);
    // The token is wrapped in commas so that only whole entries of the stop list match. For
    // example, "BY" becomes ",BY,", which is not found inside ",GROUP BY,". A comma token becomes
    // ",,,", which matches the ",,," at the end of the select piece stop list.
    String strTest = "," + token.toString() + ",";
    strTest = strTest.toUpperCase();
    if (stopTokens.indexOf(strTest) != -1) {
      // Step back so the stop token is left for the caller, which uses it to decide which clause
      // comes next.
      --i;
      break;
    }
    clauseTokenList.addElement(token);
  }
  return i;
}


/**
 * Parses the select clause: an optional DISTINCT or ALL followed by the
 * comma separated result items.
 */
protected void parseSelectList(Query query, TokenList tokenList) {
  if (tokenList.size() == 0) {
    return;
  }
  boolean autoGroupState = query.autoGroup();
  // Autogroup is off while the result items are added, and the previous state is restored at the
  // end.
  query.setAutoGroup(false);
  // The default duplicate rows rule is 1. DISTINCT sets it to 0 and ALL sets it to 2, and the
  // keyword itself is removed.
  query.setDuplicateRowsRule(1);
  if (tokenList.elementAt(0).isKeyword("DISTINCT")) {
    tokenList.removeElementAt(0);
    query.setDuplicateRowsRule(0);
  } else if (tokenList.elementAt(0).isKeyword("ALL")) {
    tokenList.removeElementAt(0);
    query.setDuplicateRowsRule(2);
  }
  _parseAllSelectPieces(query, tokenList);
  query.setAutoGroup(autoGroupState);
}


/**
 * Counts the tokens that make up a format or informat specification
 * starting at startIndex: a name, optionally followed by a separator
 * and a number.
 * Tokens that start new format/informat/label/as clauses are not counted.
 */
private int _formatTokenCount(TokenList tokenList, int startIndex ) {
    // The result is 0 when the first token is not a name or is one of FORMAT, INFORMAT, LABEL or
    // AS. It is 1 for a name alone, 2 for a name and a separator, and 3 when digits follow the
    // separator.
    int count = 0; // everything is optional
    Token currentToken = tokenList.elementAt(startIndex + count);
    if( !currentToken.isType(TT_UNKNOWN) && !currentToken.isType(TT_CHAR_STRING_LITERAL) && !currentToken.isType(TT_FUNCTION_NAME) ) {
      return count;  // must be at least one word...
    }
    if( currentToken.toString().equalsIgnoreCase("FORMAT")  ||
        currentToken.toString().equalsIgnoreCase("INFORMAT") ||
        currentToken.toString().equalsIgnoreCase("LABEL") ||
        currentToken.toString().equalsIgnoreCase("AS") ) {
      return count;  // naw...this one isn't for our consumption
    }
    count++;
    if ((count + startIndex) == tokenList.size()) {
      return count;
    }
    // Now let's check for the separator...
    currentToken = tokenList.elementAt(startIndex + count);
    if( !currentToken.isType(TT_SQL_SPECIAL_CHAR, SCT_PERIOD) ) {
      return count;
    }
    count++;
    if ((count + startIndex) == tokenList.size()) {
      return count;
    }
    // now we need to see a non-quoted number...
    currentToken = tokenList.elementAt(startIndex + count);
    if (!currentToken.isDigitsOnly()) {
      return count;
    }
    count++;
    return count;
}


/**
 * Splits the select list into its comma separated pieces and processes
 * each one as a result item.
 */
protected void _parseAllSelectPieces(Query query, TokenList tokenList) {
  Vector pieceTokenLists = new Vector();
  int startingIndex = 0;
  while( startingIndex < tokenList.size() ) {
    int endingIndex = tokenList.endOfCommaSeparatedClauseRespectingParens(startingIndex);
    // bump starting index (endingIndex should be a comma, and
    // the next possible startingIndex should be one past.)
    pieceTokenLists.addElement( new TokenList( tokenList, startingIndex, endingIndex, true ) );
    // assume that the comma is where it is supposed to be!
    startingIndex = endingIndex + 2;
  }
  // Now we have the individual (possibly paren-enclosed) expressions in
  // the vector pieceTokenLists; [0] is the first one, [n-1] is the last one.
  for (int index = 0; index < pieceTokenLists.size(); index++) {
    TokenList piece = (TokenList) pieceTokenLists.elementAt(index);
    _processOneSelectPiece(query, piece, tokenList, null);
  }
}


public void parseDataItem(Query query, DataItem dataItem, String strSql, MessageHandler messages) {
  // This entry point does not call _initParser.
  Tokenizer tokenizer = new Tokenizer(query.getDataSource(), strSql, messages);
  TokenList tokenList = tokenizer.getTokens();
  _processOneSelectPiece(query, tokenList, tokenList, dataItem);
}


/**
 * Parses one select list item, with its optional alias, label, format and
 * informat, and either adds a new ResultItem to the query or fills in the
 * given existing DataItem.
 */
protected void _processOneSelectPiece(Query query, TokenList resultItemTokenList, TokenList wholeSelectListSansDistinctAll, DataItem existingDataItem) {
  int i = 0;
  Expression expression = null;
  String alias = null;
  String label = null;
  String format = null;
  String informat = null;
  ResultItem newResult = null;

  TokenList expressionTokenList = new TokenList(resultItemTokenList.getOriginalString());
  if (existingDataItem != null) {
      // Resolve column references against the query's tables.
    Tokenizer.resolveColumns(resultItemTokenList, query);
  }

  // Collect the expression tokens up to the first AS, LABEL, FORMAT,
  // INFORMAT or comma.
  i = _getTokensForClause(resultItemTokenList, expressionTokenList, ",AS,LABEL,FORMAT,INFORMAT,,,", i);
  boolean dsSupportsFormats = query.getDataSource().getProperties().supportsFormats();
  boolean dsSupportsLabels = dsSupportsFormats; // labels are supported wherever formats are

  Token token;

  // An incomplete clause can run off the end of the token list;
  // whatever was parsed up to that point is kept.
  try {
  while (i < resultItemTokenList.size()) {
    token = (resultItemTokenList.elementAt(i));
    ++i;
    if (token.isKeyword("AS")) {
      token = (resultItemTokenList.elementAt(i++));
      // When labels are supported, an AS followed by another clause keyword is not an alias, and
      // the keyword is reprocessed. Otherwise that word becomes the alias.
      if (token.toString().equalsIgnoreCase("FORMAT") || token.toString().equalsIgnoreCase("INFORMAT") || token.toString().equalsIgnoreCase("LABEL") || token.toString().equalsIgnoreCase("AS")) {
        if (dsSupportsLabels) {
          --i;
          continue;
        }
      }
      alias = token.getUnquotedString();
      continue;
    }
    if (dsSupportsLabels) {
      if (token.isKeyword("LABEL")) {
        token = (resultItemTokenList.elementAt(i++));
        // LABEL without "=" is dropped, and the token after it is processed again.
        if (!token.toString().equals("=")) {
          --i;
          continue;
        }
        token = (resultItemTokenList.elementAt(i++));
        if (token.toString().equalsIgnoreCase("FORMAT") || token.toString().equalsIgnoreCase("INFORMAT") || token.toString().equalsIgnoreCase("LABEL") || token.toString().equalsIgnoreCase("AS")) {
          --i;
          continue;
        }
        label = token.getUnquotedString();
        continue;
      }
    }
    if (dsSupportsFormats) {
      if (token.isKeyword("FORMAT")) {
        token = (resultItemTokenList.elementAt(i++));
        if (!token.toString().equals("=")) {
          --i;
          continue;
        }
        // The format tokens are counted from just after "=". A count of 0 leaves format unset.
        int formatDefTokenCount = _formatTokenCount(resultItemTokenList, i);
        if (formatDefTokenCount >= 1) {
          // take the tokens from i to i + formatDefTokenCount - 1
          TokenList formatList = new TokenList( resultItemTokenList, i, (i + formatDefTokenCount)-1 , true );
          format = _fixupFormatInformatName(query, formatList);
          i += formatDefTokenCount;
        }
        continue;
      }
    }
    if (dsSupportsFormats) {
      if (token.isKeyword("INFORMAT")) {
        token = (resultItemTokenList.elementAt(i++));
        if (!token.toString().equals("=")) {
          --i;
          continue;
        }
        int formatDefTokenCount = _formatTokenCount(resultItemTokenList, i);
        if (formatDefTokenCount >= 1) {
          // take the tokens from i to i + formatDefTokenCount - 1
          TokenList informatList = new TokenList( resultItemTokenList, i, (i + formatDefTokenCount)-1 , true );
          informat = _fixupFormatInformatName(query, informatList);
          i += formatDefTokenCount;
        }
        continue;
      }
    }
    expressionTokenList.addElement(token);
  }
  } catch( Throwable throwMe ) {
    // ran off the end of the token list
  }
  // If we haven't found an expression, let's do the best we can...
  expression = null;

  // A lone "*" is kept as unparsed text and is not parsed as an expression.
  if (expressionTokenList.size() == 1) {
    token = (expressionTokenList.elementAt(0));
    if (token.toString().equals("*")) {
      expression = new UnparsedExpression("*");
    }
  }
  if (expression == null) {
    String expString = expressionTokenList.unresolvedToString();
    try {
      expression = parseExpression(query, expressionTokenList);
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      expression = new UnparsedExpression( expString );
    }
  }

  // With no existing DataItem a new result item is added. Otherwise the given item's expression is
  // replaced, and the alias, label, format and informat are applied to its result item.
  if (existingDataItem == null) {
    newResult = query.addResultItem(expression);
  }
  else {
    newResult = existingDataItem.getResultItem();
    existingDataItem.setExpression(expression);
  }

  if (alias != null) {
    newResult.setAlias(alias);
  }
  if (label != null) {
    newResult.setLabel(label);
  }
  if (format != null) {
    newResult.setFormat(format);
  }
  if (informat != null) {
    newResult.setInformat(informat);
  }
}


/**
 * Builds a format or informat name from its tokens, appending a period
 * when a single-token name lacks one.
 */
protected String _fixupFormatInformatName(Query query, TokenList formatList) {
  String retVal = "";
  if( formatList.size() <= 0 ) {
    return retVal;
  }
  retVal += formatList.elementAt(0).getUnquotedString();
  if( formatList.elementAt(0).isType(TT_CHAR_STRING_LITERAL)) {
    // A quoted format name is still accepted, but it produces a warning.
    query.getMessageHandler().addWarning( bundle.getString("formatNamesAreNotQuoted.txt") );
  }
  if( formatList.size() == 1 ) {
    // a single-token name must end in a period
    if( retVal.charAt( retVal.length() - 1 ) != '.' ) {
      query.getMessageHandler().addWarning( bundle.getString("formatsEndInPeriod.txt") );
      return retVal + ".";
    }
    else {
      return retVal;
    }
  }
  // The name, separator and digits are joined with no spaces.
  retVal += formatList.elementAt(1).getUnquotedString();
  if( formatList.size() > 2 ) {
    retVal += formatList.elementAt(2).getUnquotedString();
  }
  return retVal;
}


protected void parseFromList(Query query, TokenList tokenList) {
  // The steps run in a fixed order. Table option parens are removed first so later steps do not
  // see them. USING lists and JOIN qualifiers are collapsed before the ON clauses, whose end is
  // found by looking for JOIN, AS or a comma.
  Tokenizer.resolveDataSourceTables(tokenList, query, m_dataSource);
  _collapseDataSourceTableOptions(query, tokenList);
  _collapseUsingClauses(query, tokenList);
  _collapseJoinTokens(query, tokenList);
  _collapseOnClauses(query, tokenList);

  // Disable autojoin while parsing the from list; the previous state
  // is restored afterwards.
  boolean previousAutoJoinState = query.isAutoJoinEnabled();
  // Tables are added with autojoin turned off, and the previous state is restored afterwards.
  query.enableAutoJoin( false );
  _processAllFromPieces(query, tokenList);
  query.enableAutoJoin( previousAutoJoinState );
}


/**
 * Within a From clause, a table may be followed by parenthesized options.
 * The text between the parens is stored as the table's options and the
 * paren group is removed from the TokenList.
 */
protected void _collapseDataSourceTableOptions(Query query, TokenList tokenList) {
  if( tokenList.size() < 1 ) {
    return;
  }
  int currentIndex, leftindex, rightindex;
  for (currentIndex = 0; currentIndex<tokenList.size()-1; currentIndex++) {
    Token currentToken = tokenList.elementAt(currentIndex);
    if (currentToken.isType(TT_IDENTIFIER, IT_DATASOURCE_TABLE)) {
      DataSourceTable table = (DataSourceTable) currentToken.getData();
      Token nextToken = tokenList.elementAt(currentIndex + 1);
      if (nextToken.toString().equals("(")) {
        Token closeparen = (Token) nextToken.getData();
        // The options are the raw text between the "(" and its matching ")", which is stored as
        // the "(" token's data.
        String options = tokenList.getOriginalString().substring(nextToken.getEnd(), closeparen.getStart());
        table.setTableOptions(options);
        leftindex = (currentIndex + 1);
        rightindex = tokenList.indexOf(closeparen);
        // Removing at leftindex repeatedly deletes the whole paren group, because each removal
        // pulls the next token forward.
        for (int i = leftindex; i <= rightindex; i++) {
          tokenList.removeElementAt(leftindex);
        }
      }
    }
}
}


/**
 * This method rips apart the original token list and generates a Vector
 * of smaller TokenLists, each of which contains one part of a From clause,
 * and then processes each part.
 * Since it does this with no parsing, some bits of the TokenList may be
 * subexpressions that are entirely enclosed in parens.
 */
protected void _processAllFromPieces(Query query, TokenList tokenList) {
  Vector pieceTokenLists = new Vector();
  int startingIndex = 0;
  while(startingIndex < tokenList.size()) {
    int endingIndex = tokenList.endOfCommaSeparatedClauseRespectingParens(startingIndex);
    // bump starting index (endingIndex should be a comma, and
    // the next possible startingIndex should be one past.)
    pieceTokenLists.addElement(new TokenList(tokenList, startingIndex, endingIndex, true));
    // assume that the comma is where it is supposed to be!
    startingIndex = endingIndex + 2;
  }
  // Now we have the individual clauses in the vector pieceTokenLists
  // [0] is the first one, [n-1] is the last one.
  for (int index = 0; index < pieceTokenLists.size(); index++) {
    TokenList piece = (TokenList) (pieceTokenLists.elementAt(index));
    _processOneFromPiece(query, piece, tokenList);
  }
}


protected boolean _processJustAnAsClause(Query query, TokenList tokenList) {
  Table justAddedTable = null;
  // Only the exact form "table AS name" of three tokens is handled here.
  if( tokenList.size() != 3 ) {
    return false;
  }
  String correlationName;
  Token token = (tokenList.elementAt(0));
  if (token.isType(TT_IDENTIFIER, IT_DATASOURCE_TABLE)) {
    DataSourceTable table = (DataSourceTable) token.getData();
    if (!(tokenList.elementAt(1).isKeyword("AS"))) {
      return false;
    }
    token = (tokenList.elementAt(2));
    correlationName = token.getUnquotedString();
    justAddedTable = query.addTable(table);
    // When addTable returns null, the piece still counts as handled.
    if (justAddedTable == null) {
      return true;
    }
    justAddedTable.setCorrelationName(correlationName);
    Tokenizer.resolveTables(tokenList, query);
    Tokenizer.resolveColumns(tokenList, query);
    return true;
  }
  return false;
}


/**
 * This method looks at a from clause TokenList and determines whether its
 * first token is something other than a table.
 * @param query not used
 * @param tokenList TokenList containing the pieces of this query.
 */
protected boolean _fromPieceDoesNotStartWithTable(Query query, TokenList tokenList) {
  Token token = (tokenList.elementAt(0));
  return ! token.isType(TT_IDENTIFIER, IT_DATASOURCE_TABLE);
}


protected boolean _processSingleTableNameInPiece(Query query, TokenList tokenList) {
  Table justAddedTable = null;
  // Only a piece of exactly one table token is handled here.
  if( tokenList.size() > 1 ) {
    return false;
  }
  Token token = (tokenList.elementAt(0));
  if (token.isType(TT_IDENTIFIER, IT_DATASOURCE_TABLE)) {
    DataSourceTable table = (DataSourceTable) token.getData();
    justAddedTable = query.addTable(table);
    Tokenizer.resolveTables(tokenList, query);
    Tokenizer.resolveColumns(tokenList, query);
    return true;
  }
  return false;
}


/**
 * The goal of this code is make the Query represent a set of tables that will
 * work SOMETIMES for '92style joins...and maybe other stuff.
 */
protected void _processOneFromPiece(Query query, TokenList tokenList, TokenList completeFromClause) {
  Token token;
  try {
  if (_processSingleTableNameInPiece(query, tokenList)) {
    return;
  }
  if( _processJustAnAsClause(query, tokenList)) {
    return;
  }

  // Check to see if we have a first item that isn't a table name.
  // If so, we can't parse or handle, so just throw an error message.
  if( _fromPieceDoesNotStartWithTable( query, tokenList )) {
    // For a container followed by a separator and a name that did not resolve to a table, the
    // error names both the container and the name.
    if(  (tokenList.size() >= 3) && tokenList.elementAt(0).isType(TT_IDENTIFIER, IT_CONTAINER) &&
      tokenList.elementAt(1).isType(TT_SQL_SPECIAL_CHAR, SCT_PERIOD)) {
      String containerName = tokenList.elementAt(0).toString();
      String nonTableName = tokenList.elementAt(2).toString();
      m_messages.addError(bundle.messageString("tableTokenNotFoundInContainer.fmt.txt",containerName,nonTableName));
    }
    else if( tokenList.size() > 0 ) {
      String nonTableName = tokenList.elementAt(0).toString();
      m_messages.addError(bundle.messageString("unrecognizedTokenFoundInFromExpectingTable.fmt.txt", nonTableName));
    }
    return;
  }

  // currentPriority is the current paren depth. Parens themselves are not kept in parenLessList.
  int currentPriority = 0;
  // tables, joins and join conditions in sequence, tagged with their paren depth
  TransientFromClauseToken lastTableSeen = null;
  Vector parenLessList = new Vector();
  for( int index = 0; index < tokenList.size(); index++ ) {
    token = (tokenList.elementAt( index ));
    TransientFromClauseToken tokenPlus = new TransientFromClauseToken(token);
    if( tokenPlus.isLeftParen() ) {
      currentPriority++;
    }
    else if( tokenPlus.isRightParen() ) {
      currentPriority--;
    }
    else if( tokenPlus.isTable() ) {
      parenLessList.addElement( tokenPlus );
      tokenPlus.setPriority( currentPriority );
      lastTableSeen = tokenPlus;
    }
    else if( tokenPlus.isAs() ) {
      // The token after AS is consumed as the alias of the most recent table. Token 0 is always a
      // table by this point.
      index++; // the alias follows the AS
      token = (tokenList.elementAt(index));
      // _fromPieceDoesNotStartWithTable checks that the token at zero is an actual table
      lastTableSeen.setAlias( token.getUnquotedString() );
    }
    else if( tokenPlus.isJoin() ) {
      parenLessList.addElement( tokenPlus );
      tokenPlus.setPriority( currentPriority );
    }
    else if( tokenPlus.isJoinCondition() ) {
      parenLessList.addElement( tokenPlus );
      tokenPlus.setPriority( currentPriority );
    }
    else {
      m_messages.addError(bundle.messageString("unrecognizedTokenFoundInFrom.fmt.txt", tokenPlus.toString()));
      return;
    }
  }
  // OK, we've loaded the list.  Now we need to look for the best
  // place for the query to start building stuff off of...
  int maxPriority = -1;
  boolean maxPriorityHit = false;
  int startingTokenIndex = -1;
  TransientFromClauseToken tokenPlus;
  for( int index = 0; index < parenLessList.size(); index++ ) {
    tokenPlus = (TransientFromClauseToken) (parenLessList.elementAt( index ));
    if( tokenPlus.isTable() ) {
      // Once the paren depth has gone back down from its maximum,
      // going deeper than that maximum again is not supported.
      if( (tokenPlus.getPriority() > maxPriority) && maxPriorityHit ) {
        addDefinedError( joinTreeNotSupported );
        return;
      }
      if( tokenPlus.getPriority() > maxPriority ) {
        maxPriority = tokenPlus.getPriority();
        startingTokenIndex = index;
      }
      else if( tokenPlus.getPriority() < maxPriority ) {
        maxPriorityHit = true;
      }
    }
  }

  // We've found the first table we will treat as being in the tree

  TransientFromClauseToken currentTokenPlus = (TransientFromClauseToken) (parenLessList.elementAt( startingTokenIndex ));
  // The first table is added without join information. Every later table is joined to the table
  // added just before it.
  Table justAddedTable = currentTokenPlus.addToQuery( query, completeFromClause );
  Table previousTableInGroup = null;
  int processedStartIndex = startingTokenIndex;
  int processedEndIndex = startingTokenIndex;
  // processedStartIndex and processedEndIndex define
  // a sliding window of tables that have been added.
  TransientFromClauseToken priorTable = null, priorJoin = null, priorJoinCondition = null, temp;
  int priorTableIndex = 0;
  TransientFromClauseToken nextTable = null, nextJoin = null, nextJoinCondition = null;
  int nextTableIndex = 0;

  // The window from processedStartIndex to processedEndIndex grows one table at a time, to the
  // left or to the right, until it covers the whole list of tables, joins and conditions.
  while( (processedStartIndex > 0) || (processedEndIndex < (parenLessList.size() - 1 )) ) {
    // Fill in the prior and next items around the window.
    int subjectindex = processedStartIndex;
    if( subjectindex > 0 ) {
      subjectindex--;
      priorJoin = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
    }
    if( subjectindex > 0 ) {
      subjectindex--;
      temp = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
      if( temp.isJoinCondition() ) {
        priorJoinCondition = temp;
        if( subjectindex > 0 ) {
          subjectindex--;
          temp = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
          if( temp.isTable() ) {
            priorTable = temp;
            priorTableIndex = subjectindex;
          } // if subject is table
        } // if room now
      } // if subject is join condition
      else {
        priorTable = temp;
        priorTableIndex = subjectindex;
      } // subject is not join condition
    } // if subjectindex > 0

    TransientFromClauseToken nextToken = null;
    subjectindex = processedEndIndex;
    if( subjectindex < (parenLessList.size() -1) ) {
      subjectindex++;
      nextToken = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
    }
    if( (nextToken != null) && (nextToken.isJoinCondition()) ) {
      priorJoinCondition = nextToken;
      subjectindex++;
      if( subjectindex < (parenLessList.size() -1) ) {
        nextToken = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
      }
      else {
        nextToken = null;
      }
    }
      
    if( nextToken != null ) {
      if( nextToken.isJoin() ) {
        // If you see a join, then record it in case you need
        // it.
        nextJoin = nextToken;
      }
      subjectindex++;
      if( subjectindex < parenLessList.size() ) {
        nextToken = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
      }
      else {
        nextToken = null;
      }
    }
    nextTable = nextToken;
    nextTableIndex = subjectindex;
    if( subjectindex < (parenLessList.size() -1) ) {
      subjectindex++;
      nextToken = (TransientFromClauseToken) (parenLessList.elementAt( subjectindex ));
      if( nextToken.isJoinCondition() ) {
        nextJoinCondition = nextToken;
      }
    }
    else {
      nextJoinCondition = null;
    }

    if( (nextTable != null) && (priorTable != null) ) {
      // When the table before the window is nested deeper in parens than the table after it, the
      // earlier table is added first. The join is then recorded with flipped set to true, so
      // calculateJoinType can account for the reversed order.
      if( priorTable.getPriority() > nextTable.getPriority() ) {
        // The prior table is nested deeper in parens, so it goes first
        previousTableInGroup = justAddedTable;
        justAddedTable = priorTable.addToQuery( query, completeFromClause );
        processedStartIndex = priorTableIndex;
        if( priorJoinCondition != null ) {
          processedEndIndex++;
          _addJoinInfo( query, previousTableInGroup, justAddedTable,
                        priorJoin.getToken(), priorJoinCondition.getToken(), true );
        }
        else {
          _addJoinInfo( query, previousTableInGroup, justAddedTable,
                        priorJoin.getToken(), null, true );
        }
      }
      else {
        // we are "ready" to make the next step forward
        previousTableInGroup = justAddedTable;
        justAddedTable = nextTable.addToQuery( query, completeFromClause );
        processedEndIndex = nextTableIndex;
        if( nextJoinCondition != null ) {
          processedEndIndex++;
          _addJoinInfo( query, previousTableInGroup, justAddedTable,
                        nextJoin.getToken(), nextJoinCondition.getToken(), false );
        }
        else {
          _addJoinInfo( query, previousTableInGroup, justAddedTable,
                        nextJoin.getToken(), null, false );
        }
      }
    }
    else if( nextTable != null ) {
       // prior null -- "straightforward" add off of later!
       previousTableInGroup = justAddedTable; 
       justAddedTable = nextTable.addToQuery( query, completeFromClause );
       processedEndIndex = nextTableIndex;
       if( nextJoinCondition != null ) {
         processedEndIndex++;
         _addJoinInfo( query, previousTableInGroup, justAddedTable,
                       nextJoin.getToken(), nextJoinCondition.getToken(), false );
       }
       else {
         _addJoinInfo( query, previousTableInGroup, justAddedTable,
                       nextJoin.getToken(), null, false );
       }
    }
    else if( priorTable != null ) {
       // next null -- "straightforward" add off of prior!
       previousTableInGroup = justAddedTable;
       justAddedTable = priorTable.addToQuery( query, completeFromClause );
       processedStartIndex = priorTableIndex;
       if( priorJoinCondition != null ) {
         processedEndIndex++;
         _addJoinInfo( query, previousTableInGroup, justAddedTable,
                       priorJoin.getToken(), priorJoinCondition.getToken(), true );
       }
       else {
         _addJoinInfo( query, previousTableInGroup, justAddedTable,
                       priorJoin.getToken(), null, true );
       }
    }
    else {
      m_messages.addError(bundle.messageString("UnknownTableInFROM.fmt.txt", " "));
      return;
    }
  } // while all of the pieces have not been enumerated
} catch( ParserException pExcept ) {
    m_messages.addError( pExcept.toString() );
  }
}


protected void _addJoinInfo( Query output, Table previousTableInGroup,
                             Table justAddedTable, Token joinToken,
                             Token joinCondition, boolean flipped )
{
  // The join created for the newly added table receives the condition and the join type.
  Join justAddedJoin = output.getJoin(justAddedTable);
  if( justAddedJoin == null ) {
    addDefinedError( cantFindJoinForJustAddedTable );
    return;
  }
  if( previousTableInGroup != null ) {
    // Without an ON or USING condition, this returns before the join type is set.
    if( joinCondition == null ) {
      return;
    }
    else if( joinCondition.isKeyword( "ON" ) ) {
      TokenList onTokenList = (TokenList) (joinCondition.getData());
      Tokenizer.resolveColumns( onTokenList, output );
      TokenAndExpressionList tAndEList = new TokenAndExpressionList( onTokenList );
      String onString = onTokenList.unresolvedToString();
      Expression expression;
      try {
        expression = parseExpression(output, tAndEList);
      }
      catch( com.ralnoro.query.parser.ParserException pe ) {
        expression = new UnparsedExpression( onString );
      }
      addOnJoinRel(output, previousTableInGroup, justAddedJoin.getTable(), expression);
    }
    else if( joinCondition.isKeyword( "USING" ) ) {
      // There should be a vector of names appended to the join clause.
      Vector unqualifiedColumnNames = (Vector) (joinCondition.getData());
      for( int index = 0; index < unqualifiedColumnNames.size(); index++ ) {
        Column col1 = previousTableInGroup.getColumn( (String) (unqualifiedColumnNames.elementAt( index ) ) );
        Column col2 = justAddedTable.getColumn( (String) (unqualifiedColumnNames.elementAt( index )) );
        if( col1 == null ) {
          addDefinedError( cantFindColumnInTable );
        }
        if( col2 == null ) {
          addDefinedError( cantFindColumnInTable );
        }
        JoinRelationship rel = new JoinRelationship( output, col1, col2 );
        output.addJoinRelationship( rel );
      }
    }
    // This figures out the join type from the join token and the
    // state of "flipped".
    int indicatedJoinType = ((Integer) (joinToken.getData())).intValue();
    justAddedJoin.setJoinType( Join.calculateJoinType( indicatedJoinType, flipped )
    );
  }
}


/**
 * Adds the join relationships for an ON expression.  AND-ed pieces of
 * the expression are split and each is added as its own relationship,
 * so that a statement like <code>ON (t1.col=t2.col OR 1=1)</code>
 * stays a single condition.
 * Note that this method is responsible for adding the JoinRelationship
 * to the query object!!!
 */
protected void addOnJoinRel( Query output, Table previousTable, Table justAddedTable, Expression expression ) {
  if( expression instanceof ParenExpression ) {
    expression = ((ParenExpression) expression).getExpression();
  }
  if( expression instanceof CompoundExpression ) {
    CompoundExpression ce = (CompoundExpression) expression;
    Function fun = ce.getCurrentFunction();
    // Only an AND compound is split, so "ON (t1.col=t2.col OR 1=1)" stays one relationship.
    if( (fun.getFunctionType() == 8) && (fun.getName().equals( "AND" ))
    ) {
        // Grab the left and right sides of the CompoundExpression and
        // recursively call this method.
      Expression left = ce.getParameter( 0 );
      Expression right = ce.getParameter( 1 );
      addOnJoinRel( output, previousTable, justAddedTable, left );
      addOnJoinRel( output, previousTable, justAddedTable, right );
      return;
    }
    else {
      JoinRelationship rel = new JoinRelationship( output, previousTable, justAddedTable,
                                                   4, expression );
      output.addJoinRelationship( rel );
    }
  }
  else {
    JoinRelationship rel = new JoinRelationship( output, previousTable, justAddedTable,
                                                 4, expression );
    output.addJoinRelationship( rel );
  }
}


protected void _collapseJoinTokens(Query query, TokenList tokenList) {
  for (int index = 0; index < tokenList.size(); index++) {
    if (tokenList.elementAt(index).isKeyword("JOIN")) {
      if(((tokenList.elementAt(index))).getParserData() == 0) {
        int joinIndex = index;
        Token joinToken = (tokenList.elementAt(index));
        // Parser data 0 means the JOIN is unseen, 1 means processed, and 2 means processed as a
        // natural join. The data defaults to 0 for a plain or INNER join.
        joinToken.setParserData(1); // signifies "already seen and processed"
        joinToken.setData(new Integer(0));
        int eatcount = 0;
        if (joinIndex + eatcount > 0) {
          Token pred = (tokenList.elementAt(joinIndex + eatcount - 1));
          if (pred.isKeyword("OUTER")) {
            if ((joinIndex < (eatcount + 2))) {
              // OUTER needs a join type keyword before it. If fewer than two tokens precede the
              // JOIN, that type keyword cannot be there.
              addDefinedError(badJoinTypeSpec);
            }
            ++eatcount;
            pred = (tokenList.elementAt(joinIndex - (eatcount + 1)));
          }
          if (pred.isType(TT_KEY_WORD)) {
            if (pred.isKeyword("FULL")) {
              joinToken.setData(new Integer(3));
              ++eatcount;
            }
            else if (pred.isKeyword("LEFT")) {
              joinToken.setData(new Integer(1));
              ++eatcount;
            }
            else if (pred.isKeyword("RIGHT")) {
              joinToken.setData(new Integer(2));
              ++eatcount;
            }
            else if (pred.isKeyword("INNER")) {
              ++eatcount;
            }
            else if (pred.isKeyword("CROSS")) {
              joinToken.setData(new Integer(4));
              ++eatcount;
            }
            else if (pred.isKeyword("UNION")) {
              joinToken.setData(new Integer(5));
              m_messages.addError(bundle, "unionNotHandled.txt");
              ++eatcount;
            }
            if (joinIndex >= (eatcount + 1)) {
              pred = (tokenList.elementAt(joinIndex - (eatcount + 1)));
            }
            if (pred.isKeyword("NATURAL")) {
              joinToken.setParserData(2); // signifies "natural join..seen and processed"
              m_messages.addError(bundle, "naturalNotHandled.txt");
              ++eatcount;
              Integer joinType = (Integer) (joinToken.getData());
              if (joinType.intValue() == 4) {
                addDefinedError(cantUseNaturalOnCrossJoin);
              }
              if (joinType.intValue() == 5) {
                addDefinedError(cantUseNaturalOnUnionJoin);
              }
              addDefinedError(dontHandleNaturalJoinsYet);
            }
          }
        }
        // The qualifier tokens in front of JOIN are removed. For example, "LEFT OUTER JOIN" has
        // eatcount 2: LEFT and OUTER are removed and the JOIN token keeps data 1.
        for (int k = 0; k < eatcount; k++) {
          --joinIndex;
          tokenList.removeElementAt(joinIndex);
        }
        // Removing tokens shifts the indexes, so the scan restarts from the beginning. Processed
        // JOIN tokens are then skipped through their parser data.
        _collapseJoinTokens(query, tokenList);
      }
    }
  }
}


/**
 * Collects the column names of a USING ( col1, col2, ... ) clause into a
 * vector stored as the USING token's data, and removes the parenthesized
 * list from the TokenList.
 */
protected void _collapseUsingClauses(Query query, TokenList tokenList) {
  for (int index = 0; index < tokenList.size(); index++) {
    // A USING token whose data is already set has been processed, which keeps the recursive
    // restart from handling it twice.
    if (tokenList.elementAt(index).isKeyword("USING") && (tokenList.elementAt(index).getData() == null)) {
      int usingIndex = index;
      Token usingToken = (tokenList.elementAt(index));
      TokenAndExpressionList tAndEList = new TokenAndExpressionList( tokenList );
      Vector columnNames = new Vector();
      usingToken.setData(columnNames);
      if ((index + 1) == tokenList.size()) {
        addDefinedError(incompleteUsingClause);
      }
      else {
        Token leftParen = (tokenList.elementAt(++index));
        int leftParenIndex = index;
        if ( ! leftParen.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN)) {
          addDefinedError(extraJunkInUsingClauseExpectingLeftParen);
          continue;
        }
        int endOfUsing = tAndEList.indexOfCorrespondingRightParen( index );
        if (endOfUsing < 0) {
          addDefinedError(unbalancedParensInUsingClause);
        }
        // Column names are taken from every other token. For "USING ( a , b )", the names are a
        // and b, and the commas in between are checked.
        for (int j = leftParenIndex + 1; j < endOfUsing; j++) {
          Token columnName = (tokenList.elementAt(j));
          columnNames.addElement( columnName.toString() );
          if (j < (endOfUsing - 2)) {
            ++j;
            if (!tokenList.elementAt(j).isType(TT_SQL_SPECIAL_CHAR, SCT_COMMA)) {
              addDefinedError( extraJunkInUsingClauseExpectingComma );
            }
          }
        }
        // Everything from just after USING through the closing paren is removed. The USING token
        // stays and carries the names as its data.
        for( int k = usingIndex + 1; k <= endOfUsing; k++ ) {
            // note that this + 1 is proper because getting rid of the first one
            // pulls the second forward one...etc.
          tokenList.removeElementAt( usingIndex + 1 );
        }
        _collapseUsingClauses( query, tokenList );
      }
    }
  }
}


/**
 * This returns the index of the last token of the ON clause. For "ON x = y JOIN ...", with ON at
 * 0, it returns 3. It returns onIndex itself when nothing follows ON.
 */
protected int findEndOfOnClauseTokenIndex( int onIndex, TokenList tokenList ) {
  int retvalue = onIndex;
  TokenAndExpressionList parallelTandEList = new TokenAndExpressionList( tokenList );
  for( int index = onIndex + 1; index < tokenList.size(); index++ ) {
    Token nextTok = (tokenList.elementAt( index ));
    if( nextTok.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_PAREN) ) {
      // A parenthesized group is skipped as a unit, so a comma or JOIN inside it does not end the
      // clause.
      retvalue = parallelTandEList.indexOfCorrespondingRightParen(index);
      index = retvalue;
      continue;
    }
    else if( tokenEndsOnClause( nextTok ) ) {
      return retvalue;
    }
    else {
      retvalue++;
    }
  } // each token
  return retvalue;
}


/**
 * Stores the tokens of each ON clause as a TokenList in the ON token's
 * data, and removes those tokens from the FROM list.
 */
protected void _collapseOnClauses(Query query, TokenList tokenList) {
  for (int index = 0; index < tokenList.size(); index++) {
    // As with USING, non-null data marks an ON token that has already been collapsed.
    if (tokenList.elementAt(index).isKeyword("ON") && (tokenList.elementAt(index).getData() == null)) {
      int onIndex = index;
      Token onToken = (tokenList.elementAt(index));
      TokenList onTokenList = tokenList.duplicate();
      onToken.setData(onTokenList);
      if ((index + 1) == tokenList.size()) {
        addDefinedError(incompleteOnClause);
      }

      int endOfOnClause = findEndOfOnClauseTokenIndex( onIndex, onTokenList );
      if( endOfOnClause == onIndex ) {
        addDefinedError( onClauseWithNoSearchExpression );
      }

      int originalListSize = onTokenList.size();
      // Trim the copy down to the tokens between the ON token and the end of the clause.
      for (int kill = endOfOnClause+1; kill < originalListSize; kill++) {
        onTokenList.removeElementAt(endOfOnClause + 1);
      }
      for( int kill = 0; kill <= onIndex; kill++ ) {
        onTokenList.removeElementAt( 0 );
      }
      // onTokenList now contains our on clause! (and the query does not contain it)

      for( int kill = onIndex + 1; kill <= endOfOnClause; kill++ ) {
        // The clause tokens are removed from the FROM list itself. The ON token stays in place and
        // carries them.
        tokenList.removeElementAt( onIndex + 1 );
      }

      _collapseOnClauses( query, tokenList );
    }
  }
}


/**
 * Determine whether or not we have the token that should end an ON clause.
 */
protected boolean tokenEndsOnClause( Token token ) {
  if( token.isType(TT_SQL_SPECIAL_CHAR, SCT_COMMA) ) {
    return true;
  }
  if( token.isKeyword( "JOIN" ) ) {
    return true;
  }
  if( token.isKeyword( "AS" ) ) {
    return true;
  }
  if( token.isType(TT_SQL_SPECIAL_CHAR, SCT_RIGHT_PAREN) ) {
    return true;
  }
  return false;
}


protected void parseWhereList(Query query, TokenList tokenList) {
  Expression expression = null;
  // An empty WHERE clause clears the filter tree root.
  if( tokenList.size() > 0 ) {
    String whereString = tokenList.unresolvedToString();
    try {
      expression = parseExpression( query, tokenList );
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      expression = new UnparsedExpression( whereString );
    }
  }

  if (expression != null) {
    convertExpressionToFilterTree(query, expression, query.getWhereFilterTree() );
  }
  else {
    query.getWhereFilterTree().setRoot(null);
  }
}


/**
 * Turns an expression tree into a filter tree.
 */
protected void convertExpressionToFilterTree(Query query, Expression totalExpression, FilterTree filterTree ) {
  // The AND and OR functions used to build the filter nodes are the ones found by _initParser.
  FilterNodeWrapper result = totalExpression.generateFilterNodes(query, m_andFunction, m_orFunction);
  FilterNode root = result.getHead();
  filterTree.setRoot(root);
  // The tree is optimized once after the root is set.
  filterTree.optimize();
}


public Expression parseExpression( Query query, String string ) {
  try {
    _initParser(query, query.getMessageHandler());
    // A string that fails to parse comes back as an UnparsedExpression and no exception is thrown.
    Tokenizer tokenizer = new Tokenizer(query.getDataSource(),
                                        string,
                                        query.getMessageHandler());
    TokenList phraseList = tokenizer.getTokens();
    Tokenizer.resolveColumns( phraseList, query );
    return parseExpression( query, phraseList );
  }
  catch( com.ralnoro.query.parser.ParserException pe ) {
    return new UnparsedExpression( string );
  }
}



public void reset() {
  // Only the per-parse state is cleared. The AND and OR functions stay cached.
  m_messages = null;
  m_dataSource = null;
  m_properties = null;
}


/**
 * Parses a TokenList into an expression.
 */
protected Expression parseExpression( Query query, TokenList tokenList ) throws com.ralnoro.query.parser.ParserException {
  TokenAndExpressionList x = new TokenAndExpressionList( tokenList );
  return parseExpression( query, x );
}


/**
 * Recursively reduces a mixed list of tokens and expressions to a single
 * expression: subqueries, COUNT(*), parenthesized parts, OR, AND, NOT,
 * EXISTS and conditional functions are handled in that order, and what
 * remains is combined by parseTandE.
 */
protected Expression parseExpression( Query query, TokenAndExpressionList tAndElist ) throws com.ralnoro.query.parser.ParserException {
  // The order of these checks sets the binding: subqueries, COUNT(*), parens, OR, AND, NOT, EXISTS
  // and conditionals. Each replacement is followed by a fresh pass over the list.
  if( tAndElist.hasSubquery() ) {
    int subqueryIndex = tAndElist.indexOfNextSubquery();
    Token subqueryToken = (Token) (tAndElist.elementAt( subqueryIndex ));
    QueryExpression subquery = new QueryExpression( (TokenList) (subqueryToken.getData()) );
    tAndElist.replaceRange( subqueryIndex, subqueryIndex, subquery );
    return parseExpression( query, tAndElist );
  }
  if( tAndElist.hasCountStar() ) {
    int CountStarIndex = tAndElist.indexOfNextCountStar();
    FunctionList funs = query.getDataSource().getProperties().getAllFunctions();
    funs = funs.getSubsetByName("COUNT*");
    Expression inner;
    if( funs.size() == 1 ) {
      inner = new CompoundExpression(  (funs.elementAt( 0 ) ), new ExpressionList() );
    }
    else {
      inner = new UnparsedExpression( "COUNT(*)" );
    }
    // COUNT, "(", "*" and ")" are four entries, and they are replaced by a single expression. When
    // the data source does not define exactly one COUNT* function, the text is kept unparsed.
    tAndElist.replaceRange( CountStarIndex, (CountStarIndex + 3), inner );
    return parseExpression( query, tAndElist );
  }
  if( tAndElist.hasLeftParen() ) {
    int left = tAndElist.indexOfNextLeftParen();
    int right = tAndElist.indexOfCorrespondingRightParen(left);
    if( right != -1 ) {
      String originalInputStringAll = tAndElist.getUnderlyingTokenList().getOriginalString();

      Token leftparenToken = (Token) (tAndElist.elementAt( left ));
      Token rightparenToken = (Token) (tAndElist.elementAt( right ));
      String originalTextIncludingParens = originalInputStringAll.substring( leftparenToken.getStart(), rightparenToken.getEnd());
      TokenAndExpressionList insides = new TokenAndExpressionList( tAndElist, left+1, right-1 );
      Token predOfParens = null;
      if( left > 0 ) {  // not at the edge of the list
        if( tAndElist.elementAt( left - 1 ) instanceof Token ) {
          predOfParens = (Token) (tAndElist.elementAt( left - 1 ));
        }
      }
      // A function token or a NOT before the parens means the parens hold comma separated
      // parameters, not a plain grouping.
      if( (predOfParens != null) && (predOfParens.isType(TT_FUNCTION_NAME) ||
                                     predOfParens.toString().equalsIgnoreCase( "NOT" )) ) {
          // The parens hold function parameters (or the operand of NOT).
        ConcatenatedExpression results = new ConcatenatedExpression();
        TokenList t = new TokenList(tAndElist.getUnderlyingTokenList().getOriginalString());

        // Each comma separated parameter is collected into t and parsed
        // on its own.  A DISTINCT right after the paren is folded into the
        // function when a matching "<name> DISTINCT" function exists.
        for( int index = left + 1; index < right; index++ ) {
          Object current = tAndElist.elementAt( index );
          if( index == (left+1) ) {
            // Check for a distinct token...which we will add to the predOfParensToken
            if( (current != null) && (current instanceof Token) && ((((Token)current).toString().trim()).equalsIgnoreCase("DISTINCT"))) {
              String possibleNewFunctionName = predOfParens.toString().trim();
              possibleNewFunctionName += " DISTINCT";
              FunctionList possiblefuns = query.getDataSource().getProperties().getAllFunctions();
              possiblefuns = possiblefuns.getSubsetByName( possibleNewFunctionName.toUpperCase() );
              if( possiblefuns.size() > 0 ) {
                predOfParens.setData( possiblefuns.elementAt( 0 ) );
                // Notice that we DON'T add to the ConcatenatedExpression. We eat this token.
                continue;
              }
            } // if it was the :DISTINCT: token immediately after the paren...
          } // first time through for loop for each function.
          if( current instanceof Expression ) {
            results.addExpression( (Expression)current );
          }
          else if( current instanceof Token ) {
            if( !((Token)current).isType(TT_SQL_SPECIAL_CHAR, SCT_COMMA) ) {
                // Collect the tokens of this parameter up to the next comma.
              int nextStop = tAndElist.indexOfNextCommaRespectingParens(index);
              if (nextStop == -1) {
                  // There were no more commas, so the stuff to the right is entirely
                  // one parm
                for (int sluff = index; sluff < right; sluff++) {
                  Object guy = tAndElist.elementAt(sluff);
                  if( !(guy instanceof Token )) {
                    throw new com.ralnoro.query.parser.ParserException( "hit expression when evaluating parm, expected token" );
                  }
                  t.addElement((Token)guy);
                }
                // Setting index to the list size ends the loop, because everything up to the right
                // paren has been collected as the last parameter.
                index = tAndElist.size(); // always the end
              }
              else {
                for (int adder = index; adder < nextStop; adder++) {
                  t.addElement((Token) (tAndElist.elementAt(adder)));
                }
                // nextStop - 1 is used so that the loop increment lands on the comma, and the
                // comma branch then parses the collected parameter.
                index = nextStop-1;
              }
            }
            else {
                // A comma ends the parameter collected so far; convert it to
                // an expression.
              String tString = t.toString();
              com.ralnoro.query.models.Expression thisBunch;
              try {
                thisBunch = parseExpression( query, t );
              }
              catch( com.ralnoro.query.parser.ParserException pe ) {
                thisBunch = new UnparsedExpression( tString );
              }
              t.removeAllElements();
              results.addExpression( thisBunch );
            }
          }
        } // for each of the parms

          // Parse the last parameter, which has no comma after it.
        if( t.size() > 0 ) {
          com.ralnoro.query.models.Expression thisBunch = parseExpression( query, t );
          t.removeAllElements();
          results.addExpression( thisBunch );
        }

        ParenExpression paren = new ParenExpression( results );
        Expression negatedParenedExpression = null;
        if( predOfParens.toString().equalsIgnoreCase( "NOT" ) ) {
          if( results.getExpressionCount() > 1 ) {
            throw new ParserException( bundle.getString("multipleParmsinNOT.ex.txt") );
          }
          negatedParenedExpression = results.getExpression(0);
          try {
            negatedParenedExpression.toggleLogicalNegation( m_andFunction, m_orFunction );
          }
          catch( Throwable toss ) {
            negatedParenedExpression = new UnparsedExpression( "NOT" + originalTextIncludingParens );
          }
        // The range starts at left - 1 so that the NOT token before the parens is replaced
        // together with them by the negated expression.
        tAndElist.replaceRange( left - 1, right + 0, negatedParenedExpression );
        }
        else {
        tAndElist.replaceRange( left + 0, right + 0, paren );
        }
        // Recalling the parseExpression with types of parenexpressions in the list
        // should get us to the proper place in the processing mechanism.
        return parseExpression( query, tAndElist );
     }
      Expression inner = parseExpression( query, insides );
      // A compound or unparsed result is wrapped in a ParenExpression so that its grouping
      // survives when it is combined with the rest of the list.
      if( (inner instanceof CompoundExpression) || (inner instanceof UnparsedExpression) ) {
        inner = new ParenExpression( inner );
      }
      tAndElist.replaceRange( left + 0, right + 0, inner );
      return parseExpression( query, tAndElist );
    }
    throw new com.ralnoro.query.parser.ParserException("mismatched parens!");
  }
  // OR is split before AND, so AND binds tighter. For "a OR b AND c", the first OR gives a on the
  // left and "b AND c" on the right. Each side that fails to parse becomes an UnparsedExpression
  // built from its own text.
  if( tAndElist.hasOR() ) {
      // Break the list of tokens into two chunks around the OR
    int orIndex = tAndElist.indexOfNextOR();
    TokenAndExpressionList lhs = new TokenAndExpressionList( tAndElist, 0, orIndex -1 );
    String lhsString = lhs.unresolvedToString();
    TokenAndExpressionList rhs = new TokenAndExpressionList( tAndElist, orIndex +1,
                                                             (tAndElist.size()-1) );
    String rhsString = rhs.unresolvedToString();
    Expression leftExpression;
    try {
      leftExpression = parseExpression( query, lhs );
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      leftExpression = new UnparsedExpression( lhsString );
    }
    Expression rightExpression;
    try {
      rightExpression = parseExpression( query, rhs );
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      rightExpression = new UnparsedExpression( rhsString );
    }
    ExpressionList parameters = new ExpressionList(2);
    parameters.addElement( leftExpression );
    parameters.addElement( rightExpression );
    CompoundExpression newCompound = new CompoundExpression( m_orFunction, parameters );
    return newCompound;
  } // this thing had a token of type or
  if( tAndElist.hasAND() ) {
      // Same as above snippet
    int andIndex = tAndElist.indexOfNextAND();
    TokenAndExpressionList lhs = new TokenAndExpressionList( tAndElist, 0, andIndex -1 );
    TokenAndExpressionList rhs = new TokenAndExpressionList( tAndElist, andIndex +1,
                                                             (tAndElist.size()-1) );
    String lhsString = lhs.unresolvedToString();
    String rhsString = rhs.unresolvedToString();
    Expression leftExpression;
    try {
      leftExpression = parseExpression( query, lhs );
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      leftExpression = new UnparsedExpression( lhsString );
    }
    Expression rightExpression;
    try {
      rightExpression = parseExpression( query, rhs );
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      rightExpression = new UnparsedExpression( rhsString );
    }
    ExpressionList parameters = new ExpressionList( 2 );
    parameters.addElement( leftExpression );
    parameters.addElement( rightExpression );
    CompoundExpression newCompound = new CompoundExpression( m_andFunction, parameters );
    return newCompound;
  } // if token of type AND
  if( tAndElist.hasNOT() ) {
    // Negate whatever follows the NOT; "IS NOT NULL" is handled separately.
    int notIndex = tAndElist.indexOfNextNOT();
    TokenAndExpressionList negateThing = new TokenAndExpressionList( tAndElist, notIndex + 1, (tAndElist.size()-1) );
    com.ralnoro.query.models.Expression negateExp = parseExpression( query, negateThing );
    String textOfThis = negateThing.toString();
    try {
      negateExp.toggleLogicalNegation( m_andFunction, m_orFunction );
      return negateExp;
    }
    catch( Throwable t ) {
      // A NOT that cannot be negated is kept as "NOT(...)" text, except before NULL, where only
      // the IS NOT NULL form is accepted.
      if( textOfThis.toUpperCase().trim().equals( "NULL" ) ) {
        // This handles "x IS NOT NULL". With x at 0, IS at 1 and NOT at 2, notIndex is 2 and the
        // operand is the range 0..0. The operand is wrapped in the ISNULL function and then
        // negated.
        if( (notIndex >= 2) && tAndElist.elementAt(notIndex-1).toString().trim().equalsIgnoreCase("IS") ) {
          TokenAndExpressionList isNotNullThing = new TokenAndExpressionList( tAndElist, 0, (notIndex-2) );
          try {
            com.ralnoro.query.models.Expression isNotNullExp = parseExpression( query, isNotNullThing );
              FunctionList funs = query.getDataSource().getProperties().getAllFunctions();
              funs = funs.getSubsetByName("ISNULL");
              CompoundExpression ce = null;
              if( funs.size() == 1 ) {
                ce = new CompoundExpression( (funs.elementAt( 0 )), isNotNullExp );
              }
              else {
                throw new com.ralnoro.query.parser.ParserException( "Couldn't find IS NULL function" );
              }
            ce.toggleLogicalNegation( m_andFunction, m_orFunction );
            return ce;
          }
          catch( Throwable t2 ) {
            throw new com.ralnoro.query.parser.ParserException( "I do not understand NOT in this context" );
          }
        } // let's search for IS NULL here
        throw new com.ralnoro.query.parser.ParserException( "I do not understand NOT in this context" );
      }
      return new UnparsedExpression( "NOT(" + textOfThis + ")" );
    }
  } // if the Terms contain a not

  if( tAndElist.hasEXISTS() ) {
    int existsIndex = tAndElist.indexOfNextEXISTS();
    TokenAndExpressionList existsThing = new TokenAndExpressionList( tAndElist,
                                                                     existsIndex+1,
                                                                     (tAndElist.size()-1) );
    // EXISTS requires exactly one function of that name in the data source.
    Expression existsExp = parseExpression( query, existsThing );
    FunctionList existsList = query.getDataSourceFunctions().getSubsetByName( "EXISTS" );
    if( existsList.size() != 1 ) {
      throw new com.ralnoro.query.parser.ParserException( "Exists function not found" );
    }
    Function existsFunction = (existsList.elementAt(0));
    CompoundExpression returnExpression = new CompoundExpression(existsFunction, existsExp);
    return returnExpression;
  }

  if( tAndElist.hasCONDITIONAL() ) {
    int functionOffset = tAndElist.indexOfNextCONDITIONAL();
    TokenAndExpressionList lhs = new TokenAndExpressionList( tAndElist, 0, (functionOffset-1) );
    Token functionToken = (Token) (tAndElist.elementAt( functionOffset ));
    Function function = (Function) (functionToken.getData());
    Expression lhsEval = parseExpression( query, lhs );
    if( functionToken.toString().equalsIgnoreCase( "LIKE" ) ) {
      TokenAndExpressionList rhs = new TokenAndExpressionList( tAndElist,
                                                               functionOffset+1,
                                                               (tAndElist.size()-1) );
      Expression rhsEval = parseExpression( query, rhs );
      CompoundExpression retVal = new CompoundExpression( function,
                                                          lhsEval,
                                                          rhsEval );
      // A parser data value of 1 on the conditional token matches NEGATION_FLAG and marks a
      // negated form of the condition.
      if( functionToken.getParserData() == 1 ) {
        retVal.setLogicalNegation(true);
      }
      return retVal;
    }
    if( functionToken.toString().equalsIgnoreCase( "CONTAINS" ) ) {
      TokenAndExpressionList rhs = new TokenAndExpressionList( tAndElist,
                                                               functionOffset+1,
                                                               (tAndElist.size()-1) );
      Expression rhsEval = parseExpression( query, rhs );
      CompoundExpression retVal = new CompoundExpression( function,
                                                          lhsEval,
                                                          rhsEval );
      if( functionToken.getParserData() == 1 ) {
        retVal.setLogicalNegation(true);
      }
      return retVal;
    }
    // BETWEEN builds three parameters in order: the tested value, the part before the BETWEEN's
    // AND, and the part after it.
    if( functionToken.toString().equalsIgnoreCase( "BETWEEN" ) ) {
      int betweensAndOffset = tAndElist.indexOfNextBETWEENAND();
      TokenAndExpressionList rhs1 = new TokenAndExpressionList( tAndElist,
                                                                 functionOffset+1,
                                                                 betweensAndOffset-1 );
      TokenAndExpressionList rhs2 = new TokenAndExpressionList( tAndElist,
                                                                 betweensAndOffset+1,
                                                                 (tAndElist.size()-1) );
      Expression rhs1Eval = parseExpression(query, rhs1 );
      Expression rhs2Eval = parseExpression(query, rhs2 );
      ExpressionList e = new ExpressionList();
      e.addElement( lhsEval );
      e.addElement( rhs1Eval );
      e.addElement( rhs2Eval );
      CompoundExpression retVal = new CompoundExpression( function, e );
      if( functionToken.getParserData() == 1 ) {
        retVal.setLogicalNegation(true);
      }
      return retVal;
    }
    if( functionToken.toString().equalsIgnoreCase( "IN" ) ) {
      ExpressionList e = new ExpressionList();
      e.addElement( lhsEval );
      Expression rhsOfIn = null;
      Object x = null;
      if( tAndElist.size() > functionOffset + 1 ) {
        x = (tAndElist.elementAt( functionOffset + 1 ));
      }
      else {
        // IN must be followed by a parenthesized list or a subquery. A plain token after it is an
        // error.
        throw new ParserException( "missing param" );
      }
      if( x instanceof ParenExpression ) {
        rhsOfIn = (Expression) x;
      }
      if( x instanceof QueryExpression ) {
        rhsOfIn = (Expression) x;
      }
      if( x instanceof Token ) {
        throw new ParserException( "missing paren list" );
      }
      // Each entry of the parenthesized list becomes its own parameter after the tested value. A
      // subquery is added as a single parameter.
      if( rhsOfIn instanceof ParenExpression ) {
        ParenExpression pe = (ParenExpression) (tAndElist.elementAt( functionOffset + 1 ));
        ConcatenatedExpression parms = (ConcatenatedExpression) (pe.getExpression());
        for( int index = 0; index < parms.getExpressionCount(); index++ ) {
          e.addElement( parms.getExpression(index));
        }
      }
      else if( rhsOfIn instanceof QueryExpression ) {
        QueryExpression subquery = (QueryExpression) (tAndElist.elementAt( functionOffset + 1 ));
        e.addElement( subquery );
      }
      else {
        throw new com.ralnoro.query.parser.ParserException( bundle.getString("woParenExpOrSubquery.txt") );
      }
      CompoundExpression retVal = new CompoundExpression( function, e );
      if( functionToken.getParserData() == 1 ) {
        retVal.setLogicalNegation(true);
      }
      return retVal;
    }
    // Note that this check HAS to be done AFTER the case insensitive check
    // for IN and BETWEEN.

    if( function.getName().equalsIgnoreCase( "ISNULL") ) {
      CompoundExpression retVal = new CompoundExpression( function, lhsEval );
      if( functionToken.getParserData() == 1) {
        retVal.setLogicalNegation(true);
      }
      return retVal;
    }

    throw new com.ralnoro.query.parser.ParserException("unhandled conditional");
  }

  // A single entry is either one token, which is converted to a column, constant or unparsed
  // piece, or an expression that is returned unchanged.
  if( tAndElist.size() == 1 ) { // the code fell through -- only one token...
    Object onlyToken = (tAndElist.elementAt(0));
    if( onlyToken instanceof Token ) {
      TokenList justOneToken = new TokenList( tAndElist.getUnderlyingTokenList(), (Token) onlyToken, (Token) onlyToken, true );
      ConcatenatedExpression cce = parseSimpleExpression( justOneToken );
      return parseConcatenatedExpression( query, cce );
    }
    else {
      return (Expression) (tAndElist.elementAt(0));  // we just have one element --returning the expression!
    }
  }
  else if( tAndElist.size() == 0 ) {
    // An empty list becomes unparsed text made of one space.
    return new UnparsedExpression( " " ); // null list...
  }
  return parseTandE( tAndElist, query );
}


protected Expression parseTandE( TokenAndExpressionList tAndElist, Query query ) throws com.ralnoro.query.parser.ParserException {
  // Convert each run of tokens into a simple expression, keep the
  // expressions already in the list, and combine everything.
  ConcatenatedExpression cce = new ConcatenatedExpression();
  // Runs of tokens between the expressions already in the list are each turned into a simple
  // expression, so the original order is kept.
  TokenList piece = new TokenList( tAndElist.getUnderlyingTokenList().getOriginalString() );
  for( int index = 0; index < tAndElist.size(); index++ ) {
    Object o = tAndElist.elementAt( index );
    if( o instanceof Expression ) {
      if( piece.size() > 0 ) {
        ConcatenatedExpression partcce = parseSimpleExpression( piece );
        piece.removeAllElements();
        cce.addExpression( partcce );
      }
      // NOW, you can add the expression that was in the list...
      cce.addExpression( (Expression) o );
    }
    else {
      piece.addElement( (Token) o );
    }
  }
  if( piece.size() > 0 ) {
    ConcatenatedExpression partcce = parseSimpleExpression( piece );
    piece.removeAllElements();
    cce.addExpression( partcce );
  }
  return parseConcatenatedExpression( query, cce );
}


/**
 * Converts a list of tokens into a ConcatenatedExpression of columns,
 * constants and unparsed pieces.
 */
protected ConcatenatedExpression parseSimpleExpression(TokenList tokenList) {
  // An empty token list gives null and not an empty concatenation.
  if( tokenList.size() < 1 ) {
    return null;
  }
  ConcatenatedExpression concatExpression = new ConcatenatedExpression();
  for (int index = 0; index < tokenList.size(); index++) {
    Token token = (tokenList.elementAt(index));
    if (token.isType(TT_IDENTIFIER, IT_LOGICAL_COLUMN)) {
      Column column = (Column) (token.getData());
      concatExpression.addExpression(new ColumnExpression(column));
    }
    else if (token.isType(TT_CHAR_STRING_LITERAL)) {
      String constString = token.toString();
      ConstantExpression constExpression = new ConstantExpression(constString, 4, true);
      // A following T, D or DT marks a time, date or datetime constant.
      if (tokenList.size() > (index + 1)) {
        Token nextOne = (tokenList.elementAt(index + 1));
        if (nextOne.toString().equalsIgnoreCase("T")) {
          constExpression = new ConstantExpression(constString, 32);
          ++index;
        }
        else if (nextOne.toString().equalsIgnoreCase("D")) {
          constExpression = new ConstantExpression(constString, 16);
          ++index;
        }
        else if (nextOne.toString().equalsIgnoreCase("DT")) {
          constExpression = new ConstantExpression(constString, 64);
          ++index;
        }
      }
      concatExpression.addExpression(constExpression);
    }
    // Check for a date/time literal of the form { type 'value' }.
    else if (token.isType(TT_SQL_SPECIAL_CHAR, SCT_LEFT_CURLEY_BRACE) && (tokenList.size() > (index + 2))) {
      // The literal "{ D 'value' }" spans four tokens. Its quoted value is passed through
      // QueryUtils.stripAndDouble before the constant is built.
      Token rightCurl = tokenList.elementAt(index + 3);
      Token dtType = tokenList.elementAt(index + 1);
      boolean goodDtType = false;
      if( dtType.toString().equalsIgnoreCase( "TS" ) ) {
        goodDtType = true;
      }
      if( dtType.toString().equalsIgnoreCase( "D" ) ) {
        goodDtType = true;
      }
      if( dtType.toString().equalsIgnoreCase( "T" ) ) {
        goodDtType = true;
      }      
      if (rightCurl.isType(TT_SQL_SPECIAL_CHAR, SCT_RIGHT_CURLEY_BRACE) && goodDtType ) {
        Token value = (tokenList.elementAt(index + 2));
        String constString = QueryUtils.stripAndDouble(value.toString());
        ConstantExpression constExpression;
        if( dtType.toString().equalsIgnoreCase( "TS" ) ) {
          constExpression = new ConstantExpression(constString, 64);
        }
        else if( dtType.toString().equalsIgnoreCase( "D" ) ) {
          constExpression = new ConstantExpression(constString, 16);
        }
        else { //  dtType.toString().equalsIgnoreCase("T"))
          constExpression = new ConstantExpression(constString, 32);
        }
        concatExpression.addExpression(constExpression);
        index += 3;
      }
      else {
        UnparsedExpression newExpression = new UnparsedExpression( token.toString() );
        newExpression.setUserData( token );
        concatExpression.addExpression( newExpression );
      }
    }
    else {
      // Any other token keeps its original input text, and the token is attached as user data so
      // that functions and operators can be recognised later.
      String tokenString = token.getOriginalInput();
      UnparsedExpression newExpression = new UnparsedExpression( tokenString );
      newExpression.setUserData( token );
      concatExpression.addExpression( newExpression );
    }
  }
    return concatExpression;
}


/**
 * This method is what combines compound expressions with the operations
 * in between.  At this point, things are either constants, unparsed
 * expressions, or compound expressions.
 * Functions are applied to their paren expressions first, then the
 * expression is split at the operator with the lowest precedence.
 */
public Expression parseConcatenatedExpression( Query query, ConcatenatedExpression concatExpression ) throws com.ralnoro.query.parser.ParserException {
  Expression returnExpression = concatExpression;
  for( int index = 0; index < concatExpression.getExpressionCount(); index++ ) {
    Expression expression = concatExpression.getExpression( index );
    if( (expression instanceof UnparsedExpression) &&
       !( expression instanceof QueryExpression) ) {
      Token token = (Token)((UnparsedExpression) expression).getUserData();
      if (token.isType(TT_FUNCTION_NAME)) {
        Function function = (Function) (token.getData());
        Token functionToken = token;
        // A function that takes no parameters becomes a CompoundExpression with no arguments. Any
        // other function must be followed by a ParenExpression that holds its parameters.
        if( function.getMaxParms() == 0 ) {
          CompoundExpression newCompound = new CompoundExpression( function, (Expression)null );
          concatExpression.replaceExpression( index, newCompound );
        }
        else {
          function.getFormatTokens( 2 );
          index++;
          Expression shouldBeParenExp = concatExpression.getExpression( index );
          if( shouldBeParenExp instanceof ParenExpression ) {
            ExpressionList parms = new ExpressionList();
            ParenExpression myparmsInParenExpression = (ParenExpression) shouldBeParenExp;
            ConcatenatedExpression myParmsinCCE = (ConcatenatedExpression)myparmsInParenExpression.getExpression();
            for( int i = 0; i < myParmsinCCE.getExpressionCount(); i++ ) {
              parms.addElement( myParmsinCCE.getExpression( i ) );
            }
            CompoundExpression newCompound = null;
            // When the parameter count is outside this function's min..max range, a function with
            // the same name that accepts that count is looked up. The token's data is updated to
            // that function, and if none exists an exception is thrown.
            if( (function.getMaxParms() >= parms.size()) && (function.getMinParms() <= parms.size()) ) {
              newCompound = new CompoundExpression( function, parms );
            }
            else {
              // Look for a function of the same name that accepts this
              // number of parameters.
              String desiredFunctionName = function.getName();
              Function newFunction = query.getDataSourceFunction( 0, 
                desiredFunctionName, 0, 0, parms.size() );
              if( newFunction == null ) {
                throw new com.ralnoro.query.parser.ParserException( "error, given "+parms.size()+" parms, but function "+desiredFunctionName+
                " does not support that number" );
              }
              newCompound = new CompoundExpression( newFunction, parms );
              functionToken.setData( newFunction );
            }
            // With exactly two entries, the function name and its parens, the compound is the
            // whole result. Otherwise the two entries are replaced by the compound and the list is
            // parsed again.
            if( concatExpression.getExpressionCount() == 2 ) {
              // the concatexpression was composed only of the
              // function and the paren expression.
              return newCompound;
            }
            ConcatenatedExpression newce = new ConcatenatedExpression();
            for( int i = 0; i < (index-1); i++ ) {
              newce.addExpression( concatExpression.getExpression( i ) );
            }
            newce.addExpression( newCompound );
            for( int i = index+1; i < concatExpression.getExpressionCount(); i++ ) {
              newce.addExpression( concatExpression.getExpression( i ) );
            }
            return parseConcatenatedExpression( query, newce );
          }
          index--;
        }
      }
    }
  }
  Operator operator = null;
  int operatorIndex = 0;
  for (int index = 0; index < concatExpression.getExpressionCount(); index++) {
    Expression expression = concatExpression.getExpression(index);
    if( (expression instanceof UnparsedExpression) &&
       !( expression instanceof QueryExpression) ) {
      Token token = (Token)((UnparsedExpression) expression).getUserData();
      if (token.isType(TT_OPERATOR_NAME)) {
        // A smaller precedence value replaces the current choice. Among equal arithmetic
        // precedences (above 1) the rightmost operator is chosen, so a-b-c groups as (a-b)-c;
        // among precedence 1 (comparisons, ||) the leftmost stays. The list is split there, and
        // each side is parsed recursively.
        int precedence = ((Operator)token.getData()).getPrecedence();
        if ((operator == null) || (precedence < operator.getPrecedence())
            || ((precedence == operator.getPrecedence()) && (precedence > 1))) {
          operator = (Operator) token.getData();
          operatorIndex = index;
        }
      }
    }
  }
  if (operator != null) {
    ConcatenatedExpression leftExpression = new ConcatenatedExpression();
    for (int index = 0; index < operatorIndex; index++) {
      leftExpression.addExpression( concatExpression.getExpression(index) );
    }
    ConcatenatedExpression rightExpression = new ConcatenatedExpression();
    for( int index = operatorIndex+1; index < concatExpression.getExpressionCount(); index++) {
      rightExpression.addExpression(concatExpression.getExpression(index));
    }
    ExpressionList parameters = new ExpressionList(2);
    parameters.addElement( parseConcatenatedExpression( query, leftExpression ) );
    parameters.addElement( parseConcatenatedExpression( query, rightExpression ) );
    CompoundExpression newCompound = new CompoundExpression( operator, parameters );
    returnExpression = newCompound;
  }
    // final check of the returned expression, to make sure that if a middle
    // goes off and doesn't handle everything, we squawk
  if( returnExpression instanceof ConcatenatedExpression ) {
    returnExpression =  ((ConcatenatedExpression)returnExpression).getSimplestExpression();
    if( returnExpression == null ) {
      throw new com.ralnoro.query.parser.ParserException( "concatexp null...probable missing parm to operator (unary negation?)" );
    }
    if( returnExpression instanceof ConcatenatedExpression ) {
      throw new com.ralnoro.query.parser.ParserException( "Simplified expression still concatenated" );
    }
  }
  return returnExpression;
}


protected void parseOrderList( Query query, TokenList tokenList ) {
  if( tokenList.size() < 1 ) {
    return;
  }
  int index = 0;
  while (index < tokenList.size()) {
    Expression expression = null;
    OrderItem newItem = null;
    int sortDirection = 0;
    TokenList expressionTokenList = new TokenList(tokenList.getOriginalString() );
    TokenAndExpressionList tandE = new TokenAndExpressionList( tokenList );
    int nextComma = tandE.indexOfNextCommaRespectingParens( index );
    if (nextComma == -1) {
      for (int i = index; i < tokenList.size(); i++) {
        expressionTokenList.addElement(tokenList.elementAt(i));
      }
      index = tokenList.size();
    }
    else {
      for (int i = index; i < nextComma; i++) {
        expressionTokenList.addElement(tokenList.elementAt(i));
      }
      index = nextComma + 1;
    }
    if (expressionTokenList.size() < 1) {
      return;
    }
    Token lastToken = (expressionTokenList.elementAt(expressionTokenList.size() - 1));
    // A trailing ASC sets the direction to 1 and DESC sets it to 2. Without either the direction
    // stays 0.
    if (lastToken.isKeyword("ASC")) {
      sortDirection = 1;
      expressionTokenList.removeElementAt(expressionTokenList.size() - 1);
    }
    else if (lastToken.isKeyword("DESC")) {
      sortDirection = 2;
      expressionTokenList.removeElementAt(expressionTokenList.size() - 1);
    }
    String expString = expressionTokenList.unresolvedToString();
    try {
      expression = parseExpression(query, expressionTokenList);
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      expression = new UnparsedExpression( expString );
    }
    ResultItem resultItem = null;
    ResultItemList itemList = query.getResultItems();
    // An ORDER BY item first matches a result item whose expression is equivalent. Failing that,
    // it matches by alias, case sensitively when the item is in double quotes and case
    // insensitively otherwise.
    for (int resultIndex = 0; resultIndex < itemList.size(); resultIndex++) {
      if ((itemList.elementAt(resultIndex)).getExpression().equivalentTo(query, expression)) {
        resultItem = itemList.elementAt(resultIndex);
        break;
      }
    }
    if (resultItem == null) {
      String tmpstr = new String(expression.toString());
      boolean casecompare = false;

      // An order by item in double quotes is matched against the
      // result item aliases case sensitively.
      if ((tmpstr.indexOf('"') == 0) && (tmpstr.lastIndexOf('"') == (tmpstr.length() - 1))) {
        casecompare = true;
        // This strips the leading and trailing quotes
        tmpstr = tmpstr.substring(1, tmpstr.length() - 1);
      }
      for (int resultIndex = 0; resultIndex < itemList.size(); resultIndex++) {
        if ((itemList.elementAt(resultIndex)).getAlias() != null) {
          // The quotes are stripped before the alias comparison.
          if (casecompare) {
            if ((itemList.elementAt(resultIndex)).getAlias().equals(tmpstr)) {
              // matched output alias with expression string!
              resultItem = itemList.elementAt(resultIndex);
              break;
            }
          }
          else if ((itemList.elementAt(resultIndex)).getAlias().equalsIgnoreCase(tmpstr)) {
            // matched output alias with expression string!
            resultItem = itemList.elementAt(resultIndex);
            break;
          }
        }
      }
    }
    if (resultItem != null) {
      newItem = new OrderItem(resultItem);
    }
    else {
      // An item that matches no result item is still added. An error is recorded only if the data
      // source does not support ordering by unrelated items.
      if (!(m_properties.supportsOrderByUnrelated())) {
        m_messages.addError(bundle.messageString("NoUnrelatedOrderBy.fmt.txt",
                                                 expression));
      }
      newItem = new OrderItem(query, expression);
    }
    newItem.setSortingDirection(sortDirection);
    query.addOrderItem(newItem);
  }
}


protected void parseGroupList( Query query, TokenList tokenList) {
  if( tokenList.size() < 1 ) {
    return;
  }
  int index = 0;
  while (index < tokenList.size()) {
    Expression expression = null;
    GroupItem newItem = null;
    TokenList expressionTokenList = new TokenList(tokenList.getOriginalString() );
    TokenAndExpressionList tandE = new TokenAndExpressionList( tokenList );
    int nextComma = tandE.indexOfNextCommaRespectingParens( index );
    if (nextComma == -1) {
      for (int i = index; i < tokenList.size(); i++) {
        expressionTokenList.addElement(tokenList.elementAt(i));
      }
      index = tokenList.size();
    }
    else {
      for (int i = index; i < nextComma; i++) {
        expressionTokenList.addElement(tokenList.elementAt(i));
      }
      index = nextComma + 1;
    }
    if (expressionTokenList.size() < 1) {
      return;
    }
    String expString = expressionTokenList.unresolvedToString();
    try {
      expression = parseExpression(query, expressionTokenList);
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      expression = new UnparsedExpression( expString );
    }
    ResultItem resultItem = null;
    ResultItemList itemList = query.getResultItems();
    for (int resultIndex = 0; resultIndex < itemList.size(); resultIndex++) {
      // GROUP BY items are matched against result items the same way as ORDER BY items.
      if ((itemList.elementAt(resultIndex)).getExpression().equivalentTo(query, expression)) {
        resultItem = itemList.elementAt(resultIndex);
        break;
      }
    }
    if (resultItem == null) {
      String tmpstr = new String(expression.toString());
      boolean casecompare = false;
      if ((tmpstr.indexOf('"') == 0) && (tmpstr.lastIndexOf('"') == (tmpstr.length() - 1))) {
        casecompare = true;
        // This strips the leading and trailing quotes
        tmpstr = tmpstr.substring(1, tmpstr.length() - 1);
      }
      for (int resultIndex = 0; resultIndex < itemList.size(); resultIndex++) {
        if ((itemList.elementAt(resultIndex)).getAlias() != null) {
          if (casecompare) {
            if ((itemList.elementAt(resultIndex)).getAlias().equals(tmpstr)) {
              // matched output alias with expression string!
              resultItem = itemList.elementAt(resultIndex);
              break;
            }
          }
          else if ((itemList.elementAt(resultIndex)).getAlias().equalsIgnoreCase(tmpstr)) {
            // matched output alias with expression string!
            resultItem = itemList.elementAt(resultIndex);
            break;
          }
        }
      }
    }
    if (resultItem != null) {
      newItem = new GroupItem(resultItem);
    }
    else {
      // An unmatched group item is still added, with an error when unrelated grouping is not
      // supported.
      if (!(m_properties.supportsGroupByUnrelated())) {
        m_messages.addError(bundle.messageString("NoUnrelatedGroupBy.fmt.txt", expression));
      }
      newItem = new GroupItem(query, expression);
    }
    query.addGroupItem(newItem);
  }
}


protected void parseHavingList( Query query, TokenList tokenList) {
  Expression expression = null;
  if( tokenList.size() > 0 ) {
    String havingString = tokenList.unresolvedToString();
    try {
      expression = parseExpression( query, tokenList );
    }
    catch( com.ralnoro.query.parser.ParserException pe ) {
      expression = new UnparsedExpression( havingString );
    }
  }

  // An empty HAVING clause clears the having filter tree root.
  if (expression != null) {
    convertExpressionToFilterTree(query, expression, query.getHavingFilterTree() );
  }
  else {
    query.getHavingFilterTree().setRoot(null);
  }
}


/**
 * These numbers select the messages in addDefinedError and can be overridden there.
 */
public static final int extraJunkInUsingClause = 1;
public static final int incompleteUsingClause = 2;
public static final int extraJunkInUsingClauseExpectingLeftParen = 3;
public static final int extraJunkInUsingClauseExpectingComma = 4;
public static final int unbalancedParensInUsingClause = 5;
public static final int badJoinTypeSpec = 6;
public static final int dontHandleNaturalJoinsYet = 7;
public static final int cantUseNaturalOnUnionJoin = 8;
public static final int cantUseNaturalOnCrossJoin = 9;
public static final int incompleteOnClause = 10;
public static final int onClauseWithNoSearchExpression = 11;
public static final int cantFindJoinForJustAddedTable = 12;
public static final int cantFindColumnInTable = 13;
public static final int unrecognizedTokenInFrom = 14;
public static final int joinTreeNotSupported = 15;


/**
 * Adds the error message for one of the error numbers above.
 * Overriders can switch on the error number and replace the default
 * message with one more specific to their database; for example, if
 * error 15 is seen, a message saying that the data source doesn't handle
 * multiple paths off from one table.
 */
protected void addDefinedError( int whichError ) {
  // An error number not listed here adds no message.
  switch( whichError ) {
    case extraJunkInUsingClause: {
      m_messages.addError( bundle, "Messages.extraJunkInUsingClause.txt" );
      break;
    }
    case incompleteUsingClause: {
      m_messages.addError( bundle, "Messages.incompleteUsingClause.txt" );
      break;
    }
    case extraJunkInUsingClauseExpectingLeftParen: {
      m_messages.addError( bundle, "Messages.extraJunkInUsingClauseExpectingLeftParen.txt" );
      break;
    }
    case extraJunkInUsingClauseExpectingComma: {
      m_messages.addError( bundle, "Messages.extraJunkInUsingClauseExpectingComma.txt" );
      break;
    }
    case unbalancedParensInUsingClause: {
      m_messages.addError( bundle, "Messages.unbalancedParensInUsingClause.txt" );
      break;
    }
    case badJoinTypeSpec: {
      m_messages.addError( bundle, "Messages.badJoinTypeSpec.txt" );
      break;
    }
    case dontHandleNaturalJoinsYet: {
      m_messages.addError( bundle, "Messages.dontHandleNaturalJoinsYet.txt" );
      break;
    }
    case cantUseNaturalOnUnionJoin: {
      m_messages.addError( bundle, "Messages.cantUseNaturalOnUnionJoin.txt" );
      break;
    }
    case cantUseNaturalOnCrossJoin: {
      m_messages.addError( bundle, "Messages.cantUseNaturalOnCrossJoin.txt" );
      break;
    }
    case incompleteOnClause: {
      m_messages.addError( bundle, "Messages.incompleteOnClause.txt" );
      break;
    }
    case onClauseWithNoSearchExpression: {
      m_messages.addError( bundle, "Messages.onClauseWithNoSearchExpression.txt" );
      break;
    }
    case cantFindJoinForJustAddedTable: {
      m_messages.addError( bundle, "Messages.cantFindJoinForJustAddedTable.txt" );
      break;
    }
    case cantFindColumnInTable: {
      m_messages.addError( bundle, "Messages.cantFindColumnInTable.txt" );
      break;
    }
    case unrecognizedTokenInFrom: {
      m_messages.addError( bundle, "Messages.unrecognizedTokenInFrom.txt" );
      break;
    }
    case joinTreeNotSupported: {
      m_messages.addError( bundle, "Messages.joinTreeNotSupported.txt" );
      break;
    }
  }
}


} // end of class
