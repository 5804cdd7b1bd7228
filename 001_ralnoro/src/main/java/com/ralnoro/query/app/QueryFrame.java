/*
 * Shows one query in an internal window of the test application, with a menubar, a toolbar, a
 * tabbed editor and a status bar. The constructor first fills a name-to-action table from the
 * default actions, then hands that table to MenuUtil, which builds the menubar and toolbar. Most
 * actions pass their work to the application controller for this frame's query. When the frame
 * gains focus, its query becomes the controller's current query; closing goes through a save
 * prompt. The union action later replaces the centre view with a tabbed pane of two selects.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceList;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.MenuUtil;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.ResultDialog;
import com.ralnoro.query.visuals.SummaryView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class QueryFrame extends JInternalFrame {

    /**
     * The resource bundle for the object.
     */
    static private QueryResource resources = new QueryResource(
            QueryFrame.class);

    /**
     * Resource bundle for query testapp.
     */
    protected static QueryResource bundle = new QueryResource(QueryFrame.class);

    /**
     * Reference to the application controller.
     */
    protected QueryTestApp m_controller;
    /**
     * The application frame.
     */
    protected Frame m_parentFrame;
    /**
     * The data source object.
     */
    protected DataSource m_dso;
    /**
     * The query object.
     */
    protected Query m_query;
    /**
     * The message handler.
     */
    protected MessageHandler m_messages = new MessageHandler();
    /**
     * The tab pane.
     */
    protected JTabbedPane m_tabbedPane;
    /**
     * The main contents panel.
     */
    protected JPanel m_panel;
    /**
     * The spacer panel.
     */
    protected JPanel m_spacerPanel;
    /**
     * The menu items hash table; maps from menu item names to menu items.
     * See static members for names.
     */
    protected Hashtable menuItems;
    /**
     * The menubar.
     */
    protected JMenuBar menubar;
    /**
     * The toolbar.
     */
    protected JToolBar toolbar;
    /**
     * The status bar.
     */
    protected StatusBar status;
    /**
     * The file dialog.
     */
    protected FileDialog m_fileDialog = null;

    /**
     * The sql view dialog.
     */
    protected Dialog m_sqlDialog = null;

    /**
     * The watch view dialog.
     */
    protected Dialog m_watchDialog = null;

    /**
     * Creates and initializes a query frame for the specified query.
     * @param controller The application controller.
     * @param query The query object.
     */
    QueryFrame(QueryTestApp controller, Query query) {
		// The four true flags make the frame resizable, closable, maximizable and iconifiable; the
		// placeholder title is replaced by setTitle below.
		super("title", true, true, true, true);

        m_controller = controller;
        m_query = query;
        // The data source is cached here because the union action later builds its second query on
        // this same data source.
        m_dso = query.getDataSource();
		m_parentFrame =  m_controller.getFrame();
		// Field initializers run before this constructor body, so m_defaultActions is already
		// filled here; each action is stored under its NAME string, and a repeated name would
		// replace the earlier entry.
		m_commands = new Hashtable();
        for (final Action action: m_defaultActions) {
			m_commands.put(action.getValue(Action.NAME),
						   action);
		}

        menuItems = new Hashtable();
        // m_commands must be complete before this call and the toolbar call below, because both
        // are given this table.
        menubar = MenuUtil.createMenubar(resources,"menubar",menuItems,m_commands);

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

        // The tabbed editor is wrapped in its spacer panel and kept in m_spacerPanel, so
        // MakeUnionAction can later move it into a "Select 1" tab.
        m_spacerPanel = createQueryView(getQuery());
        m_panel = new JPanel();
        m_panel.setLayout(new BorderLayout());
        m_panel.add("Center", m_spacerPanel);

        // This local shadows the toolbar field, so the toolbar built here is the one added to the
        // layout below.
        JToolBar toolbar = MenuUtil.createToolbar(resources, "toolbar",
                m_commands);

        // fill the data source chooser of the toolbar
        for (int i = 0; i < toolbar.getComponentCount(); i++) {
            // Every combo box on the toolbar gets the same entries: data source names in list
            // order, then a last "<new connection>" entry; with two data sources the box holds
            // three items.
            if (toolbar.getComponentAtIndex(i) instanceof JComboBox) {
                JComboBox dbBox = (JComboBox)toolbar.getComponentAtIndex(i);
                DataSourceList list = m_controller.getDataSources();

                for (int j = 0; j < list.size(); j++) {
                    dbBox.addItem(list.elementAt(j).getName());
                }

                dbBox.addItem("<new connection>");
            }
        }

        JPanel toolBarPane = new JPanel();
        toolBarPane.setLayout(new BorderLayout());
        toolBarPane.add(BorderLayout.NORTH, menubar);
        toolBarPane.add(BorderLayout.CENTER, toolbar);

        m_panel.add(BorderLayout.NORTH, toolBarPane);

        content.add("Center",m_panel);
        content.add("South", createStatusbar());

		// pack lays out the children first; setSize then overrides the packed size with a fixed
		// 550 by 300.
		pack();
		setSize(550, 300);
		setTitle("Query Test One");

		addFocusListener(new FocusHandler());
        // A new frame makes its own query current at once, before it ever gains focus.
        m_controller.setCurrentQuery(m_query);

        // closeWindow disposes the frame itself, so Cancel in its prompt keeps the frame open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new FrameListener(this));
    }

    /**
     * Builds the four-tab editor for the given query and returns it in a panel with a 10-pixel
     * empty border; it is used both for the frame's own query and for the second select of a
     * union.
     */
    public JPanel createQueryView(Query query) {
        JTabbedPane tabbedPane = new JTabbedPane();

		// If any tab fails to build, the error goes to the query's own message handler and the
		// tabs added so far are still returned; a failure in the first QueryDefiner leaves an
		// empty tabbed pane.
		try {
			tabbedPane.addTab("Query",
				new QueryDefiner(query, QueryDefiner.DATA_ITEMS | QueryDefiner.METADATA_TREE | QueryDefiner.COLUMNLIST, QueryDefiner.NO_LIMITS));
			tabbedPane.addTab("Data Filters",
				new QueryDefiner(query, QueryDefiner.REFERABLE_TREE | QueryDefiner.WHERE, QueryDefiner.NO_LIMITS));
			tabbedPane.addTab("Group Filters",
				new Label("Not implemented"));

            // Index 2 is the "Group Filters" placeholder added just above; it shows but cannot be
            // selected.
            tabbedPane.setEnabledAt(2, false);
			tabbedPane.addTab("Summary", new SummaryView(query));
        } catch (Throwable t) {
            query.getMessageHandler().addInternalError(
                bundle.messageString("uncaughtException.ex.fmt.txt",t));
			t.printStackTrace();
		}

        JPanel spacerPanel = new JPanel();
        spacerPanel.setLayout(new BorderLayout());
        spacerPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        spacerPanel.add("Center",tabbedPane);

        return spacerPanel;
    }


	/**
	 * Makes this frame's query the controller's current query
	 * when the frame gains focus.
	 */
	class FocusHandler implements FocusListener {
		public void focusGained(FocusEvent event) {
			m_controller.setCurrentQuery(m_query);
		}

		public void focusLost(FocusEvent event) {
		}
	}

	/**
	 * Retrieve a menu item given its name.
	 */
	protected MenuItem getMenuItem(String nm) {
		// Returns null when no item was stored under the name.
		return (MenuItem) menuItems.get(nm);
	}

	/**
	 * Fetch the action implementation for an action name.
	 */
	protected Action getAction(String cmd) {
		// Keys are the action name constants of this class, for example "fileSave"; an unknown
		// name returns null.
		return (Action) m_commands.get(cmd);
	}

	/**
	 * Fetch the toolbar.
	 */
	protected Container getToolbar() {
		return toolbar;
	}

	/**
	 * Fetch the menubar.
	 */
	protected JMenuBar getMenubar() {
		return menubar;
	}

    protected Query getQuery() {
        return m_query;
    }

    /**
     * Create the status bar.
     */
    protected StatusBar createStatusbar() {
        // The new bar is kept in the status field as well as returned, so the frame can reach it
        // after it is added to the layout.
        status = new StatusBar();
        return status;
    }

    /**
     * Closes the frame through closeWindow when it is closing.
     */
    protected static final class FrameListener extends InternalFrameAdapter
    {
        /**
         * This nested class is static, so it reaches the frame only through this reference set by
         * the constructor.
         */
        QueryFrame m_frame;

        public FrameListener(QueryFrame frame) {
            this.m_frame = frame;
        }

        public void internalFrameClosing(InternalFrameEvent e){
            // Because the constructor sets DO_NOTHING_ON_CLOSE, this call decides whether the
            // frame actually closes.
            m_frame.closeWindow();
        }
    }

    public void closeWindow(){

        // The dialog has no parent component, so it is centred on the screen rather than over this
        // frame.
        int nChoice = JOptionPane.showConfirmDialog(null,
						bundle.messageString("saveChangesTo.txt"),
						"Exit QueryTestApp",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);

        // Yes saves through the controller and then disposes, No disposes without saving, and
        // Cancel or closing the prompt leaves the frame open.
        if (nChoice == JOptionPane.YES_OPTION) {
            m_controller.saveQueryToFile(m_query);
        } else if(nChoice == JOptionPane.CANCEL_OPTION
                || nChoice == JOptionPane.CLOSED_OPTION) {
            return;
        }

        // Disposal happens after the save call returns, so a save that shows its own dialog still
        // runs while the frame exists.
        this.dispose();
    }
	/**
	 * The list of commands that the QueryFrame supports.
	 */
	private Action[] m_defaultActions = {
		new NewAction(),
		new FileOpenAction(),
		new FileSaveAction(),
		new ViewSqlAction(),
		new ViewWatchAction(),
		new MakeUnionAction(),
		new ExitAction(),
		new SetDatasourceAction(),
		new MapDriveAction(),
		new UnmapDriveAction(),
		new UndoAction(),
		new DeleteAction(),
		new PropertiesAction(),
		new LargeIconsAction(),
		new SmallIconsAction(),
		new ListAction(),
		new DetailsAction(),
		new InsertTableAction(),
		new InsertResultItemAction()
	};

    /**
     * Filled once in the constructor from m_defaultActions; getAction and MenuUtil both read
     * commands from this table.
     */
    private Hashtable m_commands;

	/**
	 * Create a new query.
	 */
	public static final String newAction = "new";
	/**
	 * Show help.
	 */
	public static final String helpAction = "help";
	/**
	 * Exit the application.
	 */
	public static final String exitAction = "exit";
	/**
	 * Set datasource object.
	 */
	public static final String setDataSourceAction = "setDataSource";
	/**
	 * Filesystem map drive.
	 */
	public static final String mapDriveAction = "mapDrive";
	/**
	 * Filesystem unmap drive.
	 */
	public static final String unmapDriveAction = "unmapDrive";
	/**
	 * Undo option.
	 */
	public static final String undoAction = "undo";
	/**
	 * Delete an object.
	 */
	public static final String deleteAction = "delete";
	/**
	 * Show an object's properties.
	 */
	public static final String propertiesAction = "properties";
	/**
	 * View large icons.
	 */
	public static final String largeIconsAction = "largeIcons";
	/**
	 * View small icons.
	 */
	public static final String smallIconsAction = "smallIcons";
	/**
	 * View as list.
	 */
	public static final String listAction = "list";
	/**
	 * View details.
	 */
	public static final String detailsAction = "details";
	/**
	 * Insert the selected result item into the query.
	 */
	public static final String insertResultItemAction = "insertResultItem";
	/**
	 * Insert tables into the query.
	 */
	public static final String insertTableAction = "insertTable";
	/**
	 * Open a query file.
	 */
	public static final String fileOpenAction = "fileOpen";
	/**
	 * Save a query file.
	 */
	public static final String fileSaveAction = "fileSave";
	/**
	 * View result sql.
	 */
	public static final String viewSqlAction = "viewSql";
	/**
	 * View query watch.
	 */
	public static final String viewWatchAction = "viewWatch";
	/**
	 * Make union.
	 */
	public static final String makeUnionAction = "makeUnion";


	/**
	 * FileOpenAction, ViewSqlAction, ViewWatchAction and MakeUnionAction extend NewAction only to
	 * use its name constructor; each replaces the new-query behaviour with its own
	 * actionPerformed.
	 */
	class FileOpenAction extends NewAction {

		FileOpenAction() {
			super(fileOpenAction);
		}

		public void actionPerformed(ActionEvent e) {
		    m_controller.readQueryFromFile();
        }
	}

	class FileSaveAction extends AbstractAction {

		FileSaveAction() {
			super(fileSaveAction);
		}

		public void actionPerformed(ActionEvent e) {
		    m_controller.saveQueryToFile(m_query);
        }
	}

	class ViewSqlAction extends NewAction {

		ViewSqlAction() {
			super(viewSqlAction);
		}

		public void actionPerformed(ActionEvent e) {
			// Each invocation builds a new dialog for the current query state and replaces the
			// earlier reference in m_sqlDialog.
			m_sqlDialog = new ResultDialog(m_query, m_parentFrame, false);
			m_sqlDialog.show();
		}
	}

	class ViewWatchAction extends NewAction {

		ViewWatchAction() {
			super(viewWatchAction);
		}

		public void actionPerformed(ActionEvent e) {
			// As with the SQL view, every invocation opens a fresh watcher dialog and overwrites
			// m_watchDialog.
			m_watchDialog = new WatcherDialog(m_query, m_parentFrame, false);
			m_watchDialog.show();
		}
	}

	class MakeUnionAction extends NewAction {

		MakeUnionAction() {
			super(makeUnionAction);
		}

		/**
		 * Adds a second select to the query and shows both selects as tabs.
		 */
		public void actionPerformed(ActionEvent e) {
			// Only one union is made per query: once getUnion returns a query, further invocations
			// do nothing.
			if (getQuery().getUnion() != null) {
				return;
			}

			// The second select shares this frame's data source and message handler, so problems
			// raised while building it are shown below.
			Query newQuery = new Query(m_dso, m_messages);
			getQuery().addUnion(newQuery, 0);
            // The existing editor is taken out of the main panel before it is placed inside the
            // "Select 1" tab, so the centre area holds only the new union pane.
            m_panel.remove(m_spacerPanel);

			JTabbedPane unionPane = new JTabbedPane();
			unionPane.addTab("Union", new JLabel("union"));
			unionPane.addTab("Select 1", m_spacerPanel);
			unionPane.addTab("Select 2", createQueryView(newQuery));
			// The order-by tab edits the outer query, which now holds the union, so ordering
			// applies to the combined result.
			unionPane.addTab("Result Order",
                    new QueryDefiner(getQuery(), QueryDefiner.REFERABLE_TREE | QueryDefiner.ORDERBY, QueryDefiner.NO_LIMITS));

            JPanel spacerPanel = new JPanel();
            spacerPanel.setLayout(new BorderLayout());
            spacerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            spacerPanel.add("Center", unionPane);

            MessageUtil.displayMessages(m_messages);
            // With BorderLayout and no constraint the pane goes to the centre, the slot freed by
            // the removal above.
            m_panel.add(spacerPanel);
            // The frame is already shown, so the panel must be laid out, validated and repainted
            // for the swapped view to appear.
            m_panel.doLayout();
            m_panel.validate();
            m_panel.repaint();
		}
	}

	class NewAction extends AbstractAction {

		NewAction() {
			super(newAction);
		}

        NewAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // A null argument asks the controller to open a new query frame with no given query.
            m_controller.showNewQuery(null);
        }
	}

	/**
	 * This action is not in m_defaultActions, so m_commands never holds it.
	 */
	class HelpAction extends AbstractAction {
		/** Create this action with the appropriate identifier. */
		HelpAction() {
			super(helpAction);
		}

		/** Perform the action... */
		public void actionPerformed(ActionEvent lae) {
			// Shows the "noHelpAvailable.txt" resource message as an error dialog with no parent
			// component.
			JOptionPane.showMessageDialog(null,
				bundle.messageString("noHelpAvailable.txt"),
			"Explorer Help", JOptionPane.ERROR_MESSAGE);
		}
	 }

	class ExitAction extends AbstractAction {
		/** Create this action with the appropriate identifier. */
		ExitAction() {
			super(exitAction);
		}

		/** Perform the action... */
		public void actionPerformed(ActionEvent lae) {
			// Exit closes the whole application through the controller, not only this frame, and
			// does not pass through closeWindow's save prompt.
			m_controller.shutdown();
		}
	 }

	class SetDatasourceAction extends AbstractAction implements ItemListener {

		SetDatasourceAction() {
			super(setDataSourceAction);
		}

        public void itemStateChanged(ItemEvent event) {

            // Only selection events are checked; deselection events from the combo box pass
            // through without a lookup.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                DataSourceList list = m_controller.getDataSources();

                for (int i = 0; i < list.size(); i++) {
                    if (((String)event.getItem()).equals
                            (list.elementAt(i).getName())) {
                        return;
                    }
                }
            }
        }

		public void actionPerformed(ActionEvent event) {
			// The action form of this command just prints the event to standard output.
			System.out.println(event);
		}
	}

	/*
	 * MapDriveAction to DetailsAction name commands that have nothing to act on in a query frame;
	 * they do nothing.
	 */
	class MapDriveAction extends AbstractAction {

		MapDriveAction() {
			super(mapDriveAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class UnmapDriveAction extends AbstractAction {

		UnmapDriveAction() {
			super(unmapDriveAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class UndoAction extends AbstractAction {

		UndoAction() {
			super(undoAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class DeleteAction extends AbstractAction {

		DeleteAction() {
			super(deleteAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class PropertiesAction extends AbstractAction {

		PropertiesAction() {
			super(propertiesAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class LargeIconsAction extends AbstractAction {

		LargeIconsAction() {
			super(largeIconsAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class SmallIconsAction extends AbstractAction {

		SmallIconsAction() {
			super(smallIconsAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class ListAction extends AbstractAction {

		ListAction() {
			super(listAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class DetailsAction extends AbstractAction {

		DetailsAction() {
			super(detailsAction);
		}

		public void actionPerformed(ActionEvent lae) {
		}
	}

	class InsertTableAction extends AbstractAction {

		InsertTableAction() {
			super(insertTableAction);
		}

		public void actionPerformed(ActionEvent lae) {
            // Insertion is done by the controller, which acts on whatever query it holds as
            // current, normally the focused frame's.
            m_controller.insertTable();
		}
	}

	class InsertResultItemAction extends AbstractAction {

		InsertResultItemAction() {
			super(insertResultItemAction);
		}

		public void actionPerformed(ActionEvent lae) {
            // Like insertTable, this goes through the controller's current query rather than
            // passing m_query directly.
            m_controller.insertResultItem();
		}
	}
}
