/*
 * Builds a stand-alone query editor with a menu bar, a summary strip and a tabbed editor for one
 * Query, and can turn that query into a union of several selects. Both constructors call
 * commonInit once m_query is set. It turns m_defaultActions into menu commands and places a
 * QueryTabView for the query. MakeUnionAction moves that view into a union tab pane and adds a
 * second select. refreshUnions later walks the union chain and adds a tab for each query that
 * m_viewList does not yet hold. The two paths keep m_viewList, m_unionPane, m_unionResultPanel and
 * m_unionSqlPanel consistent with each other.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.JdbcDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.MenuUtil;
import com.ralnoro.query.visuals.MessageUtil;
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
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

class QueryTestApp2 extends StandardView
{
	QueryResource bundle = new QueryResource(QueryTestApp2.class);

  /** The data source. */
  DataSource m_dataSource;
  QueryDefiner m_queryDefiner;

	/** The main panel. */
	protected Component m_panel;
	
	protected JPanel m_mainPanel;
	
	protected JTabbedPane m_unionPane;
	
	protected ResultPanel m_unionResultPanel;
	
	protected SqlPanel m_unionSqlPanel;

	/** The menu items. */
	protected Hashtable m_menuItems;

	/** The menu bar. */
	protected JMenuBar   m_menubar;

	/** The tool bar. */
	protected JToolBar m_toolbar;

  /**
   * Holds every QueryTabView created here, starting with the main one. refreshUnions compares
   * their queries by identity to decide which unions still need a tab.
   */
  protected Vector m_viewList = new Vector();

	/** The commands. */
	private Hashtable m_commands;

  /**
   * These strings become the action names, and commonInit uses them as keys of m_commands, which
   * is handed to MenuUtil.createMenubar.
   */
  public static final String viewSqlAction = "viewSql";

  public static final String viewWatchAction = "viewWatch";

  public static final String makeUnionAction = "makeUnion";

	/**
	 * These actions become the entries of m_commands. The array is built during field
	 * initialization, after the super call and before either constructor body runs.
	 */
	private Action[] m_defaultActions = {
		new ViewSqlAction(),
    new MakeUnionAction()
	};

	QueryTestApp2()
	{
		// The base view gets no query here. m_query is assigned below before commonInit, which
		// needs it.
		super(null);
    MessageHandler messages = new MessageHandler();
    System.out.println("null constructor");

		Properties properties = new Properties();
    DataSource dataSource;
    try {
      dataSource = new JdbcDataSource("sun.jdbc.odbc.JdbcOdbcDriver",
    		"jdbc:odbc:NorthWind", properties, messages);
		} catch(QueryException e) {
      // A failed connection becomes an error message, so the display call below reports it
      // together with any others.
      dataSource = null;
      messages.addError(e.getMessage());
		}
		MessageUtil.displayAndExitOnError(messages);

		m_query = new Query(dataSource, messages);
		commonInit();

    // Seeds the editor with the Employees table and its result items after all views exist.
    Table table = m_query.addTable("Employees");
    m_query.addResultItems(table);
    displayMessages();
  }

	QueryTestApp2(Query query)
	{
	  super(query);
		commonInit();
	}

	public void commonInit()
	{
		// set the look and feel
		try	{
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc) {
			System.out.println("Error loading L&F: " + exc);
		}
		
		// Setup layout, account for themes
	  setLayout(new BorderLayout());
	  setBackground(Color.lightGray);

		// setup the commands hashtable
    m_commands = new Hashtable();
    Action[] defaults = m_defaultActions;
    for (int i = 0; i < defaults.length; i++)
    {
    	Action action = defaults[i];
    	// Each action is keyed by its NAME value, which is the string passed to its super
    	// constructor, such as viewSql.
    	m_commands.put(action.getValue(Action.NAME), action);
    }

	  // setup menu
	  m_menuItems = new Hashtable();
	  m_menubar = MenuUtil.createMenubar(bundle, "menubar", m_menuItems, m_commands);

		try	{
      m_queryDefiner = new QueryDefiner(m_query, QueryDefiner.REFERABLE_TREE | QueryDefiner.WHERE, QueryDefiner.NO_LIMITS);
			displayAndExitOnError();
			 
			// Kept so MakeUnionAction can build its new select on the same data source.
			m_dataSource = m_query.getDataSource();
			
			// Add the property listener for the model
			m_query.addPropertyListener(this, PCA_UNION);
			
			SummaryView summary = new SummaryView(m_query, 39);
      add("North", summary);

      m_panel = new QueryTabView(m_query);
      // The main view is recorded first, so refreshUnions never gives the head query a second tab.
      m_viewList.addElement(m_panel);
      m_mainPanel = new JPanel();
      m_mainPanel.setLayout(new BorderLayout());
      m_mainPanel.add("Center", m_panel);
      add("Center", m_mainPanel);
		}
  	catch (Throwable t)	{
	    System.out.println("uncaught exception: " + t);
			t.printStackTrace();
   	}
	} // commonInit

  /** A union query added in the union view gets its tab, once MakeUnionAction has built the
   * union pane up to its SQL tab. */
  public void modelChangeCallback(ModelChangeEvent e)
  {
    // m_unionSqlPanel is the last union component MakeUnionAction creates, so a non-null value
    // means the union pane is complete. Events that arrive earlier are ignored.
    if (m_unionSqlPanel != null)
      refreshUnions();
  }

  /** Called when the view is closing; nothing to do here.
  */
  public void closing()
  {
  }

	/*************************************************************************/
  /** Run the app stand alone. */
	public static void main(String[] args)
	{
		// Create messageHandler to host errors and warnings
	  MessageHandler m_messages = new MessageHandler();

		// set the look and feel
		try	{
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc) {
			System.out.println("Error loading L&F: " + exc);
		}
		
		// display main window
   	try	{

  		// Create frame to host the application
			JFrame frame = new JFrame();

			// Create the data source.
			Properties properties = new Properties();
			DataSource dataSource = new JdbcDataSource(
				"sun.jdbc.odbc.JdbcOdbcDriver",
				"jdbc:odbc:NorthWind", properties, m_messages);
			// Errors from creating the data source are handled here, before the query is built.
			MessageUtil.displayAndExitOnError(m_messages);

			Query query = new Query(dataSource, m_messages);

			// create the app
			QueryTestApp2 queryTest = new QueryTestApp2(query);

			// add the app to the frame
			frame.setBackground(Color.lightGray);
			frame.getContentPane().add("Center", queryTest);
			// m_menubar is filled in by commonInit, so it can only be read after the constructor
			// returns.
			frame.setJMenuBar(queryTest.m_menubar);
			frame.pack();
			frame.setSize(800,610);
			frame.setTitle("Query Test Two");
			frame.addWindowListener(new AppCloser());
			frame.show();
    	}
    	catch (Throwable t) {
		    System.out.println("uncaught exception: " + t);
			t.printStackTrace();
    	}
	} // main

    /*************************************************************************/
    /** Check the existing tabs and add a tab for every union query
     * that has none yet.
     */
    public void refreshUnions()
    {
      // There is nothing to do until MakeUnionAction has created the union pane.
      if (m_unionPane == null) return;
      Query union = m_query;
      // Walks the chain m_query, m_query.getUnion() and so on until it reaches null.
      while (union != null)
      {
        boolean exists = false;
        for (int i = 0; i < m_viewList.size(); i++)
        {
          QueryTabView qtv = (QueryTabView) m_viewList.elementAt(i);
          if (qtv.getQuery() == union)
          {
            exists = true;
            break;
          }
        }
        if (!exists)
        {
          // Results and SQL are kept as the last two tabs. They are removed from the end, last one
          // first so that the second index is still valid, then the new select is inserted and the
          // two are added back. With Union, Select 1, Select 2, Results and SQL the count is 5.
          // Indexes 4 and 3 are removed, three tabs remain, and the new tab is named Select 3.
          int index = m_unionPane.getTabCount();

          // remove result and sql tabs
          m_unionPane.removeTabAt(index - 1);
          m_unionPane.removeTabAt(index - 2);
          // add a tab for this union
          QueryTabView tabPane = new QueryTabView(union);
          m_unionPane.addTab("Select " + m_unionPane.getTabCount(), tabPane);
          m_viewList.addElement(tabPane);
          // The new union query also reports to this view, so its own changes reach this view too.
          union.addPropertyListener(this, PCA_UNION);
          // add result and sql tabs
          m_unionPane.addTab("Results", m_unionResultPanel);
          m_unionPane.addTab("SQL", m_unionSqlPanel);

        }
        union = union.getUnion();
      }
    }

	protected static final class AppCloser extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
 			System.exit(0);
		}
	} // static class

  class ViewSqlAction
    extends AbstractAction
  {
    ViewSqlAction()
    {
      super(viewSqlAction);
    }

    public void actionPerformed(ActionEvent e)
    {
		  Dialog viewSqlDialog = new ResultDialog(getQuery(),
        WindowUtil.getParentFrame(QueryTestApp2.this), false);
      viewSqlDialog.show();
    }
  }

  class ViewWatchAction
    extends AbstractAction
  {
    ViewWatchAction()
    {
      super(viewWatchAction);
    }

    public void actionPerformed(ActionEvent e)
    {
		  Dialog viewSqlDialog = new WatcherDialog(getQuery(),
        WindowUtil.getParentFrame(QueryTestApp2.this), false);
      viewSqlDialog.show();
    }
  }

  class MakeUnionAction
    extends AbstractAction
  {
    MakeUnionAction()
    {
      super(makeUnionAction);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Runs only once per query: if the query already has a union, the union pane exists and the
      // action does nothing.
      if (getQuery().getUnion() != null)
        return;
      // The existing view is taken out of m_mainPanel so that it can become the Select 1 tab.
      m_mainPanel.remove(m_panel);
      Query newQuery = new Query(m_dataSource, getQuery().getMessageHandler());
      newQuery.addPropertyListener(QueryTestApp2.this, PCA_UNION);
      // Links newQuery as the union of the head query, which starts the chain that refreshUnions
      // later walks.
      getQuery().addUnion(newQuery, 0);
      // create the necessary tabs
      m_unionPane = new JTabbedPane();
      m_unionPane.addTab("Union", new UnionListView(getQuery(), null, m_unionPane));
      m_unionPane.addTab("Select 1", m_panel);
      QueryTabView tabPane = new QueryTabView(newQuery);
      m_viewList.addElement(tabPane);
      m_unionPane.addTab("Select 2", tabPane);
      // The Results and SQL tabs of the union pane are built on the head query, not on either
      // select.
      m_unionResultPanel = new ResultPanel(getQuery());
      m_unionPane.addTab("Results", m_unionResultPanel);
      m_unionSqlPanel = new SqlPanel(getQuery());
      m_unionPane.addTab("SQL", m_unionSqlPanel);
      JPanel tmp = new JPanel();
      tmp.setLayout(new BorderLayout());
      tmp.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
      tmp.add("Center", m_unionPane);
      m_mainPanel.add("Center", tmp);
      // Lays the panel out again, because its content changed after it was shown.
      m_mainPanel.validate();
    }
  }

  class QueryTabView extends JPanel
  {
    protected Query m_query;

  	protected JTabbedPane m_tabbedPane;
	
	  protected ResultPanel m_resultPanel;
	
	  protected SqlPanel m_sqlPanel;

    public QueryTabView(Query query)
    {
    	m_query = query;
      this.setLayout(new BorderLayout());
      this.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
      m_tabbedPane = new JTabbedPane();
      // Six tabs go in a fixed order, and Group Filters, at index 3, is disabled. If building a
      // tab throws, the remaining tabs are skipped, and the tab pane is still added with the tabs
      // made so far.
      try {
        m_tabbedPane.addTab("Tables & Joins",
    			new QueryDefiner(query, QueryDefiner.METADATA_TREE | QueryDefiner.COLUMNLIST, QueryDefiner.NO_LIMITS));
        m_tabbedPane.addTab("Data Items",
	  	  	new QueryDefiner(query, QueryDefiner.DATA_ITEMS | QueryDefiner.REFERABLE_TREE, QueryDefiner.NO_LIMITS));
        m_tabbedPane.addTab("Data Filters",
 	  	    new QueryDefiner(query, QueryDefiner.REFERABLE_TREE | QueryDefiner.WHERE, QueryDefiner.NO_LIMITS));
		    m_tabbedPane.addTab("Group Filters", new JLabel("Not implemented"));
		    m_tabbedPane.setEnabledAt(3, false);
        m_resultPanel = new ResultPanel(query);
        m_tabbedPane.addTab("Results", m_resultPanel);
        m_sqlPanel = new SqlPanel(query);
	  	  m_tabbedPane.addTab("SQL", m_sqlPanel);
      } catch(Throwable t) {
        System.out.println("uncaught exception: " + t);
			  t.printStackTrace();
      }
		  this.add(m_tabbedPane);
	  }

		public Query getQuery() {
			return m_query;
		}
  } // QueryTabView
} // QueryTestApp2
