/*
 * Opens NorthWind with a two-column Customers query and shows QueryTestApp3 in a frame. Three
 * sessions are run on it: switching tabs around a new connection, building and deleting the
 * selects of a union, and submitting a filter with an empty value. Menu actions run on the event
 * thread through invokeAndWait. Dialogs are answered by a helper thread or a polling loop over
 * Window.getWindows. Fixed sleeps give the Results tab and the new connection time before the
 * checks, and each test disposes the frame at its end.
 */
package com.ralnoro.query.app;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.FilterEditDialog;
import com.ralnoro.query.visuals.OpenQueryDialog;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.query.visuals.UnionListView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * QueryTestApp3 sessions on NorthWind: a new connection after results were shown, deleting
 * selects from a union, and an empty filter value.
 */
class QueryTestApp3SessionTest
{
    MessageHandler messages = new MessageHandler();
    Query query;
    QueryTestApp3 app;
    /**
     * JUnit creates a new test instance per test method by default, so each test gets its own
     * frame and message handler.
     */
    JFrame frame = new JFrame();

    void open() throws Exception
    {
        query = new Query(ConnectionHandler.openDataSourcebyName("NorthWind", messages), messages);
        query.setSQL("SELECT Customers.CompanyName, Customers.City FROM PUBLIC.Customers");
        SwingUtilities.invokeAndWait(() -> {
            app = new QueryTestApp3(frame, query, query.getDataSource(), messages);
            app.m_appSupport.setExitOnClose(false);
            frame.getContentPane().add(app);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
    }

    void menu(String key) throws Exception
    {
        // The action runs on the event thread and menu waits for it, so a modal dialog it opens
        // blocks menu until something else answers that dialog.
        for (Action action : app.m_appSupport.getActions(app.m_appSupport))
            if (key.equals(action.getValue(StandardAction.KEY_NAME)))
                SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(this, 0, key)));
    }

