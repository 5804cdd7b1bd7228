/*
 * Builds a Swing desktop that hosts query editing windows over one JDBC data source, and lets the
 * user open, save, inspect and clone those queries. The constructor puts the data source into
 * m_dataSourceList, then creates the first Query and passes it to showNewQuery, which wraps it in
 * a QueryFrame on the JDesktopPane. Each QueryFrame reports to propertyChange, so m_query follows
 * whichever frame was last selected, and the save and shutdown paths act on that query. Every
 * Query created here shares m_messages, so callers display or check it after each model operation.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceList;
import com.ralnoro.query.datasources.DummyDataSource;
import com.ralnoro.query.datasources.JdbcDataSource;
import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.visuals.AddTableDialog;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.QueryComponentDialog;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.query.visuals.QueryResource;
import com.ralnoro.query.visuals.ResultItemPropertyView;
import com.ralnoro.query.visuals.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * QueryTest shows how you can use the Query components
 * to build a simple query manager application.
 * <p>
 * The top level Query panel container is
 * the JDesktopPane.
 */
class QueryTestApp extends JPanel implements PropertyChangeListener
{
	private static QueryResource resources = new QueryResource(QueryTestApp.class);

	protected Frame					m_frame;
	protected DataSourceList		m_dataSourceList = new DataSourceList();
	protected MessageHandler		m_messages = new MessageHandler();
	/**
	 * Holds a position in m_dataSourceList rather than a reference, and is written only by
	 * setCurrentDataSource.
	 */
	protected int					m_nCurrentDataSource;
	protected Query					m_query;
	protected JDesktopPane 			m_layeredPane;
	protected FileDialog			m_fileDialog = null;

	//--------------------------------------------------------------------------
	QueryTestApp
		(
		Frame	frame
		)
	{
		m_frame = frame;
		setLayout(new BorderLayout());
		try
  		{	
			// Add a JDBC data source.
			DataSource dso = new DummyDataSource("","");
	 		Properties properties = new Properties();
			// If the JDBC source reports a failure to m_messages, the process ends here before any
			// window is built. An exception thrown instead goes to the catch below and leaves the
			// panel without a desktop.
			dso = new JdbcDataSource(
				"sun.jdbc.odbc.JdbcOdbcDriver",
				"jdbc:odbc:NorthWind",
				properties, m_messages);
			if (m_messages.failureHasOccurred()) System.exit(0);
			// The source must be in the list before it is made current, because
			// setCurrentDataSource stores the position that indexOf finds.
			m_dataSourceList.addElement(dso);
			setCurrentDataSource(dso);

			// Create the panel to host the parent QueryFrame instances.
			m_layeredPane = new JDesktopPane();
			add(m_layeredPane);

			// Create the query to be hosted in the first parent QueryFrame.
			Query query = new Query(getCurrentDataSource(), m_messages);
			// Adds the first QueryFrame, which main expects to find when it maximizes frame zero.
			showNewQuery(query);
    	}
    	catch (Throwable t)	{
		    System.out.println("uncaught exception: " + t);
			t.printStackTrace();
    	}
    } // QueryTestApp


	/** 
	* start
	*/
	public static void main(String[] args)
	{
		// set the look and feel
		try	{
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc) {
			System.out.println("Error loading L&F: " + exc);
		}
		
		try	{
			// create the top level frame
			JFrame frame = new JFrame();

			// create the query test app
			QueryTestApp queryTest = new QueryTestApp(frame);

			// add the queryTest to the frame
			frame.setBackground(Color.lightGray);
			frame.getContentPane().add("Center", queryTest);
			frame.pack();
			frame.setSize(880,550);
			frame.setTitle("Query Test One");
			// The default close is turned off so that AppCloser alone handles a close request, and
			// AppCloser exits the process.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new AppCloser());
			frame.show();

			// If the constructor failed before adding a frame, this array is empty. The index
			// error then lands in the catch below, and the window stays unmaximized.
			JInternalFrame[] theArray = queryTest.m_layeredPane.getAllFrames();
			queryTest.m_layeredPane.getDesktopManager().maximizeFrame(theArray[0]);
		}
    	catch (Throwable t)	{
		    System.out.println("uncaught exception: " + t);
			t.printStackTrace();
    	}
	} // main

    
	//--------------------------------------------------------------------------
	/**
	* Containing frame of the application
	*/
	public Frame getFrame()
	{
		return m_frame;
	} // getFrame

    
	//--------------------------------------------------------------------------
	/**
	* The interface Query to be hosted in the frame window
	*/
	public Query getCurrentQuery()
	{
		return m_query;
	} // getCurrentQuery

