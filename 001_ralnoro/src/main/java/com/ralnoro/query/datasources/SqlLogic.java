/*
 * Turns a Query model into SQL text, writing SELECT, FROM with joins, WHERE, GROUP BY, HAVING, set
 * operators for chained queries, and a single ORDER BY, plus CREATE TABLE and CREATE VIEW
 * wrappers, join-suitability scores and literal formats. The clause builders read shared state
 * (the current query, its SqlProperties and the table-qualification flag), which setQuery resets,
 * so genQuery or setQuery must run before any other gen method. Expressions render themselves
 * through generateSQL, receiving this object and a mode of 1 or 2. That lets them call back into
 * helpers such as genColumnName and genIdentifier.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.FilterNetwork;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.QueryResource;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class SqlLogic implements ExpressionConstants {
    /**
     * Weights added by getJoinSuitability: integer types score more than character types, and an
     * index adds a separate bonus.
     */
    protected static int JS_INT = 50;
    protected static int JS_CHAR = 25;
    protected static int JS_INDEXED = 50;

    /**
     * Equals 200: two columns that are each an indexed integer score 100 apiece, the most that
     * getJoinSuitability gives one column.
     */
    public static int JS_HIGHEST_CONFIDENCE = JS_INT * 2 + JS_INDEXED * 2;

    /**
     * The query whose clauses are being written; genQuery repoints it at each chained query while
     * collecting a union's ORDER BY, then restores it.
     */
    protected transient Query m_query;
    /**
     * Dialect settings that decide identifier quoting, the characters allowed unquoted, and the
     * date literal style.
     */
    protected transient SqlProperties m_properties;
    /**
     * When true, genColumnName prefixes each column with its table's correlation name or table
     * name.
     */
    protected transient boolean m_fMultipleTables;
    protected Hashtable m_passwordList = null;
    /**
     * Message source; getFormatExample uses it for the character example text.
     */
    protected static QueryResource bundle = new QueryResource(com.ralnoro.query.datasources.SqlLogic.class);
    /**
     * Chooses mode 1 when true and mode 2 when false for expressions in WHERE, GROUP BY, HAVING
     * and ORDER BY; the select list always uses mode 1.
     */
    protected boolean useQualifiedName;
    // Set while a union's later selects are written; the head writes their order items by place.
    private transient boolean m_bInUnionChain;

    /**
     * The query must not be null, since setQuery reads its properties right away.
     */
    public SqlLogic(Query query, Hashtable passwordList) {
        setQuery(query);
        m_passwordList = passwordList;
    }

    /**
     * No query is set here, so the gen methods that read m_query need setQuery or genQuery first;
     * every column is written qualified until then.
     */
    public SqlLogic(SqlProperties sqlProperties) {
        m_properties = sqlProperties;
        m_fMultipleTables = true;
    }

    /**
     * Leaves all state unset; initQuery or initProperties must run before any SQL is generated.
     */
    public SqlLogic() {
    }

    public void initQuery(Query query, Hashtable passwordList) {
        setQuery(query);
        m_passwordList = passwordList;
    }

    public void initProperties(SqlProperties sqlProperties) {
        m_properties = sqlProperties;
        m_fMultipleTables = true;
    }

    /**
     * Columns are qualified when the properties demand it or when more than one table is present;
     * a single-table query writes bare column names.
     */
    public void setQuery(Query query) {
        m_query = query;
        m_properties = query.getSqlProperties();
        if (m_properties.getAlwaysQualifyColumnNames())
            m_fMultipleTables = true;
        else
            m_fMultipleTables = (query.getTableCount() > 1);
    }

    public Query getQuery() {
        return m_query;
    }

    public boolean identifierEquals(String firstName, String secondName) {
        return QueryUtils.equalsIgnoreCase(firstName, secondName);
    }

    /**
     * Scores a column as a join candidate: INTEGER indexed gives 50 + 50 = 100, VARCHAR not
     * indexed gives 25, and an indexed DATE gives only the 50 index bonus.
     */
    public int getJoinSuitability(Column column) {
        int confidence = 0;

        if ((column.getSqlType()==Types.INTEGER) ||
            (column.getSqlType()==Types.SMALLINT) ||
            (column.getSqlType()==Types.TINYINT) ||	
            (column.getSqlType()==Types.BIGINT)) {
            
            confidence += JS_INT;
        } else if ((column.getSqlType()==Types.CHAR) ||
            (column.getSqlType()==Types.VARCHAR)) {
            confidence += JS_CHAR;
        }

        if (column.isIndexed()) {
            confidence += JS_INDEXED;
        }

        return confidence;
    }

    /**
     * The table name is joined in as given, without passing through genIdentifier.
     */
    public String genCreateTable(String strQuery, String tableName) {
        String createTabStr = "create table " + tableName + " as " + strQuery;

        return createTabStr;
    }

    /**
     * With a password the result is "create view V(ALTER=pw) as " followed by the query; with
     * null, the parenthesised part is left out.
     */
    public String genCreateView(String strQuery, String viewName, String passwordForViewDefinition) {
        String createViewStr = "create view " + viewName;

        if (passwordForViewDefinition != null) {
            createViewStr += "(ALTER=" + passwordForViewDefinition+")";
        }

        createViewStr += " as " + strQuery;

        return createViewStr;
    }

    public String genQuery(Query query) {
        return genQuery(query, null, null);
    }

    /**
     * The final nodes are passed to the filter optimizer for WHERE and HAVING; each clause keyword
     * is written only when its section is non-null and non-empty.
     */
    public String genQuery(Query query, FilterNode finalWhereNode, FilterNode finalHavingNode) {

        // Resets the current query, properties and qualification flag, so one instance can be
        // reused across queries.
        setQuery(query);

        String strQuery = "SELECT " + genSelectedColumnList();

        String nextSection = genFromClause();

        if (nextSection != null && nextSection.length() > 0) {
            strQuery = strQuery + " FROM " + nextSection;
        }

        nextSection = genWhereClause(finalWhereNode);

        if (nextSection != null && nextSection.length() > 0) {
            strQuery = strQuery + " WHERE " + nextSection;
        }

        nextSection = genGroupByClause();

        if (nextSection != null && nextSection.length() > 0) {
            strQuery = strQuery + " GROUP BY " + nextSection;
        }

        nextSection = genHavingClause(finalHavingNode);

        if (nextSection != null && nextSection.length() > 0) {
            strQuery = strQuery + " HAVING " + nextSection;
        }

        // A union has one ORDER BY, after its last select, written by the head: its own items,
        // named as the union's result names them, by alias or by column without its table, and
        // then each later select's, written as their 1-based place in that select's result list.
        String orderBy = "";
        // Saved because the recursive call for a later select sets the flag; only the head, where
        // the flag is false, runs the ORDER BY loop.
        boolean bInUnionChain = m_bInUnionChain;

        for (Query chained = query; !bInUnionChain && chained != null;
                chained = chained.getUnion()) {
            // Points m_query at this chain member so genOrderByClause reads its order items and
            // its own result list.
            setQuery(chained);
            // When the head has a union, column names are written without table prefixes, because
            // the union's result carries no table; otherwise setQuery's choice stands.
            m_fMultipleTables = m_fMultipleTables && query.getUnion() == null;
            // The head writes its items as expressions, and each later select writes positions.
            // For example, head "name ASC" and a second select's "2 DESC" give "name ASC, 2 DESC".
            m_bInUnionChain = chained != query;
            String items = genOrderByClause();
            orderBy += (orderBy.length() > 0 && items.length() > 0 ? ", " : "") + items;
        }

        // Restores the flag and the head's state; the loop left m_query on the last chain member,
        // and the union check below must see the head.
        m_bInUnionChain = bInUnionChain;
        setQuery(query);

        // The union query is generated recursively, so each chained query brings its own clauses
        // but its order items. Types 0 to 3 map to UNION, UNION ALL, INTERSECT and EXCEPT; any
        // other value appends the second query with no operator between them.
        if (m_query.getUnion() != null) {
            if (m_query.getUnionType() == 0) {
                strQuery += " UNION ";
            } else if (m_query.getUnionType() == 1) {
                strQuery += " UNION ALL ";
            } else if (m_query.getUnionType() == 2) {
                strQuery += " INTERSECT ";
            } else if (m_query.getUnionType() == 3) {
                strQuery += " EXCEPT ";
            }
            // Set for the recursive call so it skips its own ORDER BY loop, leaving one ORDER BY
            // at the very end of the union text.
            m_bInUnionChain = true;
            strQuery += genQuery(m_query.getUnion());
            m_bInUnionChain = bInUnionChain;
        }

        // Appended after any chained selects, so it sorts the whole union rather than the last
        // select alone.
        if (orderBy != null && orderBy.length() > 0) {
            strQuery = strQuery + " ORDER BY " + orderBy;
        }

        return strQuery;
    }

    /**
     * Duplicate rule 2 writes ALL and 0 writes DISTINCT; any other value writes neither. An empty
     * result list yields only that prefix, or an empty string.
     */
    public String genSelectedColumnList() {
        String strSelect = "";

        if (m_query.getDuplicateRowsRule() == 2) {
            strSelect += "ALL ";
        } else if (m_query.getDuplicateRowsRule() == 0) {
            strSelect += "DISTINCT ";
        }

        ResultItemList columnList = m_query.getResultItems();
        int cColumns = columnList.size();

        for (int iColumn = 0; iColumn < cColumns; iColumn++) {
            if (iColumn > 0) {
                strSelect += ", ";
            }

            strSelect += genColumnNameInSelectList(columnList.elementAt(iColumn));

            if (columnList.elementAt(iColumn).getAlias() != null) {
                strSelect += " AS " + genIdentifier(columnList.elementAt(iColumn).getAlias());
            }
        }

        return strSelect;
    }

    public String genFromClause() {
        String sqlString = "";

        JoinList joinList = m_query.getJoins();

        sqlString = genSQLForJoin(joinList);

        return sqlString;
    }

    /**
     * A join that starts a new group is added to a comma-separated table list, with no comma
     * before the first entry. Any other join has a comma when it has no relationships, or a join
     * keyword when it does. Relationships are ANDed in mode 1, for example " LEFT JOIN t ON (r1
     * AND r2) ", with a trailing space after the parenthesis.
     */
    protected String genSQLForJoin(JoinList  joinList) {
        String sqlString = "";
        String rightTableString = null;
        Join join;
        int joinType;
        JoinRelationshipList joinRelationshipList;

        for (int i = 0; i < joinList.size(); i++) {
            join = joinList.elementAt(i);
            if (!join.getNewJoinGroupValue()) {
                joinType = join.getJoinType();
                joinRelationshipList = join.getRelationships();
                if (joinRelationshipList.size() == 0) {
                    sqlString += ", ";
                } else if (joinType == 0) {
                    sqlString += " INNER JOIN ";
                } else if (joinType == 1) {
                    sqlString += " LEFT JOIN ";
                } else if (joinType == 2) {
                    sqlString += " RIGHT JOIN ";
                } else if (joinType == 3) {
                    sqlString += " FULL JOIN ";
                }
                rightTableString = genSQLForTable(join.getTable());
                sqlString += rightTableString;
                for (int j = 0 ; j < joinRelationshipList.size(); j++) {
                    if (j == 0) {
                        sqlString += " ON (";
                    } else {
                        sqlString += " AND ";
                    }
                    sqlString += joinRelationshipList.elementAt(j).getComparisonDetails().generateSQL(this, 1);
                }
                if (joinRelationshipList.size() > 0) {
                    sqlString += ") ";                    
                }
            } else {
                if (i > 0) {
                    sqlString += ", ";
                }
                rightTableString = genSQLForTable(join.getTable());
                sqlString += rightTableString;
            }
        }

        return sqlString;
    }

    /**
     * A null table gives an empty string. A schema prefix is added only when the data source has
     * multiple layers and the parent name is non-empty. For example, schema sales, table orders
     * and correlation o give sales.orders AS o, with each part quoted by genIdentifier if needed.
     */
    protected String genSQLForTable(Table table) {
        String sqlString = "";
        if (table == null) return "";
        if (table.getDataSourceTable().getDataSource().getHasMultipleLayers()) {
            String schemaname = null;
            DataSourceContainer parent = table.getDataSourceTable().getParent();
            if(parent != null) {
                schemaname = parent.getName();
            }
            if (schemaname != null && schemaname.length() > 0) {
                sqlString += genIdentifier(schemaname) + ".";
            }
        }

        sqlString += genIdentifier(table.getName());

        String strName = table.getCorrelationName();

        if (strName != null && strName.length() > 0) {
            sqlString += " AS " + genIdentifier(strName);
        }

        return sqlString;
    }

    public String genWhereClause() {
        return genWhereClause(null);
    }

    /**
     * Returns null, not an empty string, when the query has no WHERE tree; genQuery then leaves
     * the clause out.
     */
    public String genWhereClause(FilterNode finalNode) {
        FilterTree filterTree = m_query.getWhereFilterTree();
        if (filterTree == null) return null;

        String sqlString = genSQLForFilterTree(filterTree, finalNode);

        return sqlString;
    }

    /**
     * Fallback used when the optimizer returns no list; the caller checks first that the root is
     * non-null.
     */
    protected String genSQLForFilterTreeBruteForce(FilterTree filterTree) {
        return genSQLForFilterTreeNotOrChildNodeBruteForce(filterTree, filterTree.getRoot());
    }

    /**
     * Wraps a node's OR chain in parentheses so it acts as one operand of the AND that led to it.
     */
    protected String genSQLForFilterTreeNotOrChildNodeBruteForce(FilterTree filterTree,
                                                                 FilterNode nodePassed) {
        String sqlString = "";

        FilterNode node = nodePassed;

        if (node.getOr() != null) {
            sqlString = "(" + genSQLForFilterTreeOrChildNodeBruteForce(filterTree, node) + ")";
        } else {
            sqlString = genSQLForFilterTreeOrChildNodeBruteForce(filterTree, node);
        }

        return sqlString;
    }

    /**
     * Writes a node ANDed with its and-chain, then ORs in its or-chain. Example: a with and-child
     * b, and b with or-child c, gives "( a AND (b OR c))".
     */
    protected String genSQLForFilterTreeOrChildNodeBruteForce(FilterTree filterTree, FilterNode nodePassed) {
        String sqlString = "";
        FilterNode node = nodePassed;

        if (node.getAnd() != null) {
            sqlString = "( " + genNodeOnlySql(filterTree, node) + " AND " +
                genSQLForFilterTreeNotOrChildNodeBruteForce(filterTree, node.getAnd()) + ")";
        } else {
            sqlString = genNodeOnlySql(filterTree, node);
        }
        if (node.getOr() != null) {
            sqlString += " OR ";
            sqlString += genSQLForFilterTreeOrChildNodeBruteForce(filterTree, node.getOr());
        }

        return sqlString;
    }

    /**
     * A node with no expression contributes an empty string.
     */
    protected String genNodeOnlySql(FilterTree filterTree, FilterNode nodePassed) {
        String sqlString = "";
        Expression expression = nodePassed.getNodeData();
        if (expression != null) {
        	int useAlias = useQualifiedName ? 1 : 2;
            sqlString += expression.generateSQL(this, useAlias);
        }
        return sqlString;
    }

    public String genSQLForFilterTree(FilterTree filterTree) {
        return genSQLForFilterTree(filterTree, null);
    }

    /**
     * The optimizer returns a mix of String tokens, each written with a trailing space, and
     * FilterNodes rendered through their expressions. A null list falls back to the brute-force
     * walk, and a null tree or empty root gives an empty string.
     */
    public String genSQLForFilterTree(FilterTree filterTree, FilterNode finalNode) {
        String sqlString = "";

        if (filterTree == null) {
            return sqlString;
        }

        FilterNetwork fn = new FilterNetwork();
        Vector list = fn.generateOptimizedFilterClause(m_query, filterTree, finalNode);

        if (list == null) {
            if (filterTree.getRoot() != null) {
                sqlString = genSQLForFilterTreeBruteForce(filterTree);
            }
            return sqlString;
        }

        for (int i = 0; i < list.size(); i++) {
            Object item = list.elementAt(i);
            if (item instanceof String) {
                sqlString += ((String) item) + " ";
            } else if (item instanceof FilterNode) {
                FilterNode node = (FilterNode) item;
                Expression expression = node.getNodeData();
                if (expression != null) {
                	int useAlias = useQualifiedName ? 1 : 2;
                    sqlString += expression.generateSQL(this, useAlias);
                } else {
                    // Placeholder text for a node without an expression, so the gap shows up in
                    // the generated SQL.
                    sqlString += " INCOMPLETE FILTER NODE SPECIFICATION";
                }
            }
        }

        return sqlString;
    }

    /**
     * Comma-separated expressions; an empty group list returns an empty string, so genQuery writes
     * no GROUP BY.
     */
    public String genGroupByClause() {
        String strSQL = "";

        GroupItemList groupList = m_query.getGroupItems();

        for (int j = 0; j < groupList.size(); j++) {
            String alias = null;

            if (j > 0) {
                strSQL += ", ";
            }

            GroupItem item = groupList.elementAt(j);

            int useAlias = useQualifiedName ? 1 : 2;
            strSQL += item.getExpression().generateSQL(this, useAlias);
        }

        return strSQL;
    }

    public String genHavingClause() {
        return genHavingClause(null);
    }

    /**
     * Same as the WHERE path, but it reads the HAVING tree; it returns null when that tree is
     * absent.
     */
    public String genHavingClause(FilterNode finalNode) {
        FilterTree filterTree = m_query.getHavingFilterTree();
        if (filterTree == null) return null;

        String sqlString = genSQLForFilterTree(filterTree, finalNode);

        return sqlString;
    }

    /**
     * Direction 1 adds ASC and 2 adds DESC; any other value leaves the database default.
     */
    public String genOrderByClause() {
        String strSQL = "";

        OrderItemList orderList = m_query.getOrderItems();

        for (int iCol = 0; iCol < orderList.size(); iCol++) {
            String alias = null;

            if (iCol > 0) {
                strSQL += ", ";
            }

            OrderItem item = orderList.elementAt(iCol);

            // Numeric order items, and those of a union's later select, are written as the 1-based
            // position of the matching result item, for example the third selected column gives
            // "3". If no result item matches, nothing is written before the direction.
            if (item.isThisANumber() || m_bInUnionChain) {
                ResultItemList columnList = m_query.getResultItems();

                for (int j = 0; j < columnList.size(); j++) {
                    // Matches by the result item's equals, so the position is that of the first
                    // equal item in this select's result list.
                    if (columnList.elementAt(j).equals(item.getResultItem())) {
                        // SQL column positions are 1-based
                        strSQL += (j + 1);

                        break;
                    }
                }
            } else {
            	int useAlias = useQualifiedName ? 1 : 2;
                strSQL += item.getExpression().generateSQL(this, useAlias);
            }

            if (item.getSortingDirection() == 1) {
                strSQL += " ASC";
            } else if (item.getSortingDirection() == 2) {
                strSQL += " DESC";
            }
        }

        return strSQL;
    }

    /**
     * Always uses mode 1, whatever useQualifiedName holds.
     */
    protected String genColumnNameInSelectList(ResultItem columnInfo) {
        String sqlString = "";
        
        Expression expression = columnInfo.getExpression();

        sqlString += expression.generateSQL(this, 1);

        return sqlString;
    }

    /**
     * The qualifier is the correlation name, or the table name when that is empty. For example,
     * column id in orders with correlation o gives o.id when qualification is on.
     */
    public String genColumnName(Column column) {
        String strColumn = "";

        if (m_fMultipleTables) {
            String strTableName = column.getParent().getCorrelationName();

            if (strTableName == null || strTableName.length() == 0) {
                strTableName = column.getParent().getName();
            }

            strColumn += genIdentifier(strTableName) + ".";
        }

        strColumn += genIdentifier(column.getName());

        return strColumn;
    }

    /**
     * Quotes the whole name as soon as one character is missing from the unquoted set; "*" is
     * never quoted, an empty name comes back as is, and the name must not be null.
     */
    public String genIdentifier(String name) {
        String strUnquotedChars = m_properties.getUnquotedNameCharacters();
        String strStartQuote = m_properties.getIdentifierQuoteStart();
        String strEndQuote = m_properties.getIdentifierQuoteEnd();

        String strIndentifier = name;

        if (name.equals("*")) {
            return name;
        }

        for (int position = 0; position < name.length(); position++) {
            if (strUnquotedChars.indexOf(name.charAt(position)) == -1) {
                strIndentifier = strStartQuote + name + strEndQuote;

                break;
            }
        }

        return strIndentifier;
    }

    /**
     * Date format 1 writes a suffix form such as " 'value'd"; any other setting writes the JDBC
     * escape " {D'value'}". Both forms start with a space.
     */
    public String genDateValue(String strValue) {
        if (m_properties.getDateStringFormat() == 1) {
            return " '" + QueryUtils.stripAndDouble(strValue) + "'d";
        } else {
            return " {D'" + QueryUtils.stripAndDouble(strValue) + "'}";
        }
    }

    /**
     * Same two styles as dates, with a t suffix or a {T'...'} escape.
     */
    public String genTimeValue(String strValue) {
        if (m_properties.getDateStringFormat() == 1) {
            return " '" + QueryUtils.stripAndDouble(strValue) + "'t";
        } else {
            return " {T'" + QueryUtils.stripAndDouble(strValue) + "'}";
        }
    }

    /**
     * Same two styles as dates, with a dt suffix or a {TS'...'} escape.
     */
    public String genTimestampValue(String strValue) {

        if (m_properties.getDateStringFormat() == 1) {
            return " '" + QueryUtils.stripAndDouble(strValue) + "'dt";
        } else {
            return " {TS'" + QueryUtils.stripAndDouble(strValue) + "'}";
        }
    }

    /**
     * Codes 64, 32 and 16 give the timestamp, time and date escape openers, and 4 gives a plain
     * quote; other codes give "". Unlike genDateValue, this ignores the date format setting.
     */
    public String getFormatPrefix(int expType) {
        switch (expType) {
            case 64:    return "{TS'";
            case 32:    return "{T'";
            case 16:    return "{D'";
            case 4:     return "'";
            default:
        }
        return "";
    }

    /**
     * Closing halves matching getFormatPrefix for the same codes; other codes give "".
     */
    public String getFormatSuffix(int expType) {
        switch (expType) {
            case 64:    return "'}";
            case 32:    return "'}";
            case 16:    return "'}";
            case 4:     return "'";
            default:
        }
        return "";
    }

    /**
     * Patterns for the same codes, with the character example read from the bundle; unknown codes
     * give null, not "".
     */
    public String getFormatExample(int expType) {
        switch (expType) {
            case 64:
                return "{TS'YYYY-MM-DD HH:MM:SS'}";
            case 32:
                return "{T'HH:MM:SS'}";
            case 16:
                return "{D'YYYY-MM-DD'}";
            case 4:
                return bundle.messageString("SqlLogic.characterFormatExample.txt");
            default:
        }
        return null;
    }

	/**
	 * Returns the name unchanged.
	 */
	public String getQualifiedName(String name) {
		return name;
	}
	
	/**
	 * Changes the mode passed to expressions in every later WHERE, GROUP BY, HAVING and ORDER BY
	 * clause.
	 */
	public void setQualifiedNameUsed(boolean qualifiedNameUsed) {
		this.useQualifiedName = qualifiedNameUsed;
	}

	public boolean isQualifiedNameUsed() {
		return useQualifiedName;
	}

}
