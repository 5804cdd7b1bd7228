/*
 * Builds three programs on NorthWind and runs their view, union and data flow menu items through
 * the same actions their menus use. It then checks the resulting tabs, dialogs and union links.
 * QueryTestApp3's actions are taken from m_commands by label, QueryFrame's by getAction name, and
 * QueryTestApp2's by menu position. find and titles are also used by the package's other tests.
 */
package com.ralnoro.query.app;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.FilterTreeView;
import com.ralnoro.query.visuals.ResultDialog;
import com.ralnoro.query.visuals.UnionListView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The view, union and data flow menu items of QueryTestApp3, QueryTestApp (QueryFrame) and
 * QueryTestApp2 on NorthWind, run as their menus run them.
 */
public class UnionAndViewMenusTest
{
    static final String SQL = "SELECT Customers.CompanyName, Customers.City FROM PUBLIC.Customers";

    /**
     * Tests the component before its children, so the outermost match, and then the first in child
     * order, wins. Returns null when nothing matches.
     */
    public static <T> T find(Component component, Class<T> type)
    {
        if (type.isInstance(component))
            return type.cast(component);
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Joins the tab titles with commas and no spaces; tabs Union, Select 1 and Results give
     * "Union,Select 1,Results".
     */
    static String titles(JTabbedPane pane)
    {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pane.getTabCount(); i++)
            titles.append(i == 0 ? "" : ",").append(pane.getTitleAt(i));
        return titles.toString();
    }

    @Test
    void queryTestApp3MakesAUnionShowsSqlAndAnalysesTheDataFlow() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        Query query = new Query(ConnectionHandler.openDataSourcebyName("NorthWind", messages), messages);
        query.setSQL(SQL);
        JFrame frame = new JFrame();
        QueryTestApp3[] built = new QueryTestApp3[1];
        SwingUtilities.invokeAndWait(() -> {
            built[0] = new QueryTestApp3(frame, query, query.getDataSource(), messages);
            built[0].m_appSupport.setExitOnClose(false);
            frame.getContentPane().add(built[0]);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        QueryTestApp3 app = built[0];

        // Tools > Data Flow Analysis on the Where tab, with a filter on City
        query.addAndFilter(new Parser().parseExpression(query, "Customers.City = 'London'"));
        // Firing the changes lets the views pick up the new filter before the second tab, index 1,
        // is selected.
        query.getPropertyChangeHandler().firePropertyChanges();
        SwingUtilities.invokeAndWait(() -> find(app.m_tabbedView, JTabbedPane.class).setSelectedIndex(1));
        Action dataFlow = (Action) app.m_appSupport.m_commands.get("Data Flow Analysis");
        assertTrue(dataFlow.isEnabled());
        ((AppSupport.DataFlowAnalysisAction) dataFlow).warningView.setWarningState(false);
        SwingUtilities.invokeAndWait(() -> dataFlow.actionPerformed(null));
        FilterTreeView filters = find(app.m_tabbedView, FilterTreeView.class);
        // The analysis counts 12 rows in all and 2 in the result for the City filter.
        assertEquals(12, filters.getTotalRowCount());
        assertEquals(2, filters.getResultRowCount());

        // View > SQL opens the result dialog
        SwingUtilities.invokeAndWait(() -> ((Action) app.m_appSupport.m_commands.get("SQL")).actionPerformed(null));
        ResultDialog dialog = null;
        // The showing ResultDialog opened by the SQL action is found by scanning all windows.
        for (Window window : Window.getWindows())
            if (window instanceof ResultDialog && window.isShowing())
                dialog = (ResultDialog) window;
        assertNotNull(dialog);
        dialog.dispose();

        // Tools > Make Union, then the union view's pop-up "Delete union"
        SwingUtilities.invokeAndWait(() -> ((Action) app.m_appSupport.m_commands.get("Make Union")).actionPerformed(null));
        // Make Union adds a second select, and the first select stays the app's query.
        assertEquals("Union,Select 1,Select 2,Results,SQL", titles(app.m_unionPane));
        assertSame(query, app.getQuery());
        UnionListView unionView = (UnionListView) app.m_unionPane.getComponentAt(0);
        // The union is selected before onDeleteUnion runs, and afterwards the query has no union.
        unionView.setSelectedUnion(query);
        SwingUtilities.invokeAndWait(unionView::onDeleteUnion);
        assertNull(query.getUnion());
        frame.dispose();
    }

    @Test
    void queryFrameWatchesTheSqlAndMakesAUnion() throws Exception
    {
        JFrame frame = new JFrame();
        QueryTestApp app = new QueryTestApp(frame);
        // The first internal frame of the app's layered pane is the QueryFrame.
        QueryFrame queryFrame = (QueryFrame) app.m_layeredPane.getAllFrames()[0];
        queryFrame.getQuery().setSQL(SQL);
        SwingUtilities.invokeAndWait(() -> queryFrame.getAction("viewWatch").actionPerformed(null));
        WatcherDialog watcher = (WatcherDialog) queryFrame.m_watchDialog;
        // The watcher's SQL text starts with the column names, without table prefixes.
        assertTrue(watcher.sqlTextArea.getText().startsWith("SELECT CompanyName, City"), watcher.sqlTextArea.getText());
        watcher.dispose();

        SwingUtilities.invokeAndWait(() -> queryFrame.getAction("makeUnion").actionPerformed(null));
        assertNotNull(queryFrame.getQuery().getUnion());
        // After makeUnion, the frame's first tabbed pane shows the union, two selects and Result
        // Order.
        assertEquals("Union,Select 1,Select 2,Result Order", titles(find(queryFrame.m_panel, JTabbedPane.class)));
        frame.dispose();
    }

    @Test
    void queryTestApp2GivesAQueryInsertedInTheUnionViewItsTab() throws Exception
    {
        MessageHandler messages = new MessageHandler();
        Query query = new Query(ConnectionHandler.openDataSourcebyName("NorthWind", messages), messages);
        QueryTestApp2 app = new QueryTestApp2(query);
        // Clicks the second item of the first menu; after the union view's insert, the union holds
        // three selects.
        SwingUtilities.invokeAndWait(() -> app.m_menubar.getMenu(0).getItem(1).doClick());
        UnionListView unionView = (UnionListView) app.m_unionPane.getComponentAt(0);
        SwingUtilities.invokeAndWait(unionView::onInsertQuery);
        assertEquals("Union,Select 1,Select 2,Select 3,Results,SQL", titles(app.m_unionPane));
    }
}