	/**
	 * propertyChange calls this when a frame is selected. Until that happens or another caller
	 * sets it, m_query stays null.
	 */
	public void setCurrentQuery(Query q)
	{
		m_query = q;
	} // setCurrentQuery

	//--------------------------------------------------------------------------
	/**
	* The DSO (data source object) list
	*/
	public DataSourceList getDataSources() {
		return m_dataSourceList;
	}

	public DataSource getCurrentDataSource() {
		// Reads the element at the stored position. With the single source that the constructor
		// adds, this is position zero.
		return m_dataSourceList.elementAt(m_nCurrentDataSource);
	}

	public void setCurrentDataSource(DataSource dso) {
		// A source that is not yet in the list gives -1 here, so add it to the list first.
		m_nCurrentDataSource = m_dataSourceList.indexOf(dso);
	}

	//--------------------------------------------------------------------------
	/** 
	* Add a table to the query definition.
	* Use the tree dialog
	*/
	public void insertTable()
	{
		// The dialog receives m_query, so the table goes into the query of the last selected
		// frame.
		Dialog dialog = new AddTableDialog(m_query, m_frame);
		dialog.show();
	} // insertTable


	//--------------------------------------------------------------------------
	/** 
	* Add a result item to the query definition
	* using fairly generic code.
	*/
	public void insertResultItem()
	{
		ResultItem component = new ResultItem(m_query,new ConstantExpression());
		QueryComponentInterface editView = new ResultItemPropertyView(m_query,component);

		QueryComponentDialog d = new QueryComponentDialog(WindowUtil.getParentFrame(this),m_query,editView,"BUG - need Prefix");
		// The modal dialog blocks in setVisible until it closes. The new item is added only when
		// the dialog returns 1.
		d.setModal(true);
		d.pack();
		d.setVisible(true);
		if (d.getReturnValue() == 1) {
			m_query.addResultItem(component);
			// The query's change handler is notified only when the item was accepted, and only
			// after it is in the query.
			m_query.getPropertyChangeHandler().firePropertyChanges();
		}
		// Runs on both accept and cancel, so the edit view is always told that editing has ended.
		editView.closing();
	} // insertResultItem

	//--------------------------------------------------------------------------
	/** 
	* Placeholder for showing SQL in a text view GUI component; does nothing.
	*/
	public void showSqlDialog()
	{
	}


