/*
 * Covers the Results tab's pieces: union SQL and the links between chained queries on a dummy data
 * source, the cross-join warning as tables are added and joined, and refreshed NorthWind rows,
 * including unions ordered by their last SELECT. It also covers DataBaseUIRequest's progress
 * dialog. refreshed builds a ResultPanel in a frame and runs onRefresh on the event thread. The
 * progress tests start a helper thread that polls the open windows and queues a Cancel click with
 * invokeLater while exec runs on the event thread. exec calls receivers by method name, so each
 * receiver's method names must match the strings passed to exec.
 */
package com.ralnoro.query.visuals;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.WebAfTableViewModel;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Results tab's rules and jobs: union SQL, the cross-join warning, refresh and its
 * cancellable progress dialog.
 */
class ResultsAndUnionTest
{
    @Test
    void unionSqlNamesEachSetOperation() throws Exception
    {
        // Each operator's index is the union type that produces it; for example, type 2 renders
        // INTERSECT.
        String[] operators = { " UNION ", " UNION ALL ", " INTERSECT ", " EXCEPT " };
        for (int type = 0; type < operators.length; type++) {
            Query first = new Query(new DummyDataSource());
            first.addResultItems(first.addTable("Employee"));
            Query second = new Query(first.getDataSource());
            second.addResultItems(second.addTable("WorkHours"));
            // The second argument is the link type, as the three-query case below shows;
            // setUnionType then replaces it with the loop's type.
            first.addUnion(second, 0);
            first.setUnionType(type);
            String sql = first.getSql();
            assertTrue(sql.contains(operators[type] + "SELECT "), sql);
            // The SQL opens with the first query's SELECT and ends with the second query's FROM
            // clause.
            assertTrue(sql.startsWith("SELECT ") && sql.endsWith("FROM WorkHours"), sql);
            assertSame(first, first.getPrimaryQuery());
            assertSame(first, second.getPrimaryQuery());
        }
        // Deleting the middle query of three links the first to the third.
        Query first = new Query(new DummyDataSource());
        first.addResultItems(first.addTable("Employee"));
        Query middle = new Query(first.getDataSource());
        middle.addResultItems(middle.addTable("WorkHours"));
        Query last = new Query(first.getDataSource());
        last.addResultItems(last.addTable("Employee"));
        first.addUnion(middle, 0);
        // middle links to last with type 2, which is INTERSECT.
        middle.addUnion(last, 2);
        middle.deleteFromUnion();
        assertSame(last, first.getUnion());
        // first takes over middle's link to last, including its INTERSECT type.
        assertEquals(2, first.getUnionType());
        // Dropping the query after the first keeps the dropped query's link type to the next.
        first.addUnion(middle, 0);
        first.deleteUnion();
        assertSame(last, first.getUnion());
        assertTrue(first.getSql().contains(" INTERSECT "), first.getSql());
    }

    @Test
    void crossJoinWarnsOnlyWhileTablesAreUnjoined() throws Exception
    {
        Query query = new Query(new DummyDataSource());
        // With auto join off, the second table stays unjoined until a relationship is added by
        // hand.
        query.enableAutoJoin(false);
        Table employee = query.addTable("Employee");
        // The dialog reads the query each time it is asked, so its answer follows the tables and
        // joins added later.
        CrossJoinWarningDialog dialog = new CrossJoinWarningDialog(new JFrame(), query);
        assertFalse(dialog.isCrossJoinPerformed());
        Table hours = query.addTable("WorkHours");
        assertTrue(dialog.isCrossJoinPerformed());
        query.addJoinRelationship(employee.getColumn("employeeID"), hours.getColumn("employeeID"));
        assertFalse(dialog.isCrossJoinPerformed());
        dialog.dispose();
    }

