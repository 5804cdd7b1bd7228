/*
 * Holds an editable model of one SQL SELECT statement: its tables, the joins and join
 * relationships between them, the result items, the WHERE and HAVING filter trees, the GROUP BY
 * and ORDER BY items, and the links to other queries in a union. SQL text comes from the data
 * source's SqlLogic. Each mutator updates these lists and then queues a structure or data change
 * through the inherited StandardModel methods. Result items are the anchor: order and group items
 * are linked to result items that have equivalent expressions, and they get their own expression
 * copies when a linked result item is deleted. SQL that cannot be parsed is kept verbatim in
 * m_strSql, which makes the query non-parsable and short-circuits SQL generation. Size limits from
 * the data source properties are checked on each add, and failures are reported through the shared
 * MessageHandler.
 */
package com.ralnoro.query;

import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.DataSourceTableList;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.Relationship;
import com.ralnoro.query.datasources.RelationshipList;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinConstants;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.PropertyChangeHandler;
import com.ralnoro.query.models.RefreshInterface;
import com.ralnoro.query.models.RefreshInterfaceList;
import com.ralnoro.query.models.RefreshMapTable;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.StandardModel;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.models.XmlUtil;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.QueryResource;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.HelpBroker;

public class Query extends StandardModel implements JoinConstants, ExpressionConstants {

    static final long serialVersionUID = 2022867522507307343L;

    /**
     * Bit flags tested with getLimit by bitwise AND, so they can be combined; for example, 3 sets
     * both READ_ONLY and ONE_TABLE, and NO_LIMITS makes every getLimit call return false.
     */
    public static final int NO_LIMITS = 0;
    public static final int READ_ONLY = 1;
    public static final int ONE_TABLE = 2;

    public static final int MAX_LIMIT = 256;

    /**
     * Values for m_duplicateRows; getDuplicateRows treats both DR_DEFAULT and DR_ALL as allowing
     * duplicates, and only DR_DISTINCT as not.
     */
    public static final int DR_DISTINCT = 0;
    public static final int DR_DEFAULT = 1;
    public static final int DR_ALL = 2;

    public static final int DOUBLE_CLICK_SENSITIVITY_INTERVAL = 900;

    public static final int MAX_FORMATED_LINE_LENGTH = 72;

    public static final String DataSourcePropertyChange = "dataSource";
    public static final String DuplicateRowsPropertyChange = "duplicate rows";

    static QueryResource bundle = new QueryResource(Query.class);
    /**
     * Raw SQL text kept when parsing fails; while it is non-null, isParsable returns false and
     * both getSql overloads return this text instead of generating SQL.
     */
    protected String m_strSql = null;
    protected int m_duplicateRows = DR_DEFAULT;
    /**
     * The transient model lists are not written by Java serialization; only the scalar settings
     * and union links are written.
     */
    protected transient ResultItemList m_resultItems = new ResultItemList();
    protected transient JoinRelationshipList m_joinRelationships = new JoinRelationshipList();
    protected transient JoinList m_joins = new JoinList();
    protected transient TableList m_tables = new TableList();
    protected transient FilterTree m_whereFilterTree = new FilterTree(this);
    protected transient FilterTree m_havingFilterTree = new FilterTree(this);
    protected transient GroupItemList m_groupItems = new GroupItemList();
    protected transient OrderItemList m_orderItems = new OrderItemList();
    protected int m_limits;
    protected boolean m_bAutoJoin = true;
    protected boolean m_showLabels = false;
    protected boolean m_bAutoGroup = true;
    protected transient DataSource m_dataSource;
    protected transient HelpBroker m_hb;
    /**
     * Head of the union chain this query belongs to; stays null for a query that is in no union,
     * and getUnionIndex treats that as position 1.
     */
    protected Query m_primaryQuery = null;
    /**
     * Next query in the union chain, with m_nSecondaryQueryType as the union type that links this
     * query to it.
     */
    protected Query m_secondaryQuery = null;
    protected int m_nSecondaryQueryType;
    protected transient MessageHandler m_messageHandler = null;

    public static Query currentlyCreatingQuery;


    public Query(DataSource dataSource) {
        super(null);
        _initialize(dataSource, null, NO_LIMITS);
    }

    public Query(DataSource dataSource, int limits) {
        super(null);
        _initialize(dataSource, null, limits);
    }

    public Query(DataSource dataSource, MessageHandler messageHandler) {
        super(null);
        _initialize(dataSource, messageHandler, NO_LIMITS);
    }

    public Query(DataSource dataSource, MessageHandler messageHandler, int limits) {
        super(null);
        _initialize(dataSource, messageHandler, limits);
    }

    /**
     * Picks the message handler in order of preference: the one passed in, then the data source's,
     * then a new handler that is also installed on the data source, so the query and its data
     * source report into one handler. The limit flags are given to the data source as well as
     * stored here.
     */
    protected void _initialize(DataSource dataSource, MessageHandler messageHandler, int limits) {
        m_dataSource = dataSource;
        dataSource.setLimits(limits);
        m_messageHandler = messageHandler;

        if (m_messageHandler == null) {
            m_messageHandler = m_dataSource.getMessageHandler();
        }

        if (m_messageHandler == null) {
            m_messageHandler = new MessageHandler();
            m_dataSource.setMessageHandler(m_messageHandler);
        }

        m_limits = limits;
    }

    /**
     * Table, join and relationship lists are replaced with new instances, while result, group and
     * order items are emptied in place, so references that callers hold to the old table or join
     * lists no longer track this query. The union links are cleared after the PCA_ALL change has
     * been queued.
     */
    public void clear() {
        m_strSql = null;
        m_duplicateRows = DR_DEFAULT;
        m_resultItems.removeAllElements();
        m_tables = new TableList();
        m_joins = new JoinList();
        m_joinRelationships = new JoinRelationshipList();
        m_whereFilterTree.setRoot(null);
        m_havingFilterTree.setRoot(null);
        m_groupItems.removeAllElements();
        m_orderItems.removeAllElements();

        queueStructureChange(PCA_ALL);

        m_primaryQuery = null;
        m_secondaryQuery = null;
    }

    public boolean isAutoJoinEnabled() {
        return m_bAutoJoin;
    }

    public void enableAutoJoin(boolean val) {
        m_bAutoJoin = val;
    }

    /**
     * A new non-null broker that differs from the current one is stored and then passed to a
     * HelpPresentationStarter run on a minimum-priority thread; a null or identical broker is just
     * stored without starting a thread.
     */
    public void registerHelpBroker(HelpBroker hb) {
        if ((hb != null) && (hb != m_hb)) {
            m_hb = hb;
            Thread initThread = new HelpPresentationStarter(this);
            initThread.setPriority(Thread.MIN_PRIORITY);
            initThread.start();
        } else {
            m_hb = hb;
        }
    }

    public void enableHelpKey(Component fromWhere, String helpIDString) {
        if (m_hb != null) {
            m_hb.enableHelpKey(fromWhere, helpIDString, null);
        }
    }

    /**
     * Returns false when no broker is registered; otherwise asks the broker's help set whether its
     * local map holds the ID.
     */
    public boolean hasHelpForIDString(String helpIDString) {
        boolean ret = false;
        if (m_hb != null) {
            ret = m_hb.getHelpSet().getLocalMap().isValidID(helpIDString, m_hb.getHelpSet());
        }
        return ret;
    }

    /**
     * Shows help only for IDs that hasHelpForIDString accepts, so an unknown ID returns false and
     * opens nothing.
     */
    public boolean displayHelpForIDString(String helpIDString) {
        boolean ret = hasHelpForIDString(helpIDString);
        if (ret) {
            m_hb.setCurrentID(helpIDString);
            m_hb.setDisplayed(true);
        }
        return ret;
    }

    public boolean enableHelpButton(Component button, String helpIDString) {
        boolean ret = hasHelpForIDString(helpIDString);
        if (ret) {
            m_hb.enableHelpOnButton(button, helpIDString, null);
        }
        return ret;
    }

    /**
     * True while the query is held as a model; false once setSQL has stored text that could not be
     * parsed.
     */
    public boolean isParsable() {
        return (m_strSql == null);
    }

    public boolean getDuplicateRows() {
        return (m_duplicateRows != DR_DISTINCT);
    }

    public int getDuplicateRowsRule() {
        return m_duplicateRows;
    }

    /**
     * Setting the current rule again queues nothing; a real change queues a data change on the
     * result items that carries the old rule as an Integer.
     */
    public void setDuplicateRowsRule(int duplicateRows) {
        if (m_duplicateRows != duplicateRows) {
            int oldnum = m_duplicateRows;

            m_duplicateRows = duplicateRows;

            queueDataChange(PCA_RESULT_ITEMS, DuplicateRowsPropertyChange, new Integer(oldnum));
        }
    }

    /**
     * Unlike the Column overloads, the unique name here is looked up through m_query, and only for
     * column expressions; any other expression is added without an alias.
     */
    public ResultItem addResultItem(Expression expression) {
        ResultItem resultItem = new ResultItem(this, expression);

        if (expression instanceof ColumnExpression) {
            Column columnToAdd = ((ColumnExpression) expression).getColumn();
            String uniqueName = m_query.getUniqueResultName(columnToAdd.getName());

            if (!getSqlLogic().identifierEquals(uniqueName, columnToAdd.getName())) {
                resultItem.setAlias(uniqueName);
            }
        }

        addResultItem(resultItem);
        return resultItem;
    }