	protected void showNewQuery(Query query) {
		try	{
			QueryFrame queryFrame;
			// A null argument means a fresh query on the current data source. Otherwise the
			// caller's query, such as one loaded from a file, is shown as it is.
			if (query == null) {
				query = new Query(getCurrentDataSource(), m_messages);
				queryFrame = new QueryFrame(this, query);
			}
			else {
				queryFrame = new QueryFrame(this, query);
			}
			// Registering this panel lets propertyChange see the frame's selection events and
			// update m_query.
			queryFrame.addPropertyChangeListener(this);
			m_layeredPane.add(queryFrame, 5);
			queryFrame.setVisible(true);
			queryFrame.setTitle("Query Test One");
		}
    	catch (Throwable t)	{
		    System.out.println("uncaught exception: " + t);
			t.printStackTrace();
    	}
    }


 	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	/**
	* Exits the application when the window is closed.
	*/
	protected static final class AppCloser extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			// Closing the main window or any clone window exits the whole process without a save
			// prompt. Only shutdown asks before exiting.
			System.exit(0);
		}
	}



 	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	/**
	* QueryDefiner test code
	*/
	protected class SQLButtonHandler implements ActionListener {
		QueryDefiner m_queryDefiner;

		SQLButtonHandler(QueryDefiner queryDefiner)
		{
			m_queryDefiner = queryDefiner;
		}

		public void actionPerformed(ActionEvent event)
		{
			// assure that SQL has no deficiencies
			m_queryDefiner.validateQuery();
			// Validation errors stop the handler here, before getSql runs.
			if (MessageUtil.displayMessagesAndCheckForErrors(m_messages)) return;

			// obtain and display SQL 
			if (m_queryDefiner != null)
				JOptionPane.showMessageDialog(null, "SQL was defined to be \n\t" + m_queryDefiner.getSql());
			// Messages produced while building the SQL are displayed afterwards as well.
			if (MessageUtil.displayMessagesAndCheckForErrors(m_messages)) return;
		}
	} // SQLButtonHandler


 	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	/**
	* QueryDefiner test code
	*/
	protected class CloneHandler implements ActionListener {

		QueryDefiner m_queryDefiner;

		CloneHandler(QueryDefiner queryDefiner)
		{
			m_queryDefiner = queryDefiner;
		}

		public void actionPerformed(ActionEvent event)
		{
			QueryDefiner clone=null;
			try {
				// The clone gets its own window, and that window's Clone button can clone it
				// again, so clone windows can chain.
				clone = (QueryDefiner) m_queryDefiner.clone();
				showClone(clone);
			} catch(CloneNotSupportedException e) {
				System.err.println( "Clone not supported.\n" + e.getMessage() );
			}
		}

		protected void showClone(QueryDefiner clone) {
  			try	{	

				// Check the JDK version number
				String vers = System.getProperty("java.version");
				if (vers.compareTo("1.1.3") < 0)
					System.out.println("!!!WARNING: Must be run with a 1.1.3 or higher version VM!!!");


				// create a frame to host the cloned definer
				Frame f = new Frame();
				f.setBackground(Color.lightGray);
				Panel p = new Panel();
				p.setLayout(new BorderLayout());
				p.add("Center", clone);
				Button b = new Button("Show SQL");
				p.add("South", b);
				b.addActionListener(new SQLButtonHandler(clone));

				final Button cloneButton = new Button("Clone");
				p.add("North", cloneButton);
				cloneButton.addActionListener(new CloneHandler(clone));

				f.add("Center", p);
				f.pack();
				f.setTitle("Query Test One - clone");
				// Uses AppCloser, so closing this clone window also ends the application.
				f.addWindowListener(new AppCloser());
				f.show();
	    	}
	    	catch (Throwable t)	{
			    System.out.println("uncaught exception: " + t);
				t.printStackTrace();
        }
		}
	} // CloneHandler


	public void readQueryFromFile() {
		// One FileDialog is created lazily and shared with saveQueryToFile. The mode is set before
		// every show because the other method may have changed it.
		if (m_fileDialog == null) m_fileDialog = new FileDialog(m_frame);

		// Pop up the load dialog
		m_fileDialog.setMode(FileDialog.LOAD);
		// show blocks until the user picks a file or cancels. getFile returns null on cancel.
		m_fileDialog.show();

		// .FILE
		String file = m_fileDialog.getFile();
		if (file == null)
			return;

		// .DIR
		String dir = m_fileDialog.getDirectory();

		// FILESPEC
		File f = new File(dir, file);
		// A chosen file that does not exist is ignored without a message.
		if (f.exists())
		{
			Query q = new Query(getCurrentDataSource(), m_messages);
			q.openQueryFromFile(f.getPath());
			// The load reports into the shared m_messages. A new frame appears only when no errors
			// are among those messages.
			if (!MessageUtil.displayMessagesAndCheckForErrors(m_messages))
				showNewQuery(q);
		}
	}

	public void saveQueryToFile(Query q) {
		if (m_fileDialog == null) m_fileDialog = new FileDialog(m_frame);

		// Pop up the save dialog
		m_fileDialog.setMode(FileDialog.SAVE);
		m_fileDialog.show();

		// .FILE
		String file = m_fileDialog.getFile();
		if (file == null)
			return;

		// .DIR
		String dir = m_fileDialog.getDirectory();

		// FILESPEC
		File f = new File(dir, file);
		// Writes to the chosen path, then displays whatever the save put into m_messages.
		q.saveQueryToFile(f.getPath());
		MessageUtil.displayMessages(m_messages);
	}

	public void shutdown() {
		int nConfirmExitOption = JOptionPane.showConfirmDialog(null,
			"Save changes to ...?",
			"Exit QueryTestApp", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// Yes saves the current query and then exits, and No exits without saving. Cancel, or
		// closing the prompt, returns and keeps the application running.
		if (nConfirmExitOption == JOptionPane.YES_OPTION)
			saveQueryToFile(getCurrentQuery());
		else if (nConfirmExitOption == JOptionPane.CANCEL_OPTION ||
		 		nConfirmExitOption == JOptionPane.CLOSED_OPTION)
			return;

		System.exit(0);
	}



	//-------------------------------------------------------------------------- 
	//--------------------------------------------------------------------------
	/**
	* Required by interface PropertyChangeListener.
	*/
	public void propertyChange(PropertyChangeEvent e) {

		String propertyName = e.getPropertyName();
		if (propertyName == null)
			return;
		// Only a change to selected with a true value switches the current query, so deselection
		// leaves m_query as it is. The source is cast to QueryFrame, so only QueryFrame instances
		// should register this listener.
		if (propertyName.equals("selected") && (Boolean) e.getNewValue())
		{
			setCurrentQuery(((QueryFrame) e.getSource()).getQuery());
		}
	}





} // QueryTestApp
