/*
 * Builds NorthWind's query tab through TablesAndRelsView's own handlers. openWithJoin inserts
 * Orders and Customers through the insert-table dialog. Each test then calls a menu handler whose
 * modal dialog is answered by whenDialogShows, which is started before that call. Results are
 * checked against the generated SQL, against that SQL parsed again by Parser, and against row
 * counts that rows runs directly on the data source. drag sends synthetic mouse events from one
 * list view to another.
 */
package com.ralnoro.query.visuals;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceResultSet;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.parser.Parser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The table and join jobs of the query tab on NorthWind, run through the pop-up menu entries of
 * TablesAndRelsView; the modal dialogs they open are answered the way a user answers them.
 */
public class TablesAndJoinsTest
{
    MessageHandler messages = new MessageHandler();
    /**
     * Set by openWithJoin, which every test calls first.
     */
    DataSource northWind;
    Query query;
    TablesAndRelsView view;
    JFrame frame = new JFrame();

    @AfterEach
    void close()
    {
        frame.dispose();
    }

    /**
     * %s takes the join keyword; the trailing space is part of the SQL the query produces.
     */
    static final String JOIN_SQL = "SELECT Customers.CompanyName FROM PUBLIC.Orders %s PUBLIC.Customers"
        + " ON (Customers.CustomerID = Orders.CustomerID) ";

    /**
     * Opens NorthWind and inserts Orders and Customers through "Insert table..." and the pop-up
     * menu of its data source tree; NorthWind's key joins them. The company name is the result.
     */
    void openWithJoin() throws Exception
    {
        northWind = ConnectionHandler.openDataSourcebyName("NorthWind", messages);
        query = new Query(northWind, messages);
        JScrollPane scroll = new JScrollPane();
        view = new TablesAndRelsView(query, scroll);
        scroll.setViewportView(view);
        frame.add(scroll);
        frame.setSize(600, 400);
        frame.setVisible(true);
        // The answering steps are scheduled before onInsertTable, because that call shows the
        // modal dialog; the steps then run from the timer while it shows.
        whenDialogShows(dialog -> {
            JDataSourceTreeView tree = ((AddTableDialog) dialog).m_dataSourceTreeView;
            tree._performTableAction(northWind.getTable("PUBLIC.Orders"));       // "Add to query"
            tree.onRefreshContainer(northWind.getTable("PUBLIC.Customers"));    // "Refresh"
            tree._performTableAction(northWind.getTable("PUBLIC.Customers"));
            click(dialog, "Close");
        });
        view.onInsertTable();
        // Customers is the second referable table because it was added second; its CompanyName
        // becomes the only result item.
        query.addResultItem(query.getReferableTables().elementAt(1).getColumn("CompanyName"));
        // The join selected here is the one the relationship edit and delete handlers act on.
        view.setSelectedJoinRelationship(query.getJoinRelationships().elementAt(0));
    }

    int rows(String sql)
    {
        // The result set is initialized before counting and closed right after, so each call
        // leaves no result set open.
        DataSourceResultSet resultSet = northWind.getResultSet(sql);
        resultSet.initialize();
        int count = resultSet.countRows(100);
        resultSet.close();
        return count;
    }

