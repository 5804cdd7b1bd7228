/*
 * Checks that a Query built on DummyDataSource renders one fixed SQL string. It also checks that
 * Parser turns that string back into an equal query, and that saving it as text or XML and
 * reopening gives the same SQL. buildSample is the shared fixture. related builds chains of joined
 * tables, to count the joins that a set of relationships produces. The remaining tests cover
 * column lookup by name rather than label in the tree tables, and the parsing of CROSS JOIN and of
 * "!=" after a "||" pair.
 */
package com.ralnoro.query;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.models.*;
import com.ralnoro.query.parser.Parser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The query model on the in-memory sample data source: build, parse back, save and open.
 */
class QueryModelTest
{
    /**
     * JUnit supplies a fresh temporary directory for each test, so the q.txt and q.xml written
     * there never carry over between tests.
     */
    @TempDir
    File dir;

    /** Both sample tables, joined on employeeID, a filter on hoursWorked and an order item. */
    static Query buildSample() throws Exception
    {
        Query query = new Query(new DummyDataSource());
        // Auto-join is switched off before any table is added, so the expected SQL has only the
        // one INNER JOIN added explicitly below.
        query.enableAutoJoin(false);
        Table employee = query.addTable("Employee");
        Table hours = query.addTable("WorkHours");
        // The lastName result item is kept so that the same item can be passed as the order item,
        // which gives "ORDER BY Employee.lastName".
        ResultItem lastName = query.addResultItem(employee.getColumn("lastName"));
        query.addResultItem(hours.getColumn("hoursWorked"));
        query.addJoinRelationship(employee.getColumn("employeeID"), hours.getColumn("employeeID"));
        // The filter text is parsed against this query, so WorkHours must already be one of its
        // tables when this line runs.
        query.addAndFilter(new Parser().parseExpression(query, "WorkHours.hoursWorked > 40"));
        query.addOrderItem(lastName);
        return query;
    }

    /**
     * The comparison is exact, including the two spaces between the closing parenthesis of the ON
     * clause and WHERE.
     */
    static final String SAMPLE_SQL = "SELECT Employee.lastName, WorkHours.hoursWorked FROM Employee"
        + " INNER JOIN WorkHours ON (Employee.employeeID = WorkHours.employeeID) "
        + " WHERE WorkHours.hoursWorked > 40 ORDER BY Employee.lastName";

    @Test
    void buildsSqlFromTablesJoinFilterAndOrder() throws Exception
    {
        assertEquals(SAMPLE_SQL, buildSample().getSql());
    }

    @Test
    void parsesItsOwnSqlBackIntoTheSameQuery() throws Exception
    {
        // The query is parsed with a new data source and handler, so equal SQL and two tables show
        // that tables, join, filter and order all survive the round trip.
        Query query = new Parser().parseQuery(new DummyDataSource(), SAMPLE_SQL, new MessageHandler());
        assertEquals(2, query.getTableCount());
        assertEquals(SAMPLE_SQL, query.getSql());
    }

    @Test
    void savesAndOpensAQueryFileAsSqlAndAsXml() throws Exception
    {
        Query saved = buildSample();
        File sqlFile = new File(dir, "q.txt");
        // The query is saved and then opened into an unrelated Query; failureHasOccurred being
        // false shows the open logged no failure.
        saved.saveQueryToFile(sqlFile.getPath());
        Query opened = new Query(new DummyDataSource());
        opened.openQueryFromFile(sqlFile.getPath());
        assertFalse(opened.failureHasOccurred());
        assertEquals(SAMPLE_SQL, opened.getSql());

        File xmlFile = new File(dir, "q.xml");
        // XML for the same query must start with an XML declaration, and openQueryFromFile reads
        // that form back to the same SQL as the text file.
        XmlUtil.writeXml(xmlFile.getPath(), saved, new MessageHandler());
        assertTrue(Files.readString(xmlFile.toPath()).startsWith("<?xml"));
        Query fromXml = new Query(new DummyDataSource());
        fromXml.openQueryFromFile(xmlFile.getPath());
        assertEquals(SAMPLE_SQL, fromXml.getSql());
        // '<' and '&' in the SQL are escaped, so the file opens again with the same SQL.
        saved.addAndFilter(new Parser().parseExpression(saved, "Employee.lastName <> 'A&B'"));
        // This overwrites q.xml, and the result is compared with saved.getSql(), because the added
        // filter makes the SQL differ from SAMPLE_SQL.
        XmlUtil.writeXml(xmlFile.getPath(), saved, new MessageHandler());
        Query escaped = new Query(new DummyDataSource());
        escaped.openQueryFromFile(xmlFile.getPath());
        assertEquals(saved.getSql(), escaped.getSql());
    }

