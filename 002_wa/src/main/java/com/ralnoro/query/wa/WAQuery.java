package com.ralnoro.query.wa;

import com.ralnoro.codegen.CodegenException;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.ForeignKey;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.KeyAssociation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.UniqueKey;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.Relationship;
import com.ralnoro.query.datasources.RelationshipList;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.wadmin.visuals.ParametersModel;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.ExpressionParser;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *
 * This class is the WAdmin extension of the
 * com.ralnoro.query.Query class.  This class is the specific representation
 * of a model object for WAdmin.
 *
 */
public class WAQuery
        extends Query
{
    /**
     * key references to the underlying meta objects
     */
    protected Select m_select;

    protected TransformationStep m_transformationStep;

    protected boolean m_bLoaded = false;

    protected boolean m_quote = false;

    protected boolean m_bCodegen = false;

    protected String m_origSQL;
    protected boolean m_hasSamePhysicalTable;

    protected Vector m_vQualifiedNames;

    protected boolean b_hasDerivedResultItems = false;

    /**
     *  a resource bundle for getting the external strings
     */
    private WAdminResource bundle = WAdminResource.getBundle(WAQuery.class);

    /**
     * Constructor for the WAQuery.
     *
     * It takes a WAdminDataSource and a metadata object, which may be either
     * a TransformationStep or a Select.
     */
    public WAQuery(WAdminDataSource ds, CMetadata obj)
    {
        super(ds);
        m_transformationStep = null;
        m_select = null;
        m_origSQL = "";
        if (obj instanceof TransformationStep)
        {
            m_transformationStep = (TransformationStep) obj;
        }
        else if (obj instanceof Select)
        {
            m_select = (Select) obj;
        }
        setAutoGroup(false);
    }

    public void reloadModelFromMetadata()
    {
        try
        {
            m_bLoaded = false;
            clear();

            m_dataSource = new WAdminDataSource();
            // reset the message handler on the possibly new datasource (if
            // associated objects exist)
            m_messageHandler.removeAllMessages();
            loadModelFromMetadata();
            getPropertyChangeHandler().firePropertyChanges();
        }
        catch (QueryException qe)
        {
            System.err.println("Error reloading query model from metadata: " + qe.getMessage());
            qe.printStackTrace();
        }
    }

    public boolean loadModelFromMetadata(boolean isCodegen)
    {
        m_bCodegen = isCodegen;
        return loadModelFromMetadata();
    }

    /**
     * Loads the query model from the metadata for the entity.
     * This method creates the data source for the query, creates all
     * the tables and if necessary, creates result and order columns.
     * If the model was already loaded, not action takes place.
     * @return true if the model was loaded
     */
    public boolean loadModelFromMetadata()
    {
        boolean retValue = false;
        try
        {
            if (loadSelect())
            {
                retValue = true;
                m_origSQL = "";
                if (!m_bLoaded)
                {
                    // Look for the SQL vlaue in the SourceSpecifications
                    TextStore sourcecode = null;
                    for (int sourceIndex = 0; sourceIndex < m_select.getSourceSpecifications().size(); sourceIndex++)
                    {
                        Root obj = (Root) m_select.getSourceSpecifications().get(sourceIndex);
                        if (obj instanceof TextStore && obj.getName().equals("SQL"))
                        {
                            sourcecode = (TextStore) obj;
                        }
                    }
                    String sql = null;
                    if (sourcecode != null)
                    {
                        sql = sourcecode.getStoredText();
                        // Only system-generated selects (IsUserDefined == 0) treat text shorter
                        // than five characters as absent; a user-defined select keeps even a very
                        // short SQL string.
                        if (m_select.getIsUserDefined() == 0 && sql != null && sql.length() < 5)
                        {
                            sql = null; // empty/null SQL Source
                        }
                        if (sql != null && sql.indexOf("DISTINCT ") == 0)
                        {
                            setDuplicateRowsRule(0);
                            // The prefix "DISTINCT " is nine characters, so substring(9) leaves
                            // the SQL starting at the first select item; the rule is recorded
                            // through setDuplicateRowsRule(0) instead of staying in the text.
                            sql = sql.substring(9);
                        }
                    }

                    List searchSourceList = new Vector();
                    AssociationList classifierSources = m_select.getClassifierSources();
                    int clsSourcesSize = classifierSources.size();
                    addTablesFromClassifierSources(classifierSources, searchSourceList);

                    // prevent autojoin from adding relationships that were not in the initial SQL
                    // or creating them if there is no SQL
                    enableAutoJoin(sql == null);

                    int i;  // temp counter
                    for (i = 0; classifierSources != null && i < clsSourcesSize; i++)
                    {
                        DataSourceTable wadsTable = ((WAdminDataSource) m_dataSource).getTable((DataTable) classifierSources.elementAt(i));
                        if (wadsTable != null)
                        {
                            // the name is created (instead of using the table name) because
                            // of the tables are added by their original SAS names and not by
                            // the DBMS names.  If no aliasing was required, the variables
                            // would be the same.
                            String alias = _findUniqueTableName(wadsTable.getName(), 0);
                            Table qTable = addTable(wadsTable);
                            // only an aliased table should have a correlation name
                            if (!alias.equals(wadsTable.getName()))
                            {
                                qTable.setCorrelationName(alias);
                            }
                            // This null check comes after setCorrelationName has already used
                            // qTable, so it only affects which debug message is logged.
                            if (qTable != null)
                            {
                                Workspace.getDefaultLogger().debug("Added table <" + qTable.getName() + "> to query");
                            }
                            else
                            {
                                Workspace.getDefaultLogger().debug("Could not add <" + wadsTable.getName() + "> to query");
                            }
                        }
                    }

                    // Keep the source addition separate from the result items to prevent the query
                    // logic from seeing all the columns as 'used' columns.
                    PhysicalTable MainWork = null;
                    AssociationList targetTableList = m_select.getClassifierTargets();
                    for (i = 0; i < targetTableList.size(); i++)
                    {
                        // There should only be one, but this loop works if there are more.
                        // It finds the last table in the list
                        MainWork = (PhysicalTable) targetTableList.elementAt(i);
                    }
                    if (MainWork != null)
                    {
                        // Create the result column items
                        AssociationList featureMapList = m_select.getFeatureMaps();
                        AssociationList colList = MainWork.getColumns();
                        // The name starts non-empty so the loop condition holds on the first pass;
                        // an empty or null name throws inside the loop anyway.
                        String name = "abc";    // initialized so that NPE won't occur
                        for (int j = 0; j < colList.size() && name != null && name.length() > 0; j++)
                        {
                            Column mCol = (Column) colList.elementAt(j);
                            name = mCol.getSASColumnName();
                            if (name == null || name.length() < 1)
                            {
                                throw new NoSuchFieldError(bundle.getString("WAQuery.NoColumnName.txt"));
                            }
                            int length = mCol.getSASColumnLength();
                            if (length < 1)
                            {
                                throw new NoSuchFieldError(bundle.getString("WAQuery.NoColumnLength.txt"));
                            }
                            String expression = "";
                            String format = "";
                            boolean isAliasRequired = true;
                            // Feature maps are matched to target columns by FQID, so a renamed
                            // target column still finds its map.
                            int k = findTargetColumnIDInFeatureMapList(featureMapList, mCol.getFQID());
                            if (k >= 0)
                            {
                                FeatureMap featureMap = (FeatureMap) featureMapList.elementAt(k);
                                // Only the first feature target is read; the map is expected to
                                // describe this single target column.
                                Column targetColumn = (Column) featureMap.getFeatureTargets().elementAt(0);
                                Workspace.getDefaultLogger().debug("Feature map for <" + name + ">: " + featureMap.getTransformRole() + " with " + featureMap.getFeatureSources().size() + " source");
                                String mapRole = featureMap.getTransformRole();
                                if (mapRole.equals("ONETOONE") || mapRole.equals("1:1"))
                                {
                                    AssociationList featureSources = featureMap.getFeatureSources();
                                    if (featureSources != null && featureSources.size() > 0)
                                    {
                                        Column sourceColumn = (Column) featureSources.elementAt(0);
                                        // check to see if the column name is changed
                                        expression = "";
                                        com.ralnoro.query.models.Column qCol = findColumnInQuery(sourceColumn);
                                        if (qCol != null)
                                        {
                                            Table aTable = qCol.getParent();
                                            String tAlias = aTable.getCorrelationName();
                                            if (tAlias == null || tAlias.length() < 1)
                                            {
                                                // Without a correlation name the column is qualified
                                                // by the table's display name; with one, by the
                                                // alias, so the expression matches the FROM clause.
                                                expression = ((WAdminSqlLogic) getSqlLogic()).genIdentifier(aTable.getDisplayName()) + ".";
                                            }
                                            else
                                            {
                                                expression = ((WAdminSqlLogic) getSqlLogic()).genIdentifier(tAlias) + ".";
                                            }
                                        }
                                        expression = expression + ((WAdminSqlLogic) getSqlLogic()).genIdentifier(sourceColumn.getSASColumnName());

                                        // This check runs after the name has already been used to
                                        // build the expression, so an empty source name still
                                        // throws but only after that step.
                                        if (sourceColumn.getSASColumnName().length() < 1)
                                        {
                                            throw new NoSuchFieldError(bundle.getString("WAQuery.NoColumnName.txt"));
                                        }
                                        if (sourceColumn.getSASColumnName().equalsIgnoreCase(targetColumn.getSASColumnName()))
                                        {
                                            isAliasRequired = false;
                                        }

                                        // if the column length are not equal, we need a format
                                        if (sourceColumn.getSASColumnLength() != targetColumn.getSASColumnLength())
                                        {
                                            if (targetColumn.getSASColumnType().charAt(0) == 'C')
                                            {
                                                format = "$" + targetColumn.getSASColumnLength() + ".";
                                            }
                                            else
                                            {
                                                format = targetColumn.getSASColumnLength() + ".";
                                            }
                                        }
                                    }
                                }
                                else if (mapRole.equals("DERIVED") || mapRole.equals("Derived"))
                                {
                                    // read the source code expression if there is one
                                    TextStore expr = (TextStore) featureMap.getSourceCode();
                                    if (expr != null)
                                    {
                                        if (expr.getStoredText().length() > 0)
                                        {
                                            expression = expr.getStoredText();
                                            // detokenize
                                            expression = ExpressionParser.detokenizeString(expression, featureMap, m_quote);
                                        }
                                    }

                                    // a derived column always gets a format from the target column
                                    if (targetColumn.getSASColumnType().charAt(0) == 'C')
                                    {
                                        format = "$" + targetColumn.getSASColumnLength() + ".";
                                    }
                                    else
                                    {
                                        format = targetColumn.getSASColumnLength() + ".";
                                    }

                                    // if a derived column is found, the sql must be explicitly set in order to preserve the
                                    // select list.  changes to the query will show what changes the user makes
                                    if (!b_hasDerivedResultItems)
                                    {
                                        b_hasDerivedResultItems = true;
                                    }
                                }
                            }
                            // Columns without a usable mapping (no map, unknown role, or an empty
                            // expression) produce no result item at all.
                            if (expression.length() >= 1)
                            {
                                Workspace.getDefaultLogger().debug("Adding result item <" + expression +
                                        "> with format <" + format + ">");
                                ResultItem item = addResultItem(Expression.createInstance(this, expression));
                                // An alias is set whenever a format is present, because a
                                // formatted expression has no column name of its own.
                                if (isAliasRequired || format.length() > 0)
                                {
                                    item.setAlias(mCol.getSASColumnName());
                                }
                                if (format.length() > 0)
                                {
                                    item.setFormat(format);
                                }
                            }
                        }
                    }

                    // finished with loading select list items, source tables, etc.  Setup joins.
                    if (sql != null)
                    {
                        Workspace.getDefaultLogger().debug("Found SQL <" + sql + ">");
                        if (m_select.getIsSubstitutionAllowed() == 1)
                        {
                            // parse the new sql and change all assigned values to variable names
                            String temp = getSql();
                            int indTemp = temp.indexOf(" FROM ");
                            // The stored SQL begins after SELECT (and after any DISTINCT), so the
                            // select list generated from the model is reused: everything up to and
                            // including the space before " FROM " is kept and the stored text is
                            // appended. If the generated SQL has no " FROM ", indexOf returns -1
                            // and the whole stored text is used unchanged.
                            sql = temp.substring(0, indTemp + 1) + sql;

                            // detokenize the string
                            ExpressionParser.setServer(((WAdminDataSource) m_dataSource).getServer());
                            // The server is set only around detokenizing and is cleared
                            // afterwards, so no later caller of ExpressionParser sees this data
                            // source's server.
                            sql = ExpressionParser.detokenizeString(sql, m_select, m_quote);
                            ExpressionParser.setServer(null);
                        }
                        setSQL(sql);
                        // check to see if there is more than one table with
                        // the same datatable reference
                        Vector vBadTables = new Vector();
                        for (i = 0; classifierSources != null && i < clsSourcesSize; i++)
                        {
                            // Go through all the metadata tables and find the matching query table
                            DataTable metaTable = (DataTable) classifierSources.elementAt(i);
                            String metaFQID = metaTable.getFQID();
                            TableList queryTableList = getTables();
                            boolean found = false;
                            int saved = 0;
                            for (int j = 0; j < queryTableList.size(); j++)
                            {
                                Table queryTable = queryTableList.elementAt(j);
                                String queryTableFQID = ((DataTable) queryTable.getDataSourceTable().getUnderlyingTable()).getFQID();
                                if (metaFQID.equalsIgnoreCase(queryTableFQID))
                                {
                                    // Each match on the same FQID increments saved; from the
                                    // second match on, the query table is recorded as a duplicate
                                    // that may have been bound to the wrong data source table.
                                    saved++;
                                    found = true;
                                }
                                if (saved > 1)
                                {
                                    vBadTables.add(queryTable);
                                }
                            }
                            if (!found)
                            {
                                // the table in the metadata was not found in the query, so it must be added.
                                DataSourceTable wadsTable = ((WAdminDataSource) m_dataSource).getTable(metaTable);
                                // When a metadata table is missing from the query but a duplicate
                                // with the same name exists, that duplicate is rebound to this
                                // table instead of adding a new one.
                                if (vBadTables.size() != 0)
                                {
                                    // possible the table exists but it was given the same
                                    // table name and the default assigned fqid name
                                    boolean badfound = false;
                                    for (int badIndex = 0; badIndex < vBadTables.size(); badIndex++)
                                    {
                                        Table badTable = (Table) vBadTables.get(badIndex);
                                        String tableName = badTable.getName();
                                        if (tableName.equals(wadsTable.getName()))
                                        {
                                            fixDataSourceProblem(badTable, wadsTable);
                                            vBadTables.remove(badIndex);
                                            badfound = true;
                                            break;
                                        }
                                    }
                                    if (!badfound)
                                    {
                                        // Auto-join is turned on only for tables the stored SQL
                                        // did not mention, so they are joined to the rest
                                        // automatically.
                                        enableAutoJoin(true);
                                        addTable(wadsTable);
                                        Workspace.getDefaultLogger().debug("Added table <" + wadsTable.getName() + "> to query");
                                    }
                                }
                                else
                                {
                                    enableAutoJoin(true);
                                    addTable(wadsTable);
                                    Workspace.getDefaultLogger().debug("Added table <" + wadsTable.getName() + "> to query");
                                }
                            }
                        }
                        TableList qTables = getTables();
                        for (int tableIndex = 0; tableIndex < qTables.size(); tableIndex++)
                        {
                            Table qTable = qTables.elementAt(tableIndex);
                            String oAlias = qTable.getName();
                            String nAlias = qTable.getCorrelationName();
                            if (nAlias != null && nAlias.length() > 0)
                            {
                                // Result expressions were built with the table name; once a table
                                // carries a different correlation name they are rewritten to use
                                // the alias.
                                if (!oAlias.equals(nAlias))
                                {
                                    ((WAdminSqlLogic) qTable.getSqlLogic()).updateResultsWithNewAlias(oAlias, nAlias);
                                }
                            }
                        }
                    }
                    else if (b_hasDerivedResultItems)
                    {
                        // the sql must be explicitly set in order to preserve the
                        // select list.  changes to the query will show what changes the user makes
                        String strSQL = getSql();
                        setSQL(strSQL);
                    }

                    // Order By
                    if (m_orderItems.size() > 0)
                    {
                        m_orderItems.removeAllElements();
                    }
                    OrderByClause m_orderByClause = m_select.getOrderByForSelect();
                    if (m_orderByClause != null)
                    {
                        AssociationList lColumns = m_orderByClause.getColumns();
                        if (lColumns != null && lColumns.size() > 0)
                        {
                            for (int orderIndex = 0; orderIndex < lColumns.size(); orderIndex++)
                            {
                                Column col = (Column) lColumns.get(orderIndex);
                                String sortOrder = col.getSortOrder();

                                ResultItem resultItem = findResultNameInQuery(col.getSASColumnName());
                                if (resultItem != null)
                                {
                                    OrderItem order = null;

                                    // Only the first target feature map is checked, and a column
                                    // with no target map throws here.
                                    if (((FeatureMap) col.getTargetFeatureMaps().get(0)).getTransformRole().equalsIgnoreCase("Derived"))
                                    {
                                        // Derived or formatted results are ordered by their
                                        // 1-based position in the select list; e.g. the third
                                        // result item becomes ORDER BY 3.
                                        int colNum = m_resultItems.indexOf(resultItem);
                                        Integer number = new Integer(colNum + 1);
                                        Parser parse = new Parser();
                                        Expression expression = parse.parseExpression(this, number.toString());
                                        order = new OrderItem(this, expression);
                                    }
                                    else
                                    {
                                        String expr = resultItem.getExpression().getDisplayString();
                                        int index = expr.indexOf("format=");
                                        if (index > -1)
                                        {
                                            int colNum = m_resultItems.indexOf(resultItem);
                                            Integer number = new Integer(colNum + 1);
                                            Parser parse = new Parser();
                                            Expression expression = parse.parseExpression(this, number.toString());
                                            order = new OrderItem(this, expression);
                                        }
                                        else
                                        {
                                            order = new OrderItem(resultItem);
                                        }
                                    }
                                    // Direction 2 means descending; any other stored sort order
                                    // keeps the default direction.
                                    if (sortOrder.toUpperCase().equals("DESCENDING"))
                                    {
                                        order.setSortingDirection(2);
                                    }
                                    addOrderItem(order);
                                }
                            }
                        }
                    }

                    // Group By
                    if (m_groupItems.size() > 0)
                    {
                        m_groupItems.removeAllElements();
                    }
                    GroupByClause m_groupByClause = m_select.getGroupByForSelect();
                    if (m_groupByClause != null)
                    {
                        AssociationList glColumns = m_groupByClause.getColumns();
                        GroupItem group = null;
                        if (glColumns != null && glColumns.size() > 0)
                        {
                            for (int groupColIndex = 0; groupColIndex < glColumns.size(); groupColIndex++)
                            {
                                Column col = (Column) glColumns.get(groupColIndex);
                                ResultItem resultItem = findResultNameInQuery(col.getSASColumnName());
                                if (resultItem != null)
                                {
                                    List alFM = col.getTargetFeatureMaps();
                                    boolean isInteger = false;
                                    boolean isColumnDerived = false;
                                    for (int fmIndex = 0; fmIndex < alFM.size(); fmIndex++)
                                    {
                                        FeatureMap fM = (FeatureMap) alFM.get(fmIndex);
                                        if (fM != null)
                                        {
                                            String role = fM.getTransformRole();
                                            // A SQLGROUPBYINTEGER map means the group item was
                                            // saved by position, so it is rebuilt as the 1-based
                                            // number and the search stops.
                                            if (role.equalsIgnoreCase("SQLGROUPBYINTEGER"))
                                            {
                                                int colNum = m_resultItems.indexOf(resultItem);
                                                Integer number = new Integer(colNum + 1);
                                                Parser parse = new Parser();
                                                Expression expression = parse.parseExpression(this, number.toString());
                                                group = new GroupItem(this, expression);
                                                isInteger = true;
                                                break; // we want this
                                            }
                                            if (role.equalsIgnoreCase("DERIVED"))
                                            {
                                                isColumnDerived = true;
                                            }
                                        }
                                    }

                                    // A derived column that was not grouped by position cannot be
                                    // grouped by name, so loading stops and returns false after
                                    // showing a message.
                                    if (!isInteger && isColumnDerived)
                                    {
                                        MessageUtil.displayMessage(bundle.messageString("WAQuery.GroupByDerivedError.txt", col.getSASColumnName()), 0);
                                        return false;
                                    }

                                    if (!isInteger)
                                    {
                                        Expression expr = resultItem.getExpression();
                                        String format = resultItem.getFormat();
                                        // Only a plain column without a format is grouped by the
                                        // result item itself; anything else is grouped by
                                        // position.
                                        if (format == null && !(expr instanceof UnparsedExpression))
                                        {
                                            group = new GroupItem(resultItem);
                                        }
                                        else
                                        {
                                            int colNum = m_resultItems.indexOf(resultItem);
                                            Integer number = new Integer(colNum + 1);
                                            Parser parse = new Parser();
                                            Expression expression = parse.parseExpression(this, number.toString());
                                            group = new GroupItem(this, expression);
                                        }
                                    }
                                    addGroupItem(group);
                                }
                            }
                        }
                    }
                }
                // The SQL is recorded after every load so saveModelToMetadata can tell whether the
                // user changed anything.
                m_origSQL = getSql();
            }
        }
        catch (MdException me)
        {
            MessageUtil.displayMetadataExceptionMessage(me, "Reading");
            retValue = false;
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
        // A RemoteException leaves retValue false as well, so the model is marked unloaded.
        m_bLoaded = retValue;
        return retValue;
    }

    /**
     * Saves the model to the metadata.  Depending upon the users choices, different metadata will be updated.
     * <PRE>
     *    1. The sql will be substituted in the stored text file
     *    2, Result columns that do not have matching feature maps will have feature maps built (deleting
     *       extra feature maps not needed).
     *    3. Order columns will be modified to match.
     * </PRE>
     * @param saveSQL Save the SQL
     * @param saveFeatureMaps Save the feature map
     * @param saveGroupby Save the GroupBy Columns (?)
     * @param saveOrderby Save the OrderBy Columns
     * @return true if the model was saved
     */
    public boolean saveModelToMetadata(boolean saveSQL, boolean saveFeatureMaps,
                                       boolean saveGroupby, boolean saveOrderby)
    {
        boolean retValue = false;
        try
        {
            // Nothing is written when the generated SQL equals the SQL captured at load time, and
            // the method then returns false.
            if (loadSelect() && !m_origSQL.equals(getSql()))
            {
                retValue = true;
                if (saveSQL)
                {
                    updateSQLSource();
                }

                if (saveFeatureMaps)
                {
                    updateFeatureMaps();
                }

                if (saveGroupby)
                {
                    updateGroupByClause();
                }

                if (saveOrderby)
                {
                    updateOrderByClause();
                }
            }
        }
        catch (Exception qe)
        {
            System.err.println("Error saving query model to metadata: " + qe.getMessage());
            qe.printStackTrace();
            retValue = false;
        }
        return retValue;
    }

    /**
     * Loads the Select variable based on the Transformation.
     */
    protected boolean loadSelect()
            throws MdException, RemoteException
    {
        if (m_transformationStep != null && m_select == null)
        {
            // The select is taken from the first transformation of the step, and only once; later
            // calls reuse it.
            m_select = (Select) m_transformationStep.getTransformations().elementAt(0);
        }
        return m_select != null;
    }

    /**
     * Modifies the model the datasource tables.
     */
    private void updateSQLSource()
            throws MdException, RemoteException
    {
        String origSQL = getSql();
        boolean bDistinct = origSQL.indexOf("SELECT DISTINCT ") == 0;

        int index = origSQL.indexOf(" FROM ");
        // Only the part from FROM on is stored, because the select list is regenerated from the
        // feature maps on load; if " FROM " is at index 0 or 1, or missing, the whole SQL is kept.
        if (index > 1)
        {
            // keep only the part starting at FROM
            origSQL = origSQL.substring(index + 1);
        }
        // DISTINCT is put back in front because the select list containing it was cut away; the
        // load code strips these nine characters again.
        if (bDistinct)
        {
            origSQL = "DISTINCT " + origSQL;
        }

        Vector tablesAndCols = new Vector();
        // Tables come first and then all physical columns, which is the list the tokenizer
        // replaces with references in the stored text.
        TableList tList = getReferableTables();
        for (int i = 0; i < tList.size(); i++)
        {
            Object table = tList.elementAt(i).getDataSourceTable().getUnderlyingTable();
            tablesAndCols.add(table);
        }
        for (int i = 0; i < tList.size(); i++)
        {
            ColumnList cols = tList.elementAt(i).getColumns();
            for (int j = 0; j < cols.size(); j++)
            {
                com.ralnoro.query.models.Column col = cols.elementAt(j);
                if (col instanceof PhysicalColumn)
                {
                    tablesAndCols.add(((PhysicalColumn) col).getDataSourceColumn().getUnderlyingColumn());
                }
            }
        }

        ExpressionParser.setServer(((WAdminDataSource) m_dataSource).getServer());
        String parsedSQL = ExpressionParser.tokenizeString(origSQL, tablesAndCols, m_select, m_quote, m_quote);
        ExpressionParser.setServer(null);

        TextStore text = (TextStore) Workspace.getMdFactory().createComplexMetadataObject(
                m_select.getObjectStore(), null, "SQL", "TextStore", m_select.getRepositoryID(), null);

        text.setStoredText(parsedSQL);

        text.setDesc("SASJoin created SQL");

        // All existing source specifications are removed, so only the new SQL text store remains.
        m_select.getSourceSpecifications().flushAll();
        m_select.getSourceSpecifications().add(text);
        // The flag tells the load code the stored text begins after SELECT and holds tokens to
        // detokenize.
        m_select.setIsSubstitutionAllowed(1); //true
    }

    /**
     * Returns true if names should be quoted
     */
    public boolean isQuotingRequired()
    {
        return m_quote;
    }

    /**
     * Used to fix a problem in the DataSourceTable where two
     * tables have the same name and thus only one of the
     * DataSourceTables is added.  We have to fix up the results
     * and the relationships as well.
     * This is only implemented for one table at a time, adjust for more.
     */
    protected void fixDataSourceProblem(Table badTable, DataSourceTable goodDataSource)
    {
        // need to remove the bad table from the list
        m_tables.removeElement(badTable);
        queueStructureChange(PCA_TABLES, PCT_DELETE, badTable);
        // Only the first join whose table is the bad table is removed.
        for (int i = 0; i < m_joins.size(); i++)
        {
            if (m_joins.elementAt(i).getTable() == badTable)
            {
                queueStructureChange(PCA_JOINS, PCT_DELETE, m_joins.elementAt(i));
                m_joins.removeElementAt(i);
                break;
            }
        }

        // find the indices for the columns so that they can be readded if found.
        Vector badResultItemsNumbers = new Vector();
        // Indices are collected from the end, so result items are later replaced from the highest
        // position down.
        for (int index = m_resultItems.size() - 1; index >= 0; index--)
        {
            Expression expression = m_resultItems.elementAt(index).getExpression();
            ColumnList columnList = expression.getReferencedColumns();

            for (int colIndex = 0; colIndex < columnList.size(); colIndex++)
            {
                if (columnList.elementAt(colIndex).getParent() == badTable)
                {
                    badResultItemsNumbers.add(new Integer(index));
                    break;
                }
            }
        }

        // Now the join relationships need to be fixed up
        JoinRelationshipList joinList = getJoinRelationships();
        JoinRelationshipList savedJoinRelationshipList = new JoinRelationshipList();
        for (int index = joinList.size() - 1; index >= 0; index--)
        {
            // The elements are read from m_joinRelationships while the bound comes from
            // getJoinRelationships(); walking backwards lets deletion leave lower indices valid.
            JoinRelationship joinRelationship = m_joinRelationships.elementAt(index);
            if (joinRelationship.getLeftTable() == badTable || joinRelationship.getRightTable() == badTable)
            {

                savedJoinRelationshipList.addElement(joinRelationship);
                _deleteJoinRelationship(joinRelationship);
            }
            // The remaining joins are regrouped once, after the last relationship has been
            // examined.
            if (index == 0)
            {
                m_joins.groupJoinsFromList(m_joinRelationships);
            }
        }


        // Add new DataSourceTable
        Table newTable = addTable(goodDataSource);

        // Add all the backed up result items back on
        for (int i = 0; i < badResultItemsNumbers.size(); i++)
        {
            int badItem = ((Integer) badResultItemsNumbers.get(i)).intValue();
            Expression expression = m_resultItems.elementAt(badItem).getExpression();
            // Every result item that referenced the bad table is assumed to be a plain column
            // expression; other expression kinds fail this cast.
            com.ralnoro.query.models.Column columnToAdd = ((ColumnExpression) expression).getColumn();
            deleteResultItem(m_resultItems.elementAt(badItem));
            // The item is re-added at its old position so select-list order, and any positional
            // ORDER BY or GROUP BY, stays the same.
            addResultItem(columnToAdd, badItem);
        }

        // Add back on all the saved relationships, replaceing the old table with the new one
        for (int j = 0; j < savedJoinRelationshipList.size(); j++)
        {
            JoinRelationship joinRel = savedJoinRelationshipList.elementAt(j);
            Table leftTable = joinRel.getLeftTable();
            Table rightTable = joinRel.getRightTable();
            Expression expr = joinRel.getComparisonDetails();
            String strExpr = expr.generateSQL(getSqlLogic(), 1);

            int compType = joinRel.getComparisonType();

            // Only one side is replaced; a self-join of the bad table keeps the old table on the
            // right.
            if (leftTable.equals(badTable))
            {
                leftTable = newTable;
            }
            else
            {
                rightTable = newTable;
            }

            JoinRelationship newJoin = new JoinRelationship(this, leftTable, rightTable, compType, strExpr);
            addJoinRelationship(newJoin);
        }
    }

    /**
     * Modifies the model's FeatureMaps.
     */
    private void updateFeatureMaps()
            throws MdException, RemoteException
    {
        String sOneToOneRole = "ONETOONE";
        String sDerivedRole = "DERIVED";

        String sOneToOne = bundle.getString("CommonTableModel.OneToOne.txt");
        String sDerived = bundle.getString("CommonTableModel.Derived.txt");

        Column mColumn=null;
        com.ralnoro.query.models.Column qColumn=null;

        FeatureMap oFM;

        // Gather objects from metadata
        MdObjectStore store = (MdObjectStore) m_select.getObjectStore();
        String reposID = m_select.getRepositoryID();
        AssociationList aFMList =
                m_select.getFeatureMaps(false);
        // used for deleting elements not found later on
        List aOldFMList = new ArrayList(aFMList);
        aFMList.removeAllElements();
        // Loop through the results to find all the columns.
        ResultItemList results = getResultItems();
        int nResults = results.size();
        for (int rIndex = 0; rIndex < nResults; rIndex++)
        {
            ResultItem resultItem = results.elementAt(rIndex);
            Expression expr = resultItem.getExpression();
            ColumnList colList = expr.getReferencedColumns();
            int nColList = colList.size();
            String resultCode = resultItem.getExpression().generateSQL(getSqlLogic(),
                    1);
            // Get rid of the format
            int fIndex = resultCode.indexOf(" format=");
            if (fIndex > 0)
            {
                resultCode = resultCode.substring(0, fIndex);
            }
            resultCode = resultCode.trim();
            String rAlias = resultItem.getAlias();
            if (rAlias == null)
            {
                // Without an alias, a single-column result uses the column name; otherwise the
                // text after the first dot, or the whole code.
                if (nColList == 1)
                {
                    com.ralnoro.query.models.Column column = colList.elementAt(0);
                    rAlias = column.getName();
                }
                else
                {
                    // try to parse the alias from the string
                    int index = resultCode.indexOf(".");
                    if (index > 0)
                    {
                        rAlias = resultCode.substring(index + 1);
                    }
                    else
                    {
                        rAlias = resultCode;
                    }
                }
            }

            if (resultCode.length() > 0)
            {
                // Find the corresponding FeatureMap in the oldList
                int pos = findTargetColumnNameInFeatureMapList(aOldFMList, rAlias);
                if (pos > -1)
                {
                    oFM = (FeatureMap) aOldFMList.get(pos);
                    AssociationList alSourceColumns = oFM.getFeatureSources(false);
                    // Found FM
                    if (oFM.getTransformRole().equals(sOneToOneRole))
                    {
                        // A one-to-one map whose result now calls a function or references no
                        // column becomes derived with a tokenized expression.
                        if (expr.getReferencedFunctions().size() > 0 || nColList == 0)
                        {
                            // change to derived
                            oFM.setTransformRole(sDerivedRole);
                            TextStore sourceCode = (TextStore) Workspace.getMdFactory().createComplexMetadataObject(
                                    store, "FeatureMapExpression", "TextStore", reposID);
                            // Set necessary variables followed by contents
                            sourceCode.setTextRole("FeatureMapExpression");
                            String parsedExpr;
                            parsedExpr = ExpressionParser.tokenizeString(resultCode, alSourceColumns, oFM, m_quote, false);
                            sourceCode.setStoredText(parsedExpr);
                            oFM.setSourceCode(sourceCode);
                        }
                        else
                        {
                            // stays the same
                            AssociationList fSources = oFM.getFeatureSources(false);
                            mColumn = (Column) fSources.get(0);
                            if (nColList == 1)
                            {
                                qColumn = colList.elementAt(0);
                                // verify
                                Column qMetaColumn = (Column) ((PhysicalColumn) qColumn).getDataSourceColumn().getUnderlyingColumn();
                                if (!qMetaColumn.getFQID().equals(mColumn.getFQID()))
                                {
                                    // change the source on the OneToOne
                                    fSources.removeAllElements();
                                    fSources.addElement(qMetaColumn);
                                }
                            }
                            else if (nColList > 1)
                            {
                                // With several columns they are appended to the existing sources
                                // without removing any.
                                for (int cIndex = 0; cIndex < nColList; cIndex++)
                                {
                                    qColumn = colList.elementAt(cIndex);
                                    mColumn = (Column) ((PhysicalColumn) qColumn).getDataSourceColumn().getUnderlyingColumn();
                                    fSources.addElement(mColumn);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Update the Expression text if it is derived.  We are not
                        // allowed to set the role to one-to-one since we cannot
                        // get the name and length information in the FeatureMap
                        // Since the role is derived and the name does not really
                        // enter into the picture (it is set during codegen),
                        // we can update the name and length on the fly.
                        TextStore sourceCode = (TextStore) oFM.getSourceCode();
                        // directly replace the store text contents
                        String parsedExpr;
                        parsedExpr = ExpressionParser.tokenizeString(resultCode, alSourceColumns, oFM, m_quote, false);
                        sourceCode.setStoredText(parsedExpr);
                    }
                }
                else
                {
                    // create new FM
                    oFM = (FeatureMap) Workspace.getMdFactory().createComplexMetadataObject(store, sOneToOne,
                            "FeatureMap", reposID);
                    oFM.setTransformRole(sOneToOneRole);

                    // Set target column
                    mColumn = findColumnInClassifierTarget(rAlias);
                    // A result with no matching target column is skipped and gets no feature map;
                    // the user sees a message.
                    if (mColumn == null)
                    {
                        // No classifier target.  Can't fix this.  Go to next item.
                        MessageUtil.displayMessage(bundle.getString("WAQuery.NoTargetColumn.Error.txt"), 2);
                        continue;
                    }
                    oFM.getFeatureTargets(false).add(mColumn);


                    String role = sOneToOneRole;
                    if (nColList > 1)
                    {
                        role = sDerivedRole;
                    }
                    // A new map is derived when it has several sources, any function or no source
                    // column at all.
                    if (expr.getReferencedFunctions().size() > 0)
                    {
                        role = sDerivedRole;
                    }

                    // Set the sourceColumn
                    if (nColList > 0)
                    {
                        for (int cIndex = 0; cIndex < nColList; cIndex++)
                        {
                            qColumn = colList.elementAt(cIndex);
                            mColumn = (Column) ((PhysicalColumn) qColumn).getDataSourceColumn().getUnderlyingColumn();
                            oFM.getFeatureSources().addElement(mColumn);
                        }
                    }
                    else
                    {
                        // constant value
                        role = sDerivedRole;
                    }

                    if (role.equals(sDerivedRole))
                    {
                        // set the source code for the DERIVED tranform role
                        TextStore sourceCode = (TextStore) Workspace.getMdFactory().createComplexMetadataObject(
                                store, "FeatureMapExpression", "TextStore", reposID);
                        // Set necessary variables followed by contents
                        sourceCode.setTextRole("FeatureMapExpression");
                        // parse and process
                        AssociationList alSourceColumns = oFM.getFeatureSources(false);
                        String parsedExpr;
                        parsedExpr = ExpressionParser.tokenizeString(resultCode, alSourceColumns, oFM, m_quote, false);
                        sourceCode.setStoredText(parsedExpr);
                        oFM.setSourceCode(sourceCode);
                        oFM.setName(sDerived);
                        oFM.setTransformRole(role);
                    }
                }
                // Only maps for results with non-empty code are kept; maps not re-added here drop
                // out of the association.
                aFMList.addElement(oFM);
            }
        }
    }

    /**
     * Modifies the model's order by clause if the order item list is dirty.
     */
    private void updateOrderByClause()
            throws MdException, RemoteException
    {
        boolean change = false;

        OrderByClause obc = m_select.getOrderByForSelect();
        int modSize = m_orderItems.size();
        if (obc == null)
        {
            // create one if we need it, as updateGroupByClause does
            if (modSize <= 0)
            {
                return;
            }
            obc = (OrderByClause) Workspace.getMdFactory().createComplexMetadataObject(
                    (MdObjectStore) m_select.getObjectStore(), "OrderBy", "OrderByClause", m_select.getRepositoryID());
            m_select.setOrderByForSelect(obc);
        }
        AssociationList byColumns = obc.getColumns();
        int bySize = byColumns.size();
        // A size difference marks the clause as changed without comparing names.
        if (bySize != modSize)
        {
            change = true;
        }
        else
        {
            for (int i = 0; i < modSize; i++)
            {
                OrderItem order = m_orderItems.elementAt(i);
                ResultItem item = order.getResultItem();
                String dm_colName = null;
                if (item == null)
                {
                    Expression expr = order.getExpression();
                    String strExpr = expr.generateSQL(getSqlLogic(), 1);
                    try
                    {
                        // Order items without a result item are positional numbers; 2 maps to
                        // result item index 1. Non-numeric items are skipped.
                        Integer intExpr = new Integer(strExpr);
                        item = m_resultItems.elementAt(intExpr.intValue() - 1);
                    }
                    catch (NumberFormatException ex)
                    {
                        continue;
                    }
                }

                // get the name of only the column and its alias
                dm_colName = item.getAlias();
                if (dm_colName == null)
                {
                    Expression expr = item.getExpression();
                    ColumnList colList = expr.getReferencedColumns();
                    if (colList.size() == 1)
                    {
                        com.ralnoro.query.models.Column column = colList.elementAt(0);
                        dm_colName = column.getName();
                    }
                    else
                    {
                        // try to parse the alias from the string
                        String displayName = item.getDisplayName();
                        int index = displayName.indexOf(".");
                        if (index > 0)
                        {
                            dm_colName = displayName.substring(index + 1);
                        }
                        else
                        {
                            dm_colName = displayName;
                        }
                    }
                }

                Column col = (Column) byColumns.get(i);
                String cl_colName = col.getSASColumnName();
                // Names are compared case-sensitively here, while the group-by save compares them
                // ignoring case.
                if (!cl_colName.equals(dm_colName))
                {
                    change = true;
                    break;
                }
            }
        }

        AssociationList ptList = m_select.getClassifierTargets();
        if (ptList.size() > 0)
        {
            // Since I am decomposing known data (the SQL string), the construct
            // should have only one element.
            PhysicalTable table = (PhysicalTable) ptList.get(0);

            // should never be null
            AssociationList allColumns = table.getColumns();

            if (change)
            {
                // The by-columns are rebuilt in model order; an item whose name matches no target
                // column is dropped.
                byColumns.removeAllElements();
                for (int i = 0; i < modSize; i++)
                {
                    OrderItem order = m_orderItems.elementAt(i);
                    ResultItem item = order.getResultItem();
                    String dm_colName = null;
                    if (item == null)
                    {
                        Expression expr = order.getExpression();
                        String strExpr = expr.generateSQL(getSqlLogic(), 1);
                        try
                        {
                            Integer intExpr = new Integer(strExpr);
                            item = m_resultItems.elementAt(intExpr.intValue() - 1);
                        }
                        catch (NumberFormatException ex)
                        {
                            continue;
                        }
                    }

                    // get the name of only the column without the table or alias
                    dm_colName = item.getAlias();
                    if (dm_colName == null)
                    {
                        Expression expr = item.getExpression();
                        ColumnList colList = expr.getReferencedColumns();
                        if (colList.size() == 1)
                        {
                            com.ralnoro.query.models.Column column = colList.elementAt(0);
                            dm_colName = column.getName();
                        }
                        else
                        {
                            // try to parse the alias from the string
                            String displayName = item.getDisplayName();
                            int index = displayName.indexOf(".");
                            if (index > 0)
                            {
                                dm_colName = displayName.substring(index + 1);
                            }
                            else
                            {
                                dm_colName = displayName;
                            }
                        }
                    }

                    for (int j = 0; j < allColumns.size(); j++)
                    {
                        Column col = (Column) allColumns.get(j);
                        String cl_colName = col.getSASColumnName();
                        if (cl_colName.equals(dm_colName))
                        {
                            byColumns.add(col);
                            break;
                        }
                    }
                }
            }

            // make sure the sort values are correct
            for (int i = 0; i < allColumns.size(); i++)
            {
                boolean inByColumns = false;
                // get the actual column from metadata
                Column col = (Column) allColumns.get(i);
                String cl_colName = col.getSASColumnName();
                String cl_sortOrder = col.getSortOrder();

                // now check to see if this column is in the ByColumn list
                for (int j = 0; j < modSize; j++)
                {
                    OrderItem order = m_orderItems.elementAt(j);
                    ResultItem item = order.getResultItem();
                    String dm_colName = null;
                    if (item == null)
                    {
                        Expression expr = order.getExpression();
                        String strExpr = expr.generateSQL(getSqlLogic(), 1);
                        try
                        {
                            Integer intExpr = new Integer(strExpr);
                            item = m_resultItems.elementAt(intExpr.intValue() - 1);
                        }
                        catch (NumberFormatException ex)
                        {
                            continue;
                        }
                    }

                    // get the name of only the column and its alias
                    dm_colName = item.getAlias();
                    if (dm_colName == null)
                    {
                        Expression expr = item.getExpression();
                        ColumnList colList = expr.getReferencedColumns();
                        if (colList.size() == 1)
                        {
                            com.ralnoro.query.models.Column column = colList.elementAt(0);
                            dm_colName = column.getName();
                        }
                        else
                        {
                            // try to parse the alias from the string
                            String displayName = item.getDisplayName();
                            int index = displayName.indexOf(".");
                            if (index > 0)
                            {
                                dm_colName = displayName.substring(index + 1);
                            }
                            else
                            {
                                dm_colName = displayName;
                            }
                        }
                    }

                    String dm_sortOrder = "";
                    int sortOrder = order.getSortingDirection();
                    // Direction 2 maps to "Descending", 1 to "Ascending", anything else to an
                    // empty string.
                    if (sortOrder == 2)
                    {
                        dm_sortOrder = "Descending";
                    }
                    else if (sortOrder == 1)
                    {
                        dm_sortOrder = "Ascending";
                    }
                    else
                    {
                        dm_sortOrder = "";
                    }

                    if (cl_colName.equals(dm_colName))
                    {
                        // compare and change if different
                        if (cl_sortOrder == null || !cl_sortOrder.equals(dm_sortOrder))
                        {
                            col.setSortOrder(dm_sortOrder);
                        }
                        inByColumns = true;
                        break;
                    }
                }
                if (!inByColumns && (cl_sortOrder != null) && !cl_sortOrder.equals(""))
                {
                    col.setSortOrder(null);
                }
            }
        }
    }

    /**
     * Modifies the model's group by clause if the group item list is dirty.
     * Adapted from updateOrderByClause().
     */
    private void updateGroupByClause()
            throws MdException, RemoteException
    {
        boolean change = false;

        MdObjectStore store = (MdObjectStore) m_select.getObjectStore();
        String reposID = m_select.getRepositoryID();
        GroupByClause gbc = m_select.getGroupByForSelect();
        int modSize = m_groupItems.size();

        // A group-by clause is created only when the model has group items; otherwise the method
        // returns.
        if (gbc == null)
        {
            // create one if we need it
            if (modSize <= 0)
            {
                // nothing to do
                return;
            }
            else
            {
                // Create the GroupBy object
                gbc = (GroupByClause) Workspace.getMdFactory().createComplexMetadataObject(
                        store, "GroupBy", "GroupByClause", reposID);
                m_select.setGroupByForSelect(gbc);
            }
        }

        AssociationList byColumns = gbc.getColumns();
        int bySize = byColumns.size();
        if (bySize != modSize)
        {
            change = true;
        }
        else
        {
            for (int i = 0; i < modSize; i++)
            {
                GroupItem group = m_groupItems.elementAt(i);
                ResultItem item = group.getResultItem();
                String dm_colName = null;
                if (item == null)
                {
                    Expression expr = group.getExpression();
                    String strExpr = expr.generateSQL(getSqlLogic(), 1);
                    try
                    {
                        Integer intExpr = new Integer(strExpr);
                        item = m_resultItems.elementAt(intExpr.intValue() - 1);
                    }
                    catch (NumberFormatException ex)
                    {
                        continue;
                    }
                }

                // get the name of only the column and its alias
                dm_colName = item.getAlias();
                if (dm_colName == null)
                {
                    Expression expr = item.getExpression();
                    ColumnList colList = expr.getReferencedColumns();
                    if (colList.size() == 1)
                    {
                        com.ralnoro.query.models.Column column = colList.elementAt(0);
                        dm_colName = column.getName();
                    }
                    else
                    {
                        // try to parse the alias from the string
                        String displayName = item.getDisplayName();
                        int index = displayName.indexOf(".");
                        if (index > 0)
                        {
                            dm_colName = displayName.substring(index + 1);
                        }
                        else
                        {
                            dm_colName = displayName;
                        }
                    }
                }

                Column col = (Column) byColumns.get(i);
                String cl_colName = col.getSASColumnName();
                if (!cl_colName.equals(dm_colName))
                {
                    change = true;
                    break;
                }
            }
        }

        AssociationList ptList = m_select.getClassifierTargets();
        if (ptList.size() > 0)
        {
            // Since I am decomposing known data (the SQL string), the construct
            // should have only one element.
            PhysicalTable table = (PhysicalTable) ptList.get(0);

            // should never be null
            AssociationList allColumns = table.getColumns();

            // Process to figure out the Group By columns
            if (change)
            {
                // Need to cleanup the Group By FeatureMaps and delete them
                for (int i = 0; i < byColumns.size(); i++)
                {
                    Column col = (Column) byColumns.get(i);
                    List alFM = col.getTargetFeatureMaps(true);
                    if (alFM != null)
                    {
                        for (int j = 0; j < alFM.size(); j++)
                        {
                            FeatureMap fM = (FeatureMap) alFM.get(j);
                            if (fM != null)
                            {
                                String role = fM.getTransformRole();
                                if (role.equals("SQLGROUPBYINTEGER"))
                                {
                                    store.removeObjectFromStore(fM, null);
                                }
                            }
                        }
                    }
                }
                // Clean out the GroupByClause
                byColumns.removeAllElements();
                // Add the new ones
                for (int i = 0; i < modSize; i++)
                {
                    GroupItem group = m_groupItems.elementAt(i);
                    ResultItem item = group.getResultItem();
                    boolean isInteger = false;
                    String dm_colName = null;
                    if (item == null)
                    {
                        Expression expr = group.getExpression();
                        String strExpr = expr.generateSQL(getSqlLogic(), 1);
                        try
                        {
                            Integer intExpr = new Integer(strExpr);
                            item = m_resultItems.elementAt(intExpr.intValue() - 1);
                            // isInteger is set only for numeric group expressions, which get a
                            // SQLGROUPBYINTEGER map so the load code restores them by position.
                            isInteger = true;
                        }
                        catch (NumberFormatException ex)
                        {
                            continue;
                        }
                    }

                    // get the name of only the column and its alias
                    dm_colName = item.getAlias();
                    if (dm_colName == null)
                    {
                        Expression expr = item.getExpression();
                        ColumnList colList = expr.getReferencedColumns();
                        if (colList.size() == 1)
                        {
                            com.ralnoro.query.models.Column column = colList.elementAt(0);
                            dm_colName = column.getName();
                        }
                        else
                        {
                            // try to parse the alias from the string
                            String displayName = item.getDisplayName();
                            int index = displayName.indexOf(".");
                            if (index > 0)
                            {
                                dm_colName = displayName.substring(index + 1);
                            }
                            else
                            {
                                dm_colName = displayName;
                            }
                        }
                    }

                    for (int j = 0; j < allColumns.size(); j++)
                    {
                        Column col = (Column) allColumns.get(j);
                        String cl_colName = col.getSASColumnName();
                        if (cl_colName.equalsIgnoreCase(dm_colName))
                        {
                            byColumns.add(col);
                            if (isInteger)
                            {
                                // make sure the column has a FeatureMap marking it
                                // as an integer group by column
                                boolean hasFM = false;
                                FeatureMap oFM = null;
                                List alFM = col.getTargetFeatureMaps();
                                // find the proper FM
                                for (int k = 0; k < alFM.size(); k++)
                                {
                                    oFM = (FeatureMap) alFM.get(k);
                                    if (oFM.getTransformRole().equalsIgnoreCase("SQLGROUPBYINTEGER"))
                                    {
                                        hasFM = true;
                                        break;
                                    }
                                }
                                // A marker map is created only when the column does not already
                                // have one.
                                if (!hasFM)
                                {
                                    // Create new FeatureMap
                                    oFM = (FeatureMap) Workspace.getMdFactory().createComplexMetadataObject(
                                            store, bundle.getString("WAQuery.GroupByFMName.txt"),
                                            "FeatureMap", reposID);

                                    // Set the role and flags in the new FeatureMap
                                    oFM.setTransformRole("SQLGROUPBYINTEGER");
                                    oFM.setIsUserDefined(1); // true

                                    // Add the proper relationships
                                    oFM.getFeatureTargets().add(col);
                                    m_select.getFeatureMaps().add(oFM);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the column in a physical table.
     * @param colname The name of the column to find
     * @return The Column that was discovered
     */
    protected Column findColumnInClassifierTarget(String colname)
    {
        Column retValue = null;
        AssociationList tableList;
        AssociationList colList;
        try
        {
            tableList = m_select.getClassifierTargets();
            if (tableList != null && colname != null)
            {
                for (int tIndex = 0; tIndex < tableList.size() && retValue == null; tIndex++)
                {
                    PhysicalTable table = (PhysicalTable) tableList.elementAt(tIndex);
                    colList = table.getColumns();
                    for (int cIndex = 0; cIndex < colList.size() && retValue == null; cIndex++)
                    {
                        Column col = (Column) colList.elementAt(cIndex);
                        String name = col.getSASColumnName();
                        // Names are compared case-sensitively; the first matching column in any
                        // target table is returned.
                        if (name.equals(colname))
                        {
                            retValue = col;
                        }
                    }
                }
            }
        }
        catch (Exception re)
        {
            System.err.println("Error finding column: " + re.getMessage());
            re.printStackTrace();
        }
        return retValue;
    }

    /**
     * Finds the column in a physical table.
     * @param colname The name of the column to find
     * @return The position in the list
     */
    protected int findTargetColumnNameInFeatureMapList(List list, String colname)
    {
        int retValue = -1;
        AssociationList target;
        try
        {
            for (int index = 0; index < list.size() && retValue < 0 && colname != null; index++)
            {
                FeatureMap fm = (FeatureMap) list.get(index);
                target = fm.getFeatureTargets();
                // Only maps with exactly one target are considered.
                if (target != null && target.size() == 1)
                {
                    Column col = (Column) target.elementAt(0);
                    if (col != null)
                    {
                        String name = col.getSASColumnName();
                        if (name.equals(colname))
                        {
                            retValue = index;
                        }
                    }
                }
            }
        }
        catch (Exception re)
        {
            System.err.println("Error finding column: " + re.getMessage());
            re.printStackTrace();
        }
        return retValue;
    }

    /**
     * Finds the column in a physical table.
     * @param id The colid to find
     * @return The position in the list
     */
    protected int findTargetColumnIDInFeatureMapList(List list, String id)
    {
        int retValue = -1;
        AssociationList target;
        try
        {
            for (int index = 0; index < list.size() && retValue < 0; index++)
            {
                FeatureMap fm = (FeatureMap) list.get(index);
                target = fm.getFeatureTargets();
                if (target != null && target.size() == 1)
                {
                    Column col = (Column) target.elementAt(0);
                    if (col != null)
                    {
                        String name = col.getFQID();
                        if (name.equals(id))
                        {
                            retValue = index;
                        }
                    }
                }
            }
        }
        catch (Exception re)
        {
            System.err.println("Error finding column: " + re.getMessage());
            re.printStackTrace();
        }
        return retValue;
    }

    /**
     * Finds the column in a list.
     * @param qCol The query column to lookup.
     * @return int position in the list.
     */
    protected int findColumnInList(List list, com.ralnoro.query.models.Column qCol)
    {
        int retValue = -1;
        try
        {
            String qTableName = qCol.getParent().getDataSourceTable().getQualifiedName();
            for (int index = 0; index < list.size() && retValue < 0; index++)
            {
                Column col = (Column) list.get(index);
                DataTable table = col.getTable();
                // compare fully qualified identifiers
                if (table.getTableName().equals(qTableName) &&
                        col.getSASColumnName().equals(qCol.getName()))
                {
                    retValue = index;
                }
            }
        }
        catch (Exception re)
        {
            System.err.println("Error finding column: " + re.getMessage());
            re.printStackTrace();
        }
        return retValue;
    }

    /**
     * Finds the column in a list comparing only the SAS column names.
     * @param colname The SAS column name to find.
     * @return int the position in the list.
     */
    protected int findColumnSASNameInList(List list, String colname)
    {
        int retValue = -1;
        try
        {
            for (int index = 0; index < list.size() && retValue < 0 && colname != null; index++)
            {
                Column col = (Column) list.get(index);
                String name = col.getSASColumnName();
                if (name.equals(colname))
                {
                    retValue = index;
                }
            }
        }
        catch (Exception re)
        {
            System.err.println("Error finding column: " + re.getMessage());
            re.printStackTrace();
        }
        return retValue;
    }

    /**
     * Finds the corresponding metadata column in the Query model.
     * @param col The metadata column to find.
     * @return The matching query column.
     */
    protected com.ralnoro.query.models.Column findColumnInQuery(Column col)
            throws MdException, RemoteException
    {
        com.ralnoro.query.models.Column retValue = null;
        DataTable iTab = null;
        iTab = col.getTable();
        String tabID = iTab.getId();
        TableList tList = getTables();
        // col is dereferenced before this loop, so a null col fails before the null check here is
        // reached.
        for (int i = 0; i < tList.size() && retValue == null && col != null; i++)
        {
            Table qTable = tList.elementAt(i);
            String qTabID = ((DataTable) qTable.getDataSourceTable().getUnderlyingTable()).getId();
            if (qTabID.equals(tabID))
            {
                // this is the correct table
                retValue = qTable.getColumn(col.getSASColumnName());
            }
        }
        return retValue;
    }

    /**
     * Finds the corresponding metadata column in the Query model.
     * @param resultName String id of the column
     * @return The matching query column.
     */
    protected ResultItem findResultNameInQuery(String resultName)
    {
        ResultItem retValue = null;
        ResultItemList rList = getResultItems();
        for (int i = 0; i < rList.size(); i++)
        {
            // Result items are matched by display name, and the first match wins.
            if (rList.elementAt(i).getDisplayName().equals(resultName))
            {
                retValue = rList.elementAt(i);
                break;
            }
        }
        return retValue;
    }

    /**
     * Since relationships build in WPS and DM are based on unique
     * key/foreign key relationships, joins can be based on those.
     * @param newTable the new table to check against.
     */
    protected void _autoJoin(Table newTable)
    {
        TableList referableTables = getReferableTables();
        RelationshipList relationshipList = newTable.getRelationships();
        if (relationshipList != null && relationshipList.size() != 0)
        {
            for (int referableIndex = 0; referableIndex < referableTables.size(); referableIndex++)
            {
                Table referableTable = referableTables.elementAt(referableIndex);
                for (int relIndex = 0; relIndex < relationshipList.size(); relIndex++)
                {
                    Relationship relationship = relationshipList.elementAt(relIndex);
                    String strForeignTable = relationship.getForeignTableName();
                    // The first table whose name matches a foreign table name gets a join of type
                    // 4, and the method returns after that single join.
                    if (strForeignTable.equals(referableTable.getName()))
                    {
                        JoinRelationship newJoin = new JoinRelationship(this, newTable, referableTable,
                                4,
                                relationship.getComparisonDetails(m_dataSource, newTable, referableTable));
                        addJoinRelationship(newJoin);
                        return;
                    }
                }
            }
        }
        else
        {
            // WAdmin self added tables to the mix.  These
            // tables do not establish the unique/foreign
            // relationship normally needed to enable the
            // autojoin function.  This method cascades
            // through several relationship finders to make
            // sure the relationship is found if possible.
            boolean isJoinCreated = _autoJoinByKeys(newTable);
            // Without relationships the key search is tried first, then unique keys alone, then
            // matching by name.
            if (!isJoinCreated)
            {
                isJoinCreated = _autoJoinByUniqueKeyOnly(newTable);
                if (!isJoinCreated)
                {
                    _autoJoinByName(newTable);
                }
            }
        }
    }

    /**
     * Find unique key/foreign key matches and add those as joins.
     *
     * @param newTable The table to join with.
     * @return true if a join was created, false otherwise
     */
    protected boolean _autoJoinByKeys(Table newTable)
    {
        boolean isJoinCreated = false;
        List joinList = new Vector();
        joinList = _getJoinRelationshipForKeyColumn(newTable, m_tables);
        int size = joinList.size();
        if (size > 0)
        {
            isJoinCreated = true;
            for (int i = 0; i < size; i++)
            {
                addJoinRelationship((JoinRelationship) joinList.get(i));
            }
        }
        // Handle old implicit join rule
        // with tables that were added in the same step as the
        // add.
        TableList isolatedTables = _getIsolatedTables();
        TableList newTableList = new TableList(1);
        newTableList.addElement(newTable);
        for (int index = 0; index < isolatedTables.size(); index++)
        {
            Workspace.getDefaultLogger().debug("Working on the isolated tables relationships");
            Table table = isolatedTables.elementAt(index);
            joinList.clear();
            joinList = _getJoinRelationshipForKeyColumn(table, newTableList);
            size = joinList.size();
            if (size > 0)
            {
                isJoinCreated = true;
                for (int i = 0; i < size; i++)
                {
                    addJoinRelationship((JoinRelationship) joinList.get(i));
                }
            }
        }
        return isJoinCreated;
    }

    /**
     * Find unique key/foreign key matches and add those as joins.
     *
     * @param newTable The table to join with.
     * @return true if a join was created, false otherwise
     */
    protected boolean _autoJoinByUniqueKeyOnly(Table newTable)
    {
        boolean isJoinCreated = false;
        List joinList = new Vector();
        joinList = _getJoinRelationshipForUniqueKeyColumn(newTable, m_tables);
        int size = joinList.size();
        if (size > 0)
        {
            isJoinCreated = true;
            for (int i = 0; i < size; i++)
            {
                addJoinRelationship((JoinRelationship) joinList.get(i));
            }
        }
        // Handle old implicit join rule
        // with tables that were added in the same step as the
        // add.
        TableList isolatedTables = _getIsolatedTables();
        TableList newTableList = new TableList(1);
        newTableList.addElement(newTable);
        for (int index = 0; index < isolatedTables.size(); index++)
        {
            Workspace.getDefaultLogger().debug("Working on the isolated tables relationships");
            Table table = isolatedTables.elementAt(index);
            joinList.clear();
            joinList = _getJoinRelationshipForUniqueKeyColumn(table, newTableList);
            size = joinList.size();
            if (size > 0)
            {
                isJoinCreated = true;
                for (int i = 0; i < size; i++)
                {
                    addJoinRelationship((JoinRelationship) joinList.get(i));
                }
            }
        }
        return isJoinCreated;
    }

    /**
     * Similar to _autoJoinByKeys but for WAdmin.  Since the tables don't
     * exist in the metadata, those relationships must be established using
     * unique key/foreign key relationships.
     *
     * A list is returned to prevent the addJoin method from being applied
     * mulitple times to keep from causing errors.  The join will automatically
     * change the Query structure when new joins are added.
     *
     * This method should be called only once by autoJoin if needed.
     *
     * @param newTable A table that needs to join to an exisiting table in the query.
     * @param possibleTables The tables that should be searched
     * @return List of join relationships to be added.
     */
    protected List _getJoinRelationshipForKeyColumn(Table newTable, TableList possibleTables)
    {
        Vector returnList = new Vector();
        JoinRelationship returnValue = null;
        try
        {
            Object temp = newTable.getDataSourceTable().getUnderlyingTable();
            if (temp instanceof DataTable)
            {
                DataTable currTable = (DataTable) temp;
                List uKeyList = currTable.getUniqueKeys();
                int size = uKeyList.size();
                for (int i = 0; i < size; i++)
                {
                    UniqueKey uKey = (UniqueKey) uKeyList.get(i);
                    List fKeyList = uKey.getForeignKeys();
                    int fKeySize = fKeyList.size();
                    if (fKeySize > 0)
                    {
                        for (int j = 0; j < fKeySize; j++)
                        {
                            ForeignKey fkey = (ForeignKey) fKeyList.get(j);
                            DataTable fkTable = fkey.getTable();
                            String fkFQID = fkTable.getFQID();

                            // now find the new key in the existing tables.
                            int cTables = possibleTables.size();
                            // Candidate tables are searched from last to first.
                            for (int tableIndex = cTables - 1; tableIndex >= 0; tableIndex--)
                            {
                                Table table = possibleTables.elementAt(tableIndex);
                                if (table != newTable)
                                {
                                    Object temp2 = table.getDataSourceTable().getUnderlyingTable();
                                    if (temp2 instanceof DataTable)
                                    {
                                        String mFQID = ((DataTable) temp2).getFQID();
                                        if (fkFQID.equalsIgnoreCase(mFQID))
                                        {
                                            // found it now get the columns
                                            List fkColumns = fkey.getKeyedColumns();
                                            for (int colIndex = 0; colIndex < fkColumns.size(); colIndex++)
                                            {
                                                Column fkCol = (Column) fkColumns.get(colIndex);
                                                com.ralnoro.query.models.Column joinColumn =
                                                        table.getColumn(fkCol.getSASColumnName());
                                                List keyAssocList = fkCol.getForeignKeyAssociations();
                                                // use only the entry that matches this table
                                                Column ukCol = null;
                                                for (int keyAssocIndex = 0; keyAssocIndex < keyAssocList.size(); keyAssocIndex++)
                                                {
                                                    KeyAssociation keyAssoc =
                                                            (KeyAssociation) keyAssocList.get(keyAssocIndex);
                                                    // If no key association points back to this table,
                                                    // ukCol keeps the last entry's column.
                                                    ukCol = keyAssoc.getUniqueKeyColumn();
                                                    DataTable tempTable = ukCol.getTable();
                                                    if (tempTable.getFQID().equals(currTable.getFQID()))
                                                    {
                                                        break;
                                                    }
                                                }
                                                if (ukCol != null)
                                                {
                                                    com.ralnoro.query.models.Column newColumn =
                                                            newTable.getColumn(ukCol.getSASColumnName());
                                                    returnValue = new JoinRelationship(this, joinColumn, newColumn);
                                                    returnList.addElement(returnValue);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (MdException me)
        {
            MessageUtil.displayMetadataExceptionMessage(me, "Reading");
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
        return returnList;
    }

    /**
     * Similar to _autoJoinByKeys but for WAdmin.  Only check for
     * unique key columns even if there is no relationship in the metadata.
     *
     * A list is returned to prevent the addJoin method from being applied
     * mulitple times to keep from causing errors.  The join will automatically
     * change the Query structure when new joins are added.
     *
     * This method should be called only once and only if the relationships
     * have returned null..
     * @param newTable A table that needs to join to an exisiting table in the query.
     * @param possibleTables The tables that should be searched
     * @return List of join relationships to be added.
     */
    protected List _getJoinRelationshipForUniqueKeyColumn(Table newTable, TableList possibleTables)
    {
        Vector returnList = new Vector();
        JoinRelationship returnValue = null;
        try
        {
            Object temp = newTable.getDataSourceTable().getUnderlyingTable();
            if (temp instanceof DataTable)
            {
                DataTable currTable = (DataTable) temp;
                List uKeyList = currTable.getUniqueKeys();
                int size = uKeyList.size();
                // for each unique key column in this table..
                for (int i = 0; i < size; i++)
                {
                    UniqueKey uKey = (UniqueKey) uKeyList.get(i);
                    List ukColumns = uKey.getKeyedColumns();
                    // for all columns in the unique key
                    for (int j = 0; j < ukColumns.size(); j++)
                    {
                        Column colObj = (Column) ukColumns.get(j);
                        com.ralnoro.query.models.Column newColumn =
                                newTable.getColumn(colObj.getSASColumnName());
                        // test against all possible columns in
                        // each of the all possible tables.
                        int cTables = possibleTables.size();
                        for (int tableIndex = cTables - 1; tableIndex >= 0; tableIndex--)
                        {
                            Table table = possibleTables.elementAt(tableIndex);
                            if (table != newTable)
                            {
                                // compare all columns in existing tables
                                int cColumns = table.getColumnCount();
                                ColumnList existingColumns = table.getColumns();
                                for (int columnIndex = 0; columnIndex < cColumns; columnIndex++)
                                {
                                    com.ralnoro.query.models.Column existingColumn =
                                            existingColumns.elementAt(columnIndex);
                                    // See if there is a match
                                    if (getSqlLogic().identifierEquals(existingColumn.getName(), newColumn.getName()) &&
                                            existingColumn.getSqlType() == newColumn.getSqlType())
                                    {
                                        returnValue = new JoinRelationship(this, existingColumn, newColumn);
                                        returnList.addElement(returnValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (MdException me)
        {
            MessageUtil.displayMetadataExceptionMessage(me, "Reading");
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
        return returnList;
    }

    /**
     * Adds tables from the classifier source to the data source.
     * This code is not related to metadata, but does intrepret it.
     * This method should not be called more than once at a
     * time as no checks have been put in to make sure an
     * object is not added twice.
     */
    protected void addTablesFromClassifierSources(AssociationList classifierSources, List columnList)
            throws MdException, RemoteException
    {
        m_hasSamePhysicalTable = false;
        m_vQualifiedNames = new Vector();
        for (int i = 0; classifierSources != null && i < classifierSources.size(); i++)
        {
            DataTable table = (DataTable) classifierSources.elementAt(i);

            ParametersModel paraModel = new ParametersModel(table);
            if (paraModel.isParameterizedObject())
            {
                // During code generation a parameterized table stops the load with an exception;
                // interactively only a message is shown.
                if (m_bCodegen)
                {
                    throw new CodegenException(bundle.messageString("WAQuery.ParameterTableError.txt", table.getName()));
                }
                else
                {
                    MessageUtil.displayMessage(
                            bundle.messageString("WAQuery.ParameterTableError.txt", table.getName()),
                            0);
                }
            }
            // Once one table needs quotes, quoting stays on for the whole query.
            if (!m_quote)
            {
                // find if any table in the list needs quoting and only quote that one
                m_quote = DBMSNamesPropertyHandler.needQuotes(table);
            }

            WAdminDataSource wads = (WAdminDataSource) m_dataSource;
            DataSourceTable wadsTable = wads.getTable(table);
            // A table already in the data source is skipped, so its columns are not collected
            // again.
            if (wadsTable == null)
            {
                wads.addTable(table);
                wadsTable = wads.getTable(table);
                if (wadsTable != null)
                {
                    // only 'hidden' table options can be added to m_dataSource variables
                    // add hidden variables here from metadata tables
                    String strQualifiedName = wadsTable.getQualifiedName();
                    int currSize = m_vQualifiedNames.size();
                    if (currSize == 0)
                    {
                        m_vQualifiedNames.add(strQualifiedName);
                    }
                    else
                    {
                        boolean found = false;
                        for (int k = 0; k < currSize; k++)
                        {
                            String test = (String) m_vQualifiedNames.get(k);
                            if (test.equals(strQualifiedName))
                            {
                                found = true;
                            }
                        }
                        if (!found)
                        {
                            m_vQualifiedNames.add(strQualifiedName);
                        }
                    }

                    Workspace.getDefaultLogger().debug("Added table <" + wadsTable.getName() + "> to DataSource");

                    OptionsPropertyHandler OP = new OptionsPropertyHandler(table, false);
                    Property options = OP.getSpecificProperty("AdditionalOptions");
                    if (options != null)
                    {
                        wadsTable.setTableOptions(options.getDefaultValue());
                    }
                }
                else
                {
                    Workspace.getDefaultLogger().debug("Could not add table " + table.getName());
                }

                // collect the metadata columns of the newly added table
                AssociationList colList = table.getColumns();
                for (int j = 0; j < colList.size(); j++)
                {
                    Column mCol = (Column) colList.elementAt(j);
                    columnList.add(mCol);
                }
            }
        }
        // More query tables than distinct qualified names means one physical table is used more
        // than once.
        if (getTableCount() > m_vQualifiedNames.size())
        {
            // this will be used later when qualifying source column names
            m_hasSamePhysicalTable = true;
        }
    }

    /**
     * Adds a column from a table as a result item of the current Query.
     * The alias is set to a unique result name.
     */
    public ResultItem addResultItem(com.ralnoro.query.models.Column columnToAdd)
    {
        ColumnExpression columnExpression = new ColumnExpression(columnToAdd);
        ResultItem resultItem = new ResultItem(this, columnExpression);
        // The alias is made unique so two columns with the same name do not collide in the select
        // list.
        String uniqueName = getUniqueResultName(columnToAdd.getName());
        resultItem.setAlias(uniqueName);
        addResultItem(resultItem);
        return resultItem;
    }

    public ResultItem addResultItem(com.ralnoro.query.models.Column columnToAdd, int position)
    {
        ColumnExpression columnExpression = new ColumnExpression(columnToAdd);
        ResultItem resultItem = new ResultItem(this, columnExpression);
        String uniqueName = getUniqueResultName(columnToAdd.getName());
        resultItem.setAlias(uniqueName);
        addResultItem(resultItem, position);
        return resultItem;
    }

    /**
     * Clean up the model by releasing the message handler.
     */
    public void cleanUp()
    {
        // After this the query has no message handler; methods that use it must not be called.
        m_messageHandler = null;
    }


}
