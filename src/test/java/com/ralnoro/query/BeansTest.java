/*
 * Checks that a QueryString's SQL property follows its Query in both directions and that filters
 * made in WhereBuilder and HavingBuilder reach the query's SQL. sqlAfterAFilterThrough shows a
 * builder over a Query on a DummyDataSource, picks the hoursWorked node in the tree and lets a
 * Swing Timer fill and confirm the FilterEditDialog that the tree action opens. field reads that
 * dialog's private fields through reflection.
 */
package com.ralnoro.query;

import static com.ralnoro.query.app.UnionAndViewMenusTest.find;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.parser.Parser;
import com.ralnoro.query.visuals.FilterEditDialog;
import com.ralnoro.query.visuals.JReferableTreeView;
import com.ralnoro.query.visuals.SqlTextPanel;
import com.ralnoro.rmi.Connection;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The beans and builders as a calling program joins them: QueryString on the analytics-server
 * stand-in, QueryTextArea showing it, and filters added through WhereBuilder and HavingBuilder.
 */
class BeansTest
{
    static QueryString queryString(String sql)
    {
        Connection conn = new Connection();
        conn.setHost("queryhost.example");
        return new QueryString(conn, sql);
    }

    @Test
    void sqlPropertyFollowsItsQueryAndTheTextAreaFollowsIt() throws Exception
    {
        QueryString qs = queryString("SELECT NAME FROM SAMPLE.CUSTOMERS");
        QueryTextArea area = new QueryTextArea(qs);
        List<Object> fired = new ArrayList<>();
        // Only new values of sqlProperty are kept, so the last one recorded must equal the bean's
        // current SQL.
        qs.addPropertyChangeListener(e -> { if (e.getPropertyName().equals(QueryString.sqlProperty)) fired.add(e.getNewValue()); });

        Query query = qs.getQuery();
        query.addAndFilter(new Parser().parseExpression(query, "CUSTOMERS.CITY = 'Lyon'"));
        query.getMessageHandler().firePropertyChanges();   // as the views do after an edit
        assertEquals(query.getSql(), qs.getSQL());
        assertTrue(qs.getSQL().contains("WHERE"), qs.getSQL());
        assertEquals(qs.getSQL(), fired.get(fired.size() - 1));

        // Setting the bean's SQL goes the other way: the same Query object gets the new result
        // item, and the text area shows the formatted SQL.
        qs.setSQL("SELECT COUNTRY FROM SAMPLE.CUSTOMERS");
        assertEquals("COUNTRY", query.getResultItem(0).getDisplayName());
        assertEquals(qs.getFormattedSQL(), area.getText());
    }

    @Test
    void filterAddedThroughTheWhereBuilderShowsInTheSql() throws Exception
    {
        String sql = sqlAfterAFilterThrough(WhereBuilder::new);
        assertTrue(sql.endsWith(" WHERE hoursWorked = 40"), sql);
    }

    @Test
    void groupFilterAddedThroughTheHavingBuilderShowsInTheSql() throws Exception
    {
        // HavingBuilder::new fits Function<Query, WhereBuilder>, so a HavingBuilder is a
        // WhereBuilder and uses the same steps.
        String sql = sqlAfterAFilterThrough(HavingBuilder::new);
        assertTrue(sql.endsWith(" HAVING hoursWorked = 40"), sql);
    }

    /** Double-clicks hoursWorked in the builder's tree and answers the filter dialog with 40. */
    static String sqlAfterAFilterThrough(Function<Query, WhereBuilder> builder) throws Exception
    {
        Query query = new Query(new DummyDataSource());
        // The table's columns are added as result items, so the tree holds hoursWorked under
        // WorkHours.
        query.addResultItems(query.addTable("WorkHours"));
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                JFrame frame = new JFrame();
                frame.add(builder.apply(query));
                frame.setSize(700, 400);
                frame.setVisible(true);
                JReferableTreeView tree = find(frame, JReferableTreeView.class);
                TreePath hours = find(frame, JTree.class).getNextMatch("hoursWorked", 0, Position.Bias.Forward);
                // the dialog that a double-click on the column opens: a value and OK
                Timer answer = new Timer(100, e -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof FilterEditDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            ((SqlTextPanel) field(w, "evalue")).setText("40");
                            ((JButton) field(w, "bOK")).doClick();
                        }
                });
                answer.start();
                tree.onAction(hours);
                frame.dispose();
            } catch (Throwable t) { failure[0] = t; }
        });
        // A failure caught on the event thread is stored and checked here, so an exception inside
        // invokeAndWait fails the test with its cause.
        assertNull(failure[0]);
        return query.getSql();
    }

    static Object field(Object owner, String name)
    {
        try {
            // The field is looked up on FilterEditDialog, so only fields declared in that class
            // are found; a missing one ends in an IllegalStateException.
            java.lang.reflect.Field field = FilterEditDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
