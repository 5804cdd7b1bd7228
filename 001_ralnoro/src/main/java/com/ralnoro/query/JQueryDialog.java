package com.ralnoro.query;

import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.QueryTabView;
import com.ralnoro.query.visuals.StandardDialog;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.rmi.Connection;
import com.ralnoro.visuals.MessageBox;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The dialog interface to the <CODE>QueryString</CODE> class.
 *
 * <p>Properties include flags to enable or disable user interface features and
 * also flags to control the display of tabs.</p>
 *
 * <p>This class is not meant to be used directly, but rather via the
 * <CODE>QueryString</CODE> class.</p>
 *
 * @see <CODE>QueryString</CODE>
 *
 */
public class JQueryDialog extends StandardDialog {

	//
	// ******************************
	// ******************************
	//			   FIELDS
	// ******************************
	// ******************************
	//

	protected transient QueryString	m_queryString;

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
	private transient boolean m_allowAdvancedJoins;

	//
	// ******************************
	// ******************************
	//			  WORK
	// ******************************
	// ******************************
	//

	// defines a copy of the query used to check the related query
	private transient Query m_queryCopy;

	//
	// ******************************
	// ******************************
	//		 INTERNATIONALIZATION
	// ******************************
	// ******************************
	//
	static final String	 RB_KEY = "JQueryDialog.";
	/**
	 * The resource bundle for this class, built when the class is first initialised.
	 */
	static QueryResource bundle = new QueryResource(JQueryDialog.class);

	//
	// ******************************
	// ******************************
	//			FUNCTIONS
	// ******************************
	// ******************************
	//

	/**
	 * The constructor that builds the dialog from the connection.
	 */
	public JQueryDialog(Frame parentFrame, Connection conn, String title) {
		// The dialog is modal, so showing it blocks the caller until it is hidden.
		super(parentFrame, true);

		// Any failure to install the system look and feel is ignored, and the dialog keeps the
		// current look.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception exc)  {}

		// The component tree is updated so the new look and feel applies to the dialog's own
		// components before they are laid out.
		SwingUtilities.updateComponentTreeUI(this);
		invalidate();
		validate();
		repaint();

		// setConnection wraps the connection in a QueryString with empty SQL, which builds the
		// query copy and the viewer.
		setConnection(conn);

		setTitle(title);

		pack();
	}

	/**
	 * The constructor that builds the dialog from <CODE>QueryString</CODE> object.
	 */
	public JQueryDialog(Frame parentFrame, QueryString qString, String title) {
		super(parentFrame, true);

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception exc)  {}

		SwingUtilities.updateComponentTreeUI(this);
		invalidate();
		validate();
		repaint();

		setQueryString(qString);

		setTitle(title);

		// The size is set from getPreferredSize before pack, which then sizes the dialog again
		// from its layout.
		setSize(getPreferredSize());

		pack();
	}
	
	/**
	 * Suppress showing the window if the current query could not be established.
	 */
	public void setVisible(boolean iv) {
		// m_queryString must be set before this is called, or it throws NullPointerException.
		boolean isConn = m_queryString.getConnection().isConnected();
		// The dialog only shows once a query copy exists and the connection is live, so a failed
		// setup never appears.
		if (!iv || (m_queryCopy != null && isConn))
			super.setVisible(iv);
	}

	/**
	 * Provides the best dialog size.
	 */
	public Dimension getPreferredSize() {
		// The requested size is 850 by 512, adjusted by WindowUtil before it is used.
		return WindowUtil.getBestWindowSize(new Dimension(850,512));
	}
	
	/**
	 * The query copy is built only on the first call; later calls only clear it and reload the
	 * SQL, and the viewer is also only made once.
	 */
	private void _initialize() {
		try {
			if (m_queryCopy == null) {
				// first pull out the query
				m_queryString.connect();
	
				// A null query here means no connection could be made, and the host is named in
				// the message.
				m_query = m_queryString.getQuery();
	
				if (m_query != null) {
					DataSource  dso;
					int		 limits;
	
					dso = m_query.getDataSource();
					limits = m_query.getLimits();
	
					// form a new copy of the query
					m_queryCopy = new Query(dso, limits);
				}
				else
					displayMsg(bundle.messageString(RB_KEY + "NoConnectionMessage.fmt.txt", m_queryString.getConnection().getHost()));
			}
	
			if (m_queryCopy != null) {
				// get the message handler of the query copy
				MessageHandler messages = m_queryCopy.getMessageHandler();
	
				// remove everything
				m_queryCopy.clear();
				// Listeners are told the query was cleared before the new SQL is loaded.
				messages.firePropertyChanges();
	
				// load the SQL into the model
				m_queryCopy.setSQL(m_queryString.getSQL());

				// check for messages
				MessageUtil.displayMessages(messages);
				// Property changes fire again after the messages are shown, so views pick up the
				// loaded SQL.
				messages.firePropertyChanges();
	
				if (m_viewer == null) {
					m_viewer = new QueryTabView(m_queryCopy);
					setMainPanel(m_viewer);
				}
			}
		}
		catch (Exception e) {
			// Any exception during setup ends in one general message, and m_queryCopy may remain
			// null.
			displayMsg(bundle.getString(RB_KEY + "QueryInitFailure.fmt.txt"));
		}
	}

	/**
	 * The SQL is only written back to m_queryString on OK, so cancelling leaves the caller's query
	 * string unchanged.
	 */
	public void onOK() {
		m_returnValue = 1;
		setVisible(false);

		// update the content
		m_queryString.setSQL(m_queryCopy.getSql());
	}

	/**
	 * Hides the dialog like onOK, so Edit can show it again; the caller's query string is left
	 * unchanged.
	 */
	protected void onCancel() {
		m_returnValue = CANCEL;
		setVisible(false);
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
	 * development to be undertaken by this dialog.</p>
	 *
	 * @see #getQueryString()
	 */
	public void setQueryString(QueryString queryString) {
		// _initialize reads this field, so it must be set first.
		m_queryString = queryString;

		_initialize();
	}

	public void setConnection(Connection conn) {
		// A new QueryString with empty SQL means the dialog starts with an empty query.
		QueryString queryString = new QueryString(conn, "");

		setQueryString(queryString);
	}

	/**
	 * Gets the current query string 
	 *
	 * <p>This method will determine the query string that is used to build the 
	 * query to be developed using the dialog.</p>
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

	//
	// ******************************
	// ******************************
	//	 USER INTERFACE FLAGS (WRITE)
	// ******************************
	// ******************************
	//

	/**
	 * Controls join capabilities of users.
	 *
	 * <p>This method will control the availability of complex join 
	 * capabilities in queries.</p>
	 *
	 * @see #isAdvancedJoinsAllowed()
	 */
	public void setAdvancedJoinsAllowed(boolean allow)
		{ m_allowAdvancedJoins = allow; }

	/**
	 * Controls visibility of the label panel in the <I>Filter Data by Column</I> 
	 * tab and the <I>Filter Groups by Column</I> tab.
	 *
	 * <p>This method will control the visibility of the label panel in the 
	 * <I>Filter Data by Column</I> tab and the <I>Filter Groups by Column</I> tab.</p>
	 *
	 * @see #areColumnLabelsUsed()
	 */
	public void setShowLabels(boolean doShow)
		{ m_showLabels = doShow; }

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
		// m_viewer is null if setup failed, so all the tab visibility methods then throw
		// NullPointerException.
		m_viewer.setSQLTabVisible(doShow);
	}
	
	private void displayMsg(String msg) {
		// The message box is modal to the parent frame.
		MessageBox.showModalMessageBox(getParentFrame(), msg);
	}

}
