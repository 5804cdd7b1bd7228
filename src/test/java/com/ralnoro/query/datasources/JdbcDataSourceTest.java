/*
 * Opens a JdbcDataSource on NorthWind through the JDBC-ODBC bridge driver, builds queries either
 * through the Query API or by parsing SQL text, and checks the generated SQL, the rows read back
 * through a DataSourceResultSet, the schema metadata, the Access FROM clause, password decoding
 * and the parser's error text. The data source, the queries and the parser of a test all report to
 * the one messages field.
 */
package com.ralnoro.query.datasources;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.parser.Parser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * JdbcDataSource, its SQL logic and the parser on the NorthWind sample database that
 * jdbc:odbc:NorthWind opens.
 */
class JdbcDataSourceTest
{
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty handler.
     */
    MessageHandler messages = new MessageHandler();

    JdbcDataSource open() throws Exception
    {
        JdbcDataSource dataSource = new JdbcDataSource("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:NorthWind", new Properties(), messages);
        // Fails the test at once if opening recorded a failure, with all gathered messages as the
        // failure text.
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());
        return dataSource;
    }

    /** Orders of UK customers: Orders and Customers, joined by their key, filtered on Country. */
    Query ukOrders(JdbcDataSource dataSource) throws Exception
    {
        Query query = new Query(dataSource, messages);
        Table orders = query.addTable("PUBLIC.Orders");
        Table customers = query.addTable("PUBLIC.Customers");
        // The result item that addResultItem returns is also made the sort key, which gives the
        // ORDER BY Orders.OrderID in the expected SQL.
        query.addOrderItem(query.addResultItem(orders.getColumn("OrderID")));
        query.addResultItem(customers.getColumn("CompanyName"));
        // The condition is parsed against this query, so the table name Customers resolves to the
        // table added above.
        query.addAndFilter(new Parser().parseExpression(query, "Customers.Country = 'UK'"));
        return query;
    }

    static List<String> rows(DataSource dataSource, String sql)
    {
        DataSourceResultSet resultSet = dataSource.getResultSet(sql);
        // initialize runs before any cell is read; rows and columns are numbered from 1.
        resultSet.initialize();
        List<String> rows = new ArrayList<>();
        for (int row = 1; row <= resultSet.countRows(100); row++)
            rows.add(resultSet.getCell(row, 1) + " " + resultSet.getCell(row, 2));
        // The result set is closed before the rows are returned.
        resultSet.close();
        return rows;
    }

    static final List<String> UK_ROWS = List.of("10250 Harbor Imports", "10253 Harbor Imports", "10259 Cedar Market");

    @Test
    void listsTablesColumnsAndKeys() throws Exception
    {
        JdbcDataSource dataSource = open();
        assertTrue(List.of(dataSource.getItemNames()).contains("PUBLIC"));
        DataSourceTable orders = dataSource.getTable("PUBLIC.Orders");
        assertEquals(8, orders.getColumnCount());
        assertEquals("CustomerID", orders.getColumns().elementAt(1).getName());
        // CustomerID, the column at index 1, is expected to be reported as indexed.
        assertTrue(orders.getColumns().elementAt(1).isIndexed());
        Relationship key = dataSource.getTable("PUBLIC.Customers").getRelationships().elementAt(0);
        assertEquals("PUBLIC.Orders", key.getForeignTableName());
        // Foreign column names come back fully qualified with schema and table.
        assertEquals("PUBLIC.Orders.CustomerID", key.getForeignColumnNames()[0]);
    }

    @Test
    void joinedQueryWithFilterReturnsItsRows() throws Exception
    {
        JdbcDataSource dataSource = open();
        Query query = ukOrders(dataSource);
        // The comparison is on exact text, so the double spaces before ON's tail, after WHERE and
        // after the equals sign are part of what is expected.
        assertEquals("SELECT Orders.OrderID, Customers.CompanyName FROM PUBLIC.Orders INNER JOIN PUBLIC.Customers"
            + " ON (Customers.CustomerID = Orders.CustomerID)  WHERE Customers.Country =  'UK' ORDER BY Orders.OrderID", query.getSql());
        assertEquals(UK_ROWS, rows(dataSource, query.getSql()));
    }

    /** Access writes a join that has no relationships as a comma between the two tables. */
    @Test
    void accessWritesJoinWithoutRelationshipsAsComma() throws Exception
    {
        Query query = new Parser().parseQuery(open(), "SELECT Customers.CompanyName FROM PUBLIC.Customers"
            + " INNER JOIN PUBLIC.Orders ON (Customers.CustomerID = Orders.CustomerID)", messages);
        // Clears the relationships of the second join entry, so AccessSqlLogic has no key to join
        // on and writes the tables with a comma, Orders first.
        query.getJoins().elementAt(1).getRelationships().removeAllElements();
        assertEquals("PUBLIC.Orders, PUBLIC.Customers", new AccessSqlLogic(query, new Hashtable()).genFromClause());
    }

    /** A table with no stored password keeps its PW= token when the SQL is decoded. */
    @Test
    void decodingKeepsPasswordTokenOfTableWithoutStoredPassword() throws Exception
    {
        String sql = "SELECT Orders.OrderID FROM PUBLIC.Orders(PW=XXX)";
        // With a null first argument and a null last argument, the SQL is expected back unchanged,
        // PW=XXX included.
        assertEquals(sql, WebAfDataSource.decodeQueryPasswords(null, true, sql, new Query(open(), messages), null));
    }

    @Test
    void unknownTableNameIsReportedByName() throws Exception
    {
        new Parser().parseQuery(open(), "SELECT * FROM PUBLIC.NoSuchTable", messages);
        assertTrue(messages.failureHasOccurred());
        // The message names the table without its schema and the schema it was looked for in.
        assertEquals("Table NoSuchTable was not found in PUBLIC.", messages.getMessages()[0]);
    }
}