    /**
     * Gives the new item an alias only when the unique name differs from the column name under the
     * SQL logic's identifier comparison; for example, adding a second NAME column gives the alias
     * NAME1.
     */
    public ResultItem addResultItem(Column columnToAdd) {
        ColumnExpression columnExpression = new ColumnExpression(columnToAdd);
        ResultItem resultItem = new ResultItem(this, columnExpression);
        String uniqueName = getUniqueResultName(columnToAdd.getName());

        if (!getSqlLogic().identifierEquals(uniqueName, columnToAdd.getName())) {
            resultItem.setAlias(uniqueName);
        }

        addResultItem(resultItem);
        return resultItem;
    }

    public ResultItem addResultItem(Column columnToAdd, int position) {
        ColumnExpression columnExpression = new ColumnExpression(columnToAdd);
        ResultItem resultItem = new ResultItem(this, columnExpression);
        String uniqueName = getUniqueResultName(columnToAdd.getName());

        if (!getSqlLogic().identifierEquals(uniqueName, columnToAdd.getName())) {
            resultItem.setAlias(uniqueName);
        }

        addResultItem(resultItem, position);
        return resultItem;
    }

    /**
     * Cuts the requested name to the data source's maximum column name length before searching;
     * for example, with a maximum of 8, CUSTOMERNAME becomes CUSTOMER.
     */
    public String getUniqueResultName(String strRequestedName) {
        String tempName = strRequestedName;
        int maxLength = getSqlProperties().getMaxColumnNameLength();
        if (tempName.length() > maxLength) {
            tempName = tempName.substring(0, maxLength);
        }
        return _findUniqueResultName(tempName, 0);
    }

    /**
     * Each call builds the candidate from the original name plus the suffix, rather than from the
     * previous candidate. When the name and suffix do not fit below the maximum, the name is cut
     * to make room; for example, with a maximum of 8 and suffix 1, CUSTOMER becomes CUSTOME1. On a
     * clash with any result item's display name it recurses with suffix + 1, so NAME, NAME1 and
     * NAME2 being taken gives NAME3.
     */
    protected String _findUniqueResultName(String strRequestedName, int suffix) {
        String strReturnName = strRequestedName;
        if (suffix > 0) {
            int suffixLength = (new Integer(suffix)).toString().length();
            int maxLength = getSqlProperties().getMaxColumnNameLength();

            if ((suffixLength + strRequestedName.length()) < maxLength) {
                strReturnName = new StringBuffer().append(strRequestedName).append(suffix).toString();
            } else {
                strReturnName = new StringBuffer().append(strRequestedName.substring(0, maxLength - suffixLength)).append(suffix).toString();
            }
        }

        for (int index = 0; index < m_resultItems.size(); index++) {
            if (getSqlLogic().identifierEquals(strReturnName, m_resultItems.elementAt(index).getDisplayName())) {
                strReturnName = _findUniqueResultName(strRequestedName, suffix + 1);
                break;
            }
        }

        return strReturnName;
    }

    public boolean autoGroup() {
        return m_bAutoGroup;
    }

    public void setAutoGroup(boolean newVal) {
        m_bAutoGroup = newVal;
    }

