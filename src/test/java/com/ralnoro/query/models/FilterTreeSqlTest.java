package com.ralnoro.query.models;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.parser.Parser;

import org.junit.jupiter.api.Test;

/**
 * The AND/OR links of a filter tree become the WHERE and HAVING text of the query.
 */
class FilterTreeSqlTest
{
    /**
     * Parsed against query, so the column references resolve to its tables.
     */
    static FilterNode node(Query query, String condition) throws Exception
    {
        return new FilterNode(query, new Parser().parseExpression(query, condition));
    }

    @Test
    void nestedAndOrGroupsAndNotGiveTheWhereText() throws Exception
    {
        Query query = new Query(new DummyDataSource());
        query.addResultItem(query.addTable("Employee").getColumn("lastName"));
        FilterTree tree = query.getWhereFilterTree();
        FilterNode id = node(query, "Employee.employeeID > 10");
        FilterNode status = node(query, "Employee.status = 'A'");
        FilterNode type = node(query, "Employee.employeeType = 'X'");
        FilterNode notEligible = node(query, "NOT Employee.eligibility = 1");
        FilterNode name = node(query, "Employee.lastName = 'Smith'");
        // id is the root. status is ANDed to it, type is ORed to status, and notEligible is ANDed
        // to type. This gives id AND (status OR (type AND NOT eligibility)).
        tree.addAnd(id);
        id.addAnd(status);
        status.addOr(type);
        type.addAnd(notEligible);
        // The double space after "=" and the trailing space are part of the generated text.
        assertEquals("employeeID > 10 AND ( status =  'A' OR ( employeeType =  'X' AND NOT (eligibility = 1)) ) ",
            query.getWhereString());
        // a second root-level OR group: the whole chain above OR the name
        id.addOr(name);
        assertEquals("( employeeID > 10 AND ( status =  'A' OR ( employeeType =  'X' AND NOT (eligibility = 1)) ) )"
            + "  OR lastName =  'Smith'", query.getWhereString());
        // removing a node of the inner group closes it up again
        tree.removeNode(status);
        // With status gone, type's group closes up into id's AND chain, and its parentheses are
        // dropped.
        assertEquals("( employeeID > 10 AND employeeType =  'X' AND NOT (eligibility = 1))  OR lastName =  'Smith'",
            query.getWhereString());
    }

    @Test
    void groupFiltersGoToHaving() throws Exception
    {
        Query query = new Parser().parseQuery(new DummyDataSource(),
            "SELECT WorkHours.employeeID, SUM(WorkHours.hoursWorked) FROM WorkHours GROUP BY WorkHours.employeeID", new MessageHandler());
        FilterNode sum = node(query, "SUM(WorkHours.hoursWorked) > 40");
        // an aggregated condition added as a data filter moves to the group filters
        assertSame(query.getHavingFilterTree(), query.addAndFilter(sum));
        // The selection sets where addHavingOrFilter attaches the COUNT condition.
        query.getHavingFilterTree().setSelectedNode(sum);
        query.addHavingOrFilter(node(query, "COUNT(WorkHours.employeeID) > 2"));
        assertEquals("SELECT employeeID, SUM(hoursWorked) FROM WorkHours GROUP BY employeeID"
            + " HAVING SUM(hoursWorked) > 40 OR COUNT(employeeID) > 2", query.getSql());
        // The aggregate left nothing behind in WHERE.
        assertNull(query.getWhereFilterTree().getRoot());
        // the same move from an OR data filter is a warning too, so the query stays valid
        query.addOrFilter(node(query, "MAX(WorkHours.hoursWorked) > 12"));
        assertFalse(query.getMessageHandler().failureHasOccurred());
        // MAX comes out between SUM and COUNT.
        assertEquals("SELECT employeeID, SUM(hoursWorked) FROM WorkHours GROUP BY employeeID HAVING SUM(hoursWorked) > 40"
            + " OR MAX(hoursWorked) > 12 OR COUNT(employeeID) > 2", query.getSql());
    }
}
