/*
 * Generates Access-style SQL on top of SqlLogic. genCreateTable turns a SELECT into a SELECT ...
 * INTO that writes its rows to a new table, and genSQLForJoin builds the FROM clause from a
 * JoinList. The list is read as groups, each opened by a join whose getNewJoinGroupValue is true,
 * and the groups are separated by commas.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationshipList;

import java.util.Hashtable;

public class AccessSqlLogic extends SqlLogic
{
    public AccessSqlLogic(Query query, Hashtable passwordList)
    {
        super(query, passwordList);
    }
    
    public AccessSqlLogic(SqlProperties sqlProperties)
    {
        super(sqlProperties);
    }

    public AccessSqlLogic()
    {
        // default ctor
    }

    
    /** Method to get a SELECT INTO statement built from the given query.
     */
    public String genCreateTable(String strQuery, String tableName)
    {                                           
        // Splits at the first " FROM ", which is case-sensitive and includes the spaces. The query
        // must contain it, because indexOf would return -1 and substring would throw. Example:
        // "SELECT a FROM t" with tableName x gives "SELECT a INTO x FROM t".
        String selectStr = strQuery.substring(0, strQuery.indexOf(" FROM "));
        String fromStr = strQuery.substring(strQuery.indexOf(" FROM "));
        String createTabStr = new StringBuffer().append(selectStr).append(" INTO ").append(tableName).append(fromStr).toString();             
        return createTabStr;
    }

    
    /** Create the FROM clause of the query.
     */    
    protected String genSQLForJoin(JoinList joinList)
    {
        // sqlString collects finished groups. groupString holds the group being built and is
        // copied into sqlString only when the next group starts or the last join is reached.
        String sqlString = "";
        String groupString = "";

        for (int i=0; i<joinList.size(); ++i)
        {
            Join join = joinList.elementAt(i);
            if (!join.getNewJoinGroupValue())
            {
                int joinType = join.getJoinType();
                JoinRelationshipList conditions = join.getRelationships();

                if (conditions.size() == 0)
                {
                    // A join with no relationships is written as a comma, so the tables are just
                    // listed, with no ON clause and no closing parenthesis.
                    groupString = new StringBuffer().append(", ").append(groupString).toString();
                }
                else
                if (joinType == 0)
                {
                    // The first join after a group start needs no parenthesis, since its left side
                    // is a single table. Later joins wrap the nested text in "(". This reads the
                    // previous element, so the list must begin with a group-starting join.
                    if ((joinList.elementAt(i-1)).getNewJoinGroupValue())
                        groupString = new StringBuffer().append(" INNER JOIN ").append(groupString).toString();
                    else
                        groupString = new StringBuffer().append(" INNER JOIN (").append(groupString).toString();
                }
                else
                if (joinType == 1)
                {
                    if ((joinList.elementAt(i-1)).getNewJoinGroupValue())
                        groupString = new StringBuffer().append(" RIGHT JOIN ").append(groupString).toString();
                    else
                        groupString = new StringBuffer().append(" RIGHT JOIN (").append(groupString).toString();
                }
                else
                if (joinType == 2)
                {
                    if ((joinList.elementAt(i-1)).getNewJoinGroupValue())
                        groupString = new StringBuffer().append(" LEFT JOIN ").append(groupString).toString();
                    else
                        groupString = new StringBuffer().append(" LEFT JOIN (").append(groupString).toString();
                }
                else
                if (joinType == 3)
                {
                    if ((joinList.elementAt(i-1)).getNewJoinGroupValue())
                        groupString = new StringBuffer().append(" FULL JOIN ").append(groupString).toString();
                    else
                        groupString = new StringBuffer().append(" FULL JOIN (").append(groupString).toString();
                }

                String rightTableString = genSQLForTable(join.getTable());

                // The joined table is prepended, not appended. With group start A, then B
                // inner-joined on c1, then C left-joined on c2, the text grows from "A" to "B
                // INNER JOIN A ON c1" to "C LEFT JOIN (B INNER JOIN A ON c1) ON c2".
                groupString = new StringBuffer().append(rightTableString).append(groupString).toString();
                
                for (int j=0; j<conditions.size(); ++j)
                {
                    if (j == 0)
                        groupString = new StringBuffer().append(groupString).append(" ON ").toString();
                    else
                        groupString = new StringBuffer().append(groupString).append(" AND ").toString();

                    groupString = new StringBuffer().append(groupString).append(conditions.elementAt(j).
					    getComparisonDetails().generateSQL(this, 1)).toString();
                }
                
                // Closes the parenthesis that the next join in the same group will open with its "
                // ... JOIN (" prefix. It is skipped at the end of the list or before a new group,
                // where no such prefix follows.
                if (conditions.size() > 0 &&
                    i != joinList.size()-1 &&
                    !(joinList.elementAt(i+1)).getNewJoinGroupValue())
                    groupString = new StringBuffer().append(groupString).append(") ").toString();
                
                if (i == joinList.size()-1)
                    sqlString = new StringBuffer().append(sqlString).append(groupString).toString();
            }
            else
            {
                // A new group flushes the previous one. At i = 0 the flushed groupString is still
                // empty and no comma is added.
                sqlString = new StringBuffer().append(sqlString).append(groupString).toString();
                groupString = "";

                if (i > 0)
                    sqlString = new StringBuffer().append(sqlString).append(", ").toString();

                String leftTableString = genSQLForTable(join.getTable());
                groupString = new StringBuffer().append(groupString).append(leftTableString).toString();
                
                if (i == joinList.size()-1)
                    sqlString = new StringBuffer().append(sqlString).append(groupString).toString();
            }
        }

        return sqlString;
    }
    
    public String getQualifiedName(String name)
    {
        return name;
    }
}
