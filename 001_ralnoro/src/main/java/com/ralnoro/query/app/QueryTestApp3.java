/*
 * Runs the query-building window either as an applet (init) or as a desktop program (main). Each
 * path gets a Query, either from a file named by -filename or from OpenQueryDialog, and shows a
 * splash window while the UI is built. It then calls initialize, which places the AppSupport menu
 * panel and a QueryTabView in the content pane. The instance listens to its queries, and when a
 * union structure change arrives, modelChangeCallback calls refreshUnions, which swaps the single
 * view for a tabbed pane with a Union tab, one Select tab per query in the chain, and shared
 * Results and SQL tabs. m_query, m_tabbedView and m_viewList are shared by these methods and with
 * AppSupport, whose save events reach propertyChange and are added to the recent-query list.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.ConnectionHandler;
import com.ralnoro.query.models.DefinedConnection;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.XmlUtil;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.OpenQueryDialog;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.query.visuals.ResultPanel;
import com.ralnoro.query.visuals.SqlPanel;
import com.ralnoro.query.visuals.StandardApplet;
import com.ralnoro.query.visuals.UnionListView;
import com.ralnoro.query.visuals.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 *
 *  Program to test QBE visual components using  Swing.
 */


public class QueryTestApp3 extends StandardApplet implements PropertyChangeListener {

	/**
	 * Static so that promptForQuery, main and _verifyPath can read messages before any instance
	 * exists.
	 */
	protected static QueryResource bundle = new QueryResource(QueryTestApp3.class);

    DefinedConnection m_connection;
    /**
     * Data source handed to initialize; main passes the query's own data source.
     */
    DataSource m_dataSource;
    /**
     * Message handler from initialize; propertyChange passes it on when recording a saved query.
     */
    protected MessageHandler m_messages;
    /**
     * Parent frame from the four-argument constructor; it stays null on the applet path.
     */
    protected JFrame m_frame;

    /**
     * View of the program's current head query; refreshUnions replaces it when the head changes,
     * and _setState refreshes its state.
     */
    protected QueryTabView m_tabbedView;

    /**
     * Its center holds m_tabbedView while the query heads no union, and m_unionPane while it does.
     */
    protected JPanel m_mainPanel;

    /**
     * Created by the first union and dropped when the query is no longer a union head; tab 0 is
     * the Union list.
     */
    protected JTabbedPane m_unionPane;
    /**
     * Results and SQL panels are built once, together with the pane, and are re-added after the
     * Select tabs on every refresh.
     */
    protected ResultPanel m_unionResultPanel;
    protected SqlPanel m_unionSqlPanel;

    protected Hashtable m_menuItems;
    protected JMenuBar  m_menubar;
    protected JToolBar  m_toolbar;
    
    /**
     * True only on the applet path; init sets it first, so it holds even when init returns early.
     */
    protected boolean m_bIsApplet  = false;

    /**
     * One QueryTabView per query shown; getView reuses entries so that a query keeps its view
     * across refreshes, and under a union it holds the chain's views in order.
     */
    protected Vector m_viewList = new Vector();
    
    /**
     * Builds the menus and toolbar and fires save events; stop shuts it down. Transient, so it is
     * not serialized with the applet.
     */
    protected transient AppSupport m_appSupport;

    /**
     *  Prompt for a new Query.
     *
     *  @param messages      MessageHandler for any warnings, errors.
     *
     *  @return        Returns null if no DataSource was chosen.
     */
    public static Query promptForQuery(MessageHandler messages)
    {
    	// The dialog gets no owner and the help location from the bundle; the result is the
    	// dialog's own query, or a fresh Query over the chosen source.
    	OpenQueryDialog dialog = new OpenQueryDialog(null, messages, bundle.getString("QueryTestApp3.helpSetLocation.txt"));
    	dialog.show();
    	// Without a data source no query can be built, so null goes back to the caller, which
    	// reports its own error message.
    	if (dialog.getDataSource()==null)
    		return null;

        // A data source but no query: start an empty Query on that source with the same message
        // handler.
        if (dialog.getQuery()==null) {
    		return new Query(dialog.getDataSource(), messages);
    	}
    	return dialog.getQuery();
    }


    // for testing via appletviewer
    public QueryTestApp3()
    {
        // Passes no query to the superclass; init later supplies one through promptForQuery.
        super(null);
    }

    // applet support
    public void start() {
    }

    /**
     * m_appSupport is null when init stopped before creating it, for instance when no data source
     * was chosen.
     */
    public void stop() {
        if (m_appSupport != null)
            m_appSupport.shutdown();
    }

