package com.ralnoro.query.visuals;

import com.ralnoro.awt.TextArea;
import com.ralnoro.awt.print.Annotation;
import com.ralnoro.awt.print.AnnotationView;
import com.ralnoro.awt.print.PageFormat;
import com.ralnoro.awt.print.PrintableInterface;
import com.ralnoro.awt.print.PrinterGraphics;
import com.ralnoro.collection.StringCollection;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceResultSet;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.WebAfTableViewModel;
import com.ralnoro.table.TableView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/** This class shows the panel that allows users to see the query result in table form
 */
public class ResultPanel extends StandardView implements Runnable
{
	/**
	 * Bundle containing resources for language independence
	 */
	static QueryResource bundle = new QueryResource(ResultPanel.class);
	public static final String dataProperty = "data"; //$NON-NLS-1$
	protected TableView m_tableViewer;
	protected DataSourceResultSet m_resultSet;
	protected FilterNode m_finalWhereNode = null;
	protected FilterNode m_finalHavingNode = null;
	protected JLabel m_rowCountLabel;
	protected JCheckBox m_autoRefresh;
	protected JButton m_refreshButton;
	protected JButton m_printButton;
	protected boolean m_bDataExpired = true;
	protected boolean m_bRefreshing = false;
	protected JRadioButton m_distinct;
	protected JRadioButton m_all;

	public ResultPanel( Query query )
	{
		this(query, null, null);
	}
	
	public ResultPanel(Query query, FilterNode finalWhereNode, FilterNode finalHavingNode)
	{
		super(query);

		m_finalWhereNode = finalWhereNode;
		m_finalHavingNode = finalHavingNode;
		
		// Listen for all kinds of model changes
		m_query.addPropertyListener( this, PCA_ALL );

		// Any failure to build the table leaves m_tableViewer null, and the code that uses it
		// checks for null; layout still adds the remaining controls.
		try {
			m_tableViewer = new TableView();
			m_tableViewer.initialize();
			m_tableViewer.setColumnsSelectedByLabel(false);
			m_tableViewer.setRowsSelectedByLabel(true);
			m_tableViewer.setColumnLabelsVisible(true);
			query.enableHelpKey(m_tableViewer, "Tab.Results"); // Adds F1 help //$NON-NLS-1$
		} catch (Throwable t){
			m_tableViewer = null;
		}
		_layoutWidgets();
	}

	public void closing()
	{
		m_query.removePropertyListener(this);
		
		if ( m_resultSet != null )
		{
			m_resultSet.close();
		}
	}

	/** Invoked later on the event thread to refresh the results, if the panel is still on screen
	 * (a tab taken out of its pane is made visible without being shown).
	 */
	public void run()
	{
		if (isShowing())
			onRefresh();
	}

	protected DataSource getDataSource()
	{
		return m_query.getDataSource();
	}


	protected void _layoutWidgets()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout( gridBagLayout );

		GridBagConstraints gbc = new GridBagConstraints();
		
		// The GridBagConstraint for the table viewer
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// A gridheight of 0 makes the table the last cell in its column, so it spans the rows used
		// by the controls on the right.
		gbc.gridheight = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets( 12, 12, 12, 12 );

		gridBagLayout.setConstraints( m_tableViewer, gbc );

		add( m_tableViewer );

