package com.ralnoro.query;

import com.ralnoro.query.app.AppSupport;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.rmi.Connection;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Frame holding the query tab view, with an optional menu and toolbar panel from AppSupport whose
 * options come from the query configuration.
 */
public class JQueryFrame extends JFrame {

	//
	// ******************************
	// ******************************
	//			   FIELDS
	// ******************************
	// ******************************
	//

	/**
	 * The base QueryString object that is used to store the query(s).
	 */
	private transient QueryString m_queryString;
	/**
	 * The toolbar/menu panel that provide support for this GUI, if standard.
	 */
	private transient JPanel m_menuPanel;

	//
	// ******************************
	// ******************************
	//		  GUI ELEMENTS
	// ******************************
	// ******************************
	//

	private transient QueryTabView m_viewer;

	//
	// ******************************
	// ******************************
	//	OPTIONAL VISUAL COMPONENTS
	// ******************************
	// ******************************
	//
	private transient boolean m_showLabels;
	// any of these values may operate as an override in some instances and
	// an end-user configuration flag in others
	private transient boolean m_showMenu = true;
	private transient boolean m_showToolbar = true;
	private transient boolean m_allowAdvancedJoins = true;
	private transient boolean m_allowResultWindow = true;
	private transient boolean m_allowFileRead;
	private transient boolean m_allowFileSave;
	private transient boolean m_allowViewRead;
	private transient boolean m_allowViewSave;
	private transient boolean m_allowTableSave;
	private transient Hashtable m_menuItems;
	protected transient JMenuBar m_menubar;
	protected transient JToolBar m_toolbar;
	private transient AppSupport m_appSupport;

	//
	// ******************************
	// ******************************
	//			WORK FIELDS
	// ******************************
	// ******************************
	//

	static QueryConfiguration queryConfig = new QueryConfiguration();

	//
	// ******************************
	// ******************************
	//		 INTERNATIONALIZATION
	// ******************************
	// ******************************
	//
	static QueryResource bundle = new QueryResource(JQueryFrame.class);
	/**
	 * Configuration keys read by _setDefaultOptions; each one defaults to true when it is absent.
	 */
	private static String AdvancedJoinsAllowed = "AdvancedJoinsAllowed.notrans";
	private static String FileReadAllowed = "Visual.FileReadAllowed.notrans";
	private static String FileSaveAllowed = "Visual.FileSaveAllowed.notrans";
	private static String MenuVisible = "Visual.MenuVisible.notrans";
	private static String TableSaveAllowed = "Visual.TableSaveAllowed.notrans";
	private static String ToolbarVisible = "Visual.ToolbarVisible.notrans";
	private static String ViewReadAllowed = "Visual.ViewReadAllowed.notrans";
	private static String ViewSaveAllowed = "Visual.ViewSaveAllowed.notrans";
	private static String ShowLabels = "Visual.ShowLabels.notrans";

	//
	// ******************************
	// ******************************
	//			FUNCTIONS
	// ******************************
	// ******************************
	//

	/**
	 * The default constructor; it only sets the look and feel.
	 */
	public  JQueryFrame() {
		// This constructor builds no widgets, so m_viewer and m_appSupport stay null, and their
		// getters and setters throw until they are built.
		dosetLookAndFeel();
	}

	/**
	 * The constructor that builds the frame from the connection.
	 */
	public  JQueryFrame(Connection conn, String title) {
		super(title);

		dosetLookAndFeel();

		// The query string must be set before _createWidgets, which reads its query.
		setConnection(conn);

		setTitle(title);

		// Widgets are created, then laid out, then the viewer state is set; the layout needs
		// m_menuPanel and m_viewer to exist.
		_createWidgets();
		_layoutWidgets();
		_setState();
	}
        
	/**
	 * The constructor that builds the frame from <CODE>QueryString</CODE> object.
	 */
	public  JQueryFrame(QueryString qString, String title) {
		super(title);

		dosetLookAndFeel();

		setQueryString(qString);
		setTitle(title);

		_createWidgets();
		_layoutWidgets();
		_setState();
	}
        
