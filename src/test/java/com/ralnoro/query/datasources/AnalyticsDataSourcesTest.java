/*
 * Runs several analytics data-source classes against the same SAMPLE library. sampleQuery finds
 * SAMPLE among a source's top-level items, checks its three table names, and builds ORDERS joined
 * to CUSTOMERS. rows runs SQL through the source's result set and flattens the rows into one
 * string, which the tests compare with JOINED. defined builds the DefinedConnection that the
 * constructors take. Further tests cover creating a view and reading its SQL back, a native
 * session creating a table, filtering a JDataSourceTree by item type, and reporting SQL the
 * database refuses.
 */
package com.ralnoro.query.datasources;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.JDataSourceTree;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data sources that reach the analytics server, on its in-process stand-in (data from
 * analytics.sql): each lists the SAMPLE library and runs a two-table query to its rows.
 */
class AnalyticsDataSourcesTest
{
    /**
     * Four rows of "ORDERID NAME" in ORDERID order, formatted by List.toString.
     */
    static final String JOINED = "[100 Alder Foods, 101 Alder Foods, 102 Birch Traders, 103 Cedar Market]";

    /**
     * JUnit gives each test a fresh temporary directory; the SAS/Connect test writes its
     * properties file there.
     */
    @TempDir
    File dir;

    static DefinedConnection defined(String type, String connectString, String... properties)
    {
        // Every connection uses the same user name, and the type string chooses the kind of
        // connection.
        DefinedConnection connection = new DefinedConnection();
        connection.setType(type);
        connection.setConnectString(connectString);
        connection.setUserName("analyst");
        Properties extra = new Properties();
        // properties alternates keys and values, so an odd count would index past the end of the
        // array.
        for (int i = 0; i < properties.length; i += 2)
            extra.put(properties[i], properties[i + 1]);
        connection.setConnectionProperties(extra);
        return connection;
    }

    /** Checks SAMPLE's tables and builds ORDERS joined to CUSTOMERS, ordered by ORDERID. */
    static Query sampleQuery(DataSource source, MessageHandler messages)
    {
        DataSourceContainer sample = null;
        // Names are matched ignoring case, and if several items match, the last one is kept; later
        // table names use sample.getName(), so the source's own spelling is carried forward.
        for (int i = 0; i < source.getItems().size(); i++)
            if (source.getItems().elementAt(i).getName().equalsIgnoreCase("SAMPLE"))
                sample = source.getItems().elementAt(i);
        assertNotNull(sample, Arrays.toString(source.getItemNames()));
        // The container's items are requested before their names are read, and the names must then
        // come back in exactly this order.
        sample.getItems();
        assertEquals("[CUSTOMERS, ORDERS, PRODUCTS]", Arrays.toString(sample.getItemNames()));

        Query query = new Query(source, messages);
        query.enableAutoJoin(false);
        // Tables are named as library.table, so the query resolves them inside SAMPLE.
        Table orders = query.addTable(sample.getName() + ".ORDERS");
        Table customers = query.addTable(sample.getName() + ".CUSTOMERS");
        // The ORDERID result item is also the only order item, which sorts the rows 100 to 103 as
        // JOINED expects.
        query.addOrderItem(query.addResultItem(orders.getColumn("ORDERID")));
        query.addResultItem(customers.getColumn("NAME"));
        query.addJoinRelationship(orders.getColumn("CUSTID"), customers.getColumn("CUSTID"));
        return query;
    }

