/*
 * Opens NorthWind in a fresh temporary home before each test, builds QueryTestApp3 on the event
 * thread and keeps its AppSupport. File menu actions are then fired through menu, which matches
 * actions by KEY_NAME. Modal dialogs raised by those actions are answered by a daemon thread
 * started by answerDialogs. It polls the open windows and hands each newly shown dialog to the
 * event thread: view dialogs get a name and OK, and other dialogs go to the test's handler. The
 * answerer is started before the action that shows a dialog; close interrupts it and closes the
 * data source after each test.
 */
package com.ralnoro.query.app;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.OpenQueryDialogTest;
import com.ralnoro.query.visuals.ViewDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * QueryTestApp3's File menu on NorthWind: save and open a file, save as view, open from view,
 * create table, new and exit. Each modal dialog the menu opens is answered as a user would, from
 * a helper thread.
 */
class QueryTestApp3FileMenuTest
{
    /**
     * JUnit gives each test a new empty directory, and useHome points the program's home there, so
     * what the program keeps in its home starts empty for every test.
     */
    @TempDir
    File home;

    MessageHandler messages = new MessageHandler();
    DataSource dataSource;
    Query query;
    AppSupport app;
    volatile Thread answerer;

    @BeforeEach
    void openNorthWind() throws Exception
    {
        OpenQueryDialogTest.useHome(home);

        dataSource = ConnectionHandler.openDataSourcebyName("NorthWind", messages);
        query = new Query(dataSource, messages);
        query.setSQL("SELECT Customers.CustomerID, Customers.CompanyName FROM PUBLIC.Customers");
        // The frame and app are built on the event thread; only the AppSupport is kept, and tests
        // fire its actions.
        SwingUtilities.invokeAndWait(() -> app = new QueryTestApp3(new JFrame(), query, dataSource, messages).m_appSupport);
        app.setExitOnClose(false);
    }

    @AfterEach
    void close()
    {
        answerer.interrupt();
        dataSource.close();
    }

    /** Answers every modal dialog shown from now on: view dialogs get a name and OK. */
    void answerDialogs(String name, Consumer<JDialog> otherDialogs)
    {
        // Polls every 50 ms until interrupted. An interrupt that arrives during sleep ends the
        // loop through the catch's return, so either interrupt path stops it.
        answerer = new Thread(() -> {
            while (!Thread.interrupted()) {
                // A view dialog is hidden, not disposed, and shown again later.
                if (lastAnswered != null && !lastAnswered.isShowing())
                    lastAnswered = null;
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isShowing() && window != lastAnswered) {
                        JDialog dialog = (JDialog) window;
                        lastAnswered = dialog;
                        // The polling thread only finds the dialog; filling the name and clicking
                        // run on the event thread, where Swing components are changed.
                        SwingUtilities.invokeLater(() -> {
                            if (dialog instanceof ViewDialog) {
                                nameField(dialog).setText(name);
                                ((ViewDialog) dialog).onOK();
                            } else
                                otherDialogs.accept(dialog);
                        });
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        // Daemon, so a loop still running cannot keep the JVM alive after the tests.
        answerer.setDaemon(true);
        answerer.start();
    }

    volatile Window lastAnswered;

    /**
     * Depth-first search that returns the first text field that is not a password field, or null
     * when there is none. A nested container is searched twice when it holds a match: once to test
     * and once to return.
     */
    static JTextField nameField(Container container)
    {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField && !(component instanceof JPasswordField))
                return (JTextField) component;
            if (component instanceof Container && nameField((Container) component) != null)
                return nameField((Container) component);
        }
        return null;
    }

    /**
     * Clicks every button in the tree whose text equals text, not only the first; a matching
     * button is not searched into.
     */
    static void click(Container container, String text)
    {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
                ((AbstractButton) component).doClick();
            else if (component instanceof Container)
                click((Container) component, text);
        }
    }