		// The GridBagConstraint for the print button
		m_printButton = new JButton(bundle.getString("ResultPanel.ButtonLabel.Print.txt")); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 12, 8, 0, 12 );
		gridBagLayout.setConstraints( m_printButton, gbc );
		// The print button is only added when the configuration enables it, but its listener is
		// attached in either case.
		if(  QueryConfiguration.getConfigurationBoolean("PrintResults.Enabled.notrans", false) ) //$NON-NLS-1$
		{
			add(m_printButton);
		}
		m_printButton.addActionListener( new PrintButtonHandler());

		// The GridBagConstraint for the refresh button
		m_refreshButton = new JButton(bundle.getString("ResultPanel.ButtonLabel.Refresh.txt")); //$NON-NLS-1$

		gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 12, 8, 0, 12 );
		gridBagLayout.setConstraints( m_refreshButton, gbc );
		add( m_refreshButton );
		m_refreshButton.addActionListener( new RefreshButtonHandler() );

		// The GridBagConstraint for the auto-refresh checkbox
		m_autoRefresh = new JCheckBox(bundle.getString("ResultPanel.Auto-refresh.txt"), true); //$NON-NLS-1$
		m_autoRefresh.setToolTipText(bundle.getString("ResultPanel.autoRefreshToolTip.txt")); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 4, 8, 8, 12 );
		gridBagLayout.setConstraints( m_autoRefresh, gbc );
		add( m_autoRefresh );
		m_autoRefresh.addActionListener( new CheckBoxListener() );

		
		// Create the label to the display the record count
		m_rowCountLabel = new JLabel( bundle.getString("ResultPanel.ButtonLabel.Changed.txt") ); //$NON-NLS-1$
		m_rowCountLabel.setForeground( Color.red );

		// The GridBagConstraint for the record count
		gbc = new GridBagConstraints();

		gbc.gridx = 1;
		// Row 9 is below the other controls in column 1, so the row count sits at the bottom of
		// that column.
		gbc.gridy = 9;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 8, 8, 12, 12 );
		gridBagLayout.setConstraints( m_rowCountLabel, gbc );
		add( m_rowCountLabel );

		// Begin Distinct/All button group
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BorderLayout());
		m_distinct = new JRadioButton( bundle.getString("ResultPanel.Distinct.txt") ); //$NON-NLS-1$
		m_distinct.setToolTipText(bundle.getString("ResultPanel.distinctToolTip.txt")); //$NON-NLS-1$
		m_all = new JRadioButton( bundle.getString("ResultPanel.AllResults.txt") ); //$NON-NLS-1$
		m_all.setToolTipText(bundle.getString("ResultPanel.AllResultsToolTip.txt")); //$NON-NLS-1$
		radioPanel.add(BorderLayout.NORTH,m_all);
		radioPanel.add(BorderLayout.SOUTH,m_distinct);
		radioPanel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder( 0, 6, 0, 0 ) ) );
		
		// The GridBagConstraint for the distinct all radio button group
		gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 8, 8, 8, 12 );
		gridBagLayout.setConstraints( radioPanel, gbc );
		add( radioPanel );
		
		// The radio buttons are not in a ButtonGroup; RadioButtonListener clears the other button
		// so that only one stays selected.
		m_all.setSelected(m_query.getDuplicateRows()); 
		m_distinct.setSelected(!m_query.getDuplicateRows()); 
		
		m_distinct.addActionListener(new RadioButtonListener());
		m_all.addActionListener(new RadioButtonListener());		
	}


	public void onRefresh()
	{
		// The progress dialog of a running refresh lets queued events through; a refresh started
		// by one of them would close the result set the running one is still reading.
		if (m_bRefreshing)
			return;
		m_bRefreshing = true;
		try {
			_refresh();
		} finally {
			m_bRefreshing = false;
		}
	}

	protected void _refresh()
	{
        MessageHandler tempMessages = new MessageHandler();
		
 		m_refreshButton.setEnabled(getQuery().canResultsBeGotten());
 		m_all.setSelected(m_query.getDuplicateRows()); 
		m_distinct.setSelected(!m_query.getDuplicateRows()); 
		
		// The refresh button and the Distinct/All choice are synced before this check, so they are
		// current even when no results can be fetched.
		if ( !getQuery().canResultsBeGotten() ) {
			return;
		}
 		
		try 
		{

			// See if we have passed the point where cross joins become costly and warn the user
			if ( QueryConfiguration.getConfigurationBoolean("CrossJoinWarningDialog.Enabled.notrans", true) ) //$NON-NLS-1$
			{
				CrossJoinWarningDialog warningDialog = new CrossJoinWarningDialog( WindowUtil.getParentFrame(this), getQuery() );
				
				// Building the dialog is what shows the warning; a cancel there skips the refresh
				// and leaves m_bDataExpired unchanged.
				if ( warningDialog.isProcessCrossJoinCancelled() )
				{
					return;
				}
			}

			// Clear out the old result table
			if ( m_tableViewer != null )
				m_tableViewer.setModelInterface( null );

			// Validate the query
			m_query.validateQuery();

			// Close and release the old resultset.
			if ( m_resultSet != null )
			{
				m_resultSet.close();
			}

			// The previous result set was closed just above; this replaces it before the request
			// runs, so closing() and the next refresh always release the current one.
			m_resultSet = getDataSource().getFormattedResultSet(m_query, m_finalWhereNode, m_finalHavingNode);

			DataBaseUIRequest request = new DataBaseUIRequest( m_query, this, bundle.getString("ResultPanel.Label.GettingResults.txt") ); //$NON-NLS-1$
			request.setDelayBeforeProgressCancelDialog( 0 );
			// Runs refresh, cancelRefresh and cleanupRefresh on the progress thread with
			// m_resultSet as request info; errors raised there land in tempMessages, which is
			// shown after the call returns.
			request.exec( this, "refresh", "cancelRefresh", "cleanupRefresh", m_resultSet, tempMessages );//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-1$

			// If the request was cancelled then don't reset the data flag
			if ( !request.wasCancelRequested() )
			{
				m_bDataExpired = false;
			}

		}
		catch( Exception e ) 
		{
			addError(e);
			m_bDataExpired = true;
		}

		// Both message sets are always checked; any error marks the data expired even when the
		// request itself finished.
		if( displayMessagesAndCheckForErrors() ||
			displayMessagesAndCheckForErrors(tempMessages))
		{
			m_bDataExpired = true;
		}
		// Fired after every refresh attempt that gets past canResultsBeGotten, including failed
		// ones; listeners read the query, not the data.
		firePropertyChange( dataProperty, null, m_query );

		_setState();
		m_refreshButton.requestFocus();
	}

	public void onPrint()
    {

    	// Printing runs on its own thread so the print dialog and job do not block the event
    	// thread.
    	PrintLater o = new PrintLater();
    	Thread t = new Thread(o);

    	// let the thread handle the printing
    	t.start();
    }

	public WebAfTableViewModel getDataSet()
	{
		// Kludge alert the table does not set its visual items to null when you call setInterface(null);  as
		// this is the place that tends to call the dataset look for this to be null and just return null if it is.
		if (m_tableViewer==null) return null;
		return (WebAfTableViewModel)m_tableViewer.getModelInterface();
	}
	

	public boolean isDataExpired()
	{
		return m_bDataExpired;
	}

	public void setVisible(boolean bVisible)
	{
		super.setVisible(bVisible);
		
		if( bVisible && isEnabled() )
		{
			m_all.setSelected(m_query.getDuplicateRows()); 
			m_distinct.setSelected(!m_query.getDuplicateRows()); 
	        if (m_autoRefresh.isSelected() && isDataExpired()) {
	            // Deferred with invokeLater so the refresh runs after the show has been handled;
	            // run() calls onRefresh.
	            SwingUtilities.invokeLater(this);
	        }
		}
	}

	// These methods are called on the ProgressHandler thread.
	// NOTE: These methods are NEVER executed on the Event thread
    // messages is a MessageHandler object used to store System Error
    // errors from refresh. You don't need to display any messages --
    // that's done on the event thread after the request returns.
	public void cleanupRefresh(Object requestInfo, MessageHandler messages)
	{
		// Called on the progress thread after the request ends; the cast works because onRefresh
		// passes the result set as request info.
		DataSourceResultSet resultSet = (DataSourceResultSet)requestInfo;
		resultSet.close();
	}

	public void cancelRefresh(Object requestInfo, MessageHandler messages)
	{
		DataSourceResultSet resultSet = (DataSourceResultSet)requestInfo;
		resultSet.cancel();
	}

	public void refresh(Object requestInfo, MessageHandler messages)
	{
		DataSourceResultSet resultSet = (DataSourceResultSet)requestInfo;
		WebAfTableViewModel dataSetInterface = null;

		try
		{
			// Each step checks the cancel flag again because cancelRefresh can be called from
			// another thread while this runs.
			if ( ! resultSet.isCanceled() )
			{
				// If this bombs out then we want it to be caught by the handler and added to the MessageHandler
				resultSet.initialize();
			}
			if ( ! resultSet.isCanceled() )
			{
				dataSetInterface = new WebAfTableViewModel( resultSet );
			}
			// The model is only installed when no failure has been recorded and the set was not
			// cancelled; otherwise the table stays empty as cleared in onRefresh.
			if ( !failureHasOccurred() )
			{
				if (m_tableViewer != null && !resultSet.isCanceled())
				{
					m_tableViewer.setModelInterface( dataSetInterface );
					// The table does not reset its visuals when its model is set to null, so it is
					// made visible again once a model is set.
					m_tableViewer.setVisible(true); // need this after kludge  on above line
				}
			}
		}
		catch( Exception e )
		{
			addInternalError( e );
		}
	}

	public void modelChangeCallback (ModelChangeEvent e)
	{
		// Structure-only changes of type 8 or area 1024 do not expire the data; any data change
		// always does.
		if (e.isStructureChange() && !e.isDataChange() &&
				(e.didOnlyThisStructureTypeChange( PCT_SELECTED ) || e.didOnlyThisStructureAreaChange( PCA_DATASOURCE ))
		)	{
			return;
		}
		m_bDataExpired = true;
		// A new data source comes after the old one, whose connection the shown rows read, closed.
		if (e.didThisDataAreaChange(PCA_DATASOURCE) && m_tableViewer != null)
			m_tableViewer.setModelInterface( null );
		// Refresh only runs while the panel is on screen; a hidden panel refreshes in setVisible
		// once it is shown, if auto-refresh is on.
		if( isShowing() && m_autoRefresh.isSelected() )
		{
			onRefresh();
		}
		_setState();
	}


	/// Update the state of the refresh button and the record count label
	protected void _setState()
	{
		if ( ! m_bDataExpired )
		{
			try
			{
				int cRows = getDataSet().getRowCount();

				// A count of -1 means the count is unknown; countRows(101) stops after 101 rows,
				// so e.g. 5000 rows show as more than 100 while 42 rows show as 42.
				if (cRows==-1)
				{
					// for big tables returns the row count as 101 so if greater than 100 then have "> 100" as display
					cRows = getDataSet().countRows(101);
					if (cRows>100)
					{
						m_rowCountLabel.setText(bundle.messageString("ResultPanel.Label.Greater.fmt.txt", //$NON-NLS-1$
																                                new Integer(100))); 
					}
					else
						m_rowCountLabel.setText(bundle.messageString("ResultPanel.Label.Records.fmt.txt", //$NON-NLS-1$
																	new Integer(cRows))); 					
				}
				else
				m_rowCountLabel.setText(bundle.messageString("ResultPanel.Label.Records.fmt.txt", //$NON-NLS-1$
															new Integer(cRows))); 
				m_rowCountLabel.setForeground( Color.black );
			}
			catch(Exception e) {}
		}
		else
		{
			m_rowCountLabel.setText( bundle.getString("ResultPanel.ButtonLabel.Changed.txt") ); //$NON-NLS-1$
			m_rowCountLabel.setForeground( Color.red );
            m_refreshButton.setEnabled(getQuery().canResultsBeGotten());
		}
	}

	class PrintLater implements Runnable
	{
		public PrintLater()
		{
		}

		public void run()
		{
			try
			{
				PageFormat pageFormat;

				// create some page attributes with our own informaiton if desired
				pageFormat = new PageFormat();

				// Determine whether pages should be oriented landscape or portrait
				PrintJob nativePrintJob = 
								Toolkit.getDefaultToolkit().getPrintJob(
								 								WindowUtil.getParentFrame(ResultPanel.this),
								 								bundle.getString("ResultPanel.Print.Title.txt"), //$NON-NLS-1$
								 								null);
				// getPrintJob returns null when the user cancels the print dialog, and then
				// nothing is printed.
				if ( null != nativePrintJob )
				{
					PrinterGraphics printerGraphics = new PrinterGraphics(nativePrintJob);

					com.ralnoro.awt.print.PrintJob printJob = com.ralnoro.awt.print.PrintJob.getPrintJob( printerGraphics );
					Dimension pageDim = nativePrintJob.getPageDimension();
					// A page wider than it is tall gets orientation 0, any other page gets 1.
					if ( pageDim.width > pageDim.height )
					{
						pageFormat.setOrientation(0);
					}
					else 
					{
						pageFormat.setOrientation(1);
					}

					// Create a document header and attach it to the page
					AnnotationView header = new AnnotationView();
					header.initialize();
					Annotation annotation = new Annotation(null, bundle.getString( "ResultPanel.Print.Title.txt" ), null); //$NON-NLS-1$
					header.attachModel(annotation);
					pageFormat.setHeader(header);

					// Create a document footer and attach it to the page
					AnnotationView footer = new AnnotationView();
					footer.initialize();
					annotation = new Annotation(bundle.getString( "ResultPanel.Print.Footer1.txt" ), bundle.getString( "ResultPanel.Print.Footer2.txt" ), null); //$NON-NLS-1$ //$NON-NLS-2$
					footer.attachModel(annotation);
					pageFormat.setFooter(footer);

					printJob.setPrintable(m_tableViewer,pageFormat);
					try
					{
						printJob.print();
					}
					catch(Exception e)
					{
						addInternalError(e);
						displayMessagesAndCheckForErrors();
					}
				}
			}
			catch(Exception e)
			{
				addInternalError(e);
				displayMessagesAndCheckForErrors();
			}
		}
	}

	
	///
	/// PrintableTextArea
	///	
	/**
	* TextArea that prints its text line by line
	*/
	static class PrintableTextArea extends TextArea implements PrintableInterface
	{
		int y;
		int fontHeight;
		int fontAscent;
		boolean donePrinting;
		int currentLine;
		StringCollection lines;
		private final ResultPanel resultPanel;
	   	
		PrintableTextArea(ResultPanel resultPanel)
		{
			this.resultPanel = resultPanel;
			donePrinting = false;
			currentLine = 0;
		}
	   	
	   	/**
		* @return the bounds of the pageNumber'th page.
		* @param graphics 2D drawing region for page
		* @param pageNumber index of page to be drawn
		* @param pageWidth width (pixels) of page to be drawn
		* @param pageHeight height (pixels) of page to be drawn
		*/
		public Rectangle getPageBounds(
		   Graphics graphics,
		   int pageNumber,
		   int pageWidth,
		   int pageHeight)
		{
			return new Rectangle(0, 0, pageWidth, pageHeight);
		}
		
		/**
		* @return panel containing controls and other associated visual elements 
		* to be used in the print chooser dialog box  (null if none) 
		*/
		public Panel getPrintOptionsPanel()
		{
			return null;
		}
		
		/**
		* @return true while there are lines left to print
		* @param pageNumber the index of the page, >= 0 .
		*/
		public boolean pageExists(int pageNumber)
		{
			return !donePrinting;
		}
		
		/**
		* Draw the next lines of text of the TextArea that fit on a page
		* of the specified height.
		*
		* @param graphics graphics context of page
		* @param pageNumber identifies which page is to be drawn (0-based)
		* @param pageWidth width of page
		* @param pageHeight height of page
		*/
		public void print(
		   Graphics graphics,
		   int pageNumber,
		   int pageWidth,
		   int pageHeight)
		{
			y = fontAscent;
			graphics.setFont(getFont());
			graphics.setColor(Color.black);
			// Lines are drawn from the current line onward until the page height is used up; y
			// restarts at the font ascent on each page.
			while (y < pageHeight)
			{
				// Reaching the end of the lines sets donePrinting, which makes pageExists return
				// false for any later page.
				if (currentLine == lines.count())
				{
					donePrinting = true; // no lines left
					break;
				}
				graphics.drawString(lines.getString(currentLine++), 0, y);
				y += fontHeight;
			}
		}
		
		/**
		* Called immediately prior to a set of calls to print.
		* @param g context that will be used for printing and usually font measurements.
		* This graphics could be an image graphics for off screen drawing, don't assume
		* it is from the drawing surface !
		*/
		public void printInitialize(Graphics g)
		{
			// Resets the done flag and re-splits the text on newlines for a new print run;
			// currentLine is not reset here.
			donePrinting = false;
			FontMetrics fm = g.getFontMetrics(getFont());
			fontHeight = fm.getHeight();
			fontAscent = fm.getAscent();
			lines = new StringCollection(getText(), '\n');
		}
		public void printFinalize()
		{
		}
	}
	
	protected class PrintButtonHandler implements ActionListener
	{
		PrintButtonHandler()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			onPrint();
		}
	}

	protected class RefreshButtonHandler implements ActionListener
	{
		RefreshButtonHandler()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			onRefresh();
		}
	}

	///	RadioButtonListener
	/// Change duplicate rules
	///
	protected class RadioButtonListener implements ActionListener
	{
		RadioButtonListener()
		{
		}

		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == m_all)
			{
				m_distinct.setSelected(false);
				// Rule 1 keeps duplicate rows for All, rule 0 for Distinct; the query change then
				// reaches listeners through firePropertyChanges.
				m_query.setDuplicateRowsRule(1); 
			}
			else
			if (event.getSource() == m_distinct)
			{
				m_all.setSelected(false);
				m_query.setDuplicateRowsRule(0);
			}
			firePropertyChanges();		
		}
	}
	protected class CheckBoxListener implements ActionListener
	{
		CheckBoxListener()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			// go ahead and refresh if the user checked the box and the 
	    	// data is expired.
			if( m_autoRefresh.isSelected() && isDataExpired() )
				onRefresh();
		}
	}
}