    /** @return the rows of sql, each as its cells joined by spaces */
    static String rows(DataSource source, String sql, MessageHandler messages)
    {
        // The failure check comes after initialize, so it covers errors from running the SQL as
        // well as anything logged earlier on the same handler.
        DataSourceResultSet result = source.getResultSet(sql);
        result.initialize();
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());
        List<String> rows = new ArrayList<>();
        // Rows and columns are numbered from 1, and both bounds are evaluated again on every pass
        // of the loops.
        for (int row = 1; row <= result.countRows(100); row++)
        {
            String line = "";
            for (int column = 1; column <= result.countColumns(100); column++)
                line += (column > 1 ? " " : "") + String.valueOf(result.getCell(row, column)).trim();
            rows.add(line);
        }
        result.close();
        return rows.toString();
    }

    static String sampleRows(DataSource source, MessageHandler messages)
    {
        return rows(source, sampleQuery(source, messages).getSql(), messages);
    }

    @Test
    void webAfListsRunsAndSavesAViewWhoseSqlItReadsBack() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        WebAfDataSource source = new WebAfDataSource(defined("WebAf", "queryhost.example"), messages);
        assertEquals(JOINED, sampleRows(source, messages));

        Query query = sampleQuery(source, messages);
        // The view is created from the query's own SQL, with null as the third argument. Reading
        // it back must give the same text, the view's table must report isView, and selecting from
        // it must give the joined rows.
        source.createView(query.getSql(), "WORK.ORDERNAMES", null);
        assertEquals(query.getSql(), source.getViewSql("WORK.ORDERNAMES", query));
        assertTrue(source.getTable("WORK.ORDERNAMES").isView());
        assertEquals(JOINED, rows(source, "select * from WORK.ORDERNAMES", messages));
        source.close();
    }

    @Test
    void sasConnectSasITAndSharenetRunTheJoinOverJdbc() throws Exception
    {
        File connect = new File(dir, "connect.properties");
        // Only SasConnectDataSource reads this file, through its ConnectPropertiesLocation
        // property; the other two sources get their target from a Host property or from the
        // connect string.
        Files.writeString(connect.toPath(), "host=dbhost.example\nport=7551\n");
        MessageHandler messages = new MessageHandler();
        DataSource[] sources = {
            new SasConnectDataSource(defined("SAS/Connect", "", "ConnectPropertiesLocation", connect.getPath()), messages),
            new SasITDataSource(defined("SAS Int Tech", "", "Host", "dbhost.example"), messages),
            new SharenetDataSource(defined("SHARENET", "analytics"), messages),
        };
        // The class name is the failure message, so a mismatch shows which source failed; each
        // source is closed after its own check.
        for (DataSource source : sources)
        {
            assertEquals(JOINED, sampleRows(source, messages), source.getClass().getName());
            source.close();
        }
    }

    @Test
    void nativeSasRunsTheJoinIntoATableThatItsSessionThenLists() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        NativeSasDataSource source = new NativeSasDataSource(1, "NativeSas", messages);
        // The join's SQL becomes the body of a CREATE TABLE ... AS statement. The new table's
        // columns are then read through the same source, and they come back in select order.
        source.execute("create table WORK.NATIVEJOIN as " + sampleQuery(source, messages).getSql());
        DataSourceColumnList columns = source.getTable("WORK.NATIVEJOIN").getColumns();
        assertEquals("ORDERID NAME", columns.elementAt(0).getName() + " " + columns.elementAt(1).getName());
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());
        source.close();
    }

    /** SASHELP holds the table ADSMSG and the views VINDEX, VSVIEW and VTABLE. */
    @Test
    void dataSourceTreeShowsOnlyTheTypesItWasAskedFor() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        WebAfDataSource source = new WebAfDataSource(defined("WebAf", "queryhost.example"), messages);
        DataSourceContainer sashelp = null;
        for (int i = 0; i < source.getItems().size(); i++)
            if (source.getItems().elementAt(i).getName().equalsIgnoreCase("SASHELP"))
                sashelp = source.getItems().elementAt(i);
        // The same SASHELP container is counted in two trees, one limited to TABLES and one to
        // VIEWS. The first shows only ADSMSG, and the second shows three views, of which VTABLE is
        // at index 2.
        JDataSourceTree tables = new JDataSourceTree(new Query(source, messages), source, false, JDataSourceTree.TABLES);
        assertEquals(1, tables.getChildCount(sashelp));
        assertEquals("ADSMSG", ((DataSourceContainer)tables.getChild(sashelp, 0)).getName());
        JDataSourceTree views = new JDataSourceTree(new Query(source, messages), source, false, JDataSourceTree.VIEWS);
        assertEquals(3, views.getChildCount(sashelp));
        Object vtable = views.getChild(sashelp, 2);
        assertEquals("VTABLE", ((DataSourceContainer)vtable).getName());
        // getIndexOfChild must agree with getChild for the same position.
        assertEquals(2, views.getIndexOfChild(sashelp, vtable));
        source.close();
    }

    @Test
    void sqlTheDatabaseRefusesComesBackAsTheDataSourcesError() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        WebAfDataSource source = new WebAfDataSource(defined("WebAf", "queryhost.example"), messages);
        // The unknown column raises no exception here; the failure is recorded in the source's
        // handler, and the combined message text carries the database's error.
        source.getResultSet("select NOSUCH from Sample.ORDERS").initialize();
        assertTrue(messages.failureHasOccurred());
        assertTrue(messages.getOneBigMessage().contains("ERROR: Column \"NOSUCH\" not found"), messages.getOneBigMessage());
        source.close();
    }
}
