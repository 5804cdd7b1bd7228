/*
 * Builds a Swing window for defining queries against a native SAS data source, started by
 * runFromSas with a connection id. runFromSas sets the look and feel, starts a splash thread,
 * creates the NativeSasDataSource and its Query, then puts a NativeSasApp panel in a frame whose
 * closer disposes the frame and closes the source. The panel holds a menubar wired to three named
 * actions and one QueryTabView per query. MakeUnionAction swaps the single view for a tabbed union
 * layout, and refreshUnions adds a tab for each union query that has no view yet. The actions read
 * and change the app's fields directly, so m_mainPanel, m_panel, m_unionPane and m_viewList are
 * state shared among them.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.NativeSasDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.MenuUtil;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.OpenQueryDialog;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.ResultDialog;
import com.ralnoro.query.visuals.ResultPanel;
import com.ralnoro.query.visuals.SqlPanel;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.SummaryView;
import com.ralnoro.query.visuals.UnionListView;
import com.ralnoro.query.visuals.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * NativeSasApp is an example application that uses a native SAS datasource.
 */
public class NativeSasApp extends StandardView {

    /**
     * The resource bundle, looked up relative to this class.
     */
    protected static QueryResource bundle =
        new QueryResource(
                NativeSasApp.class
        );

    /**
     * The source given to the constructor; MakeUnionAction builds new union queries on it and
     * ViewResultsAction sends SQL to it.
     */
    DataSource m_dataSource;
    protected MessageHandler m_messages;
    protected Component m_panel;
    protected JPanel m_mainPanel;
    protected JTabbedPane m_unionPane;
    protected ResultPanel m_unionResultPanel;
    protected SqlPanel m_unionSqlPanel;
    /**
     * Holds every QueryTabView created, one per query; refreshUnions casts each element to
     * QueryTabView and compares their queries by identity to find union members that still need a
     * tab.
     */
    protected Vector m_viewList = new Vector();
    protected Hashtable m_menuItems;
    protected JMenuBar m_menubar;

    protected JToolBar m_toolbar;

    /**
     * Maps each action's Name value to the action; it must be filled before MenuUtil.createMenubar
     * receives it in the constructor.
     */
    private Hashtable m_commands;
    /**
     * These three strings are the Name values passed to the actions' AbstractAction constructors,
     * and so the keys under which they are stored in m_commands.
     */
    public static final String viewSqlAction = "viewSql";
    public static final String viewResultsAction = "viewResults";
    public static final String makeUnionAction = "makeUnion";

    /**
     * Field initializers run before the constructor body, so each action already holds this app
     * when the constructor copies them into m_commands.
     */
    private Action[] m_defaultActions =
        {
            new ViewResultsAction(this),
            new ViewSqlAction(this),
            new MakeUnionAction(this)};

    /**
     * Convenience method for getting a Query object. Prompts the user by opening up the OpenQueryDialog.
     *
     * @param messages A handler used for reporting and logging messages.
     *
     * @return A query object, or null if no datasource was chosen.
     */
    public static Query promptForQuery(MessageHandler messages) {
        // The dialog gets no owner frame; its help set location is read from the bundle.
        OpenQueryDialog d =
            new OpenQueryDialog(
                null,
                messages,
                bundle.getString("NativeSasApp.helpSetLocation.txt"));
        d.show();
        // The dialog's choices are read after show returns: no data source yields null, and a data
        // source with no query yields a fresh Query on that source.
        if (d.getDataSource() == null) {
            return null;
        }
        if (d.getQuery() == null) {
            return new Query(d.getDataSource(), messages);
        }
        return d.getQuery();
    }

