/*
 * Drives the Where and Having filter tree views the way a user would, against NorthWind.
 * addThroughDialog fills and confirms a FilterEditDialog, adds the node with AND to the matching
 * tree, selects it and fires the queued property changes so the shown views catch up. show places
 * a section and its summary bar in the shared frame on the event thread. The tests then read the
 * generated SQL, ask the view for row counts, and dispatch synthetic mouse events to drag one node
 * under another. One MessageHandler is passed to the data source and the query, so each test can
 * end by asserting that no failure was recorded.
 */
package com.ralnoro.query.visuals;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.JdbcDataSource;
import com.ralnoro.query.models.*;
import com.ralnoro.query.parser.Parser;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Where and Having tabs on NorthWind: filters added and edited through FilterEditDialog,
 * joined with OR by dragging, counted and deleted, as the tree views' menus and mouse do.
 */
class FilterTreeViewJobsTest
{
    /**
     * Passed to both the data source and the query, so failures from either are collected here and
     * printed as assertion messages.
     */
    MessageHandler messages = new MessageHandler();
    JFrame frame = new JFrame();

    /**
     * JUnit Jupiter creates a new instance for each test by default, so each test gets its own
     * frame and releases it here.
     */
    @AfterEach
    void close()
    {
        frame.dispose();
    }

    JdbcDataSource northWind() throws Exception
    {
        // Each call opens a new connection with empty connection properties, and that connection
        // reports its errors to the shared handler.
        return new JdbcDataSource("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:NorthWind", new Properties(), messages);
    }

    /** What the referable tree does on a double-clicked column: the dialog, then the add. */
    FilterNode addThroughDialog(Query query, FilterTree tree, Expression column, int operator, String value) throws Exception
    {
        // The node starts out holding only the column; the dialog supplies the operator and the
        // value.
        FilterNode node = new FilterNode(query, column);
        FilterEditDialog dialog = new FilterEditDialog(query, frame, node, false);
        // The index selects an entry of the dialog's operator combo box; the SQL assertions below
        // show that 5 renders as > and 3 as =.
        dialog.coperator.setSelectedIndex(operator);
        dialog.evalue.setText(value);
        // Clicking OK runs the dialog's own checks; if they reject the input, the assertion
        // message lists what was reported.
        dialog.bOK.doClick();
        assertTrue(dialog.isReturnActionOK(), messages.getOneBigMessage());
        // An identity check against the query's Where tree picks the data-filter add; any other
        // tree gets the having add.
        if (tree == query.getWhereFilterTree())
            query.addAndFilter(node);
        else
            query.addHavingAndFilter(node);
        // The selection is set before the property changes are fired, so the views and bars pick
        // up both the new node and the selected one in the same pass.
        tree.setSelectedNode(node);
        query.getPropertyChangeHandler().firePropertyChanges();
        return node;
    }