	private void dosetLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception exc)  {}

		// The component tree is updated so the new look and feel applies to the frame's own
		// components.
		SwingUtilities.updateComponentTreeUI(this);
		invalidate();
		validate();
		repaint();
	}

	private void _createWidgets() {
		// A viewer kept from an earlier build is reused and pointed at the current query instead
		// of being replaced.
		if (m_viewer == null)
			m_viewer = new QueryTabView(m_queryString.getQuery());
		else {
			// if this is a reconstructed window, we must reseat dependencies and
			// prepare the window for new user interaction
			m_viewer.setQuery(m_queryString.getQuery());
		}

		// form up the visual component, but do not place it yet
		m_appSupport = new AppSupport(m_queryString.getQuery(), this);
		// The application is not ended when this frame closes.
		m_appSupport.setExitOnClose(false);
		m_appSupport.setTabbedView(m_viewer);

		// The defaults are applied after AppSupport exists, because each setter passes its flag to
		// m_appSupport.
		_setDefaultOptions();

		// The menu panel is built after the defaults are applied, so it reflects them.
		m_menuPanel = m_appSupport.getMenuPanel(bundle.getString("webAFMenubarKeyString.notrans"), bundle.getString("webAFToolbarKeyString.notrans"));
		if (!m_showMenu)
			setShowMenu(false);
		if (!m_showToolbar)
			setShowToolbar(false);
	}

	private void _setDefaultOptions() {
		// check for support of the feature
		if (m_appSupport != null) {
			// enable most of the menu items by default
			setFileReadAllowed(QueryConfiguration.getConfigurationBoolean(FileReadAllowed,true));
			setFileSaveAllowed(QueryConfiguration.getConfigurationBoolean(FileSaveAllowed,true));
			setViewReadAllowed(QueryConfiguration.getConfigurationBoolean(ViewReadAllowed,true));
			setViewSaveAllowed(QueryConfiguration.getConfigurationBoolean(ViewSaveAllowed,true));
			setTableSaveAllowed(QueryConfiguration.getConfigurationBoolean(TableSaveAllowed,true));
			setAdvancedJoinsAllowed(QueryConfiguration.getConfigurationBoolean(AdvancedJoinsAllowed,true));
			// m_showLabels is also set here from configuration and defaults to true.
			setShowLabels(QueryConfiguration.getConfigurationBoolean(ShowLabels, true));
			setShowMenu(QueryConfiguration.getConfigurationBoolean(MenuVisible, true));
			setShowToolbar(QueryConfiguration.getConfigurationBoolean(ToolbarVisible, true));
		}
	}

	/**
	 * The menu panel is added at the north only when the menu flag is set when layout runs.
	 */
	private void _layoutWidgets() {
		// for menu panel
		if (isMenuVisible() || isToolbarVisible())
			getContentPane().add("North", m_menuPanel);

		// add the select view to the panel
		m_viewer.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// The viewer goes in the center, and the padding is 12 pixels on each side.
		getContentPane().add(m_viewer);

		// set the default size
		setSize(WindowUtil.getBestWindowSize(new Dimension(868, 540)));
	}

	/**
	 * To call methods that initialize the current component.
	 */
	private void _setState() {
		// make sure that the viewer is configured correctly
		m_viewer.setState();
	}

	//
	// ******************************
	// ******************************
	//	   REQUIRED QUERY STRING
	// ******************************
	// ******************************
	//

	/**
	 * Sets the required query string.
	 *
	 * <p>This method will set the query string that is the basis of the query
	 * development to be undertaken by this frame.</p>
	 *
	 * @see #getQueryString()
	 */
	public void setQueryString(QueryString queryString) {
		m_queryString = queryString;
		// Before widgets exist the viewer is null; _createWidgets then reads the new query string.
		if (m_viewer != null)
			m_viewer.setQuery(m_queryString.getQuery());
	}

	public void setConnection(Connection conn) {
		QueryString queryString = new QueryString(conn, "");

		setQueryString(queryString);
	}

	/**
	 * Gets the current query string
	 *
	 * <p>This method will determine the query string that is used to build the
	 * query to be developed using the frame.</p>
	 *
	 * @see #setQueryString(QueryString)
	 */
	public QueryString getQueryString() {
		return m_queryString;
	}

	//
	// ******************************
	// ******************************
	//	 USER INTERFACE FLAGS (READ)
	// ******************************
	// ******************************
	//

	/**
	 * Determines if the query tab is visible.
	 *
	 * <p>This method determines if the query tab is visible. This controls
	 * both display and access to the query query tab.</p>
	 *
	 * @see #setQueryTabVisible(boolean)
	 */
	public boolean isQueryTabVisible()	   { return m_viewer.isQueryTabVisible(); }

	/**
	 * Determines if the data filters tab is visible.
	 *
	 * <p>This method determines if the data filters tab is visible. This
	 * controls both display and access to the query query tab.</p>
	 *
	 * @see #setDataFiltersTabVisible(boolean)
	 */
	public boolean isDataFiltersTabVisible()	 { return m_viewer.isDataFiltersTabVisible(); }

	/**
	 * Determines if the group filters tab is visible.
	 *
	 * <p>This method determines if the group filters tab is visible. This
	 * controls both display and access to the query query tab.</p>
	 *
	 * @see #setGroupFiltersTabVisible(boolean)
	 */
	public boolean isGroupFiltersTabVisible()		{ return m_viewer.isGroupFiltersTabVisible(); }

	/**
	 * Determines if the results tab is visible.
	 *
	 * <p>This method determines if the results tab is visible. This controls
	 * both display and access to the query query tab.</p>
	 *
	 * @see #setResultsTabVisible(boolean)
	 */
	public boolean isResultsTabVisible()			{ return m_viewer.isResultsTabVisible(); }

	/**
	 * Determines if the SQL tab is visible.
	 *
	 * <p>This method determines if the SQL tab is visible. This controls both
	 * display and access to the query query tab.</p>
	 *
	 * @see #setSQLTabVisible(boolean)
	 */
	public boolean isSQLTabVisible()				{ return m_viewer.isSQLTabVisible(); }

	//
	// ******************************
	// ******************************
	//		JOIN PROPERTIES (READ)
	// ******************************
	// ******************************
	//

	/**
	 * Indicates if advanced joins are allowed.
	 *
	 * <p>This method will return the state of the enabled flag. If this flag is
	 * set to <CODE>true</CODE>, the queries based on this <CODE>QueryString</CODE>
	 * object will allow complex joins between tables. This is generally considered
	 * to be bad design. The user would be required to align the join tree
	 * structure with manner in which the data is joined.</p>
	 *
	 * @see #setAdvancedJoinsAllowed(boolean)
	 */
	public boolean isAdvancedJoinsAllowed()	{ return m_allowAdvancedJoins; }

	public boolean isFileReadAllowed()		 { return m_allowFileRead; }
	public boolean isFileSaveAllowed()		 { return m_allowFileSave; }

	public boolean isViewReadAllowed()		 { return m_allowViewRead; }

	public boolean isViewSaveAllowed()		 { return m_allowViewSave; }

	public boolean isTableSaveAllowed()		{ return m_allowTableSave; }

	//
	// ******************************
	// ******************************
	//	OPTIONAL VISUAL PROPERTIES
	// ******************************
	// ******************************
	//

	/**
	 * Indicates if column labels are used.
	 *
	 * <p>This method will return the state of the show labels flag. If not
	 * controlled, this flag controls the display of column labels. If they
	 * are disabled, only the field name is displayed within the query tab.</p>
	 *
	 * @see #setShowLabels(boolean)
	 */
	public boolean areColumnLabelsUsed()
		{ return m_showLabels; }

	/**
	 * Indicates whether the tool bar is visible.
	 */
	public boolean isToolbarVisible()		{ return m_showToolbar; }

	/**
	 * Indicates whether the menu bar is visible.
	 */
	public boolean isMenuVisible()			{ return m_showMenu; }

	public boolean isExitOnClose() { return m_appSupport.isExitOnClose(); }

	public QueryTabView getQueryTabView() { return m_viewer; }

	public AppSupport getAppSupport()		 { return m_appSupport; }

	/**
	 * The panel is only swapped when the menu is visible; otherwise m_menuPanel stays as it was
	 * and the argument is dropped.
	 */
	public JPanel setMenuPanel(JPanel menuPanel) {
		JPanel oldMenuPanel;

		oldMenuPanel = m_menuPanel;

		// for menu panel
		if (isMenuVisible()) {
			getContentPane().remove(m_menuPanel);
			m_menuPanel = menuPanel;
			getContentPane().add("North", m_menuPanel);
		}

		// The old panel is returned even when it was not replaced.
		return oldMenuPanel;
	}

	//
	// ******************************
	// ******************************
	//	 USER INTERFACE FLAGS (WRITE)
	// ******************************
	// ******************************
	//
	private void setConfigOption(String option, boolean value) {
	}
	/**
	 * Controls join capabilities of users.
	 *
	 * <p>This method will control the availability of complex join
	 * capabilities in queries.</p>
	 *
	 * @see #isAdvancedJoinsAllowed()
	 */
	public void setAdvancedJoinsAllowed(boolean allow) {
		// The flag is stored and also passed to AppSupport, so m_appSupport must already exist.
		m_allowAdvancedJoins = allow;

		m_appSupport.setAdvancedJoinsAllowed(allow);
	}

	public void setFileReadAllowed(boolean allow) {
		m_allowFileRead = allow;

		m_appSupport.setFileReadAllowed(allow);
	}
	public void setFileSaveAllowed(boolean allow) {
		m_allowFileSave = allow;

		m_appSupport.setFileSaveAllowed(allow);
	}
	public void setViewReadAllowed(boolean allow) {
		m_allowViewRead = allow;

		m_appSupport.setViewReadAllowed(allow);
	}
	public void setViewSaveAllowed(boolean allow) {
		m_allowViewSave = allow;

		m_appSupport.setViewSaveAllowed(allow);
	}

	public void setTableSaveAllowed(boolean allow) {
		m_allowTableSave = allow;

		m_appSupport.setTableSaveAllowed(allow);
	}

	/**
	 * Controls visibility of the label panel in the <I>Filter Data by Column</I>
	 * tab and the <I>Filter Groups by Column</I> tab.
	 *
	 * <p>This method will control the visibility of the label panel in the
	 * <I>Filter Data by Column</I> tab and the <I>Filter Groups by Column</I> tab.</p>
	 *
	 * @see #areColumnLabelsUsed()
	 */
	public void setShowLabels(boolean doShow) {
		m_showLabels = doShow;

		m_appSupport.setShowLabels(doShow);
	}

	public void setShowToolbar (boolean doShow) {
		// check for support of the feature in the UI
		m_showToolbar = doShow;
		// These assume the panel holds the menu bar at index 0 and the toolbar at index 1; a panel
		// with fewer children throws ArrayIndexOutOfBoundsException.
		if (m_menuPanel != null) {
			Component [] components = m_menuPanel.getComponents();
			components[1].setVisible(doShow);
		}
	}
	public void setShowMenu(boolean doShow) {
		// check for support of the feature in the UI
		m_showMenu = doShow;
		if (m_menuPanel != null) {
			Component [] components = m_menuPanel.getComponents();
			components[0].setVisible(doShow);
		}
	}

	/**
	 * Determines visibility of the query tab.
	 *
	 * <p>This method will control the visibility of the query tab. If hidden,
	 * users cannot access the <I>Query</I> tab.</p>
	 *
	 * @see #isQueryTabVisible()
	 */
	public void setQueryTabVisible(boolean doShow)
		{ m_viewer.setQueryTabVisible(doShow); }

	/**
	 * Determines visibility of the data filters tab.
	 *
	 * <p>This method will control the visibility of the data filters tab. If
	 * hidden, users cannot access the <I>Filter Data by Column</I> tab.</p>
	 *
	 * @see #isDataFiltersTabVisible()
	 */
	public void setDataFiltersTabVisible(boolean doShow)
		{ m_viewer.setDataFiltersTabVisible(doShow); }

	/**
	 * Determines visibility of the group filters tab.
	 *
	 * <p>This method will control the visibility of the group filters tab. If
	 * hidden, users cannot access the <I>Filter Groups by Column</I> tab.</p>
	 *
	 * @see #isGroupFiltersTabVisible()
	 */
	public void setGroupFiltersTabVisible(boolean doShow)
		{ m_viewer.setGroupFiltersTabVisible(doShow); }

	/**
	 * Determines visibility of the results tab.
	 *
	 * <p>This method will control the visibility of the results tab. If hidden,
	 * users cannot access the <I>Results</I> tab.</p>
	 *
	 * @see #isResultsTabVisible()
	 */
	public void setResultsTabVisible(boolean doShow)
		{ m_viewer.setResultsTabVisible(doShow); }

	/**
	 * Determines visibility of the SQL tab.
	 *
	 * <p>This method will control the visibility of the SQL tab. If hidden,
	 * users cannot access the <I>SQL</I> tab.</p>
	 *
	 * @see #isSQLTabVisible()
	 */
	public void setSQLTabVisible(boolean doShow)
	{ 
		m_viewer.setSQLTabVisible(doShow);
	}
                
	/**
	 * Passes straight to AppSupport, which must exist.
	 */
	public void setExitOnClose(boolean flag) { m_appSupport.setExitOnClose(flag); }
}
