/*
 * Exercises Swing views that embed the query builder, each shown in a JFrame that is disposed
 * after every test. Dialogs are answered through whenDialogShows, which is set up before the
 * action that opens the dialog so the answer is in place when it appears. The helpers show, press
 * and pressAt build views on the event thread and deliver synthetic AWT action and mouse events.
 * The tests check that JQueryDialog's OK writes SQL into its QueryString and that QueryTextArea's
 * Edit reopens the builder. They also check items added through QueryDefiner's sections, tab order
 * edited in QueryButton's customizer, and QueryTabView's tab visibility rules.
 */
package com.ralnoro.query.visuals;

import static com.ralnoro.query.visuals.TablesAndJoinsTest.find;
import static com.ralnoro.query.visuals.TablesAndJoinsTest.whenDialogShows;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.JQueryDialog;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.QueryString;
import com.ralnoro.query.QueryTextArea;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.rmi.Connection;
import com.ralnoro.visuals.DualSelector;

import java.awt.Button;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The beans and views a calling program embeds, on the analytics-server stand-in: JQueryDialog
 * alone and behind QueryTextArea's Edit button, QueryDefiner's sections and the QueryButton
 * customizer's tab list.
 */
class BeanViewsTest
{
    static final String SQL = "SELECT NAME, CITY FROM SAMPLE.CUSTOMERS";

    /**
     * JUnit creates a new instance for each test, so each test gets its own frame, which close
     * disposes afterwards.
     */
    JFrame frame = new JFrame();

    @AfterEach
    void close()
    {
        frame.dispose();
    }

    static Connection connection()
    {
        // Only the host is set on the connection; every other setting keeps its default.
        Connection conn = new Connection();
        conn.setHost("queryhost.example");
        return conn;
    }