    public void init() {
        MessageHandler messages = new MessageHandler();
        SplashThread splashThread = null;
        m_bIsApplet = true;
        try {
            // A failed look-and-feel load is recorded but not fatal; setup continues with the
            // current look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            messages.addInternalError(bundle.messageString("errorLoadLookAndFeel.txt", exc));
        }
        try {
            // The no-argument constructor passed no query, so init assigns m_query here.
            m_query = promptForQuery(messages);
            if (m_query == null)
                messages.addError(bundle, "noOpenDSource");

            // When the collected messages include errors, the applet shows only a label and
            // returns before the splash or AppSupport exist.
            if (MessageUtil.displayMessagesAndCheckForErrors(messages)) {
                getContentPane().add(new JLabel(bundle.messageString("noOpenDSource")));
                return;
            }
            
            // The splash starts only once a query exists, so it never appears for an aborted
            // start.
            splashThread = new SplashThread();
            splashThread.start();
                            
            // No frame on the applet path.
            m_appSupport = new AppSupport(m_query, null);
            m_appSupport.addPropertyChangeListener(this);

            DataSource dataSource = m_query.getDataSource();
            initialize(m_query, dataSource, messages);
        } catch (Throwable t) {
            messages.addInternalError(bundle.messageString("uncaughtException.ex.fmt.txt", t));
            t.printStackTrace();
        }
        // appletStop disposes the splash window without interrupting the thread.
        if (splashThread != null) {
            splashThread.appletStop();
            splashThread = null;
        }
    }


    /**
     *  Create a QueryTestApp given a query
     *
     *  @param frame      Parent frame used to show and hide window
     *  @param query      Prepopulated query
     *  @param dataSource DataSource/Connection for the query
     *  @param messages   MessageHandler for any warnings, errors.
     */
    public QueryTestApp3(JFrame frame, Query query, DataSource dataSource, MessageHandler messages)
    {
        super(query);
        
        m_frame = frame;
        // AppSupport must exist before initialize, which asks it for the menu panel and hands it
        // the tabbed view.
        m_appSupport = new AppSupport(m_query, frame);
        m_appSupport.addPropertyChangeListener(this);
        initialize(query, dataSource, messages);    
    }   
    
    /**
     * Shared by both start paths: records the data source and messages, subscribes to the query,
     * then puts the menu panel north and the main panel with a QueryTabView in the center.
     */
    public void initialize(Query query, DataSource dataSource, MessageHandler messages){
    	
        m_dataSource = dataSource;
        m_messages = messages;

        // Registered under both PCA_UNION and PCA_ALL; modelChangeCallback itself checks for
        // PCA_UNION structure changes.
        query.addPropertyListener(this, PCA_UNION);
        query.addPropertyListener(this, PCA_ALL);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(Color.lightGray);

        try {
            m_mainPanel = new JPanel();
            m_mainPanel.setLayout(new BorderLayout());

            // The menu and toolbar layouts are named by bundle keys and built by AppSupport.
            JPanel menuPanel = m_appSupport.getMenuPanel(bundle.getString("menubarKeyString"),bundle.getString("toolbarKeyString"));
            getContentPane().add("North", menuPanel);

            m_tabbedView = new QueryTabView(m_query);
            // Recorded in m_viewList so that getView reuses this view if the query later heads a
            // union.
            m_viewList.addElement(m_tabbedView);
            m_tabbedView.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            m_mainPanel.add("Center", m_tabbedView);
            getContentPane().add("Center", m_mainPanel);
            // AppSupport keeps its own reference to the visible view; refreshUnions updates it
            // when the head query changes.
            m_appSupport.setTabbedView(m_tabbedView);
            
            _setState();
        } catch (Throwable t) {
            // Layout failures are recorded in messages, leaving in place whatever was added so
            // far.
            messages.addInternalError(bundle.messageString("uncaughtException.ex.fmt.txt", t));
            t.printStackTrace();
        }    	
    	
    }
       

    public void closing() {
    }

    /**
     * Command-line start: reads -filename <path> when given, otherwise prompts, then shows the app
     * in a centered frame sized by WindowUtil from a preferred 868 by 540.
     */
    public static void main(String[] args)
    {
        Query query = null;
        MessageHandler messages = new MessageHandler();
        SplashThread splashThread = null;

        try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            messages.addInternalError(bundle.messageString("errorLoadLookAndFeel.txt", exc));
        }

