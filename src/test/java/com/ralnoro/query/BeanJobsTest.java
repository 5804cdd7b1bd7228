/*
 * Drives the query beans the way a calling program does, running each UI step on the Swing event
 * thread through onEdt, which uses invokeAndWait and rethrows any Throwable from the job as an
 * AssertionError so the test fails. sqlWhenClosed opens a JQueryFrame, puts SQL into its query,
 * fires the query's property changes, answers the save prompt with "Do Not Save" and closes the
 * window, recording the bean's SQL from a windowClosed listener. The other tests press a
 * QueryButton and check the builder window's query, or type SQL into the QueryTextArea and
 * QueryString customizers and check that it reaches the QueryString. closeWindows disposes every
 * showing window after each test.
 */
package com.ralnoro.query;

import static com.ralnoro.query.app.UnionAndViewMenusTest.find;
import static com.ralnoro.query.visuals.TablesAndJoinsTest.whenDialogShows;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.visuals.QueryButton;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.rmi.Connection;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The beans as a calling program or a bean builder uses them, on the analytics-server stand-in:
 * JQueryFrame, QueryButton and the QueryTextArea and QueryString customizers.
 */
class BeanJobsTest
{
    static final String CUSTOMERS = "SELECT NAME, CITY FROM SAMPLE.CUSTOMERS";

    @AfterEach
    void closeWindows()
    {
        // Without this, a builder window left open would still be found by a later test's scan of
        // Window.getWindows.
        for (Window window : Window.getWindows())
            if (window.isShowing())
                window.dispose();
    }

    static Connection connection()
    {
        Connection conn = new Connection();
        conn.setHost("queryhost.example");
        return conn;
    }

    static void click(Container container, String text)
    {
        // Every matching button is clicked, not just the first; a button whose text does not match
        // is still searched, since an AbstractButton is itself a Container.
        for (Component component : container.getComponents())
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
                ((AbstractButton) component).doClick();
            else if (component instanceof Container)
                click((Container) component, text);
    }

    static void onEdt(Runnable job) throws Exception
    {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // carries the job's failure off the event thread.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> { try { job.run(); } catch (Throwable t) { failure[0] = t; } });
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    /** Builds the query in the frame, closes it without saving and gives back the SQL it had once closed. */
    static String sqlWhenClosed(Supplier<JQueryFrame> make) throws Exception
    {
        // Filled by the windowClosed listener; if the frame never closes, the list stays empty and
        // null is returned.
        List<String> closed = new ArrayList<>();
        onEdt(() -> {
            JQueryFrame frame = make.get();
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) { closed.add(frame.getQueryString().getSQL()); }
            });
            frame.setVisible(true);
            Query query = frame.getQueryString().getQuery();
            query.setSQL(CUSTOMERS);
            // Firing the queued changes lets the frame's QueryString pick up the new SQL before
            // the window is closed.
            query.getMessageHandler().firePropertyChanges();
            // The answer is registered before the closing event is dispatched, so that it is in
            // place when the save prompt for the edited query appears.
            whenDialogShows(dialog -> click(dialog, "Do Not Save"));
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // An empty job queued after the close runs only once the windowClosed event ahead of it
        // has been handled, so the list is filled when it is read.
        onEdt(() -> {});   // the closed event follows the close
        return closed.isEmpty() ? null : closed.get(0);
    }

    @Test
    void jQueryFrameGivesItsQuerysSqlBackWhenItCloses() throws Exception
    {
        // The expected text is the formatted SQL, with a newline before FROM and the schema
        // written as Sample; both constructors must give it back, and the second must also write
        // it into the QueryString it was given.
        String sql = "SELECT NAME, CITY \nFROM Sample.CUSTOMERS";
        assertEquals(sql, sqlWhenClosed(() -> new JQueryFrame(connection(), "Query")));
        QueryString qs = new QueryString(connection(), "SELECT NAME FROM SAMPLE.CUSTOMERS");
        assertEquals(sql, sqlWhenClosed(() -> new JQueryFrame(qs, "Query")));
        assertEquals(sql, qs.getSQL());
    }

    @Test
    void pressingAQueryButtonOpensTheBuilderOnItsQuery() throws Exception
    {
        onEdt(() -> {
            QueryButton button = new QueryButton(true);
            button.getButtonModel().doClick();
            QueryTabView builder = null;
            // If several showing windows hold a QueryTabView, the last one found wins; if none
            // does, builder stays null and the assertion throws, which onEdt reports as a failure.
            for (Window window : Window.getWindows())
                if (window.isShowing() && find(window, QueryTabView.class) != null)
                    builder = find(window, QueryTabView.class);
            assertSame(button.getModel(), builder.getQuery());
        });
    }

    static JFrame shown(Component view)
    {
        JFrame frame = new JFrame();
        frame.add(view);
        frame.setSize(600, 300);
        frame.setVisible(true);
        return frame;
    }

    @Test
    void textTypedInTheQueryTextAreaCustomizerReachesTheBeansSql() throws Exception
    {
        QueryString qs = new QueryString(connection(), "SELECT NAME FROM SAMPLE.CUSTOMERS");
        QueryTextArea[] area = new QueryTextArea[1];
        onEdt(() -> {
            area[0] = new QueryTextArea(qs);
            QueryTextAreaCustomizer customizer = new QueryTextAreaCustomizer();
            customizer.setObject(area[0]);
            shown(customizer);
            // Setting the AWT TextArea's text queues a text event, so the check runs in a second
            // onEdt job, after that event.
            find(customizer, TextArea.class).setText(CUSTOMERS);
        });
        onEdt(() -> {   // after the editor's text event
            assertEquals(CUSTOMERS, area[0].getText());
            // The event's source is the apply button, which the area's actionPerformed receives as
            // if the button were pressed.
            area[0].actionPerformed(new ActionEvent(area[0].m_queryApplyButton, ActionEvent.ACTION_PERFORMED, ""));
            assertEquals("SELECT NAME, CITY \nFROM Sample.CUSTOMERS", qs.getSQL());
        });
    }

    @Test
    void sqlEditedInTheQueryStringCustomizerReachesTheBeanThroughTheBuilder() throws Exception
    {
        QueryString qs = new QueryString(connection(), "SELECT NAME FROM SAMPLE.CUSTOMERS");
        onEdt(() -> {
            QueryStringCustomizer customizer = new QueryStringCustomizer();
            customizer.setObject(qs);
            shown(customizer);
            QueryTextArea area = find(customizer, QueryStringCustomizerPanel.class).m_textArea;
            area.m_sqlText.setText(CUSTOMERS);
            String[] opened = new String[1];
            // The handler records the bean's SQL at the moment the builder dialog shows, then
            // confirms with onOK; the asserts check that the typed SQL was already in the bean
            // when the dialog opened and is still there after OK.
            whenDialogShows(dialog -> {
                opened[0] = qs.getSQL();
                ((JQueryDialog) dialog).onOK();
            });
            area.actionPerformed(new ActionEvent(area.m_queryEditButton, ActionEvent.ACTION_PERFORMED, ""));
            assertEquals("SELECT NAME, CITY \nFROM Sample.CUSTOMERS", opened[0]);
            assertEquals(opened[0], qs.getSQL());
        });
    }
}