    static void press(Button button)
    {
        // An AWT Button has no doClick, so an ACTION_PERFORMED event with the button's label as
        // its command is dispatched to it directly.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    void show(Supplier<Component> view) throws Exception
    {
        // The view is built and added on the event thread, and invokeAndWait returns only once the
        // frame is visible, so the test can then search it.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(view.get());
            frame.setSize(800, 700);
            frame.setVisible(true);
        });
    }

    @Test
    void okWritesTheEditedSqlIntoItsQueryString() throws Exception
    {
        QueryString qs = new QueryString(connection(), SQL);
        // A one-element array lets the dialog handler, running on the event thread, hand the value
        // back to the test.
        String[] before = new String[1];
        whenDialogShows(d -> {
            StandardDialog dialog = (StandardDialog) d;
            ((QueryTabView) dialog.getMainPanel()).getQuery().setSQL(SQL + " WHERE CITY = 'Lyon'");
            before[0] = qs.getSQL();
            dialog.m_okButton.doClick();
        });
        SwingUtilities.invokeAndWait(() -> new JQueryDialog(frame, qs, "Edit the query").setVisible(true));

        assertFalse(before[0].contains("Lyon"), before[0]);
        // The double space before 'Lyon' is how the query writes the condition back, and the
        // comparison relies on it.
        assertTrue(qs.getSQL().endsWith("WHERE CITY =  'Lyon'"), qs.getSQL());
    }

    @Test
    void editAfterCancelShowsTheBuilderWithTheBeansQuery() throws Exception
    {
        QueryString qs = new QueryString(connection(), SQL);
        show(() -> new QueryTextArea(qs));
        // The AWT Button found in the frame is the Edit button that the test then presses twice.
        Button edit = find(frame, Button.class, null);
        // The first Edit press is answered with the close button; the second press must still open
        // the builder titled "Edit Query" on the bean's query.
        whenDialogShows(d -> ((StandardDialog) d).m_closeButton.doClick());
        SwingUtilities.invokeAndWait(() -> press(edit));

        Object[] shown = new Object[2];
        whenDialogShows(d -> {
            shown[0] = d.getTitle();
            shown[1] = ((StandardDialog) d).getMainPanel();
            // Hiding the dialog, rather than pressing a button, lets the invokeAndWait call below
            // return.
            d.setVisible(false);
        });
        SwingUtilities.invokeAndWait(() -> press(edit));
        assertEquals("Edit Query", shown[0]);
        assertTrue(((QueryTabView) shown[1]).getQuery().getSql().contains("CUSTOMERS"));
    }

    /** A press at (x, y) in c, sent to its window, which hands it to the component AWT picks. */
    static void pressAt(Component c, int x, int y, int button)
    {
        // Coordinates are converted to the window's, and the event is dispatched to the window, so
        // AWT passes it to the component under that point as it would with a real mouse.
        Window window = SwingUtilities.getWindowAncestor(c);
        Point p = SwingUtilities.convertPoint(c, x, y, window);
        // BUTTON3 gets the right-button mask, and any other button number gets the left-button
        // mask; the click count is 1 and the popup-trigger flag is false.
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, mask, p.x, p.y, 1, false, button));
    }

    @Test
    void aConditionAndAnOrderItemAddedThroughTheirSectionsComeOutInTheSql() throws Exception
    {
        Query query = new Query(new WebAfDataSource(connection(), new MessageHandler()));
        // All the table's columns are added as result items, so CITY is among the nodes of the
        // references tree.
        query.addResultItems(query.addTable("SAMPLE.CUSTOMERS"));
        show(() -> new QueryDefiner(query));
        FilterTreeView where = find(frame, DataFilterSection.class, null).getFilterTree();
        JViewport orderItems = find(find(frame, OrderItemListView.class, null), JViewport.class, null);
        JReferableTreeView tree = find(frame, JReferableTreeView.class, null);
        // Only tree rows that are currently visible are scanned; if CITY is not among them,
        // city[0] stays null.
        TreePath[] city = new TreePath[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < tree.m_tree.getRowCount(); row++) {
                Object node = tree.m_tree.getPathForRow(row).getLastPathComponent();
                if (node instanceof Column && ((Column) node).getName().equals("CITY"))
                    city[0] = tree.m_tree.getPathForRow(row);
            }
        });

        // A press on the empty part of the order section, then a double-click on CUSTOMERS.CITY.
        SwingUtilities.invokeAndWait(() -> {
            // The press lands 10 pixels above the bottom of the order list's viewport, which is
            // below any row, and the tree action on CITY follows it in the same event-thread task.
            pressAt(orderItems, 10, orderItems.getHeight() - 10, MouseEvent.BUTTON1);
            tree.onAction(city[0]);
        });
        // The same in the WHERE section.
        whenDialogShows(d -> {
            ((FilterEditDialog) d).evalue.setText("'Lyon'");
            ((FilterEditDialog) d).bOK.doClick();
        });
        // The WHERE tree is pressed near its top-left corner. The tree action then opens a
        // FilterEditDialog, which the handler set above fills with 'Lyon' and confirms.
        SwingUtilities.invokeAndWait(() -> pressAt(where, 5, 5, MouseEvent.BUTTON1));
        SwingUtilities.invokeAndWait(() -> tree.onAction(city[0]));

        // Runs of whitespace are collapsed first, because the generated SQL can hold double
        // spaces, as the dialog test shows.
        assertTrue(query.getSql().replaceAll("\\s+", " ").endsWith("WHERE CITY = 'Lyon' ORDER BY CITY ASC"), query.getSql());
        // The only order item, selected, can be edited but not moved.
        OrderItemListView order = find(frame, OrderItemListView.class, null);
        // With a single order item selected, there is no position to move it to.
        SwingUtilities.invokeAndWait(() -> order.m_tableView.setRowSelectionInterval(0, 0));
        assertFalse(order.m_moveDownButton.isEnabled() || order.m_moveLastButton.isEnabled() || order.m_moveUpButton.isEnabled());
        assertTrue(order.m_editButton.isEnabled());
    }

    @Test
    void aRightClickOnTheEmptyDataItemListShowsItsInsertMenu() throws Exception
    {
        Query query = new Query(new WebAfDataSource(connection(), new MessageHandler()));
        // Only a table is added, with no result items, so the data item list is empty when it is
        // right-clicked.
        query.addTable("SAMPLE.CUSTOMERS");
        show(() -> new QueryDefiner(query, 320, 0));   // as QueryTestApp2's Data Items tab
        DataItemListView items = find(frame, DataItemListView.class, null);
        JViewport empty = find(items, JViewport.class, null);
        // The right-button press lands below any row of the empty list.
        SwingUtilities.invokeAndWait(() -> pressAt(empty, 10, empty.getHeight() - 10, MouseEvent.BUTTON3));

        // The popup's menu path is read at once and then cleared, so no open popup remains for the
        // next test; the path holds one element, the popup with a single Insert... item.
        MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
        MenuSelectionManager.defaultManager().clearSelectedPath();
        assertEquals(1, shown.length);
        assertEquals("[Insert...]", Arrays.toString(Arrays.stream(shown[0].getSubElements()).map(e -> ((JMenuItem) e).getText()).toArray()));
    }

    @Test
    void aNewTabOrderInTheCustomizerReachesTheBuilder() throws Exception
    {
        QueryButton[] bean = new QueryButton[1];
        SwingUtilities.invokeAndWait(() -> {
            bean[0] = new QueryButton(true);
            QueryButtonCustomizer customizer = new QueryButtonCustomizer();
            customizer.setObject(bean[0]);
            frame.add(customizer);
            frame.setSize(700, 500);
            frame.setVisible(true);
        });
        DualSelector selector = find(frame, DualSelector.class, null);
        // Component 1 of the DualSelector holds the chosen tabs, and component 0 holds the tabs
        // that are left out, as the next test uses it.
        JList<?> selected = find((java.awt.Container) selector.getComponent(1), JList.class, null);
        SwingUtilities.invokeAndWait(() -> {
            // Starting from Query, Where, Group by, Results, SQL, taking Group by out and moving
            // SQL up twice leaves Query, SQL, Where, Results, which are the titles checked below.
            selected.setSelectedValue("Group by", false);
            find(selector, JButton.class, "<").doClick();
            selected.setSelectedValue("SQL", false);
            find(selector, JButton.class, "Up").doClick();
            find(selector, JButton.class, "Up").doClick();
            // The frame's AWT Button is the customizer's; pressing it brings up the bean's builder
            // frame, whose tabs are read and which is then disposed.
            press(find(frame, Button.class, null));
        });
        JTabbedPane tabs = bean[0].m_qTabView.m_tabbedPane;
        bean[0].m_appFrame.dispose();
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles += tabs.getTitleAt(i) + " ";
        assertEquals("Query SQL Where Results ", titles);
    }

    @Test
    void aTabLeftOutOfTheOrderCanBeAddedBackInTheCustomizer() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            QueryButton bean = new QueryButton(true);
            // SQL is left out of the order, so it sits in the list of unused tabs, and the ">"
            // button appends it after RESULTS_TAB. Assertions inside invokeAndWait still fail the
            // test, because the error is rethrown wrapped in an InvocationTargetException.
            bean.setTabOrder(new int[] { QueryTabView.QUERY_TAB, QueryTabView.RESULTS_TAB });
            QueryButtonCustomizer customizer = new QueryButtonCustomizer();
            customizer.setObject(bean);
            frame.add(customizer);
            DualSelector selector = find(frame, DualSelector.class, null);
            find((java.awt.Container) selector.getComponent(0), JList.class, null).setSelectedValue("SQL", false);
            find(selector, JButton.class, ">").doClick();
            assertArrayEquals(new int[] { QueryTabView.QUERY_TAB, QueryTabView.RESULTS_TAB, QueryTabView.SQL_TAB }, bean.getTabOrder());
        });
    }

    @Test
    void aReferencesPanelMadeWithoutHelperOrTriggerHasNoTables() throws Exception
    {
        // With the no-argument constructor, the panel has no table selected.
        SwingUtilities.invokeAndWait(() -> assertNull(new ExpressionEditReferencesPanel().getSelectedTable()));
    }

    static QueryTabView tabView(String sql) throws Exception
    {
        Query query = new Query(new WebAfDataSource(connection(), new MessageHandler()));
        query.setSQL(sql);
        query.getMessageHandler().removeAllMessages();   // shown by the SQL tab, after the test
        QueryTabView[] view = new QueryTabView[1];
        // The view is built on the event thread, and the array carries it back out.
        SwingUtilities.invokeAndWait(() -> view[0] = new QueryTabView(query));
        return view[0];
    }

    @Test
    void aHiddenTabIsLeftOutOfTheCurrentTabsButNotTheDefaults() throws Exception
    {
        QueryTabView view = tabView(SQL);
        // The current tabs drop the hidden group-filters tab, leaving four names. The default
        // order still lists all five indices, 0 to 4.
        SwingUtilities.invokeAndWait(() -> view.setGroupFiltersTabVisible(false));
        assertEquals("[Select and From, Where Clause Builder, Results, SQL]", Arrays.toString(view.getFormattedCurrentTabs().toArray()));
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, view.getDefaultTabOrder());
    }

    @Test
    void aTabShownWithNoEmptySlotKeepsTheQueryTab() throws Exception
    {
        QueryTabView view = tabView(SQL);
        SwingUtilities.invokeAndWait(() -> {
            // The order is set to two tabs; making Results visible appends it after SQL, and the
            // Query tab stays visible.
            view.setTabOrder(new int[] { QueryTabView.QUERY_TAB, QueryTabView.SQL_TAB });
            view.setResultsTabVisible(true);
        });
        assertArrayEquals(new int[] { QueryTabView.QUERY_TAB, QueryTabView.SQL_TAB, QueryTabView.RESULTS_TAB }, view.getTabOrder());
        assertTrue(view.isQueryTabVisible());
    }

    @Test
    void theResultsAndSqlTabsOfAUnionCanBeHidden() throws Exception
    {
        // For this UNION query, hiding the Results and SQL tabs leaves three tabs in the pane.
        QueryTabView view = tabView(SQL + " UNION SELECT NAME, CITY FROM SAMPLE.CUSTOMERS");
        SwingUtilities.invokeAndWait(() -> {
            view.setResultsTabVisible(false);
            view.setSQLTabVisible(false);
        });
        assertEquals(3, view.m_tabbedPane.getTabCount());
    }
}