    /**
     * Fires, on the calling thread, every AppSupport action whose KEY_NAME equals key; if none
     * matches, nothing happens.
     */
    void menu(String key)
    {
        for (Action action : app.getActions(app))
            if (key.equals(action.getValue(StandardAction.KEY_NAME)))
                action.actionPerformed(new ActionEvent(this, 0, key));
    }

    @Test
    void saveAsViewIsRecentAndTheSameDialogOpensFromView() throws Exception
    {
        List<String> shown = new CopyOnWriteArrayList<>();
        // Other dialogs have their title recorded, are answered Yes and are disposed, so any
        // replace prompt would show up in shown.
        answerDialogs("PUBLIC.FileMenuView", dialog -> { shown.add(dialog.getTitle()); click(dialog, "Yes"); dialog.dispose(); });
        assertTrue(app.saveQueryToView(query));
        assertTrue(dataSource.getTable("PUBLIC.FileMenuView").isView());
        // The view just saved is expected at the head of the recent query list.
        assertEquals("PUBLIC.FileMenuView", ConnectionHandler.getUserDefinedRecentQueryList(messages).elementAt(0).toString());

        // The view dialog is shown again; the database has no saved view text, which is reported.
        menu(AppSupport.fileOpenFromViewAction);
        // The query still holds its one table after the view is opened without saved text.
        assertEquals(1, query.getTableCount());

        // Saved again: a plain JDBC database cannot replace it, so no "Replace it?", only its error.
        int before = shown.size();
        assertFalse(app.saveQueryToView(query));
        assertEquals(before, shown.size(), shown.toString());
        assertTrue(messages.getOneBigMessage().contains("already exists"), messages.getOneBigMessage());
    }

    @Test
    void createTableFromTheQuery() throws Exception
    {
        // View dialogs get the table name; any other dialog is just disposed.
        answerDialogs("PUBLIC.FileMenuTable", JDialog::dispose);
        menu(AppSupport.fileCreateTableAction);
        assertFalse(messages.failureHasOccurred());
        assertFalse(dataSource.getTable("PUBLIC.FileMenuTable").isView());   // through the data source that made it
    }

    @Test
    void saveToAFileAndOpenItGiveTheQueryBack()
    {
        // The file dialog answers as a user who picks saved.txt in the home directory.
        app.m_fileDialog = new FileDialog(app.getFrame()) {
            // show is overridden so no real dialog appears. It sets the directory and file as a
            // user's pick would, and the save and open actions then read them.
            public void show() { setDirectory(home.getPath()); setFile("saved.txt"); }
        };
        // "Do Not Save" answers the prompt New shows, so the query is emptied and then rebuilt
        // from the file.
        answerDialogs(null, dialog -> click(dialog, "Do Not Save"));
        String sql = query.getSql();
        menu(AppSupport.fileSaveAction);
        menu(AppSupport.fileNewAction);
        assertEquals(0, query.getTableCount());
        menu(AppSupport.fileOpenAction);
        assertFalse(messages.failureHasOccurred());
        // Opening the saved file restores the same SQL text that was saved.
        assertEquals(sql, query.getSql());
    }

    @Test
    void newAndExitAskToSaveAChangedQuery() throws InterruptedException
    {
        // Changes the query before the checks. With Cancel answering the prompt, shutdown returns
        // false and New keeps the one table.
        query.setSQL("SELECT Customers.CustomerID FROM PUBLIC.Customers");
        answerDialogs(null, dialog -> click(dialog, "Cancel"));
        assertFalse(app.shutdown());
        menu(AppSupport.fileNewAction);
        assertEquals(1, query.getTableCount());

        answerer.interrupt();
        answerer.join();   // so that it answers no later dialog
        // The new answerer replies "Do Not Save", so New empties the query and shutdown then
        // returns true.
        answerDialogs(null, dialog -> click(dialog, "Do Not Save"));
        menu(AppSupport.fileNewAction);
        assertEquals(0, query.getTableCount());
        assertTrue(app.shutdown());
    }
}