        // For args {"-filename","q.xml"}: at ix=0 the name is at index 1 < 2, q.xml is read, then
        // ix++ and the loop's ix++ reach 2 and the loop ends. A later -filename is read with the
        // earlier query passed in.
        for (int ix = 0; ix < args.length; ix++){
        	if (args[ix].equalsIgnoreCase("-filename")){
        		if (ix+1 < args.length){
                    String filename = args[ix+1];
                    if (_verifyPath(filename, messages)) {
                        splashThread = new SplashThread();
                        splashThread.start();
                        query = readQueryFromFile(filename, query, messages);
                    }
                    // Errors from the path check or the read stop the program: the splash closes,
                    // ExitLater(0) is created, and main returns.
                    if (MessageUtil.displayMessagesAndCheckForErrors(messages)){
                    	// halt
                    	if (splashThread != null)
                            splashThread.interrupt();                    	
                        new ExitLater(0);
                        return;
                    }
        		}
        		// Skips the file name so it is not examined as an option; a trailing -filename
        		// with no name after it is ignored.
        		ix++;
        	}
        }

        try {
            // Prompt only when no file supplied a query.
            if (query == null)
                query = promptForQuery(messages);
            
            if (query == null) {
                messages.addError(bundle, "App.Message.NoOpenDataSource.txt");
            }
            
            // halt if no open query has been identified
            if (MessageUtil.displayMessagesAndCheckForErrors(messages)) {
                new ExitLater(0);
                return;
            }
            // A splash may already be running from the file read; start one only if not.
            if (splashThread == null) {
                splashThread = new SplashThread();
                splashThread.start();
            }

            JFrame frame = new JFrame();
            DataSource m_dataSource = query.getDataSource();
            QueryTestApp3 queryTest = new QueryTestApp3(frame, query, m_dataSource, messages);            
            frame.setBackground(Color.lightGray);
            frame.getContentPane().add("Center", queryTest);
            frame.pack();
            // pack lays out the frame first; the size from WindowUtil then replaces the packed
            // size.
            frame.setSize(WindowUtil.getBestWindowSize(new Dimension(868,540)));
            frame.setTitle(bundle.messageString("QueryTestApp3.Title.txt"));
            WindowUtil.center(frame);
            frame.show();
        } catch (Throwable t) {
            messages.addInternalError(bundle.messageString("uncaughtException.ex.fmt.txt", t));
            t.printStackTrace();
        }
        // interrupt closes the splash window as well as interrupting the thread; reached after
        // success or after a caught failure.
        if (splashThread != null) {
            splashThread.interrupt();
            splashThread = null;
        }
    }

    /**
     * Rejects a path only on Windows with lax.nl.env.path set and at most one separator in the
     * path; every other case passes. For instance "C:\q.xml" has its one backslash at the same
     * first and last index and fails, while "C:\dir\q.xml" passes; no separator gives -1 for both
     * and also fails.
     */
    protected static boolean _verifyPath(String path, MessageHandler messages) {

        String dir = System.getProperty("file.separator");
        String os = System.getProperty("os.name");
        String lax = System.getProperty("lax.nl.env.path");

        if ((lax != null) && (os.startsWith("Windows"))) {
            if (path.indexOf(dir) == path.lastIndexOf(dir)) {
                messages.addError(bundle, "unableToOpenFiles.txt");
                return false;
            }
        }
        return true;
    }

    /**
     * Gives each query in the union chain its Select tab, in chain order, between the Union tab and
     * the Results and SQL tabs; a query that left the chain loses its tab. A query that is no
     * union head (after File > New or a deleted last union) is shown alone again.
     */
    public void refreshUnions()
    {
        // A deleted head points at its successor, which takes over as the program's query.
        Query head = getQuery().getPrimaryQuery();
        // m_query is switched both here and in AppSupport so that menu actions and this view
        // follow the same query; the union pane is discarded so it is rebuilt around the new head
        // below.
        if (head != null && head != getQuery()) {
            m_query = head;
            m_appSupport.m_query = head;
            // getView reuses the successor's Select view if it was already shown.
            m_tabbedView = getView(head);
            m_appSupport.setTabbedView(m_tabbedView);
            if (m_unionPane != null)
                m_mainPanel.remove(m_unionPane);
            m_unionPane = null;
            m_mainPanel.add("Center", m_tabbedView);
            m_mainPanel.validate();
        }

        // A null primary query means m_query heads no union; the view list shrinks back to the
        // single view, so stale Select views are dropped.
        if (m_query.getPrimaryQuery() == null) {
            if (m_unionPane != null) {
                m_mainPanel.remove(m_unionPane);
                m_unionPane = null;
                m_mainPanel.add("Center", m_tabbedView);
                m_mainPanel.validate();
                m_viewList.removeAllElements();
                m_viewList.addElement(m_tabbedView);
            }
            return;
        }

        // The first union turns the single view into Union, Select 1, Results and SQL tabs.
        if (m_unionPane == null) {
            m_mainPanel.remove(m_tabbedView);
            m_unionPane = new JTabbedPane();
            // The Union tab is the only tab kept across refreshes; it is built on the head query
            // when the pane is created.
            m_unionPane.addTab("Union", new UnionListView(m_query, null, m_unionPane));
            m_unionResultPanel = new ResultPanel(m_query);
            m_unionSqlPanel = new SqlPanel(m_query);
            m_mainPanel.add("Center", m_unionPane);
        }

        // The Select, Results and SQL tabs are laid anew; the tab that was selected stays so, but
        // for Results, which would run the changed union at once.
        Component selected = m_unionPane.getSelectedComponent();
        // Tabs are removed from index 1 on, so the Union tab at index 0 stays.
        while (m_unionPane.getTabCount() > 1)
            m_unionPane.removeTabAt(1);
        Vector views = new Vector();
        // Walks the chain through getUnion from the head: a head with two unions gives tabs Union,
        // Select 1, Select 2, Select 3, Results and SQL.
        for (Query query = m_query; query != null; query = query.getUnion()) {
            views.addElement(getView(query));
            m_unionPane.addTab("Select " + views.size(), (QueryTabView)views.lastElement());
        }
        // The list now holds only the chain's views, so views of queries that left the chain are
        // forgotten and a query that rejoins gets a new view.
        m_viewList = views;
        m_unionPane.addTab("Results", m_unionResultPanel);
        m_unionPane.addTab("SQL", m_unionSqlPanel);
        // When the old tab is gone or was Results, the pane keeps whatever selection the tab
        // changes left.
        if (m_unionPane.indexOfComponent(selected) >= 0 && selected != m_unionResultPanel)
            m_unionPane.setSelectedComponent(selected);
        m_mainPanel.validate();
    }

    /** The view of query that m_viewList records, or a new one. */
    protected QueryTabView getView(Query query)
    {
        for (int i=0; i<m_viewList.size(); i++) {
            if (((QueryTabView)m_viewList.elementAt(i)).getQuery() == query)
                return (QueryTabView)m_viewList.elementAt(i);
        }
        QueryTabView view = new QueryTabView(query);
        m_viewList.addElement(view);
        query.addPropertyListener(this, PCA_UNION);
        query.addPropertyListener(this, PCA_ALL);
        return view;
    }

    protected void _setState()
    {
        if (m_unionPane != null) {
            
        }
        
        // Called after initialize and after every model change; refreshes the current head's view.
        if (m_tabbedView != null)
            m_tabbedView.setState();
    }

    public void modelChangeCallback(ModelChangeEvent event)
    {
        // Only structure changes in the PCA_UNION area rebuild the tabs, and they do so before
        // _setState, so the refreshed view is the current head's.
        if (event.isStructureChange() && event.didThisStructureAreaChange(PCA_UNION))
            refreshUnions();

        _setState();
    }

    /**
     * Returns the query XmlUtil reads, or the passed-in query if reading throws. Messages are
     * shown here only when a failure occurred yet a query with a data source came back; other
     * failures are left to the caller's check.
     */
    protected static Query readQueryFromFile(String filename, Query query, MessageHandler messages) {
        try {
            query = XmlUtil.readXml(filename, query, messages);
            messages.firePropertyChanges();

            if (messages.failureHasOccurred() && (query!=null) && (query.getDataSource() != null)) {
                MessageUtil.displayMessages(messages);
            }
        } catch (Exception exception) {
            messages.addInternalError(exception);
        }
        return query;
    }

	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from this object's AppSupport are handled: fileSave records type File,
		// fileSaveAsView records type View, each with the event's new value under the current data
		// source's name.
		if (evt.getSource() == m_appSupport) {
			if ("fileSave".equals(evt.getPropertyName()) || "fileSaveAsView".equals(evt.getPropertyName())) {
				String type = ("fileSave".equals(evt.getPropertyName()))? "File" : "View";
				ConnectionHandler.addRecentQuery (m_query.getDataSource().getName(), (String)evt.getNewValue(), type, m_messages);
			}
		}
	}

}