    /**
     * Checks the current result list, which includes an item just appended by addResultItem, so
     * adding the first aggregated item already makes this return true.
     */
    public boolean hasAggregatedRI() {
        for (int i = 0; i < m_resultItems.size(); i++) {
            ResultItem ri = m_resultItems.elementAt(i);
            if (ri.getExpression().hasAggregation()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Sharing runs first, so compound parameters that match existing result items are replaced by
     * those items' expressions. Any unlinked order or group item with an equivalent expression is
     * then linked to the new item. When auto-grouping is on, some result item aggregates, no group
     * item was linked, and the new item does not aggregate, a group item is created for it;
     * earlier non-aggregated items are not regrouped here.
     */
    public void addResultItem(ResultItem itemToAdd) {
        shareExpressionWithResultItem(itemToAdd.getExpression(), null);
        m_resultItems.addElement(itemToAdd);

        _orderItemResyncAdded(itemToAdd);
        GroupItem groupItem = _groupItemResyncAdded(itemToAdd);

        if (autoGroup() && hasAggregatedRI() && groupItem == null && !itemToAdd.getExpression().hasAggregation()) {
            addGroupItem(itemToAdd);
        }

        queueStructureChange(PCA_RESULT_ITEMS, PCT_ADD, itemToAdd);
    }

    /**
     * Same steps as the appending overload, but inserts at the given index, which Vector requires
     * to lie between 0 and the current size.
     */
    public void addResultItem(ResultItem itemToAdd, int position) {
        shareExpressionWithResultItem(itemToAdd.getExpression(), null);
        m_resultItems.insertElementAt(itemToAdd, position);

        _orderItemResyncAdded(itemToAdd);
        GroupItem groupItem = _groupItemResyncAdded(itemToAdd);

        if (autoGroup() && hasAggregatedRI() && groupItem == null && !itemToAdd.getExpression().hasAggregation()) {
            addGroupItem(itemToAdd);
        }

        queueStructureChange(PCA_RESULT_ITEMS, PCT_ADD, itemToAdd);
    }

    /**
     * Adds one result item per column through addResultItem(Column), so duplicate column names
     * across tables get numbered aliases.
     */
    public void addResultItems(Table table) {

        if (table == null) {
            return;
        }

        ColumnList columnList = table.getColumns();

        for (int index = 0; index < columnList.size(); index++) {
            addResultItem(columnList.elementAt(index));
        }

    }

    /**
     * Matches by identity and removes only the first match. Linked order and group items are given
     * copies of the expression so that they survive without the result item.
     */
    public void deleteResultItem(ResultItem itemToDelete) {

        if (itemToDelete == null) {
            return;
        }

        for (int index = 0; index < m_resultItems.size(); index++) {
            if (m_resultItems.elementAt(index) == itemToDelete) {
                m_resultItems.removeElementAt(index);
                _orderItemResyncDeleted(itemToDelete);
                _groupItemResyncDeleted(itemToDelete);
                queueStructureChange(PCA_RESULT_ITEMS, PCT_DELETE, itemToDelete);
                break;
            }
        }
    }

    /**
     * Moving up inserts first, which shifts the old entry one place right, hence the removal at
     * oldPosition + 1; for example, 3 to 1 inserts at 1 and removes index 4. Moving down removes
     * first, so the insert index already refers to the shortened list; for example, 1 to 3 leaves
     * the item at index 3.
     */
    public void moveResultItem(int oldPosition, int newPosition) {
        ResultItem itemToMove = m_resultItems.elementAt(oldPosition);

        if (oldPosition == newPosition) {
            return;
        } else if (newPosition < oldPosition) {

            m_resultItems.insertElementAt(itemToMove, newPosition);
            m_resultItems.removeElementAt(oldPosition + 1);

        } else if (oldPosition < newPosition) {

            m_resultItems.removeElementAt(oldPosition);
            m_resultItems.insertElementAt(itemToMove, newPosition);

        }

        queueStructureChange(PCA_RESULT_ITEMS, PCT_MOVE, itemToMove);

    }

    /**
     * Identity lookup; returns -1 when the item is not in the list.
     */
    public int getPositionForResultItem(ResultItem itemToFind) {

        for (int index = 0; index < m_resultItems.size(); index++) {

            ResultItem resultItem = m_resultItems.elementAt(index);

            if (resultItem == itemToFind) {
                return index;
            }

        }


        return -1;
    }

    public ResultItem getResultItem(int position) {
        return getResultItems().elementAt(position);
    }

    public ResultItemList getResultItems() {
        return m_resultItems;
    }

    /**
     * Collects only plain column expressions whose column belongs to the given Table instance;
     * computed expressions that use its columns are not included.
     */
    public ResultItemList getResultItems(Table table) {

        ResultItemList resultItems = new ResultItemList();

        for (int index = 0; index < m_resultItems.size(); index++) {

            ResultItem resultItem = m_resultItems.elementAt(index);

            if ((resultItem.getExpression() instanceof ColumnExpression) && (((ColumnExpression) resultItem.getExpression()).getColumn().getParent() == table)) {
                resultItems.addElement(m_resultItems.elementAt(index));
            }

        }

        return resultItems;

    }

    public int getResultItemCount() {
        return m_resultItems.size();
    }

    /**
     * Matches the expression by identity, not equivalence, so it finds the result item that owns a
     * shared expression; returns null otherwise.
     */
    public ResultItem getResultItem(Expression expressionToFind) {

        ResultItem returnItem = null;

        for (int i = 0; i < m_resultItems.size(); i++) {
            Expression expression = m_resultItems.elementAt(i).getExpression();
            if (expression == expressionToFind) {
                returnItem = m_resultItems.elementAt(i);
                break;
            }
        }

        return returnItem;

    }

    /**
     * Returns null when the data source does not know the name, because the DataSourceTable
     * overload returns null for a null table.
     */
    public Table addTable(String strQualifiedTableName) {

        DataSourceTable table = m_dataSource.getTable(strQualifiedTableName);

        return addTable(table);

    }

    /**
     * Reading the column count forces the columns to load; if the message handler then reports a
     * failure, the table is not added and null is returned.
     */
    public Table addTable(DataSourceTable tableToAdd) {
        if (tableToAdd == null) {
            return null;
        }

        Table table = new Table(this, tableToAdd);

        table.getColumnCount();     // make sure the columns are loaded

        if (!m_messageHandler.failureHasOccurred()) {
            addTable(table);
            return table;
        } else {
            return null;
        }
    }

    /**
     * Rejections happen before any list is changed: a second table under the ONE_TABLE limit, a
     * count already equal to the data source's maximum, or an explicit correlation name longer
     * than the maximum table name length. A table without a correlation name gets one only if its
     * name clashes; for example, adding ORDERS twice gives the second copy ORDERS1. Each added
     * table also gets its own Join entry, and auto-join is tried only once there are at least two
     * joins.
     */
    public void addTable(Table tableToAdd) {

        if (tableToAdd == null) {
            return;
        }

        if (getLimit(Query.ONE_TABLE) && (m_tables.size() != 0)) {
            addError(bundle.getString("Message.Query.OneTableLimit.txt"));
            return;
        }

        if (m_tables.size() == m_dataSource.getProperties().getMaxTablesInSelect()) {
            addError(bundle.messageString("Message.Query.ExceedMaxTables.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxTablesInSelect())));
            return;
        }

        if (tableToAdd.getCorrelationName() == null) {
            String strUniqueTableName = _findUniqueTableName(tableToAdd.getName(), 0);
            if (!strUniqueTableName.equals(tableToAdd.getName())) {
                tableToAdd.setCorrelationName(strUniqueTableName);
            }
        } else {
            if (tableToAdd.getCorrelationName().length()
                    > m_dataSource.getProperties().getMaxTableNameLength()) {
                addError(bundle.messageString("Message.Query.ExceedMaxNameLen.fmt.txt",
                        new Integer(getSqlProperties().getMaxTableNameLength())));
                return;
            }
        }

        m_tables.addElement(tableToAdd);

        Join newJoin = new Join(m_query, tableToAdd);

        m_joins.addElement(newJoin);

        if (m_bAutoJoin && (m_joins.size() > 1)) {
            _autoJoin(tableToAdd);
        }

        queueStructureChange(PCA_TABLES, PCT_ADD, tableToAdd);

    }

    /**
     * Same suffixing scheme as _findUniqueResultName, but checked against the display names of the
     * tables and cut to the maximum table name length.
     */
    protected String _findUniqueTableName(String strRequestedName, int suffix) {

        String strReturnName = strRequestedName;

        if (suffix > 0) {
            int suffixLength = new Integer(suffix).toString().length();
            int maxLength = getSqlProperties().getMaxTableNameLength();
            if ((suffixLength + strRequestedName.length()) < maxLength) {
                strReturnName = new StringBuffer().append(strRequestedName).append(suffix).toString();
            } else {
                strReturnName = new StringBuffer().append(strRequestedName.substring(0, maxLength - suffixLength)).append(suffix).toString();
            }
        }

        for (int index = 0; index < m_tables.size(); index++) {
            if (getSqlLogic().identifierEquals(strReturnName, m_tables.elementAt(index).getDisplayName())) {
                strReturnName = _findUniqueTableName(strRequestedName, suffix + 1);
                break;
            }
        }

        return strReturnName;

    }

    /**
     * Relationships from the data source take priority. The first relationship whose foreign table
     * name matches a referable table's qualified name yields one join relationship, and the method
     * stops. Tables that have no relationships at all fall back to matching by column name. Tables
     * whose relationships match nothing get no join.
     */
    protected void _autoJoin(Table newTable) {

        TableList referableTables = getReferableTables();
        RelationshipList relationshipList = newTable.getRelationships();

        if ((relationshipList == null) || (relationshipList.size() == 0)) {
            _autoJoinByName(newTable);
            return;
        } else {
            for (int referableIndex = 0; referableIndex < referableTables.size(); referableIndex++) {
                Table referableTable = referableTables.elementAt(referableIndex);
                for (int relIndex = 0; relIndex < relationshipList.size(); relIndex++) {

                    Relationship relationship = relationshipList.elementAt(relIndex);
                    String strForeignTable = relationship.getForeignTableName();

                    // Exact, case-sensitive match on the qualified table name, unlike the column
                    // matching, which goes through the data source's identifier comparison.
                    if (strForeignTable.equals(referableTable.getDataSourceTable().getQualifiedName())) {
                        JoinRelationship newJoin = new JoinRelationship(this, newTable, referableTable, 4,
                                relationship.getComparisonDetails(m_dataSource, newTable, referableTable));

                        addJoinRelationship(newJoin);
                        return;
                    }

                }

            }

        }

    }

    /**
     * Two passes. First the new table is joined to the best name-and-type match among all tables.
     * Then every table still alone in its join group, computed after that first join, is offered a
     * match against only the new table, so one new table can link several previously separate
     * tables.
     */
    protected void _autoJoinByName(Table newTable) {

        JoinRelationship newJoinRelationship = null;

        newJoinRelationship = _getBestJoinRelationshipForColumn(newTable, m_tables);

        if (newJoinRelationship != null) {
            addJoinRelationship(newJoinRelationship);
        }

        TableList isolatedTables = _getIsolatedTables();
        TableList newTableList = new TableList(1);
        newTableList.addElement(newTable);

        for (int index = 0; index < isolatedTables.size(); index++) {

            Table table = isolatedTables.elementAt(index);
            newJoinRelationship = _getBestJoinRelationshipForColumn(table, newTableList);

            if (newJoinRelationship != null) {
                addJoinRelationship(newJoinRelationship);
            }

        }

    }

    /**
     * Scores each pair of columns that have equal names under the SQL logic's identifier
     * comparison and the same SQL type as the sum of both columns' join suitability plus 1. Any
     * match therefore beats the starting 0, and a candidate replaces the current one only with a
     * strictly higher score. Candidate tables are scanned from last to first, so among equal
     * scores the first pair found wins. Reaching JS_HIGHEST_CONFIDENCE only ends the column scan
     * of that table; the outer loops keep going. Returns null when no columns match.
     */
    protected JoinRelationship _getBestJoinRelationshipForColumn(Table newTable,
            TableList possibleTables) {

        JoinRelationship returnValue = null;
        SqlLogic sqlLogic = getSqlLogic();
        int confidence = 0;

        int cNewColumns = newTable.getColumnCount();
        ColumnList newColumns = newTable.getColumns();

        for (int newColumnIndex = 0; newColumnIndex < cNewColumns; newColumnIndex++) {
            Column newColumn = newColumns.elementAt(newColumnIndex);
            int cTables = possibleTables.size();
            for (int tableIndex = cTables - 1; tableIndex >= 0; tableIndex--) {
                Table table = possibleTables.elementAt(tableIndex);
                // don't bother testing if it's the same table
                if (table != newTable) {
                    int cColumns = table.getColumnCount();
                    ColumnList existingColumns = table.getColumns();
                    for (int columnIndex = 0; columnIndex < cColumns; columnIndex++) {
                        Column existingColumn = existingColumns.elementAt(columnIndex);
                        if (getSqlLogic().identifierEquals(existingColumn.getName(), newColumn.getName())
                                && (existingColumn.getSqlType() == newColumn.getSqlType())) {
                            int testConfidence = sqlLogic.getJoinSuitability(existingColumn)
                                    + sqlLogic.getJoinSuitability(newColumn)
                                    + 1;

                            if (testConfidence > confidence) {
                                confidence = testConfidence;
                                returnValue = new JoinRelationship(this, existingColumn, newColumn);
                            }

                            if (confidence == SqlLogic.JS_HIGHEST_CONFIDENCE) {
                                break;
                            }

                        }
                    } // end cycling columns
                } // end not testing itself
            } // end cycling tables
        }

        return returnValue;

    }

    /**
     * Removes the table and then everything that depends on it: its Join, result items, WHERE
     * nodes, order items, group items, HAVING nodes and join relationships. Result items go before
     * order and group items, so linked order and group items first receive expression copies and
     * are then removed through those copies if they reference the table.
     */
    public void deleteTable(Table tableToDelete) {

        m_tables.removeElement(tableToDelete);

        queueStructureChange(PCA_TABLES, PCT_DELETE, tableToDelete);

        for (int i = 0; i < m_joins.size(); i++) {

            if (m_joins.elementAt(i).getTable() == tableToDelete) {

                queueStructureChange(PCA_JOINS, PCT_DELETE, m_joins.elementAt(i));
                m_joins.removeElementAt(i);
                break;

            }

        }

        // Walks backwards because deleteResultItem shrinks the list, which would otherwise skip
        // the element after each removal.
        for (int index = m_resultItems.size() - 1; index >= 0; index--) {

            Expression expression = m_resultItems.elementAt(index).getExpression();

            ColumnList columnList = expression.getReferencedColumns();

            for (int colIndex = 0; colIndex < columnList.size(); colIndex++) {

                if (columnList.elementAt(colIndex).getParent() == tableToDelete) {
                    deleteResultItem(m_resultItems.elementAt(index));
                    break;
                }

            }

        }       // End cycling result items

        FilterTree tree = getWhereFilterTree();

        // Works on a snapshot array of the nodes, so removing a node does not disturb the
        // iteration.
        FilterNode[] nodeArray = tree.getNodesArray();

        for (int index = 0; index < nodeArray.length; index++) {

            ColumnList columnList = ((nodeArray[index]).getNodeData()).getReferencedColumns();

            for (int colIndex = 0; colIndex < columnList.size(); colIndex++) {

                if (columnList.elementAt(colIndex).getParent() == tableToDelete) {
                    tree.removeNode(nodeArray[index]);
                    break;
                }

            } // next referenced column

        }

        for (int index = m_orderItems.size() - 1; index >= 0; index--) {

            Expression expression = m_orderItems.elementAt(index).getExpression();

            ColumnList columnList = null;

            // A null expression means the item takes its expression from its linked result item,
            // so the columns are read from there.
            if (expression == null) {

                ResultItem item1 = m_orderItems.elementAt(index).getResultItem();
                columnList = (item1.getExpression()).getReferencedColumns();

            } else {
                columnList = expression.getReferencedColumns();
            }

            for (int colIndex = 0; (columnList != null) && (colIndex < columnList.size()); colIndex++) {

                if (columnList.elementAt(colIndex).getParent() == tableToDelete) {
                    deleteOrderItem(m_orderItems.elementAt(index));
                    break;
                }

            }

        }       // End cycling order items

        for (int index = m_groupItems.size() - 1; index >= 0; index--) {

            Expression expression = m_groupItems.elementAt(index).getExpression();

            ColumnList columnList = null;

            if (expression == null) {

                ResultItem item1 = m_groupItems.elementAt(index).getResultItem();
                columnList = (item1.getExpression()).getReferencedColumns();

            } else {
                columnList = expression.getReferencedColumns();
            }

            for (int colIndex = 0; (columnList != null) && (colIndex < columnList.size()); colIndex++) {

                if (columnList.elementAt(colIndex).getParent() == tableToDelete) {
                    deleteGroupItem(m_groupItems.elementAt(index));
                    break;
                }

            }

        }       // End cycling group items

        tree = getHavingFilterTree();
        nodeArray = tree.getNodesArray();

        for (int index = 0; index < nodeArray.length; index++) {

            ColumnList columnList = nodeArray[index].getNodeData().getReferencedColumns();

            for (int colIndex = 0; colIndex < columnList.size(); colIndex++) {

                if (columnList.elementAt(colIndex).getParent() == tableToDelete) {
                    tree.removeNode(nodeArray[index]);
                    break;
                }

            }

        }

        JoinRelationshipList joinList = getJoinRelationships();

        // cycle backwards as relationships are removed while cycling; joins are regrouped at the end
        for (int index = joinList.size() - 1; index >= 0; index--) {

            // joinList and m_joinRelationships are the same list. _deleteJoinRelationship does not
            // regroup, so the joins are regrouped once, when the loop reaches index 0; with no
            // relationships the loop body never runs and nothing is regrouped.
            JoinRelationship joinRelationship = m_joinRelationships.elementAt(index);

            if ((joinRelationship.getLeftTable() == tableToDelete) ||
                    (joinRelationship.getRightTable() == tableToDelete)) {
                _deleteJoinRelationship(joinRelationship);
            }

            if (index == 0) {
                m_joins.groupJoinsFromList(m_joinRelationships);
            }

        }

    }

    public int getTableCount() {
        return m_tables.size();
    }

    public TableList getTables() {
        return m_tables;
    }

    /**
     * A join starts a new group when its flag is set. A flagged join that is the last one, or
     * whose successor is also flagged, forms a group of one, and its table is returned as having
     * no join to any other table.
     */
    protected TableList _getIsolatedTables() {
        TableList returnValue = new TableList();

        for (int index = 0; index < m_joins.size(); index++) {

            Join join = m_joins.elementAt(index);

            if (join.getNewJoinGroupValue()) {

                if (index == m_joins.size() - 1) {
                    returnValue.addElement(join.getTable());
                } else {

                    Join nextJoin = m_joins.elementAt(index + 1);

                    if (nextJoin.getNewJoinGroupValue()) {
                        returnValue.addElement(join.getTable());
                    }

                }

            }

        }

        return returnValue;
    }

    /**
     * Returns the live table list itself, not a copy, so callers see later additions.
     */
    public TableList getReferableTables() {
        return m_tables;
    }

    /**
     * Concatenates every table's columns in table order.
     */
    public ColumnList getReferableColumns() {
        ColumnList returnList = new ColumnList();

        for (int index = 0; index < m_tables.size(); index++) {
            returnList.add(m_tables.elementAt(index).getColumns());
        }

        return returnList;
    }

    /**
     * Filters by parent identity, so two correlation copies of the same data source table give
     * separate column sets.
     */
    public ColumnList getReferableColumns(Table context) {
        ColumnList allCols = getReferableColumns();
        ColumnList retVals = new ColumnList();

        for (int i = 0; i < allCols.size(); i++) {
            if (allCols.elementAt(i).getParent() == context) {
                retVals.addElement(allCols.elementAt(i));
            }
        }

        return retVals;
    }

    public ColumnList getReferableColumnsOfType(int desiredExpType) {
        return getReferableColumns().getSubsetByType(desiredExpType);
    }

    public ColumnList getReferableColumnsOfType(Table context, int desired_exp_type) {
        return getReferableColumns(context).getSubsetByType(desired_exp_type);
    }

    public ResultItemList getComputedResultColumns() {
        ResultItemList returnList = new ResultItemList();
        for (int index = 0; index < m_resultItems.size(); index++) {
            ResultItem item = m_resultItems.elementAt(index);
            if (!(item.getExpression() instanceof ColumnExpression)) {
                returnList.addElement(item);
            }
        }

        return returnList;
    }

    /**
     * Distinct data source tables: a table added twice under different correlation names appears
     * once, by the list's contains test.
     */
    public DataSourceTableList getDataSourceTables() {
        TableList tableList = getTables();
        DataSourceTableList returnList = new DataSourceTableList(tableList.size());

        for (int index = 0; index < tableList.size(); index++) {

            DataSourceTable dataSourceTable;

            dataSourceTable = tableList.elementAt(index).getDataSourceTable();

            if (!returnList.contains(dataSourceTable)) {
                returnList.addElement(dataSourceTable);
            }

        }

        return returnList;
    }

    public void addJoinRelationship(Column firstColumn, Column otherColumn) {

        JoinRelationship newRelationship = new JoinRelationship(this, firstColumn, otherColumn);
        addJoinRelationship(newRelationship);

    }

    public void addJoinRelationship(Table firstTable, Table otherTable, int comparisonType, String strComparisonDetail) {

        JoinRelationship newRelationship = new JoinRelationship(this, firstTable, otherTable, comparisonType, strComparisonDetail);
        addJoinRelationship(newRelationship);

    }

    public void addJoinRelationship(Table firstTable, Table otherTable, int comparisonType, Object comparisonDetail) {
        JoinRelationship newRelationship = new JoinRelationship(this, firstTable, otherTable, comparisonType, comparisonDetail);
        addJoinRelationship(newRelationship);
    }

    /**
     * Appends the relationship and lets the join list regroup from the two tables it connects,
     * instead of rebuilding all groups.
     */
    public void addJoinRelationship(JoinRelationship newRelationship) {

        m_joinRelationships.addElement(newRelationship);
        m_joins.groupJoinsFromAdd(newRelationship.getLeftTable(), newRelationship.getRightTable(), m_joinRelationships);
        queueStructureChange(PCA_JOINS, PCT_ADD, newRelationship);

    }

    public JoinList getJoins() {
        return m_joins;
    }

    /**
     * Hands the current relationships to the new join list but does not regroup it, unlike
     * setJoinsAndRelationships, so the caller supplies already grouped joins.
     */
    public void setJoins(JoinList newJoinList) {

        m_joins = newJoinList;

        m_joins.setAllRelationships(m_joinRelationships);
        queueStructureChange(PCA_JOINS, PCT_OTHER, null);

    }

    public void setJoinsAndRelationships(JoinList newJoinList, JoinRelationshipList joinRelationshipList) {
        m_joins = newJoinList;
        m_joinRelationships = joinRelationshipList;

        m_joins.setAllRelationships(m_joinRelationships);
        m_joins.groupJoinsFromList(m_joinRelationships);

        queueStructureChange(PCA_JOINS, PCT_OTHER, null);
    }

    public Join getJoin(Table table) {
        return m_joins.getJoin(table);
    }

    public JoinRelationshipList getJoinRelationships() {
        return m_joinRelationships;
    }

    public void setJoinRelationships(JoinRelationshipList joinRelationshipList) {

        m_joinRelationships = joinRelationshipList;

        m_joins.setAllRelationships(m_joinRelationships);
        queueStructureChange(PCA_JOINS, PCT_OTHER, null);
    }

    /**
     * Public removal regroups the joins at once; the protected variant below leaves regrouping to
     * its caller.
     */
    public void deleteJoinRelationship(JoinRelationship joinToDelete) {

        m_joinRelationships.removeElement(joinToDelete);
        m_joins.groupJoinsFromList(m_joinRelationships);

        queueStructureChange(PCA_JOINS, PCT_DELETE, joinToDelete);

    }

    protected void _deleteJoinRelationship(JoinRelationship joinToDelete) {

        m_joinRelationships.removeElement(joinToDelete);

        queueStructureChange(PCA_JOINS, PCT_DELETE, joinToDelete);

    }

    public FilterNode addAndFilter(Expression expressionToBaseFilterOn) {
        return getWhereFilterTree().addAnd(expressionToBaseFilterOn);
    }

    /**
     * An expression that aggregates cannot go in WHERE, so it is sent to the HAVING tree with a
     * warning and that tree is returned. Otherwise the node is ANDed onto the selected WHERE node
     * when one exists, else onto the tree through the tree's own addAnd.
     */
    public FilterTree addAndFilter(FilterNode filterToAdd) {

        Expression curExp = filterToAdd.getNodeData();

        if (curExp.hasAggregation()) {

            String msg = bundle.messageString("Message.Query.AggregateMovedToHaving.fmt.txt", curExp.getDisplayString());
            m_messageHandler.addWarning(msg);
            addHavingAndFilter(filterToAdd);
            return getHavingFilterTree();

        } else {

            if (getWhereFilterTree().getSelectedNode() != null) {
                getWhereFilterTree().getSelectedNode().addAnd(filterToAdd);
            } else {
                getWhereFilterTree().addAnd(filterToAdd);
            }

            return getWhereFilterTree();

        }

    }

    public void addAndFilter(FilterNode filterToAdd, FilterNode filterToAddTo) {
        filterToAddTo.addAnd(filterToAdd);
    }

    /**
     * Same routing as addAndFilter: aggregated expressions are ORed into HAVING with a warning,
     * others into the selected WHERE node or the tree.
     */
    public void addOrFilter(FilterNode filterToAdd) {

        Expression curExp = filterToAdd.getNodeData();

        if (curExp.hasAggregation()) {

            String msg = bundle.messageString("Message.Query.AggregateMovedToHaving.fmt.txt", curExp.getDisplayString());
            m_messageHandler.addWarning(msg);
            addHavingOrFilter(filterToAdd);

        } else {

            if (getWhereFilterTree().getSelectedNode() != null) {

                getWhereFilterTree().getSelectedNode().addOr(filterToAdd);

            } else {
                getWhereFilterTree().addOr(filterToAdd);
            }

        }

    }

    public void addOrFilter(FilterNode filterToAdd, FilterNode filterToAddTo) {
        filterToAddTo.addOr(filterToAdd);
    }

    public void deleteFilter(FilterNode filterToDelete) {
        getWhereFilterTree().removeNode(filterToDelete);
    }

    public void setSelectedFilter(FilterNode filterToSelect) {
    	getWhereFilterTree().setSelectedNode(filterToSelect);
    }

    public FilterNode getSelectedFilter() {
        return getWhereFilterTree().getSelectedNode();
    }

    public FilterTree getWhereFilterTree() {
        return m_whereFilterTree;
    }

    /**
     * No count check happens here; addOrderItem(OrderItem) performs it and may reject the item,
     * but the created item is still returned.
     */
    public OrderItem addOrderItem(Expression expression) {
    	OrderItem orderItem = new OrderItem(this, expression);
    	addOrderItem(orderItem);
    	return orderItem;
    }

    /**
     * The count is compared for equality with the data source's maximum, so reaching exactly that
     * many order items blocks further adds, and null is returned.
     */
    public OrderItem addOrderItem(Column columnToAdd) {

    	if (m_orderItems.size() == m_dataSource.getProperties().getMaxColumnsInOrderBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxOrderBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInOrderBy())));
        	return null;
        }

        ColumnExpression expression = new ColumnExpression(columnToAdd);
        OrderItem orderItem = new OrderItem(this, expression);
        addOrderItem(orderItem);
        return orderItem;
    }


    public OrderItem addOrderItem(ResultItem resultItemToAdd) {

    	if (m_orderItems.size() == m_dataSource.getProperties().getMaxColumnsInOrderBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxOrderBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInOrderBy())));
        	return null;
        }

