package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.parser.ParserException;
import com.ralnoro.query.parser.Token;
import com.ralnoro.query.parser.TokenConstants;
import com.ralnoro.query.parser.TokenList;
import com.ralnoro.query.parser.Tokenizer;
import com.ralnoro.query.visuals.QueryResource;

abstract public class Expression extends SimpleModel implements
        ExpressionConstants, FunctionConstants,
        RefreshInterface, TokenConstants {
    /**
     * Expression represents an expression tree.
     */

    protected static QueryResource bundle = new QueryResource(Expression.class);
    static final long serialVersionUID = 2140826142496082243L;

    static Parser staticParser = new Parser();

    protected int m_dataType = EXP_TYPE_UNKNOWN;

    // boolean to track a unary NOT toggle
    protected boolean m_bUnaryNegated = false;

    // no-argument constructor for subclasses to call
    public Expression() {
    }

    // copy constructor for subclasses to call
    public Expression(Expression guyToCopy) {
        // Only the type and negation flag are copied; subclasses copy their own state.
        m_dataType = guyToCopy.m_dataType;
        m_bUnaryNegated = guyToCopy.m_bUnaryNegated;
    }

    /**
     * Toggles the logical negation of this expression. Not supported by
     * default; subclasses that support negation override this.
     *
     * @param andFunction
     * @param orFunction
     * @throws ParserException
     */
    public void toggleLogicalNegation(Function andFunction, Function orFunction)
            throws ParserException {
        throw new ParserException(
                "toggleLogicalNegation not implemented for this type of expression");
    }

    // REVIEW: this should probably go away
    public String getDisplayString() {
        return toString();
    }

    /**
     * Return a string for display. The form of the string depends on the type
     * of view. A view type of EXP_VIEW_DISPLAY means return a string which is
     * formatted (for example with quotes around literal strings). A view type
     * of EXP_VIEW_SQL means return a string from calling generateSQL.
     *
     * @param nViewType
     *            view type (EXP_VIEW_DISPLAY or EXP_VIEW_SQL)
     * @param pQuery
     *            the Query associated with this expression
     * @param gen_type
     *            a flag specifying what kind of generation to perform (EXP_GEN_REFERENCE
     *            or EXP_GEN_DECLARATION). This is only used when the view type
     *            is EXP_VIEW_SQL.
     * @return a string for display.
     */
    public String getDisplayString(int nViewType, Query pQuery, int gen_type) {
        // REVIEW: here's a place to return null because the user is in the
        // middle of making a change
        // so you don't get broken views if checking for nulls

        if (nViewType == EXP_VIEW_DISPLAY) {
            return toString();
        } else // SQL view
        {
            // Without a query there is no SqlLogic, so the SQL view falls back to the display
            // text.
            if (pQuery != null) {
                SqlLogic sqllogic = pQuery.getSqlLogic();
                return generateSQL(sqllogic, gen_type);
            } else {
                return toString();
            }
        }
    }

    abstract public String toString();

    /**
     * Return true if the SQL expressions of this expression's string and <code>
     * otherExpression</code> are the same (else false).
     *
     * @param pQuery
     *            the Query
     * @param otherExpression
     *            another expression
     * @return true if this expression equals <code>otherExpression</code>
     */
    public boolean equivalentTo(Query pQuery, Expression otherExpression) {
        // Both sides are generated as declarations with the same SqlLogic, so the comparison is
        // plain string equality of the generated SQL.
        String myString = generateSQL(pQuery.getSqlLogic(), EXP_GEN_DECLARATION);
        String otherString = otherExpression.generateSQL(pQuery.getSqlLogic(),
                EXP_GEN_DECLARATION);
        if (myString.equals(otherString)) {
            return true;
        }

        return false;
    }

    /**
     * Return this expression's alias as entered in the result list.
     *
     * @param pSqlLogic
     *            the Query's SqlLogic
     * @return this expression's alias as an identifier, or null if none
     */
    public String getAlias(SqlLogic pSqlLogic) {
        String retString = null;
        // The alias comes from the query's result item for this expression and is passed through
        // genIdentifier so it is valid in SQL; no result item or no alias gives null.
        ResultItem ritem = pSqlLogic.getQuery().getResultItem(this);

        if (ritem != null) {
            retString = ritem.getAlias();
        }

        if (retString != null) {
            retString = pSqlLogic.genIdentifier(retString);
        }

        return retString;
    }

    // returns an int
    public int getDataType() {
        return m_dataType;
    }

    // takes an int
    public void setDataType(int datatype) {
        m_dataType = datatype;
    }

    // REVIEW: should this be abstract? it really isn't relational to
    // expression, but to particular
    // kinds of expressions.
    public boolean isParsed() {
        return true;
    }

    public boolean returnsNulls() {
        return true;
    }

    public ColumnList getReferencedColumns() {
        ColumnList dummy_list = new ColumnList();
        return dummy_list;
    }

    public FunctionList getReferencedFunctions() {
        FunctionList funcList = new FunctionList();
        return funcList;
    }

    public void refresh(
            DataSource pDataSource,
            RefreshMapTable mapTable) {
    }

    public void getDefaultRefreshMapping(
            DataSource pDataSource,
            RefreshMapTable mapTable) {
    }

    // REVIEW: this should be abstract, but we'd have to implement in
    // CompleteExpression
    public boolean isAggregation() {
        // if I'm not a complete expression, I can't have the aggregate function
        // up
        // top...thus, not an aggregation
        return false;
    }

    public boolean hasAggregation() {
        return isAggregation();
    }

    public boolean isAggregatable() {
        // By default only expressions that already hold an aggregation cannot be aggregated again.
        boolean retval = !hasAggregation();
        // check the datatype?
        return retval;
    }

    // REVIEW: this should be abstract, but we'd have to implement in
    // CompleteExpression
    public String getAggregationType() {
        // by default (for non-complete expressions) ...
        return null;
    }

    /**
     * By default, wraps "this" with an aggregate function.
     *
     * @param aggregateFunction
     * @return return the parent compound expression for the aggregation
     */
    public Expression addAggregation(Function aggregateFunction) {
        // When the expression cannot be aggregated this returns null and records no message.
        if (isAggregatable()) {
            Expression compound = new CompoundExpression(aggregateFunction,
                    this);
            return compound;
        }
        return null;

    }

    public Expression addAggregation(Query pQuery, String aggregateString) {
        return addAggregation(pQuery, aggregateString, "");
    }

    /**
     * By default, wraps "this" with an aggregate function.
     *
     * @param pQuery
     *            pointer to query
     * @param aggregateString
     *            the String representation of the aggregate function to be used
     *            to wrap "this"
     * @param distinctAllTreatment
     *            "DISTINCT" or "ALL". If "DISTINCT" is specified, then add a "
     *            DISTINCT" to the aggregation.
     * @return the new parent compound expression for the aggregation
     */
    public Expression addAggregation(Query pQuery, String aggregateString,
            String distinctAllTreatment) {
        // The function lookup uses this expression's data type as its first type. The distinct/all
        // text becomes a leading constant operand, so the aggregate has two parameters.
        if (isAggregatable()) {
            Function aggregateFunction = pQuery.getDataSourceFunction(
                    1, aggregateString, this.getDataType(),
                    EXP_TYPE_UNKNOWN, -1);

            if (aggregateFunction != null) {
                Expression distinct = new ConstantExpression(
                        distinctAllTreatment, EXP_TYPE_CHARACTER, true);
                Expression compound = new CompoundExpression(aggregateFunction,
                        distinct, this);
                return compound;
            } else {
                // DataSource doesn't know about our forced aggregate
                return null;
            }
        }
        pQuery.getMessageHandler().addError(bundle.messageString(
                "Message.Expression.CantAggregate.fmt.txt", toString()));
        return null;
    }

    public void replaceChildExpression(
            Expression pExpressionFrom,
            Expression pExpressionTo) {
        // I am not a compound expression, I have no children
    }

    /**
     * Looks up the operator function for the given operator string, using this
     * expression's data type for both operands.
     *
     * @param pQuery
     * @param OperatorString
     * @return the operator function, or null if the data source has none
     */
    public Function getOperator(Query pQuery, String OperatorString) {
        Function operatorFunction = pQuery.getDataSourceFunction(
                12, OperatorString, this.getDataType(),
                this.getDataType(), -1);
        return operatorFunction;
    }

    /**
     * Looks up the operator function for the given operator string and number
     * of parameters, using this expression's data type for both operands.
     *
     * @param pQuery
     * @param OperatorString
     * @param numParms
     * @return the operator function, or null if the data source has none
     */
    public Function getOperator(Query pQuery, String OperatorString,
            int numParms) {
        Function operatorFunction = pQuery.getDataSourceFunction(
                12, OperatorString, this.getDataType(),
                this.getDataType(), numParms);
        return operatorFunction;
    }

    public Expression deleteAggregation() {
        return this; // by default, I'm not complete
    }

    /**
     * Equality uses display strings, so two expressions of different subclasses with the same text
     * are equal.
     */
    public boolean equals(Object otherGuy) {
        if (otherGuy instanceof Expression) {
            return getDisplayString().equals(
                    ((Expression) otherGuy).getDisplayString());
        }
        return super.equals(otherGuy);
    }

    public boolean isValid(Query pQuery) {
        // default for expressions is true, leave it up to container
        // expression to decide

        return true;
    }

    abstract public String generateSQL(SqlLogic query, int gen_type);

    /**
     * the Factory is responsible for creating the correct kind of expression
     * and returning it.
     *
     * @param query
     * @param content
     * @return the Expression that is created from the content String
     */
    static public Expression createInstance(Query query, String content) {
        // Messages are cleared before parsing so the handler holds only messages from this parse.
        query.getMessageHandler().removeAllMessages();
        Expression retExp = null;
        try {
            // The parser is one static instance shared by all calls, so its state carries over
            // between parses until reset.
            retExp = staticParser.parseExpression(query, content);
        } catch (Throwable exception) {
            // If parsing fails, create an unparsed expression
            retExp = new UnparsedExpression(content);
            return retExp;

        } finally {
            // Runs on success and on failure, so the next parse starts from a clean parser state.
            staticParser.reset();
        }

        return retExp;
    }

    /**
     * Static creation method that splits the content at comma tokens and
     * creates an Expression from each piece using createInstance.
     *
     * @param pQuery
     * @param pContent
     */
    static public ExpressionList createInstanceList(Query pQuery,
            String pContent) {
        // Assume the testing guys has created a new MessageHandler, already
        pQuery.getMessageHandler().removeAllMessages();

        ExpressionList retList = new ExpressionList();
        Tokenizer expressionTokens = new Tokenizer(pQuery.getDataSource(),
                pContent, pQuery.getMessageHandler());
        TokenList tl = expressionTokens.getTokens();

        TokenList currentTokenQueue = new TokenList(pContent);

        for (int i = 0; i < tl.size(); i++) {
            Token t = tl.elementAt(i);

            // Only a token of this type and subtype ends a piece; all other tokens, including
            // other tokens of the same type, are queued.
            if (t.getType() == TT_SQL_SPECIAL_CHAR) {

                if (t.getSubType() == SCT_COMMA) {
                    // create an expression from the currently
                    // held tokens, ignore the comma
                    if (currentTokenQueue.size() > 0) {
                        // OK, that's a comma between expressions, ignore the
                        // comma, because the parser can't get it, and on with
                        // the show.
                        Expression piece = Expression.createInstance(pQuery,
                                currentTokenQueue.toString());
                        retList.addElement(piece);
                        currentTokenQueue.removeAllElements();
                    }
                } else // some other kinda token...I think...anyway, add it in
                       // until we get to a comma
                {
                    currentTokenQueue.addElement(t);
                }
            } else {
                currentTokenQueue.addElement(t);
            }
        }
        // well, I guess that there was no comma to end the list, create an
        // expression from the remaining list
        if (currentTokenQueue.size() > 0) {
            Expression piece = Expression.createInstance(pQuery,
                currentTokenQueue.toString());
            retList.addElement(piece);
    		currentTokenQueue.removeAllElements();
        }

        // TODO: fix this to work for "RIGHT(a, b+c), LEFT(c, d+e), MIDDLE ()",
        // aka "Lists of lists"

        return retList;
    }

    /**
     * Method to determine the type of an expression
     *
     * @param expression
     *            the expression, may be null
     * @return the datatype of that expression
     */
    static final public int getDataType(Expression expression) {
        // A null expression reports 0, which equals EXP_TYPE_UNKNOWN.
        if (expression == null) {
            return 0;
        }

        return expression.getDataType();
    }

    /**
     * Method to determine descriptive string to associate with an expected
     * expression type.
     *
     * @param expectedType
     *            the expected type of an expression
     * @return string to describe the expected type
     */
    static final public String getExpectedTypeString(int expectedType) {
        switch (expectedType) {
        case EXP_TYPE_BITSTRING:
            return bundle.getString("model.typestring.EXP_TYPE_BITSTRING.notrans");
        case EXP_TYPE_NUMERIC:
            return bundle.getString("model.typestring.EXP_TYPE_NUMERIC.notrans");
        case EXP_TYPE_CHARACTER:
            return bundle.getString("model.typestring.EXP_TYPE_CHARACTER.notrans");
        case EXP_TYPE_CHOICE:
            return bundle.getString("model.typestring.EXP_TYPE_CHOICE.notrans");
        case EXP_TYPE_DATE:
            return bundle.getString("model.typestring.EXP_TYPE_DATE.notrans");
        case EXP_TYPE_TIME:
            return bundle.getString("model.typestring.EXP_TYPE_TIME.notrans");
        case EXP_TYPE_TIMESTAMP:
            return bundle.getString("model.typestring.EXP_TYPE_TIMESTAMP.notrans");
        case EXP_TYPE_INTERVAL_YM:
            return bundle.getString("model.typestring.EXP_TYPE_INTERVAL_YM.notrans");
        case EXP_TYPE_INTERVAL_DT:
            return bundle.getString("model.typestring.EXP_TYPE_INTERVAL_DT.notrans");
        case EXP_TYPE_BOOLEAN:
            return bundle.getString("model.typestring.EXP_TYPE_BOOLEAN.notrans");
        case EXP_TYPE_UNKNOWN:
            return bundle.getString("model.typestring.EXP_TYPE_UNKNOWN.notrans");
        default:
            return bundle.getString("model.typestring.missing-error.notrans");
        }
    }

    /**
     * Method to determine descriptive string to associate with an expected
     * expression type presentable to a human.
     *
     * @param expectedType
     *            the expected type of an expression
     * @return human-readable string to describe the expected type
     */
    static final public String getExpectedTypeStringHuman(int expectedType) {
        switch (expectedType) {
        case EXP_TYPE_BITSTRING:
            return bundle.getString("model.humanstring.EXP_TYPE_BITSTRING.txt");
        case EXP_TYPE_NUMERIC:
            return bundle.getString("model.humanstring.EXP_TYPE_NUMERIC.txt");
        case EXP_TYPE_CHARACTER:
            return bundle.getString("model.humanstring.EXP_TYPE_CHARACTER.txt");
        case EXP_TYPE_CHOICE:
            return bundle.getString("model.humanstring.EXP_TYPE_CHOICE.txt");
        case EXP_TYPE_DATE:
            return bundle.getString("model.humanstring.EXP_TYPE_DATE.txt");
        case EXP_TYPE_TIME:
            return bundle.getString("model.humanstring.EXP_TYPE_TIME.txt");
        case EXP_TYPE_TIMESTAMP:
            return bundle.getString("model.humanstring.EXP_TYPE_TIMESTAMP.txt");
        case EXP_TYPE_INTERVAL_YM:
            return bundle.getString("model.humanstring.EXP_TYPE_INTERVAL_YM.txt");
        case EXP_TYPE_INTERVAL_DT:
            return bundle.getString("model.humanstring.EXP_TYPE_INTERVAL_DT.txt");
        case EXP_TYPE_BOOLEAN:
            return bundle.getString("model.humanstring.EXP_TYPE_BOOLEAN.txt");
        case EXP_TYPE_UNKNOWN:
            return bundle.getString("model.humanstring.EXP_TYPE_UNKNOWN.txt");
        default:
            return bundle.getString("model.humanstring.Missing-Bug.txt");
        }
    }

    public FilterNodeWrapper generateFilterNodes(Query query,
            Function AND_function, Function OR_function) {
        // default, use the base expression as one child
        return new FilterNodeWrapper(query, this);
    }

    /**
     * Recognises the shape OR(ISNULL(x, ...), y(x, ...)), where the first operand of y displays
     * the same as x. The query argument is not used.
     */
    static public boolean isWrappedWithOrIsNull(Expression exp, Query m_query) {
        CompoundExpression cOrExp = null;
        CompoundExpression cIsNull = null;
        CompoundExpression cRealexp = null;

        // quick check for boolean return type
        if (exp.getDataType() != EXP_TYPE_BOOLEAN) {
            return false;
        }

        // Is the "exp" a CompoundExpression?
        if (!(exp instanceof CompoundExpression)) {
            return false;
        }

        // Does it have the "OR" function as it's operator?
        cOrExp = (CompoundExpression) exp;
        // Function names are compared by their text.
        if (!"OR".equals(cOrExp.getCurrentFunction().getFunctionName())) {
            return false;
        }

        // does it have more than one parameter?
        if (cOrExp.getCurrentNumberOfOperands() < 2) {
            return false;
        }

        // OK, we are at least an "OR" compound expression. Does it's first
        // operand
        // look like a "IsNull" compound expression?
        if (!(cOrExp.getParameter(0) instanceof CompoundExpression)) {
            return false;
        }

        // Check the first parameter a little more
        cIsNull = (CompoundExpression) cOrExp.getParameter(0);

        // OK, is the second parameter a similar expression to the real
        // parameter?
        if (!(cOrExp.getParameter(1) instanceof CompoundExpression)) {
            return false;
        }

        // Is the second operand the same expression as the first one in the
        // "isnull"? Detect the similarity of the two expressions by
        // comparing them as strings.
        cRealexp = (CompoundExpression) cOrExp.getParameter(1);
        // Does it have the "ISNULL" function as it's operator?
        if (!"ISNULL".equals(cIsNull.getCurrentFunction().getFunctionName())) {
            return false;
        }
        Expression realLHS = cIsNull.getParameter(0);
        // The two first operands are compared through equals, which compares display strings, so
        // structurally different trees that print the same count as a match.
        if (cRealexp.getParameter(0).equals(realLHS)) {
            return true; // yay!
        }

        return false;
    }

    /**
     * When the expression is not already wrapped, it is cast to CompoundExpression, so it must be
     * one. Its first operand gets the ISNULL test, and the whole expression becomes the second
     * operand of the OR.
     */
    static public Expression wrapWithOrIsNull(Expression exp, Query m_query) {
        // check to see if it's already wrapped with "or is null"
        if (Expression.isWrappedWithOrIsNull(exp, m_query)) {
            return exp;
        }

        // OK, create an OR - isnull wrapper around their original expression
        Expression goodie = ((CompoundExpression) exp).getParameter(0);

        // First, create a isnull around their first parameter

        CompoundExpression isNullNode = new CompoundExpression(m_query
                .getDataSourceFunction(32, "ISNULL", goodie.getDataType(),
                        EXP_TYPE_BOOLEAN, 1), goodie);
        // Now create their node wrapped by "or"/isnull

        CompoundExpression orNode = new CompoundExpression(m_query
                .getDataSourceFunction(8, "OR", EXP_TYPE_BOOLEAN,
                        EXP_TYPE_BOOLEAN, 2), isNullNode, exp);

        return orNode;
    }

    /**
     * Unwraps an expression from the Or isNull wrapper
     *
     * @param exp
     * @param m_query
     * @return the unwrapped expression, or exp itself if it is not wrapped
     */
    static public Expression unwrapIfHasOrIsNull(Expression exp,
            Query m_query) {
        // check to see if it's already wrapped with "or is null"
        if (!Expression.isWrappedWithOrIsNull(exp, m_query)) {
            return exp;
        }
        // Returns the second OR operand, which is the original expression that wrapWithOrIsNull
        // wrapped.
        CompoundExpression temp = (CompoundExpression) exp;
        return temp.getParameter(1);
    }

    /**
     * Checks Type of format to insure the format string will work correctly
     * based on the type of expression passed in Type can also be overridden by
     * passing in an override type.
     *
     * @param strFormat
     *            -- string representation of the format to check
     * @param overrideType
     *            int type of the override type or EXP_TYPE_UNKNOWN if no
     *            override should be run
     */
    public boolean isFormatOfCorrectType(String strFormat, int overrideType) {
        boolean returnValue = true;

        int dataType = getDataType();
        // An override of EXP_TYPE_UNKNOWN means no override, so the expression's own type is
        // checked instead.
        if (overrideType != EXP_TYPE_UNKNOWN) {
            dataType = overrideType;
        }

        int characterType = com.ralnoro.query.models.ExpressionConstants.EXP_TYPE_CHARACTER;
        // A null or empty format, or an unknown type, always passes. Otherwise character types
        // need a format starting with "$" and every other type must not have one: numeric with
        // "$8." fails, character with "8." fails, character with "$8." passes.
        if ((dataType != EXP_TYPE_UNKNOWN)
                && ((strFormat != null) && (strFormat.length() > 0))) {

            if (characterType != dataType) {
                if (strFormat.startsWith("$")) {
                    returnValue = false;
                }
            } else {
                if (!strFormat.startsWith("$")) {
                    returnValue = false;
                }
            }
        }

        return returnValue;
    }
}