    @Test
    void refreshShowsTheRowsOfNorthWind() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        Query query = new Query(ConnectionHandler.openDataSourcebyName("NorthWind", messages), messages);
        query.setSQL("SELECT Customers.CompanyName, Customers.City FROM PUBLIC.Customers");
        ResultPanel panel = refreshed(query);
        assertFalse(panel.isDataExpired());
        assertEquals(12, panel.getDataSet().countRows(101));
        // The row count label states the same 12 rows as the data set.
        assertEquals("12 rows", panel.m_rowCountLabel.getText());
    }

    /** A Results tab on the query, in a frame as the programs show it, after Refresh. */
    static ResultPanel refreshed(Query query) throws Exception
    {
        // The panel is put in a packed, visible frame before Refresh. The frame is disposed
        // afterwards, and callers read the data set the panel keeps.
        JFrame frame = new JFrame();
        ResultPanel panel = new ResultPanel(query);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setVisible(true);
        SwingUtilities.invokeAndWait(panel::onRefresh);
        frame.dispose();
        return panel;
    }

    @Test
    void aUnionIsOrderedOnceAfterItsLastSelectByItsResultNames() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        Query joined = union(messages, "SELECT Customers.CompanyName, Orders.ShipCity FROM PUBLIC.Customers INNER JOIN PUBLIC.Orders"
            + " ON (Customers.CustomerID = Orders.CustomerID) ORDER BY Orders.ShipCity DESC", "SELECT Employees.LastName, Employees.City FROM PUBLIC.Employees");
        // The first SELECT's ORDER BY moves after the last SELECT and names the result column
        // without its table.
        assertTrue(joined.getSql().endsWith("FROM PUBLIC.Employees ORDER BY ShipCity DESC"), joined.getSql());
        // A sign of -1 checks that ShipCity descends through the whole union.
        assertSecondColumnInOrder(joined, -1, messages);
        Query orderedSecond = union(messages, "SELECT Employees.City, Employees.LastName FROM PUBLIC.Employees",
            "SELECT Customers.City, Customers.CompanyName FROM PUBLIC.Customers ORDER BY Customers.CompanyName DESC");
        // The ordered column, CompanyName, is second in its SELECT, but the first SELECT calls
        // that column LastName; the ORDER BY gives position 2 instead.
        assertTrue(orderedSecond.getSql().endsWith("FROM PUBLIC.Customers ORDER BY 2 DESC"), orderedSecond.getSql());
        assertSecondColumnInOrder(orderedSecond, -1, messages);
    }

    static Query union(MessageHandler messages, String head, String second) throws Exception
    {
        Query query = new Query(ConnectionHandler.openDataSourcebyName("NorthWind", messages), messages);
        query.setSQL(head);
        Query next = new Query(query.getDataSource(), messages);
        next.setSQL(second);
        // Link type 0 joins the two queries with UNION.
        query.addUnion(next, 0);
        return query;
    }

    /** Refreshes the query and checks that its second column ascends (sign 1) or descends (-1). */
    static void assertSecondColumnInOrder(Query query, int sign, MessageHandler messages) throws Exception
    {
        WebAfTableViewModel rows = refreshed(query).getDataSet();
        // More than 12 rows shows that both SELECTs contributed rows.
        assertTrue(rows.countRows(101) > 12, messages.toString());
        // Cells are numbered from 1, so the loop starts at row 2 and compares each row with the
        // one before. With sign -1, "Lyon" before "Berlin" gives -1 times a positive compareTo,
        // which is at most 0 and passes.
        for (int row = 2; row <= rows.countRows(101); row++)
            assertTrue(sign * rows.getCell(row - 1, 2).toString().compareTo(rows.getCell(row, 2).toString()) <= 0, rows.getCell(row, 2) + " after " + rows.getCell(row - 1, 2));
    }

    /** A request receiver whose query runs until it is cancelled. */
    static class SlowReceiver
    {
        /**
         * The flag is set by the cancel call and read by the running loop, so volatile makes the
         * write visible across threads.
         */
        volatile boolean cancelled;

        public void run(Object info, MessageHandler messages) throws InterruptedException
        {
            // At most 100 sleeps of 50 ms, or five seconds, end the run even if no cancel arrives.
            for (int i = 0; i < 100 && !cancelled; i++)
                Thread.sleep(50);
        }

        public void cancel(Object info, MessageHandler messages)
        {
            cancelled = true;
        }
    }

    @Test
    void progressDialogCancelsTheRunningRequest() throws Exception
    {
        JFrame frame = new JFrame();
        frame.setVisible(true);
        Query query = new Query(new DummyDataSource());
        SlowReceiver receiver = new SlowReceiver();
        DataBaseUIRequest request = new DataBaseUIRequest(query, frame.getRootPane(), "Working");
        // A delay of 0 shows the progress dialog at once, so the clicker does not wait.
        request.setDelayBeforeProgressCancelDialog(0);
        // The clicker polls every 50 ms, up to 100 times, and queues one Cancel click on the first
        // progress indicator that is showing.
        Thread clicker = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window window : Window.getWindows())
                    if (window instanceof DataBaseProgressIndicator && window.isShowing()) {
                        SwingUtilities.invokeLater(() -> findButton(window, "Cancel").doClick());
                        return;
                    }
                WindowUtil.sleep(50);
            }
        });
        clicker.start();
        SwingUtilities.invokeAndWait(() ->
            request.exec(receiver, "run", "cancel", null, "info", new MessageHandler()));
        assertTrue(request.wasCancelRequested());
        // The Cancel click reached the receiver's cancel method, which stopped its loop early.
        assertTrue(receiver.cancelled);
        frame.dispose();
    }

    public static class NoArgumentReceiver
    {
        /**
         * Takes no arguments, matching the two-argument exec, and sleeps three seconds so the
         * Cancel button can be pressed during the run.
         */
        public void run() throws InterruptedException
        {
            Thread.sleep(3000);
        }
    }

    @Test
    void cancelOnASingleThreadSourceWarnsAfterTheTwoArgumentExec() throws Exception
    {
        JFrame frame = new JFrame();
        frame.setVisible(true);
        Query query = new Query(new DummyDataSource() {
            // A source that reports single-thread data access only makes exec answer Cancel with
            // an information dialog.
            public boolean supportsSingleThreadDataAccessOnly() { return true; }
        });
        DataBaseUIRequest request = new DataBaseUIRequest(query, frame.getRootPane(), "Working");
        request.setDelayBeforeProgressCancelDialog(0);
        // A one-element array lets the lambda set the flag.
        boolean[] warned = { false };
        Thread clicker = new Thread(() -> {
            boolean clicked = false;
            // Polling stops once the warning is seen, or after 100 rounds of 50 ms; clicked limits
            // the Cancel click to one.
            for (int i = 0; i < 100 && !warned[0]; i++, WindowUtil.sleep(50))
                for (Window window : Window.getWindows())
                    if (!clicked && window instanceof DataBaseProgressIndicator && window.isShowing()) {
                        clicked = true;
                        SwingUtilities.invokeLater(() -> findButton(window, "Cancel").doClick());
                    } else if (window instanceof JDialog && window.isShowing()
                            && "Information".equals(((JDialog) window).getTitle())) {
                        warned[0] = true;
                        SwingUtilities.invokeLater(window::dispose);
                    }
        });
        clicker.start();
        SwingUtilities.invokeAndWait(() -> request.exec(new NoArgumentReceiver(), "run"));
        // join waits for the clicker to finish, and it also makes the clicker's write to warned
        // visible on this thread.
        clicker.join();
        assertTrue(warned[0]);
        // On a single-thread source, Cancel only warns; it records no cancel request.
        assertFalse(request.wasCancelRequested());
        frame.dispose();
    }

    /**
     * Searches depth first and returns the first button with exactly this text, or null when none
     * matches.
     */
    static AbstractButton findButton(java.awt.Container container, String text)
    {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
                return (AbstractButton) component;
            if (component instanceof java.awt.Container) {
                AbstractButton button = findButton((java.awt.Container) component, text);
                if (button != null)
                    return button;
            }
        }
        return null;
    }
}