    /** Employee and WorkHours tables taken in turn, related on employeeID by the index pairs. */
    static Query related(int tables, int... pairs) throws Exception
    {
        // Auto-join is off, so the only relationships are the ones listed in pairs.
        Query query = new Query(new DummyDataSource());
        query.enableAutoJoin(false);
        // Even indices become Employee and odd ones WorkHours, so related(4, ...) holds Employee,
        // WorkHours, Employee, WorkHours.
        Table[] table = new Table[tables];
        for (int i = 0; i < tables; i++)
            table[i] = query.addTable(i % 2 == 0 ? "Employee" : "WorkHours");
        // pairs is read two at a time, and each pair (a, b) relates table[a] to table[b] on
        // employeeID; the array needs an even length.
        for (int i = 0; i < pairs.length; i += 2)
            query.addJoinRelationship(table[pairs[i]].getColumn("employeeID"), table[pairs[i + 1]].getColumn("employeeID"));
        return query;
    }

    @Test
    void relatedTablesAreEachJoinedOnce() throws Exception
    {
        // Table 2 relates to tables 1 and 0, table 3 has no relationship, and four join entries
        // are expected.
        assertEquals(4, related(4, 2, 1, 2, 0).getJoins().size());
        // The relationships contain the cycles 2–1–4 and 2–0–4. assertTimeoutPreemptively runs the
        // check on another thread and fails it after ten seconds, so a join computation that loops
        // fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> assertEquals(5, related(5, 2, 1, 3, 4, 4, 1, 4, 0, 2, 4, 2, 0).getJoins().size()));
    }

    /** lastName carries the label "Last Name"; the trees still find it by its name. */
    @Test
    void treeTablesFindALabelledColumnByItsName() throws Exception
    {
        DataSourceTreeTable employee = new DataSourceTreeTable(new DummyDataSource().getTable("Employee"), true);
        // lastName is at index 1 in Employee. Looking it up by its label "Last Name" instead
        // throws a QueryException that names the table and the label.
        assertEquals(1, employee.getColumnIndexByName("lastName"));
        assertEquals("lastName", employee.getColumnByName("lastName").getName());
        assertEquals("Table Employee has no column Last Name.",
            assertThrows(QueryException.class, () -> employee.getColumnByName("Last Name")).getMessage());
        // The same lookups are made on the Employee table of a ReferableTree built over the sample
        // query.
        ReferableTreeTable referable = new ReferableTree(buildSample()).getTableByName("Employee");
        assertEquals(1, referable.getColumnIndexByName("lastName"));
        assertEquals("lastName", referable.getColumnByName("lastName").getName());
    }

    @Test
    void parsesACrossJoinAndAnOperatorAfterABarPair() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        // Both parses share one handler, so the failure check below covers only the CROSS JOIN
        // parse.
        Query cross = new Parser().parseQuery(new DummyDataSource(), "SELECT Employee.lastName FROM Employee CROSS JOIN WorkHours", messages);
        assertEquals(2, cross.getTableCount());
        assertFalse(messages.failureHasOccurred(), messages.toString());
        Query bars = new Parser().parseQuery(new DummyDataSource(), "SELECT Employee.lastName FROM Employee"
            + " WHERE Employee.firstName || 'x' = 'ax' AND Employee.eligibility != 3", messages);
        // The expected ending shows that "!=" placed after the "||" comparison is written back as
        // "<>" with the column name unqualified.
        assertTrue(bars.getSql().endsWith("AND eligibility <> 3"), bars.getSql());
    }
}