    void show(java.awt.Component center, java.awt.Component south) throws Exception
    {
        // invokeAndWait returns only after the frame is showing, so later bounds and counts see
        // laid-out components.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(center);
            // The center component uses the frame's default BorderLayout position, and the bar
            // goes below it.
            frame.add(south, BorderLayout.SOUTH);
            frame.setSize(800, 400);
            frame.setVisible(true);
        });
    }

    /** Shows the query's Where section above its where bar, as the Where tab does. */
    FilterTreeView showWhere(Query query) throws Exception
    {
        // The section creates its own FilterTreeView, which is returned for the tests to drive.
        DataFilterSection section = new DataFilterSection(query);
        show(section, new SummaryView(query, SummaryView.WHERE_BAR));
        return section.getFilterTree();
    }

    @Test
    void dataFiltersAreAddedEditedJoinedWithOrCountedAndDeleted() throws Exception
    {
        Query query = new Query(northWind(), messages);
        Table orders = query.addTable("PUBLIC.Orders");
        Table customers = query.addTable("PUBLIC.Customers");
        query.addResultItem(orders.getColumn("OrderID"));
        // The view is shown before any filter exists, so it has to follow the property changes
        // that addThroughDialog fires.
        FilterTreeView view = showWhere(query);
        FilterTree tree = query.getWhereFilterTree();

        FilterNode freight = addThroughDialog(query, tree, new ColumnExpression(orders.getColumn("Freight")), 5, "50");
        FilterNode country = addThroughDialog(query, tree, new ColumnExpression(customers.getColumn("Country")), 3, "'UK'");
        // Two filters added through the dialog are joined with AND; the double space before the
        // quoted value is part of the text the node renders.
        assertTrue(query.getSql().endsWith(" WHERE Orders.Freight > 50 AND Customers.Country =  'UK'"), query.getSql());
        // Display result count on each node
        assertEquals(6, view.getRowCount(view.getNodeCountStringQuery(freight)));
        // Counts are asked for one node at a time, each through the count query the view builds
        // for that node.
        assertEquals(2, view.getRowCount(view.getNodeCountStringQuery(country)));

        // Edit..., as FilterNodeView.onAction opens the dialog on the node
        FilterEditDialog edit = new FilterEditDialog(query, frame, country);
        edit.evalue.setText("'Germany'");
        edit.bOK.doClick();
        assertEquals("Customers.Country =  'Germany'", country.toString());

        // drag the second node below the first: the two are joined with OR
        SwingUtilities.invokeAndWait(() -> {
            // The view is laid out first so that the node views have real bounds to aim at.
            view.update();
            Rectangle from = view.getNodeView(country).getBounds();
            Rectangle to = view.getNodeView(freight).getBounds();
            // The drop point sits under the centre of the first node, half an INTER_NODE_OR_SPACE
            // below its bottom edge; for example, a node at y 20 with height 30 and a gap of 10
            // gives y 20 + 30 + 5 = 55.
            Point drop = new Point(to.x + to.width / 2, to.y + to.height + FilterNodeView.INTER_NODE_OR_SPACE / 2);
            long now = System.currentTimeMillis();
            // Press, drag and release share one timestamp and are sent straight to the view, with
            // no real mouse; the press lands 10 pixels inside the dragged node.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
                from.x + 10, from.y + 10, 1, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK,
                drop.x, drop.y, 0, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, now, 0, drop.x, drop.y, 1, false,
                MouseEvent.BUTTON1));
        });
        // After the drop, country hangs off freight's OR link and freight has no AND link left.
        assertSame(country, freight.getOr());
        assertNull(freight.getAnd());
        assertEquals("Orders.Freight > 50 OR Customers.Country =  'Germany'", query.getWhereString());
        // The OR lets 7 rows through in total, against 6 and 2 for the two filters on their own.
        assertEquals(7, view.getRowCount(view.getResultCountStringQuery()));

        // Delete, after the confirmation
        view.setSelectedNode(view.getNodeView(country));
        view.setSelectedNode(view.removeNode(view.getSelectedNode()));
        // Once country is removed, freight is the only node and becomes the root with no OR link.
        assertSame(freight, tree.getRoot());
        assertNull(freight.getOr());
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());
    }

    @Test
    void groupFiltersAreCountedAsGroupsAndShownInTheirBar() throws Exception
    {
        // The query comes from parsed SQL, so its GROUP BY result items already exist when the
        // Having section is built.
        Query query = new Parser().parseQuery(northWind(),
            "SELECT Orders.EmployeeID, SUM(Orders.Freight) FROM PUBLIC.Orders GROUP BY Orders.EmployeeID", messages);
        GroupFilterSection section = new GroupFilterSection(query);
        SummaryView summary = new SummaryView(query, SummaryView.HAVING_BAR);
        show(section, summary);
        FilterTreeView view = section.getFilterTree();

        // Result item 1 is the SUM(Orders.Freight) expression; a filter on it goes into HAVING
        // rather than WHERE.
        Expression sum = query.getResultItems().elementAt(1).getExpression();
        FilterNode node = addThroughDialog(query, query.getHavingFilterTree(), sum, 5, "100");
        assertTrue(query.getSql().endsWith(" HAVING SUM(Freight) > 100"), query.getSql());
        // four employees' orders add up to more than 100 in freight
        assertEquals(4, view.getRowCount(view.getNodeCountStringQuery(node)));
        // with no data filters every order reaches the group filters
        assertEquals(12, view.getRowCount(view.getResultCountStringQuery()));
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());

        // The summary's first child is the having bar; its selected part should carry the node
        // that addThroughDialog selected.
        GroupFilterBarView bar = (GroupFilterBarView) summary.getComponent(0);
        assertSame(node, bar.getSelectedPart().getData());
    }

    /** With data flow analysis on, only the filter that blocks every order is marked, not the one after it. */
    @Test
    void aFilterReachedByNoRecordsIsNotMarkedAsBlockingThemAll() throws Exception
    {
        Query query = new Query(northWind(), messages);
        Table orders = query.addTable("PUBLIC.Orders");
        query.addResultItem(orders.getColumn("OrderID"));
        FilterTreeView view = showWhere(query);
        FilterTree tree = query.getWhereFilterTree();
        // No order has freight above 100000, so the second filter receives no records.
        FilterNode freight = addThroughDialog(query, tree, new ColumnExpression(orders.getColumn("Freight")), 5, "100000");
        FilterNode city = addThroughDialog(query, tree, new ColumnExpression(orders.getColumn("ShipCity")), 3, "'Lyon'");
        // Turning on data flow analysis runs on the event thread, because it updates the node
        // views.
        SwingUtilities.invokeAndWait(() -> view.setDataFlowAnalysisEnable(true));
        // The first filter lets no record through: its count is 0 and it carries a count error.
        assertEquals(0, view.getNodeView(freight).getNodeRecordCount());
        assertNotNull(view.getNodeView(freight).getNodeCountError());
        // The city filter gets no records at all, and no count error is set on it.
        assertNull(view.getNodeView(city).getNodeCountError());
    }
}