    /** Runs the steps on the next modal dialog once it shows, on the event thread. */
    public static Timer whenDialogShows(Consumer<JDialog> steps)
    {
        // A Swing Timer fires on the event thread, so the steps run there, checking every 100 ms.
        // It stops at the first modal dialog that is showing, so it answers exactly one dialog.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
                    timer.stop();
                    steps.accept((JDialog) window);
                    return;
                }
        });
        timer.start();
        return timer;
    }

    static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component component : container.getComponents()) {
            // A null text takes the first component of the given type in depth-first order.
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
                return type.cast(component);
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void click(Container container, String text)
    {
        find(container, AbstractButton.class, text).doClick();
    }

    @Test
    void insertTableFromTheDialogAndTheTreePopup() throws Exception
    {
        openWithJoin();
        assertEquals(2, query.getTableCount());
        // The key between Orders and Customers gives an inner join on CustomerID.
        assertEquals(String.format(JOIN_SQL, "INNER JOIN"), query.getSql());
        assertNotNull(view.getNodeView(query.getReferableTables().elementAt(1)));
    }

    @Test
    void tablePropertiesSetTheCorrelationNameAndDeleteTableDropsItsJoin() throws Exception
    {
        openWithJoin();
        // Selects the Customers node, the second referable table, for Table properties.
        view.setSelectedTable(view.getNodeView(query.getReferableTables().elementAt(1)));
        whenDialogShows(dialog -> {
            // The first text field of the properties dialog takes the correlation name C.
            find(dialog, JTextComponent.class, null).setText("C");
            click(dialog, "OK");
        });
        view.onEditTable();
        // The correlation name replaces Customers everywhere, in the result column as well as in
        // the ON condition.
        assertEquals("SELECT C.CompanyName FROM PUBLIC.Orders INNER JOIN PUBLIC.Customers AS C"
            + " ON (C.CustomerID = Orders.CustomerID) ", query.getSql());

        view.setSelectedTable(view.getNodeView(query.getReferableTables().elementAt(0)));
        // The confirmation is answered Yes, so Orders is removed together with its join.
        whenDialogShows(dialog -> click(dialog, "Yes"));
        view.onDeleteTable();
        // Only Customers is left, and the result column appears without its qualifier.
        assertEquals("SELECT CompanyName FROM PUBLIC.Customers AS C", query.getSql());
    }

    @Test
    void editAndDeleteARelationship() throws Exception
    {
        openWithJoin();
        whenDialogShows(dialog -> {
            // The relationship's text is replaced by the key condition plus a freight condition.
            find(dialog, JTextComponent.class, null).setText("Customers.CustomerID = Orders.CustomerID AND Orders.Freight > 100");
            click(dialog, "OK");
        });
        view.onEditJoinRelationship();
        String sql = query.getSql();
        assertTrue(sql.endsWith("ON (Customers.CustomerID = Orders.CustomerID AND Orders.Freight > 100) "), sql);
        // The extra condition narrows the join to 2 rows.
        assertEquals(2, rows(sql));

        view.setSelectedJoinRelationship(query.getJoinRelationships().elementAt(0));
        whenDialogShows(dialog -> click(dialog, "Yes"));
        view.onDeleteJoinRelationship();
        // Deleting the only relationship leaves the two tables as a comma-separated cross join.
        assertEquals("SELECT Customers.CompanyName FROM PUBLIC.Orders, PUBLIC.Customers", query.getSql());
    }

    @Test
    void advancedJoinsMakeAFullJoin() throws Exception
    {
        openWithJoin();
        whenDialogShows(dialog -> {
            // The dialog's full-join button is clicked before OK.
            find(dialog, AdvancedJoinPropertyView.class, null).m_joinProperties.m_fullButton.doClick();
            click(dialog, "OK");
        });
        view.onAdvancedJoins();
        assertEquals(String.format(JOIN_SQL, "FULL JOIN"), query.getSql());
    }

    @Test
    void theFirstJoinOffersNoInsertAfterALaterJoinWasShown() throws Exception
    {
        openWithJoin();
        AdvancedJoinPropertyView joins = new AdvancedJoinPropertyView(query);
        joins.doDataExchange(false);
        JoinPropertyView properties = joins.m_joinProperties;
        properties.setJoin(joins.m_joinList.elementAt(1));
        // For the second join in the list, the insert button is enabled.
        assertTrue(properties.m_insertButton.isEnabled());
        properties.setJoin(joins.m_joinList.elementAt(0));
        // Showing the first join afterwards disables the insert button again.
        assertFalse(properties.m_insertButton.isEnabled());
    }

    @Test
    void selectDistinctTogglesTheDuplicateRowsRule() throws Exception
    {
        openWithJoin();
        view.onDistinct();
        // substring(6) removes "SELECT", so the expected text is "SELECT DISTINCT" followed by "
        // Customers.CompanyName ...".
        assertEquals(String.format("SELECT DISTINCT" + JOIN_SQL.substring(6), "INNER JOIN"), query.getSql());
        assertEquals(12, rows(String.format(JOIN_SQL, "INNER JOIN")));
        // DISTINCT cuts the 12 joined rows down to 9 company names.
        assertEquals(9, rows(query.getSql()));
        // Parsing the SQL again restores the DISTINCT rule.
        assertEquals(Query.DR_DISTINCT, new Parser().parseQuery(northWind, query.getSql(), messages).getDuplicateRowsRule());
        view.onDistinct();
        // The second toggle writes ALL explicitly instead of leaving the keyword out.
        assertTrue(query.getSql().startsWith("SELECT ALL Customers.CompanyName"));
    }

    /**
     * Each join type gives its keyword, reads back from its SQL, and gives NorthWind's rows: three
     * customers have no orders. The in-memory database behind NorthWind runs no FULL JOIN.
     */
    @Test
    void joinSqlForEachJoinType() throws Exception
    {
        openWithJoin();
        String[] keywords = { "INNER JOIN", "LEFT JOIN", "RIGHT JOIN", "FULL JOIN" };
        // Only three counts are given because FULL JOIN is not run. RIGHT JOIN gives 15, the 12
        // joined rows plus the 3 customers without orders.
        int[] rowCounts = { 12, 12, 15 };
        for (int type = 0; type < 4; type++) {
            query.getJoins().elementAt(1).setJoinType(type);
            assertEquals(String.format(JOIN_SQL, keywords[type]), query.getSql());
            // The SQL parses back into a query that produces the same text.
            assertEquals(query.getSql(), new Parser().parseQuery(northWind, query.getSql(), messages).getSql());
            if (type < 3)
                assertEquals(rowCounts[type], rows(query.getSql()), keywords[type]);
        }
    }

    /** Presses a button in start on one view, drags it to end on another and releases it there. */
    public static void drag(JComponent from, Rectangle start, JComponent to, Rectangle end, int button)
    {
        // The drop point is converted into the coordinates of the source view, because every event
        // is dispatched there.
        Point drop = SwingUtilities.convertPoint(to, end.x + 5, end.y + 5, from);
        // The first drag moves 10 pixels inside the start cell, and the second drag reaches the
        // drop point.
        int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED };
        Point[] points = { new Point(start.x + 5, start.y + 5), new Point(start.x + 15, start.y + 5), drop, drop };
        for (int i = 0; i < ids.length; i++)
            from.dispatchEvent(new MouseEvent(from, ids[i], 0,
                i < 3 ? InputEvent.getMaskForButton(button) : 0, points[i].x, points[i].y, 1, false, button));
    }

    /** A middle-button drag selects no column, so it starts no join from a missing column. */
    @Test
    void aDragWithNoColumnSelectedStartsNoJoin() throws Exception
    {
        openWithJoin();
        TablesAndRelsTableView customers = view.getNodeView(query.getReferableTables().elementAt(1));
        TablesAndRelsTableView orders = view.getNodeView(query.getReferableTables().elementAt(0));
        // Runs on the event thread, dragging from Customers' cell 1 to Orders' cell 2 with the
        // middle button.
        SwingUtilities.invokeAndWait(() -> drag(customers.m_list, customers.m_list.getCellBounds(1, 1),
            orders.m_list, orders.m_list.getCellBounds(2, 2), MouseEvent.BUTTON2));
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());
        // The drag leaves the query with its one original join relationship.
        assertEquals(1, query.getJoinRelationships().size());
    }
}