    /**
     * Creates an application with the given query and datasource.
     */
    public NativeSasApp(Query query, DataSource source, MessageHandler messages) {

        // m_query, used below and by getQuery in the actions, is inherited from StandardView.
        super(query);
        m_dataSource = source;
        m_messages = messages;
        // Listens for PCA_UNION changes on the root query; each query added later to the union
        // gets the same listener.
        query.addPropertyListener(this, PCA_UNION);
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);
        m_commands = new Hashtable();
        Action[] actions = m_defaultActions;
        for (int i = 0; i < actions.length; i++) {
            Action a = actions[i];
            // getValue("Name") returns the string given to the action's constructor, such as
            // "viewSql"; a repeated name would replace the earlier action.
            m_commands.put(a.getValue("Name"), a);
        }

        //
        // Create menubar
        //
        m_menuItems = new Hashtable();
        m_menubar =
            MenuUtil.createMenubar(
                bundle,
                "nativeSasMenubar",
                m_menuItems,
                m_commands);

        //
        // Create views
        //
        try {

            // The first layout is a single QueryTabView in the center of m_mainPanel;
            // MakeUnionAction later removes m_panel from there and moves it into the union tabs.
            m_panel = new QueryTabView(this, m_query);
            m_viewList.addElement(m_panel);
            m_mainPanel = new JPanel();
            m_mainPanel.setLayout(new BorderLayout());
            m_mainPanel.add("Center", m_panel);
            add("Center", m_mainPanel);
            JPanel northPanel = new JPanel();
            northPanel.setLayout(new BorderLayout());
            northPanel.add("North", m_menubar);
            if (m_toolbar != null) {
                northPanel.add("Center", m_toolbar);
            }
            add("North", northPanel);

        } catch (Throwable th) {
            // A failure while building views is reported through the query's handler, and the
            // panel keeps whatever parts were already added.
            m_query.getMessageHandler().addInternalError(th);
        }
    }
    public void closing() {
    }

    public static void runFromSas(int connectionId) {
        MessageHandler messages = new MessageHandler();
        SplashThread splashThread = null;

        // A look-and-feel failure is recorded and setup continues with the default one.
        try {
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex1) {
            MessageHandler.addStaticError(ex1);
            MessageHandler.addStaticError("Error loading L&F");
        }

        try {
            // The splash is interrupted at the end of this method; the early returns after a data
            // source or message error leave before that point.
            splashThread = new SplashThread();
            splashThread.start();

            // create frame
            JFrame frame = new JFrame();
            // Closing the window disposes the frame without ending the JVM; AppCloser also closes
            // the data source.
            frame.setDefaultCloseOperation(
                WindowConstants.DISPOSE_ON_CLOSE);

            // datasource
            DataSource source = null;
            try {
                source =
                    new NativeSasDataSource(
                        connectionId,
                        "NativeSas",
                        messages);
            } catch (Exception e) {
                // The creation error is shown by displayAndExitOnError, and the return stops
                // setup.
                messages.addError(e, "Creating datasource failed ");
                MessageUtil.displayAndExitOnError(messages);
                return;
            }

            Query query = new Query(source);
            if (query == null) {
                messages.addError("Cannot continue without an open datasource.");
            }
            // Setup stops when this reports true, after the messages have been shown.
            if (MessageUtil.displayMessagesAndCheckForErrors(messages)) {
                return;
            }

            source = query.getDataSource();
            NativeSasApp queryTest =
                new NativeSasApp(query, source, messages);
            frame.setBackground(SystemColor.control);
            frame.getContentPane().add("Center", queryTest);

            frame.pack();
            // The fixed size set after pack replaces the packed size.
            frame.setSize(800, 530);
            frame.setTitle("SAS Query");
            frame.addWindowListener(new AppCloser(frame, source));
            WindowUtil.center(frame);
            frame.show();
            frame.toFront();

        } catch (Throwable th) {
            MessageHandler.addStaticError(th);
        }

        if (splashThread != null) {
            splashThread.interrupt();
            splashThread = null;
        }
    }
    /**
     * Walks the union chain from m_query through getUnion. For each query without a view it
     * removes the last two tabs, adds a "Select n" tab, and re-adds Results and SQL so they stay
     * last. Example: tabs Union, Select 1, Select 2, Results, SQL give tabCount 4; index 4 then 3
     * are removed, leaving three tabs, so the new tab is "Select 3".
     */
    public void refreshUnions() {
        // m_unionPane is only set by MakeUnionAction, so before the first union this does nothing.
        if (m_unionPane == null) {
            return;
        }
        Query q = m_query;
        while (q != null) {
            boolean bExists = false;
            for (int i = 0; i < m_viewList.size(); i++) {
                QueryTabView tv = (QueryTabView) m_viewList.elementAt(i);
                if (tv.getQuery() == q) {
                    bExists = true;
                    break;
                }
            }
            if (!bExists) {
                int tabCount = m_unionPane.getTabCount() - 1;
                // The higher index is removed first so that the lower index still points at the
                // Results tab.
                m_unionPane.removeTabAt(tabCount);
                m_unionPane.removeTabAt(tabCount - 1);
                QueryTabView tv = new QueryTabView(this, q);
                m_unionPane.addTab(
                    "Select " + m_unionPane.getTabCount(),
                    tv);
                m_viewList.addElement(tv);
                q.addPropertyListener(this, PCA_UNION);
                m_unionPane.addTab("Results", m_unionResultPanel);
                m_unionPane.addTab("SQL", m_unionSqlPanel);
            }
            q = q.getUnion();
        }
    }
    /**
     * Prints indent spaces before the text and ends the line; for example indent 3 with "a" prints
     * "   a", and an indent of zero or less prints no spaces.
     */
    static void println(String txt, int indent) {
        int i;

        for (i = 0; i < indent; i++) {
            System.out.print(" ");
        }

        System.out.print(txt);
        System.out.println("");
    }
    //
    // classes
    //
    protected static final class AppCloser extends WindowAdapter {
        DataSource m_dataSource;
        Frame m_frame;
        public AppCloser(Frame frame, DataSource dataSource) {
            m_frame = frame;
            m_dataSource = dataSource;
        }

        public void windowClosing(WindowEvent e) {
            m_frame.dispose();
            // Only a NativeSasDataSource is closed; for other sources, closing the window just
            // disposes the frame.
            if (m_dataSource instanceof NativeSasDataSource) {
                ((NativeSasDataSource) m_dataSource).close();
            }
        }
    }

    /**
     * QueryTabView organizes the query definition panels into tabs: the QueryDefiner panel, data filters, group
     * filters and the SQL.
     */
    public static class QueryTabView extends JPanel {

        protected Query m_query;
        protected JTabbedPane m_tabbedPane;
        protected ResultPanel m_resultPanel;
        protected SqlPanel m_sqlPanel;
        private final NativeSasApp app;

        /**
         * Builds four tabs, Query, Data Filters, Group Filters and SQL, each bound to the same
         * query; each QueryDefiner gets its own OR'd set of flags.
         */
        public QueryTabView(NativeSasApp app, Query query) {
            this.app = app;
            m_query = query;
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            m_tabbedPane = new JTabbedPane();

            try {

                JPanel p;
                p = new QueryDefiner(query, QueryDefiner.DATA_ITEMS | QueryDefiner.METADATA_TREE | QueryDefiner.COLUMNLIST, QueryDefiner.NO_LIMITS);
                m_tabbedPane.addTab("Query", p);

                p = new QueryDefiner(query, QueryDefiner.REFERABLE_TREE | QueryDefiner.WHERE, QueryDefiner.NO_LIMITS);
                JPanel dataFilterTab = new JPanel();
                dataFilterTab.setLayout(new BorderLayout());
                dataFilterTab.add(p);
                dataFilterTab.add("South", new SummaryView(query,
                    4));
                m_tabbedPane.addTab("Data Filters", dataFilterTab);

                p = new QueryDefiner(query, QueryDefiner.HAVING | QueryDefiner.REFERABLE_TREE, QueryDefiner.NO_LIMITS);
                JPanel summarizationFilterTab = new JPanel();
                summarizationFilterTab.setLayout(new BorderLayout());
                summarizationFilterTab.add(p);
                summarizationFilterTab.add("South", new SummaryView(query,
                    16));
                m_tabbedPane.addTab("Group Filters", summarizationFilterTab);

                m_sqlPanel = new SqlPanel(query);
                m_tabbedPane.addTab("SQL", m_sqlPanel);

            } catch (Throwable th) {
                // If a tab fails to build, the error is reported and the tabbed pane is still
                // added with the tabs made so far.
                m_query.getMessageHandler().addInternalError(th);
            }
            add(m_tabbedPane);
        }

        public Query getQuery() {
            return m_query;
        }
    }
    static class MakeUnionAction extends AbstractAction {
        private final NativeSasApp app;

        MakeUnionAction(NativeSasApp app) {
            super(makeUnionAction);
            this.app = app;
        }

        public void actionPerformed(ActionEvent e) {
            // If this query is not the last query in the union list, then do
            // nothing.
            if (app.getQuery().getUnion() != null) {
                return;
            }

            // A Swing component has one parent, so m_panel is taken out of m_mainPanel before it
            // is reused as the "Select 1" tab.
            app.m_mainPanel.remove(app.m_panel);

            // Add new query to union and create QueryTabView for
            // union.
            Query q = new Query(app.m_dataSource, app.m_messages);
            q.addPropertyListener(app, PCA_UNION);
            app.getQuery().addUnion(q, 0);
            // Once m_unionPane is set, refreshUnions stops returning early and manages the
            // "Select" tabs.
            app.m_unionPane = new JTabbedPane();
            UnionListView ulv =
                new UnionListView(app.getQuery(), null, app.m_unionPane);
            app.m_unionPane.addTab("Union", ulv);
            app.m_unionPane.addTab("Select 1", app.m_panel);
            QueryTabView tv = new QueryTabView(app, q);
            app.m_viewList.addElement(tv);
            app.m_unionPane.addTab("Select 2", tv);
            // The Results and SQL panels are bound to the root query and added last; refreshUnions
            // relies on them being the final two tabs.
            app.m_unionResultPanel = new ResultPanel(app.getQuery());
            app.m_unionPane.addTab("Results", app.m_unionResultPanel);
            app.m_unionSqlPanel = new SqlPanel(app.getQuery());
            app.m_unionPane.addTab("SQL", app.m_unionSqlPanel);
            JPanel newPanel = new JPanel();
            newPanel.setLayout(new BorderLayout());
            newPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            newPanel.add("Center", app.m_unionPane);
            app.m_mainPanel.add("Center", newPanel);
            // validate lays out m_mainPanel again after its center child has been replaced.
            app.m_mainPanel.validate();
        }
    }
    static class ViewResultsAction extends AbstractAction {
        private final NativeSasApp app;

        ViewResultsAction(NativeSasApp app) {
            super(viewResultsAction);
            this.app = app;
        }

        public void actionPerformed(ActionEvent e) {
            // Takes the SQL text of the root query and passes it to the data source's execute.
            String strSql = app.getQuery().getSql();
            app.m_dataSource.execute(strSql);
        }
    }
    static class ViewSqlAction extends AbstractAction {
        private final NativeSasApp app;

        ViewSqlAction(NativeSasApp app) {
            super(viewSqlAction);
            this.app = app;
        }

        public void actionPerformed(ActionEvent e) {
            // Opens a ResultDialog for the root query, owned by the frame that contains the app.
            ResultDialog rd =
                new ResultDialog(
                    app.getQuery(),
                    WindowUtil.getParentFrame(app),
                    false);
            rd.show();
        }
    }


}