    @Test
    void newConnectionAfterResultsStillAddsATable() throws Exception
    {
        open();
        // The first JTabbedPane inside the tabbed view holds the Query and Results tabs.
        JTabbedPane tabs = UnionAndViewMenusTest.find(app.m_tabbedView, JTabbedPane.class);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(QueryTabView.RESULTS_TAB));
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(QueryTabView.QUERY_TAB));
        // File > New Connection, NorthWind picked in the open dialog
        new Thread(() -> {
            // Polls up to 100 times, 50 ms apart (about five seconds), for a showing open dialog
            // and confirms it with onOk on the event thread. It is started before menu, because
            // menu blocks while the modal dialog is open.
            for (int i = 0; i < 100; i++) {
                for (Window window : Window.getWindows())
                    if (window instanceof OpenQueryDialog && window.isShowing()) {
                        SwingUtilities.invokeLater(((OpenQueryDialog) window)::onOk);
                        return;
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
        menu(AppSupport.fileNewConnectionAction);
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(QueryTabView.RESULTS_TAB));
        Thread.sleep(1500);
        assertFalse(messages.failureHasOccurred(), messages.getOneBigMessage());
        query.addTable("PUBLIC.Orders");
        // After the new connection, the query holds only the table added here.
        assertEquals(1, query.getTableCount());
        frame.dispose();
    }

    /** Deletes query from the union as the Union tab's pop-up "Delete query" does. */
    void deleteFromUnion(Query query) throws Exception
    {
        UnionListView unionView = (UnionListView) app.m_unionPane.getComponentAt(0);
        SwingUtilities.invokeAndWait(() -> {
            unionView.setSelectedQuery(unionView.getNodeView(query));
            unionView.onDeleteQuery();
        });
    }

    @Test
    void deletedSelectsLeaveTheirTabsAndTheSql() throws Exception
    {
        open();
        // Each Make Union adds a select, so two calls give three, reached through the getUnion
        // chain.
        menu(AppSupport.makeUnionAction);
        menu(AppSupport.makeUnionAction);
        Query second = query.getUnion(), third = second.getUnion();
        second.addResultItems(second.addTable("PUBLIC.Orders"));
        third.addResultItems(third.addTable("PUBLIC.Employees"));
        // Firing the property changes on the event thread makes the views rebuild their tabs
        // before the titles are read.
        SwingUtilities.invokeAndWait(messages::firePropertyChanges);
        assertEquals("Union,Select 1,Select 2,Select 3,Results,SQL", UnionAndViewMenusTest.titles(app.m_unionPane));

        UnionListView unionView = (UnionListView) app.m_unionPane.getComponentAt(0);
        // The node is kept so the test can show that, after the delete, the view no longer returns
        // the same node for second.
        Object secondNode = unionView.getNodeView(second);
        deleteFromUnion(second);
        assertNotSame(secondNode, unionView.getNodeView(second));
        // With second gone, third is linked directly to the first query and keeps the tab at index
        // 2.
        assertSame(query, third.getPrimaryQuery());
        assertSame(third, ((QueryTabView) app.m_unionPane.getComponentAt(2)).getQuery());
        assertEquals("Union,Select 1,Select 2,Results,SQL", UnionAndViewMenusTest.titles(app.m_unionPane));
        assertFalse(query.getSql().contains("Orders"), query.getSql());

        // Deleting the first select makes the third the program's query.
        deleteFromUnion(query);
        // Removing the first select leaves third as the query of both the app and its AppSupport,
        // and its SQL no longer names Customers.
        assertSame(third, app.getQuery());
        assertSame(third, app.m_appSupport.getQuery());
        assertEquals("Union,Select 1,Results,SQL", UnionAndViewMenusTest.titles(app.m_unionPane));
        assertFalse(third.getSql().contains("Customers"), third.getSql());

        // File > New, the changes not saved, leaves the new query's own tabs alone.
        app.m_appSupport.m_bNeedToSaveQuery = false;
        menu(AppSupport.fileNewAction);
        // After New, no union pane remains, and the plain tabbed view is again the main panel's
        // first component.
        assertNull(app.m_unionPane);
        assertSame(app.m_tabbedView, app.m_mainPanel.getComponent(0));
        frame.dispose();
    }

    /** Empties the value field, which shows its placeholder. */
    static void clearValue(Container container)
    {
        for (Component component : container.getComponents())
            if (component instanceof JTextComponent && "<charValue>".equals(((JTextComponent) component).getText()))
                ((JTextComponent) component).setText("");
            else if (component instanceof Container)
                clearValue((Container) component);
    }

    @Test
    void anEmptyFilterValueKeepsTheDialogOpenWithTheCodesMessage() throws Exception
    {
        open();
        // What the Where tab does on a double-clicked column: City = (no value), then OK.
        FilterNode node = new FilterNode(query, new ColumnExpression(query.getTables().elementAt(0).getColumn("City")));
        FilterEditDialog[] built = new FilterEditDialog[1];
        // The dialog is built and its value cleared on the event thread; the array carries the
        // dialog out of the lambda.
        SwingUtilities.invokeAndWait(() -> clearValue(built[0] = new FilterEditDialog(query, frame, node, false)));
        FilterEditDialog dialog = built[0];
        // invokeLater returns at once, so the test thread is free to poll for the message dialog
        // that the click raises.
        SwingUtilities.invokeLater(() -> QueryTestApp3FileMenuTest.click(dialog, "OK"));
        JTextArea message = null;
        // Polls up to 100 times. Any other showing JDialog is taken as the message, its text area
        // is read and the window is disposed, which lets the click finish. If nothing appears,
        // message stays null.
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window != dialog && window.isShowing()) {
                    message = UnionAndViewMenusTest.find(window, JTextArea.class);
                    window.dispose();
                }
        }
        assertEquals("The expression is not valid.", message.getText().trim());
        // The message is closed, but the filter dialog does not report an OK return.
        assertFalse(dialog.isReturnActionOK());
        frame.dispose();
    }
}
