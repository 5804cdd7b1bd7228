/*
 * Runs each program the way it is started and checks what it leaves behind. Printed output is
 * captured by printedBy. Windows are found afterwards through Window.getWindows and the recursive
 * searches findAll and the shared find. Modal dialogs are answered by handlers given to
 * whenDialogShows, registered before the code that opens them. Swing work runs inside
 * invokeAndWait on the event thread, and results are inspected after it returns. closeWindows
 * disposes every window still showing after each test, so one test's window scans do not find
 * another's frames.
 */
package com.ralnoro.query.app;

import static com.ralnoro.query.app.UnionAndViewMenusTest.find;
import static com.ralnoro.query.visuals.TablesAndJoinsTest.whenDialogShows;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.datasources.NativeSasDataSource;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.util.AppletHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The programs of the README as they are started: QueryUtils' main, QueryTestApp3's Help menu,
 * the two drivers, QueryApplet in its applet host and NativeSasApp as its native session starts it.
 */
class ProgramJobsTest
{
    @AfterEach
    void closeWindows()
    {
        // Only windows still showing are disposed; hidden ones are left as they are.
        for (Window window : Window.getWindows())
            if (window.isShowing())
                window.dispose();
    }

    /**
     * Depth-first walk that adds the component itself and every descendant that is an instance of
     * type to found, in tree order. Unlike find, it collects all matches rather than stopping at
     * the first.
     */
    static void findAll(Component component, Class<?> type, List<Component> found)
    {
        if (type.isInstance(component))
            found.add(component);
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                findAll(child, type, found);
    }

    /**
     * Points System.out at a buffer while job runs and returns what was printed. The autoflushing
     * stream makes each println reach the buffer at once. The finally block restores the original
     * stream even when job throws.
     */
    static String printedBy(Runnable job)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void queryUtilsMainGetsEachTextBackFromItsEncryption()
    {
        String printed = printedBy(() -> QueryUtils.main(new String[0]));
        // The split limit of -1 keeps trailing empty strings, so the piece count minus one is the
        // number of "RESULT:0" line ends, even when the last one ends the output. For example,
        // "aRESULT:0\nbRESULT:0\n" splits into "a", "b" and "", giving 2. Exactly 20 are expected.
        assertEquals(20, printed.split("RESULT:0\\R", -1).length - 1, printed);
        assertFalse(printed.contains("ERROR"), printed);
    }