        OrderItem orderItem = new OrderItem(resultItemToAdd);
        addOrderItem(orderItem);
        return orderItem;
    }

    /**
     * After appending, the item is linked to an equivalent result item that no other order item is
     * linked to yet, if there is one.
     */
    public void addOrderItem(OrderItem itemToAdd) {

    	if (m_orderItems.size() == m_dataSource.getProperties().getMaxColumnsInOrderBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxOrderBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInOrderBy())));
        	return;
        }

        m_orderItems.addElement(itemToAdd);
        _shareWithResultItem(itemToAdd);
        queueStructureChange(PCA_ORDER_ITEMS, PCT_ADD, itemToAdd);
    }

    public void addOrderItem(OrderItem itemToAdd, int position) {

    	if (m_orderItems.size() == m_dataSource.getProperties().getMaxColumnsInOrderBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxOrderBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInOrderBy())));
        	return;
        }

        m_orderItems.insertElementAt(itemToAdd, position);
        _shareWithResultItem(itemToAdd);
        queueStructureChange(PCA_ORDER_ITEMS, PCT_ADD, itemToAdd);
    }

    /**
     * Identity match; removes only the first occurrence and ignores null.
     */
    public void deleteOrderItem(OrderItem itemToDelete) {

        if (itemToDelete == null) {
            return;
        }

        for (int index = 0; index < m_orderItems.size(); index++) {
            if (m_orderItems.elementAt(index) == itemToDelete) {
                m_orderItems.removeElementAt(index);
                queueStructureChange(PCA_ORDER_ITEMS, PCT_DELETE, itemToDelete);
                break;
            }
        }
    }

    /**
     * Same insert-then-remove or remove-then-insert steps as moveResultItem.
     */
    public void moveOrderItem(int oldPosition, int newPosition) {
        OrderItem itemToMove = m_orderItems.elementAt(oldPosition);

        if (oldPosition == newPosition) {
            return;
        } else if (newPosition < oldPosition) {

            m_orderItems.insertElementAt(itemToMove, newPosition);
            m_orderItems.removeElementAt(oldPosition + 1);

        } else if (oldPosition < newPosition) {

            m_orderItems.removeElementAt(oldPosition);
            m_orderItems.insertElementAt(itemToMove, newPosition);

        }

        queueStructureChange(PCA_ORDER_ITEMS, PCT_MOVE, itemToMove);
    }

    public OrderItemList getOrderItems() {
        return m_orderItems;
    }

    public OrderItem getOrderItem(int position) {
        return m_orderItems.elementAt(position);
    }

    public int getOrderItemCount() {
        return m_orderItems.size();
    }

    public int getPositionForOrderItem(OrderItem itemToFind) {

        for (int index = 0; index < m_orderItems.size(); index++) {

            OrderItem orderItem = m_orderItems.elementAt(index);

            if (orderItem == itemToFind) {
                return index;
            }

        }


        return -1;
    }

    /**
     * Like addOrderItem(Expression), the limit is checked only by the delegate, and the new item
     * is returned even when it was not added.
     */
    public GroupItem addGroupItem(Expression expression) {
    	GroupItem groupItem = new GroupItem(this, expression);
    	addGroupItem(groupItem);
    	return groupItem;
    }

    public GroupItem addGroupItem(Column columnToAdd) {

    	if (m_groupItems.size() == m_dataSource.getProperties().getMaxColumnsInGroupBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxGroupBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInGroupBy())));
        	return null;
        }

    	ColumnExpression expression = new ColumnExpression(columnToAdd);
    	GroupItem groupItem = new GroupItem(this, expression);
        addGroupItem(groupItem);
        return groupItem;
    }


    public GroupItem addGroupItem(ResultItem resultItemToAdd) {

    	if (m_groupItems.size() == m_dataSource.getProperties().getMaxColumnsInGroupBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxGroupBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInGroupBy())));
        	return null;
        }

    	GroupItem groupItem = new GroupItem(resultItemToAdd);
        addGroupItem(groupItem);
        return groupItem;
    }

    /**
     * Rejected once the group list already holds the data source's maximum; otherwise appended and
     * linked to an unused equivalent result item.
     */
    public void addGroupItem(GroupItem itemToAdd) {

    	if (m_groupItems.size() == m_dataSource.getProperties().getMaxColumnsInGroupBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxGroupBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInGroupBy())));
        	return;
        }

    	m_groupItems.addElement(itemToAdd);
        _shareWithResultItem(itemToAdd);
        queueStructureChange(PCA_GROUP_ITEMS, PCT_ADD, itemToAdd);
    }

    public void addGroupItem(GroupItem itemToAdd, int position) {

    	if (m_groupItems.size() == m_dataSource.getProperties().getMaxColumnsInGroupBy()) {
            addError(bundle.messageString("Message.Query.ExceedMaxGroupBy.fmt.txt",
                    new Integer(m_dataSource.getProperties().getMaxColumnsInGroupBy())));
        	return;
        }

    	m_groupItems.insertElementAt(itemToAdd, position);
        _shareWithResultItem(itemToAdd);
        queueStructureChange(PCA_GROUP_ITEMS, PCT_ADD, itemToAdd);
    }

    public void deleteGroupItem(GroupItem itemToDelete) {

        if (itemToDelete == null) {
            return;
        }

        for (int index = 0; index < m_groupItems.size(); index++) {
            if (m_groupItems.elementAt(index) == itemToDelete) {
                m_groupItems.removeElementAt(index);
                queueStructureChange(PCA_GROUP_ITEMS, PCT_DELETE, itemToDelete);
                break;
            }
        }
    }

    public void moveGroupItem(int oldPosition, int newPosition) {
        GroupItem itemToMove = m_groupItems.elementAt(oldPosition);

        if (oldPosition == newPosition) {
            return;
        } else if (newPosition < oldPosition) {

            m_groupItems.insertElementAt(itemToMove, newPosition);
            m_groupItems.removeElementAt(oldPosition + 1);

        } else if (oldPosition < newPosition) {

            m_groupItems.removeElementAt(oldPosition);
            m_groupItems.insertElementAt(itemToMove, newPosition);

        }

        queueStructureChange(PCA_GROUP_ITEMS, PCT_MOVE, itemToMove);
    }

    public GroupItemList getGroupItems() {
        return m_groupItems;
    }

    public GroupItem getGroupItem(int position) {
        return m_groupItems.elementAt(position);
    }

    public int getGroupItemCount() {
        return m_groupItems.size();
    }

    public int getPositionForGroupItem(GroupItem itemToFind) {

        for (int index = 0; index < m_groupItems.size(); index++) {

            GroupItem groupItem = m_groupItems.elementAt(index);

            if (groupItem == itemToFind) {
                return index;
            }

        }


        return -1;
    }

    public FilterNode addHavingAndFilter(Expression expressionToBaseFilterOn) {
        return getHavingFilterTree().addAnd(expressionToBaseFilterOn);
    }

    /**
     * Appends to the selected HAVING node if one exists; otherwise the tree itself adds the node.
     */
    public void addHavingAndFilter(FilterNode filterToAdd) {

        if (getHavingFilterTree().getSelectedNode() != null) {
            getHavingFilterTree().getSelectedNode().addAnd(filterToAdd);
        } else {
            getHavingFilterTree().addAnd(filterToAdd);
        }

    }

    public void addHavingAndFilter(FilterNode filterToAdd, FilterNode filterToAddTo) {
        filterToAddTo.addAnd(filterToAdd);
    }

    public void addHavingOrFilter(FilterNode filterToAdd) {

        if (getHavingFilterTree().getSelectedNode() != null) {
            getHavingFilterTree().getSelectedNode().addOr(filterToAdd);
        } else {
            getHavingFilterTree().addOr(filterToAdd);
        }

    }

    public void addHavingOrFilter(FilterNode filterToAdd, FilterNode filterToAddTo) {
        filterToAddTo.addOr(filterToAdd);
    }

    public void deleteHavingFilter(FilterNode filterToDelete) {
        getHavingFilterTree().removeNode(filterToDelete);
    }

    public void setHavingSelectedFilter(FilterNode filterToSelect) {
    	getHavingFilterTree().setSelectedNode(filterToSelect);
    }

    public FilterNode getHavingSelectedFilter() {
        return getHavingFilterTree().getSelectedNode();
    }

    public FilterTree getHavingFilterTree() {
        return m_havingFilterTree;
    }

    /**
     * The logic object is requested from the data source on each call, with this query passed in.
     */
    public SqlLogic getSqlLogic() {
        return getDataSource().getSqlLogic(this);
    }

    /**
     * Does nothing for a query held as raw text. Otherwise it collects every WHERE node from the
     * root and adds one error if any node has a null limit string.
     */
    public void validateQuery() {

    	boolean fErrorFound = false;

        if (!isParsable()) {
            return;
        }

        Vector nodesInTree = new Vector();
        getWhereFilterTree().getNodesVector(nodesInTree, getWhereFilterTree().getRoot());

        for (int index = 0; index < nodesInTree.size(); index++) {

            FilterNode node = (FilterNode) nodesInTree.elementAt(index);

            if (node.getLimitString() == null) {
               	fErrorFound = true;
                break;
            }

        }

        if (fErrorFound) {
           addError(bundle.messageString("message.query.invalidNode"));
            return;
        }

    }

	/**
	 * Returns false only for a query held as a model that has no tables or no result items; a
	 * query held as raw SQL text returns true.
	 */
	public boolean canResultsBeGotten(){
		boolean bResultsCanBeGotten = true;
		
		if(
			// the query is held in parsed form
			m_query.isParsable()
		&&
			// and has no table or no result item
			(
				m_query.getTableCount()<1
			||
				m_query.getResultItemCount()<1
			)
		){
			bResultsCanBeGotten = false;
		}

		return bResultsCanBeGotten;	
	}
    /**
     * This get method is both an SQL generator and an SQL getter
     */
    public String getSql() {

        if (m_strSql != null) {
            return m_strSql;
        }

        // SQL is regenerated on each call. The generic error below is added whenever the handler
        // reports a failure, including one that was recorded before this call.
        String strQuery = getSqlLogic().genQuery(this);
        
        if (failureHasOccurred()) {
        	// add a generic message;
        	// specific messages should be added by those detecting them
            addError(bundle.getString("Message.Query.invalidQuery.txt"));
        }

        return strQuery;
    }

    /**
     * This get method is both an SQL generator and an SQL getter
     */
    public String getSql(FilterNode finalWhereNode, FilterNode finalHavingNode) {

        if (m_strSql != null) {
            return m_strSql;
        }

        // Passes the two nodes to the generator so that the WHERE and HAVING output can use them.
        String strQuery = getSqlLogic().genQuery(this, finalWhereNode, finalHavingNode);
        
        if (failureHasOccurred()) {
        	// add a generic message;
        	// specific messages should be added by those detecting them
            addError(bundle.getString("Message.Query.invalidQuery.txt"));
        }

        return strQuery;
    }

    /**
     * The configuration flag defaults to true; when it is set to false, the SQL counts as valid
     * without asking the data source.
     */
    public boolean isValidSql() {
    	boolean bReturnValue = true;
    	boolean bGoToServer = false;

    	bGoToServer =
    		QueryConfiguration.getConfigurationBoolean(
    				"ValidateSqlBySendingToServer.notrans",
    				true);
    	// if we want to go to the server, let the data source validate
    	if (bGoToServer){
    		bReturnValue = m_dataSource.isValidSql(this);
    	}

    	return bReturnValue;
    }

    /**
     * The clause getters call SqlLogic methods without passing the query, so they depend on the
     * logic object returned for this query by getSqlLogic.
     */
    public String getSelectedColumnString() {
        SqlLogic sqlLogic = getSqlLogic();
        return sqlLogic.genSelectedColumnList();
    }

    public String getFromString() {
        SqlLogic sqlLogic = getSqlLogic();
        return sqlLogic.genFromClause();
    }

    public String getWhereString() {
        SqlLogic sqlLogic = getSqlLogic();
        return sqlLogic.genWhereClause();
    }

    public String getOrderByString() {
        SqlLogic sqlLogic = getSqlLogic();
        return sqlLogic.genOrderByClause();
    }

    public String getGroupByString() {
        SqlLogic sqlLogic = getSqlLogic();
        return sqlLogic.genGroupByClause();
    }

    public String getHavingString() {
        SqlLogic sqlLogic = getSqlLogic();
        return sqlLogic.genHavingClause();
    }

    /**
     * Clears first so that the parser builds into an empty model. When the parser reports a
     * failure, the partial model is cleared again and the text is kept as raw SQL. When it throws,
     * only the raw text is stored.
     */
    public void setSQL(String strSql) {

        Parser parser = new Parser();

        clear();

        try {
            parser.parseQuery(this, strSql, getMessageHandler());

            if (failureHasOccurred()) {

                clear();
                m_strSql = strSql;

            }

        } catch (Exception e) {
            m_strSql = strSql;
        }

    }

    /**
     * Parses the text into this query's WHERE clause; no clearing or raw-text fallback happens
     * here.
     */
    public void setWhereString(String strWhere) {
        Parser parser = new Parser();
        parser.parseWhere(this, strWhere);
    }

    public void setHavingString(String strHaving) {
        Parser parser = new Parser();
        parser.parseHaving(this, strHaving);
    }

    public Query getUnion() {
        return m_secondaryQuery;
    }

    public int getUnionType() {
        return m_nSecondaryQueryType;
    }

    public void setUnionType(int type) {
        m_nSecondaryQueryType = type;
        queueDataChange(PCA_UNION, null, new Integer(type));
    }

    /**
     * Returns the 1-based position of the query in its union chain, counting from the head; for
     * example, in the chain P, A, B, query B gives 3. A query without a head gives 1, and -1 means
     * the chain from its head does not reach it.
     */
    public static int getUnionIndex(Query query) {
        int index = 1;
        Query tempQuery = query.getPrimaryQuery();

        if (tempQuery == null) {
            return 1;
        }

        for (; tempQuery != null; tempQuery = tempQuery.getUnion()) {

            if (tempQuery == query) {
                return index;
            }

            index++;

        }

        return -1;
    }

    public void setPrimaryQuery(Query primaryQuery) {

        m_primaryQuery = primaryQuery;
        queueStructureChange(PCA_UNION);

    }

    public Query getPrimaryQuery() {
        return m_primaryQuery;
    }

    /**
     * Sets all three union fields at once, without any check on the chain they form.
     */
    public void setUnion(Query primaryQuery, Query nextQuery, int type) {
        m_primaryQuery = primaryQuery;
        m_secondaryQuery = nextQuery;
        m_nSecondaryQueryType = type;

        queueStructureChange(PCA_UNION, PCT_ADD, nextQuery);
    }

    /**
     * Inserts nextQuery directly after this one. If this query already had a successor, nextQuery
     * takes over that successor and its union type; for example, A to C becomes A to B to C. A
     * query that had no head becomes the head, and nextQuery is pointed at that head.
     */
    public void addUnion(Query nextQuery, int type) {
        if (m_secondaryQuery != null) {
            nextQuery.setUnion(m_primaryQuery, m_secondaryQuery, m_nSecondaryQueryType);
        }

        m_secondaryQuery = nextQuery;
        m_nSecondaryQueryType = type;

        if (m_primaryQuery == null) {
            m_primaryQuery = this;
        }
        nextQuery.setPrimaryQuery(m_primaryQuery);

        queueStructureChange(PCA_UNION, PCT_ADD, nextQuery);
    }

    /**
     * Removes the direct successor by linking past it and taking over its union type, or 0 when it
     * was last. The queued change carries the new successor, not the removed query. A head left
     * without successors stops being a head.
     */
    public void deleteUnion() {
        m_nSecondaryQueryType = (m_secondaryQuery.getUnion() == null) ? 0 : m_secondaryQuery.getUnionType();
        m_secondaryQuery = m_secondaryQuery.getUnion();

        if ((m_primaryQuery == this) && (m_secondaryQuery == null)) {
            m_primaryQuery = null;
        }

        queueStructureChange(PCA_UNION, PCT_DELETE, m_secondaryQuery);
    }

    /**
     * Finds the query whose union points at this one and links it past this query. When this
     * query is the head, the head role moves to its successor, and every later member (and this
     * query) is pointed at it.
     */
    public void deleteFromUnion() {
        // Left at null when this query is the head, or when no member of the chain links to it.
        Query parent;

        for (parent = this.getPrimaryQuery(); parent != null; parent = parent.getUnion()) {
            if (parent.getUnion() == this) {
                break;
            }
        }

        // When this query is the head, it and every follower are pointed at the successor, which
        // becomes the new head.
        if (this == getPrimaryQuery()) {

            setPrimaryQuery(m_secondaryQuery);

            for (Query tempQuery = m_secondaryQuery; tempQuery != null; tempQuery = tempQuery.getUnion()) {
                tempQuery.setPrimaryQuery(m_secondaryQuery);
            }

        } else {
            // Otherwise the predecessor takes over this query's successor and union type.
            parent.setUnion(m_primaryQuery, m_secondaryQuery, m_nSecondaryQueryType);
        }

        if ((m_primaryQuery == this) && (m_secondaryQuery == null)) {
            m_primaryQuery = null;
        }

        queueStructureChange(PCA_UNION, PCT_DELETE, this);
    }

    public int getLimits() {
        return m_limits;
    }

    public void setLimits(int limits) {
        m_limits = limits;
    }

    public boolean getLimit(int limitToCheck) {
        return ((m_limits & limitToCheck) != 0);
    }

    /**
     * Keeps only the data source functions whose return type matches the fixed code passed here;
     * returns null without a data source.
     */
    public FunctionList getValidConditionals() {

        if (m_dataSource != null) {
            return (m_dataSource.getProperties().getAllFunctions().getSubsetByReturnType(32768));
        } else {
            return null;
        }

    }

    /**
     * Returns the first valid conditional that accepts the character, or null when none does.
     */
    public Function getConditionalByShortCut(char charToMatch) {

    	FunctionList conditionalList = this.getValidConditionals();

        for (int index = 0; index < conditionalList.size(); index++) {

            Function conditional = conditionalList.elementAt(index);

            if (conditional.hasShortCut(charToMatch)) {
                return conditional;
            }

        }

        return null;
    }

    public DataSource getDataSource() {
        return m_dataSource;
    }

    public SqlProperties getSqlProperties() {
        return m_dataSource.getProperties();
    }

    public FunctionList getDataSourceFunctions() {
        return m_dataSource.getProperties().getAllFunctions();
    }

    public Function getDataSourceFunction(int iFunctionType, String functionName, int priParmType, int functionReturnType, int nParms) {
        return getDataSourceFunctions().findFunction(iFunctionType, functionName, priParmType, functionReturnType, nParms);
    }

    /**
     * Gathers expressions from result items, WHERE, HAVING, group items and order items in that
     * order. Because of expression sharing the same object can appear more than once, and group or
     * order items linked to result items add nothing of their own when their expression is null.
     */
    public ExpressionList getExpressions() {

        ExpressionList expressionList = new ExpressionList();

        for (int index = 0; index < m_resultItems.size(); index++) {

            Expression expression = m_resultItems.elementAt(index).getExpression();

            if (expression != null) {
                expressionList.addElement(expression);
            }

        }

        ExpressionList newList = m_whereFilterTree.getExpressions();

        expressionList.add(newList);

        newList = m_havingFilterTree.getExpressions();
        expressionList.add(newList);

        for (int index = 0; index < m_groupItems.size(); index++) {

            Expression expression = m_groupItems.elementAt(index).getExpression();

            if (expression != null) {
                expressionList.addElement(expression);
            }

        }

        for (int index = 0; index < m_orderItems.size(); index++) {

            Expression expression = m_orderItems.elementAt(index).getExpression();

            if (expression != null) {
                expressionList.addElement(expression);
            }

        }

        return expressionList;

    }

    /**
     * Tables count only if they implement RefreshInterface; every expression from getExpressions
     * is added.
     */
    protected RefreshInterfaceList getRefreshableObjects() {

        RefreshInterfaceList objectList = new RefreshInterfaceList();
        TableList tableList = this.getTables();

        for (int index = 0; index < tableList.size(); index++) {

            if (tableList.elementAt(index) instanceof RefreshInterface) {
                objectList.addElement((RefreshInterface) tableList.elementAt(index));
            }

        }

        ExpressionList expressionList = this.getExpressions();

        for (int index = 0; index < expressionList.size(); index++) {
            objectList.addElement(expressionList.elementAt(index));
        }

        return objectList;

    }

    /**
     * Each refreshable object adds its own entries to the shared map for the new data source.
     */
    public RefreshMapTable getDefaultRefreshMapping(DataSource newDso) {

        RefreshMapTable refreshMapTable = new RefreshMapTable();
        RefreshInterfaceList refreshList = getRefreshableObjects();

        for (int index = 0; index < refreshList.size(); index++) {

            RefreshInterface oldObject = refreshList.elementAt(index);
            oldObject.getDefaultRefreshMapping(newDso, refreshMapTable);

        } // next refresh object

        return refreshMapTable;

    }

    /**
     * Tries the switch with the default mapping. If that succeeds, the query is cleared and the
     * switch is repeated on the empty model, and an error is added if that second switch fails. If
     * the first switch fails, the query is left as the failed attempt left it.
     */
    public void setDataSource(DataSource newDso) {

        setDataSource(newDso, null);

        if (failureHasOccurred()) {
            return;
        }

        clear();
        setDataSource(newDso, null);

        if (failureHasOccurred()) {
            addError(bundle.getString("Message.Query.badDataSource.txt"));
            return;
        }

    }

    /**
     * The data source field is switched before the mapping is checked, so a missing mapping
     * returns with the new data source already in place and nothing refreshed. A complete map is
     * applied to every refreshable object, and then a data change carrying the old data source is
     * queued.
     */
    public void setDataSource(DataSource newDso, RefreshMapTable mapTable) {

        DataSource oldDso = m_dataSource;
        m_dataSource = newDso;

        if (mapTable == null) {
            mapTable = getDefaultRefreshMapping(newDso);
        }

        // ensure that the map is complete before attempting the refresh
        Enumeration keys = mapTable.keys();

        while (keys.hasMoreElements()) {

            Object key = keys.nextElement();
            Object newDsoMapping = mapTable.get(key);

            if (newDsoMapping == null) {
                addError(bundle.getString("Message.Query.noDataSourceSwitch.txt"));
                return;
            }

        } // next mapping

        RefreshInterfaceList refreshList = getRefreshableObjects();

        for (int index = 0; index < refreshList.size(); index++) {

            RefreshInterface oldObject = refreshList.elementAt(index);
            oldObject.refresh(newDso, mapTable);

        }

        queueDataChange(PCA_DATASOURCE, DataSourcePropertyChange, oldDso);
    }

    public void setShowLabels(boolean doShow) {
        m_showLabels = doShow;
    }

    public boolean isShowLabels() {
        return m_showLabels;
    }

	public PropertyChangeHandler getPropertyChangeHandler() {
        return getMessageHandler();
    }

    /**
     * Creates a handler on first use if none exists; property changes go to the same handler.
     */
    public MessageHandler getMessageHandler() {
        if (m_messageHandler == null) {
            m_messageHandler = new MessageHandler();
        }

        return m_messageHandler;
    }

    public void openQueryFromView(String viewName, String password){
    	openQueryFromView(null, false, viewName, password);
    }

    public void openQueryFromView(String viewName){
    	openQueryFromView(null, false, viewName);
    }

    /**
     * Opens the query from the named view without a password for the
     * view definition.
     */
    public void openQueryFromView(Frame parentFrame, boolean promptForPasswords, String viewName){
        openQueryFromView(parentFrame, promptForPasswords, viewName, null);
    }

    /**
     * Opens the query from the named view, passing the given password
     * for the view definition to the data source.
     */
    public void openQueryFromView(Frame parentFrame, boolean promptForPasswords, 
            String viewName, String password){
        // Any exception from fetching the view SQL or parsing it is recorded as an internal error
        // instead of being thrown; when the data source reports a failure, the SQL is not parsed.
        try {
        	String viewSql = getDataSource().getViewSql(parentFrame, promptForPasswords, viewName, this, password);
        	
        	if (!failureHasOccurred()){
        		setSQL(viewSql);	
        	}
        } catch (Exception exception) {
            getMessageHandler().addInternalError(exception);
        }
    }

    /**
     * The view is created from the current SQL, which may be raw text kept by setSQL.
     */
    public void saveQueryToView(String viewName, String passwordForViewDefinition){
    	
        String strQuery = getSql();
        DataSource dso = getDataSource();
        
        dso.createView(strQuery, viewName, passwordForViewDefinition);

        queueStructureChange(PCA_DATASOURCE, PCT_ADD, viewName);
    }

    public void saveQueryToTable(String tableName)
    {
        String strQuery = getSql();
        getDataSource().createTable(strQuery, tableName);

        queueStructureChange(PCA_DATASOURCE, PCT_ADD, tableName);
    }

    /**
     * Reads the file in 512-character chunks and stops at end of stream or at the first read that
     * returns fewer characters than the buffer. Text that starts with an XML declaration after
     * trimming is loaded by XmlUtil from the same path; anything else is parsed as SQL. Any
     * exception becomes an error message.
     */
    public void openQueryFromFile(String path) {

        try {

            FileReader input = new FileReader(path);
            StringBuffer strSql = new StringBuffer();
            int cChars = 0;
            char[] cbuf = new char[512];


            do {

                cChars = input.read(cbuf);

                if (cChars == -1) {
                    break;
                }

                strSql.append(cbuf, 0, cChars);

            }
            while (cChars == cbuf.length);

            input.close();

            String trimmedSql = strSql.toString().trim();

            if (trimmedSql.startsWith("<?xml")) {

                XmlUtil.readXml(path, this, getMessageHandler());

            } else {
                clear();
                setSQL(strSql.toString().trim());
            }

        } catch (Exception e) {
            addError(e.toString());
        }

    }

    /**
     * Writes the SQL after formatting it with QueryUtils for this data source; I/O errors become
     * error messages.
     */
    public void saveQueryToFile(String path) {

        String selectString = getSql();

        try {

            FileWriter output = new FileWriter(path);
            output.write(QueryUtils.formatSql(selectString, m_dataSource));
            output.close();

        } catch (Exception e) {
            addError(e.toString());
        }

    }

    /**
     * Returns the order item already linked to this result item. Failing that, it links the first
     * unlinked order item whose expression is equivalent. Returns null when neither exists.
     */
    protected OrderItem _orderItemResyncAdded(ResultItem resultItem) {

        int index;

        for (index = 0; index < m_orderItems.size(); index++) {
            OrderItem orderItem = m_orderItems.elementAt(index);
            if (orderItem.getResultItem() == resultItem) {
                return orderItem;
            }
        }

        // not found an exact match, try to match an unlinked order item by expression
        Expression resultExp = resultItem.getExpression();
        for (index = 0; index < m_orderItems.size(); index++) {
            OrderItem orderItem = m_orderItems.elementAt(index);
            if ((orderItem.getResultItem() == null) &&
                    (resultExp.equivalentTo(this, orderItem.getExpression()))) {

                orderItem.setResultItem(resultItem);
                return orderItem;
            }
        }

        return null;
    }

    /**
     * Same two-step lookup for group items. addResultItem uses a null result here to decide
     * whether auto-grouping should add a new group item.
     */
    protected GroupItem _groupItemResyncAdded(ResultItem resultItem) {

        int index;

        for (index = 0; index < m_groupItems.size(); index++) {
            GroupItem groupItem = m_groupItems.elementAt(index);
            if (groupItem.getResultItem() == resultItem) {
                return groupItem;
            }
        }

        // not found an exact match, try to match an unlinked group item by expression
        Expression resultExp = resultItem.getExpression();
        for (index = 0; index < m_groupItems.size(); index++) {
            GroupItem groupItem = m_groupItems.elementAt(index);
            if ((groupItem.getResultItem() == null)
                    && (resultExp.equivalentTo(this, groupItem.getExpression()))) {

                groupItem.setResultItem(resultItem);
                return groupItem;
            }
        }

        return null;
    }

    /**
     * Gives the first linked order item its own clone of the expression, so it no longer depends
     * on the deleted result item. If cloning fails, an internal error is reported and the
     * expression is left unchanged.
     */
    protected void _orderItemResyncDeleted(ResultItem resultItem) {

        for (int index = 0; index < m_orderItems.size(); index++) {
            OrderItem orderItem = m_orderItems.elementAt(index);
            if (orderItem.getResultItem() == resultItem) {
                try {
                    orderItem.setExpression((Expression) resultItem.getExpression().clone());
                } catch (CloneNotSupportedException e) {
                    m_messageHandler.addInternalError(bundle, "Message.Query.cantCopyExpression.txt");
                }
                break;
            }
        }
    }

    protected void _groupItemResyncDeleted(ResultItem resultItem) {

        for (int index = 0; index < m_groupItems.size(); index++) {
            GroupItem groupItem = m_groupItems.elementAt(index);
            if (groupItem.getResultItem() == resultItem) {
                try {
                    groupItem.setExpression((Expression) resultItem.getExpression().clone());
                } catch (CloneNotSupportedException e) {
                    m_messageHandler.addInternalError(bundle, "Message.Query.cantCopyExpression.txt");
                }
                break;
            }
        }
    }

    /**
     * Returns the expression of the first result item whose expression is equivalent, or whose
     * alias equals this expression's generated SQL, and otherwise the expression itself. The
     * listener, if given, is registered on the matching item. For compound expressions each
     * non-null parameter is shared recursively and replaced in place, even when the whole
     * expression matched a result item.
     */
    public Expression shareExpressionWithResultItem(Expression expression, ModelChangeListener listener) {

        int index;
        Expression returnExpression = expression;
        ResultItemList resultList = getResultItems();
        String expressionString = expression.generateSQL(getSqlLogic(), 2);

        for (index = 0; index < resultList.size(); index++) {
            ResultItem resultItem = resultList.elementAt(index);
            if (resultItem.getExpression().equivalentTo(this, expression) ||
                    resultItem.getAliasString().equals(expressionString)) {

                returnExpression = resultItem.getExpression();

                if (listener != null) {
                    resultItem.addPropertyListener(listener, PCA_RESULT_ITEMS);
                }

                break;
            }
        }

        if (expression instanceof CompoundExpression) {

            CompoundExpression compound = (CompoundExpression) expression;
            ExpressionList parmList = compound.getParameters();
            for (int index1 = 0; index1 < parmList.size(); index1++) {
                Expression oldParmExpression = parmList.elementAt(index1);
                if (oldParmExpression != null) {
                    Expression newParmExpression = shareExpressionWithResultItem(oldParmExpression, listener);
                    if (oldParmExpression != newParmExpression) {
                        parmList.setElementAt(newParmExpression, index1);
                    }
                }
            }

            return returnExpression;

        } else {
            return returnExpression;
        }


    }

    /**
     * Links the order item to the first result item that has an equivalent expression and, if the
     * item already has a result item, the same alias, and is not already linked by another order item. The whole order list is scanned each
     * time, including the item itself.
     */
    protected void _shareWithResultItem(OrderItem item) {

        int index;
        ResultItemList resultList = getResultItems();
        OrderItemList orderList = getOrderItems();

        for (index = 0; index < resultList.size(); index++) {
            ResultItem resultItem = resultList.elementAt(index);
            if (resultItem.getExpression().equivalentTo(this, item.getExpression()) &&
                    (item.getResultItem() == null || resultItem.getAliasString().equals(item.getResultItem().getAliasString()))) {

                boolean bUsed = false;
                int orderIndex = 0;
                for (; orderIndex < orderList.size(); orderIndex++) {
                    OrderItem orderItem = orderList.elementAt(orderIndex);
                    if (orderItem.getResultItem() == resultItem) {
                        bUsed = true;
                    }
                }

                if (!bUsed) {
                    item.setResultItem(resultItem);
                    break;
                }
            }
        }
    }

    /**
     * Mirrors the order item version: the item is linked to the first equivalent result item, with
     * a matching alias if the item is already linked, that no group item in the list, including
     * this one, is linked to yet.
     */
    protected void _shareWithResultItem(GroupItem item) {

        int index;
        ResultItemList resultList = getResultItems();
        GroupItemList groupList = getGroupItems();

        for (index = 0; index < resultList.size(); index++) {
            ResultItem resultItem = resultList.elementAt(index);
            if (resultItem.getExpression().equivalentTo(this, item.getExpression()) &&
                    (item.getResultItem() == null || resultItem.getAliasString().equals(item.getResultItem().getAliasString()))) {

                boolean bUsed = false;
                int groupIndex = 0;
                for (; groupIndex < groupList.size(); groupIndex++) {
                    GroupItem groupItem = groupList.elementAt(groupIndex);
                    if (groupItem.getResultItem() == resultItem) {
                        bUsed = true;
                    }
                }

                if (!bUsed) {
                    item.setResultItem(resultItem);
                    break;
                }
            }
        }
    }

}
