/*
 * Drives the data item, order item, group item and SQL views over a JdbcDataSource query on the
 * Orders table, calling the views' action methods directly and checking the generated SQL.
 * openOrders sets the shared query and orders fields, with ShipCity as the first result item.
 * answerDialog starts a Swing Timer that finds a showing QueryComponentDialog, fills its panel and
 * calls onOK, so a view call that opens the dialog can complete. View work runs through onEdt,
 * which rethrows any failure on the test thread.
 */
package com.ralnoro.query.visuals;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSourceResultSet;
import com.ralnoro.query.datasources.JdbcDataSource;
import com.ralnoro.query.models.DataItem;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.Table;

import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * Data items, order items and the SQL tab on NorthWind, driven through the views' own methods
 * as their buttons and menus call them; modal dialogs are answered by a timer.
 */
class DataItemJobsTest
{
    /**
     * Both fields are set by openOrders at the start of each test.
     */
    Query query;
    Table orders;

    void openOrders() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        // The same handler serves the data source and the query, so both report failures to one
        // place.
        query = new Query(new JdbcDataSource("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:NorthWind", new Properties(), messages), messages);
        orders = query.addTable("PUBLIC.Orders");
        query.addResultItem(orders.getColumn("ShipCity"));
        // Changes made to the model are announced here before any view is built; the tests call
        // this again after changing the model outside a view.
        query.getPropertyChangeHandler().firePropertyChanges();
    }

    /** Once a QueryComponentDialog shows, hands its panel to fill and presses OK. */
    static <T> void answerDialog(Class<T> panelClass, Consumer<T> fill)
    {
        // The Timer's action runs on the event thread every 100 ms. It stops before filling the
        // dialog, so a later dialog is left for the next answerDialog call.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows())
                if (w instanceof QueryComponentDialog && w.isShowing()) {
                    timer.stop();
                    // If the panel is not found, fill receives null.
                    fill.accept(panelClass.cast(find((Container) w, panelClass)));
                    ((QueryComponentDialog) w).onOK();
                }
        });
        timer.start();
    }

    /**
     * Searches depth-first in component order and returns the first instance of k it finds, or
     * null if there is none.
     */
    static Component find(Container c, Class<?> k)
    {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x))
                return x;
            Component found = x instanceof Container ? find((Container) x, k) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static <V extends Component> V inFrame(V view)
    {
        // Each call opens a new frame sized by pack to the view.
        JFrame frame = new JFrame();
        frame.add(view);
        frame.pack();
        frame.setVisible(true);
        return view;
    }

    static void onEdt(Runnable job) throws Exception
    {
        // The throwable is caught on the event thread and rethrown here as the cause of an
        // AssertionError, so the original failure is kept.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> { try { job.run(); } catch (Throwable t) { failure[0] = t; } });
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    @Test
    void insertedSumWithDescendingSortGroupsTheOtherColumnsAndEditShowsIt() throws Exception
    {
        openOrders();
        onEdt(() -> {
            DataItemListView list = inFrame(new DataItemListView(query));
            answerDialog(DataItemPropertyView.class, view -> {
                view.m_expressionText.setText("Orders.Freight");
                // The SUM entry is found by comparing each item's string form; if there is none,
                // the selection is left as it was and the SQL assertion fails.
                for (int i = 0; i < view.m_aggregationChoice.getItemCount(); i++)
                    if ("SUM".equals(String.valueOf(view.m_aggregationChoice.getItemAt(i))))
                        view.m_aggregationChoice.setSelectedIndex(i);
                view.m_sortCheckbox.setSelected(true);
                view.m_sortDirectionChoice.setSelectedItem(view.m_strDescendingTag);
            });
            list.onInsert();
            // The SUM item comes first and carries the alias SumOfFreight_exp. ShipCity, as the
            // item that is not aggregated, goes into GROUP BY, and the sort uses the SUM
            // expression, descending.
            assertEquals("SELECT SUM(Freight) AS SumOfFreight_exp, ShipCity FROM PUBLIC.Orders GROUP BY ShipCity"
                + " ORDER BY SUM(Freight) DESC", query.getSql());
            // The SQL is also run against the database, which must accept it and return more than
            // one group.
            DataSourceResultSet rows = query.getDataSource().getResultSet(query.getSql());
            rows.initialize();
            assertTrue(rows.countRows(100) > 1);
            rows.close();

            // Row 0 is the SUM item. Edit shows SUM with sorting on and descending, and the
            // handler switches it to ascending.
            list.m_tableView.setRowSelectionInterval(0, 0);
            String[] shown = new String[1];
            answerDialog(DataItemPropertyView.class, view -> {
                shown[0] = view.m_aggregationChoice.getSelectedItem() + " " + view.m_sortCheckbox.isSelected()
                    + " " + view.m_sortDirectionChoice.getSelectedItem().equals(view.m_strDescendingTag);
                view.m_sortDirectionChoice.setSelectedItem(view.m_strAscendingTag);
            });
            list.onEdit();
            assertEquals("SUM true true", shown[0]);
            assertTrue(query.getSql().endsWith("ORDER BY SUM(Freight) ASC"), query.getSql());
        });
    }

    @Test
    void groupingSelectedItemsInTurnKeepsTheSelectOrderInGroupBy() throws Exception
    {
        openOrders();
        query.addResultItem(orders.getColumn("ShipCountry"));
        // Each item is grouped separately, and GROUP BY keeps the select order, ShipCity before
        // ShipCountry.
        new DataItem(query, query.getResultItem(0)).group();
        new DataItem(query, query.getResultItem(1)).group();
        assertTrue(query.getSql().endsWith("GROUP BY ShipCity, ShipCountry"), query.getSql());
    }

    @Test
    void orderItemFromAColumnSharesTheResultItemAndMovesOneRowDown() throws Exception
    {
        openOrders();
        ResultItem city = query.getResultItem(0);
        // Ordering by a column that is already selected reuses that result item, so assertSame
        // holds.
        OrderItem byCity = query.addOrderItem(orders.getColumn("ShipCity"));
        assertSame(city, byCity.getResultItem());
        query.addOrderItem(orders.getColumn("OrderID"));
        query.addOrderItem(orders.getColumn("Freight"));
        query.getPropertyChangeHandler().firePropertyChanges();
        onEdt(() -> {
            OrderItemListView list = inFrame(new OrderItemListView(query));
            list.m_tableView.setRowSelectionInterval(0, 0);
            // Starting from ShipCity, OrderID, Freight, moving row 0 down gives OrderID, ShipCity,
            // Freight; moving the new row 0 to the end then gives ShipCity, Freight, OrderID.
            list.m_moveDownButton.doClick();
            assertTrue(query.getSql().endsWith("ORDER BY OrderID, ShipCity, Freight"), query.getSql());
            list.m_tableView.setRowSelectionInterval(0, 0);
            list.m_moveLastButton.doClick();
            assertTrue(query.getSql().endsWith("ORDER BY ShipCity, Freight, OrderID"), query.getSql());
        });
    }

    @Test
    void dataItemRowsFollowTheResultOrderAfterAMove() throws Exception
    {
        openOrders();
        for (String column : new String[] { "OrderID", "Freight", "CustomerID" })
            query.addResultItem(orders.getColumn(column));
        query.getPropertyChangeHandler().firePropertyChanges();
        onEdt(() -> {
            DataItemListView list = inFrame(new DataItemListView(query));
            // After the move and the fired changes, the list must hold four data items whose
            // result items match the query's, position by position and by identity.
            query.moveResultItem(0, 2);
            query.getPropertyChangeHandler().firePropertyChanges();
            assertEquals(4, list.m_dataItems.size());
            for (int i = 0; i < 4; i++)
                assertSame(query.getResultItem(i), list.m_dataItems.elementAt(i).getResultItem());
        });
    }

    @Test
    void aLoneSelectedResultOrGroupRowCanBeEditedButNotMoved() throws Exception
    {
        openOrders();
        // ShipCity is both the only result item and the only group item, so each list has a single
        // row.
        query.addGroupItem(query.getResultItem(0));
        query.getPropertyChangeHandler().firePropertyChanges();
        onEdt(() -> {
            ResultItemListView results = inFrame(new ResultItemListView(query));
            results.m_tableView.setRowSelectionInterval(0, 0);
            GroupItemListView groups = inFrame(new GroupItemListView(query));
            groups.m_tableView.setRowSelectionInterval(0, 0);
            assertFalse(results.m_moveDownButton.isEnabled() || results.m_moveLastButton.isEnabled());
            assertFalse(groups.m_moveDownButton.isEnabled() || groups.m_moveLastButton.isEnabled());
            assertTrue(results.m_editButton.isEnabled() && results.m_deleteButton.isEnabled());
            assertTrue(groups.m_editButton.isEnabled() && groups.m_deleteButton.isEnabled());
        });
    }

    @Test
    void sqlTabAppliesEditedSqlToTheQueryAndResetRestoresIt() throws Exception
    {
        openOrders();
        String before = query.getSql();
        onEdt(() -> {
            SqlPanel panel = inFrame(new SqlPanel(query));
            panel.setVisible(true);
            panel.getTextPanel().setText("SELECT OrderID, ShipCity FROM PUBLIC.Orders WHERE ShipCity = 'Oslo' ORDER BY OrderID DESC");
            // The text is set directly, then the panel is marked dirty; Apply rebuilds the query
            // from it, with two result items, one descending order item and the WHERE clause.
            panel.setDirty(true);
            panel.onApply();
            assertEquals(2, query.getResultItemCount());
            assertEquals(1, query.getOrderItemCount());
            assertEquals(OrderItem.OC_DESC, query.getOrderItem(0).getSortingDirection());
            assertTrue(query.getSql().contains("WHERE ShipCity =  'Oslo'"), query.getSql());
            // Reset brings back the SQL captured before the panel was opened.
            panel.onReset();
            assertEquals(before, query.getSql());
        });
    }

    @Test
    void formatDialogKeepsTheNameAndWidthItIsGiven() throws Exception
    {
        openOrders();
        onEdt(() -> {
            // The dialog's parent is the frame that inFrame opens around an empty panel.
            FormatDialog dialog = new FormatDialog(query, (JFrame) SwingUtilities.getWindowAncestor(inFrame(new JPanel())), true);
            // A named format and a plain one are each returned exactly as set.
            dialog.setFormat("MYFMT8.2");
            assertEquals("MYFMT8.2", dialog.getFormat());
            dialog.setFormat("12.2");
            assertEquals("12.2", dialog.getFormat());
            dialog.dispose();
        });
    }

    @Test
    void uncheckingOrderByInTheResultItemViewDropsTheSort() throws Exception
    {
        openOrders();
        query.addOrderItem(query.getResultItem(0));
        assertTrue(query.getSql().endsWith(" ORDER BY ShipCity"), query.getSql());
        onEdt(() -> {
            ResultItemPropertyView view = new ResultItemPropertyView(query, query.getResultItem(0));
            view.doDataExchange(false);     // as the dialog fills it, then its OK saves it
            // The order item added above is removed once the unchecked sort box is saved back
            // through doDataExchange(true).
            view.m_sortCheckbox.setState(false);
            view.doDataExchange(true);
        });
        assertEquals(0, query.getOrderItemCount());
        assertFalse(query.getSql().contains("ORDER BY"), query.getSql());
    }
}