    @Test
    void queryTestApp3HelpShowsAboutWithItsVersionAndOpensTheHelpSet() throws Exception
    {
        Query query = new Query(new DummyDataSource());
        // The frame is built and the About and Help actions are fired inside one invokeAndWait, so
        // the handlers set up by whenDialogShows answer the modal dialogs opened there.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            QueryTestApp3 app3 = new QueryTestApp3(frame, query, query.getDataSource(), new MessageHandler());
            frame.add(app3);
            frame.setSize(868, 540);
            frame.setVisible(true);
            AppSupport app = app3.m_appSupport;
            List<String> about = new ArrayList<>();
            // Records the About dialog's title first, then the text of every label in it, and
            // clicks its first button to close it; about.get(0) is therefore the title.
            whenDialogShows(dialog -> {
                about.add(dialog.getTitle());
                List<Component> labels = new ArrayList<>();
                findAll(dialog, JLabel.class, labels);
                for (Component label : labels)
                    about.add(((JLabel) label).getText());
                find(dialog, AbstractButton.class).doClick();
            });
            // The action is picked by its KEY_NAME value rather than its position and fired with a
            // synthetic event.
            for (Action action : app.getActions(app))
                if ("aboutTheApp".equals(action.getValue(StandardAction.KEY_NAME)))
                    action.actionPerformed(new ActionEvent(this, 0, "aboutTheApp"));
            assertEquals("About Query Builder", about.get(0));
            assertTrue(about.contains("Query Builder, version 1.0"), about.toString());

            // a help set that cannot be opened is reported in a message box
            Timer noHelp = whenDialogShows(JDialog::dispose);
            for (Action action : app.getActions(app))
                if ("helpAppHelp".equals(action.getValue(StandardAction.KEY_NAME)))
                    action.actionPerformed(new ActionEvent(this, 0, "helpAppHelp"));
            // Stopping the timer keeps it from disposing dialogs that appear later.
            noHelp.stop();
        });
        // After the event thread is done, a showing window holding a JHelp is taken as the help
        // viewer; the last match found wins.
        JHelp help = null;
        for (Window window : Window.getWindows())
            if (window.isShowing() && find(window, JHelp.class) != null)
                help = find(window, JHelp.class);
        assertNotNull(help);
        assertTrue(help.getModel().getHelpSet().getHelpSetURL().getPath().endsWith("app/Help/Queryhlp.hs"));
    }

    @Test
    void rocfDriverListsTheServersDataSetsAndBuildsItsQueryOnItsConnection() throws Exception
    {
        RocfDriver driver = new RocfDriver();
        // doConnect is reached through reflection with access checks turned off. It runs before
        // chooseDatasetName, and its m_connection is reused below.
        java.lang.reflect.Method connect = RocfDriver.class.getDeclaredMethod("doConnect");
        connect.setAccessible(true);
        connect.invoke(driver);
        String dataSet = driver.chooseDatasetName();
        assertTrue(driver.dataSetVector.containsAll(List.of("SAMPLE.CUSTOMERS", "SAMPLE.ORDERS", "SASHELP.VTABLE")), driver.dataSetVector.toString());
        // the rest of run(), which then exits
        Query query = new Query(new WebAfDataSource(driver.m_connection, new MessageHandler()));
        // Adds the chosen data set's table and makes its items the result items; the expected SQL
        // lists four columns from the library-qualified table.
        query.addResultItems(query.addTable(dataSet));
        assertEquals("SELECT LIBNAME, MEMNAME, MEMTYPE, PROTECT \nFROM Sashelp.VTABLE", query.getSql());
    }

    @Test
    void webAfDriverPrintsTheSqlOfItsDataSet()
    {
        String printed = printedBy(() -> new WebAfDriver().run());
        // endsWith checks only the final lines, so whatever the driver prints before its SQL does
        // not matter.
        assertTrue(printed.endsWith("SELECT LIBNAME, MEMNAME, MEMTYPE, PROTECT \nFROM Sashelp.VTABLE\n"), printed);
    }

    @Test
    void queryAppletInItsHostOpensItsViewOnTheChosenDataSource() throws Exception
    {
        // One-element array so the lambda running on the event thread can hand the host back to
        // the test thread.
        AppletHost[] host = new AppletHost[1];
        SwingUtilities.invokeAndWait(() -> {
            // The handler is registered before the host is built, so the chooser shown during
            // construction gets NorthWind selected and Open clicked.
            whenDialogShows(dialog -> {
                JList<?> list = find(dialog, JList.class);
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if ("NorthWind".equals(list.getModel().getElementAt(i).toString()))
                        list.setSelectedIndex(i);
                List<Component> buttons = new ArrayList<>();
                findAll(dialog, AbstractButton.class, buttons);
                for (Component button : buttons)
                    if ("Open".equals(((AbstractButton) button).getText()))
                        ((AbstractButton) button).doClick();
            });
            host[0] = new AppletHost("QueryApplet", 800, 600, new String[0]);
        });
        // The applet is the host's first child component.
        QueryApplet applet = (QueryApplet) host[0].getComponent(0);
        assertEquals("NorthWind", applet.m_query.getDataSource().getName());
        assertSame(applet.m_query, find(applet, QueryTabView.class).getQuery());
        // Closes the data source the chooser opened, after the checks.
        applet.m_query.getDataSource().close();
    }

    @Test
    void nativeSasAppOpensItsWindowOnAQueryOfTheSession() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> NativeSasApp.runFromSas(3));
        NativeSasApp app = null;
        // The app's window is found by its title among the showing frames once the event thread
        // has finished runFromSas.
        for (Window window : Window.getWindows())
            if (window.isShowing() && window instanceof JFrame && "SAS Query".equals(((JFrame) window).getTitle()))
                app = find(window, NativeSasApp.class);
        assertTrue(app.getQuery().getDataSource() instanceof NativeSasDataSource);
        assertSame(app.getQuery(), find(app, NativeSasApp.QueryTabView.class).getQuery());
        assertTrue(List.of(app.getQuery().getDataSource().getItemNames()).contains("SAMPLE"));
    }
}
