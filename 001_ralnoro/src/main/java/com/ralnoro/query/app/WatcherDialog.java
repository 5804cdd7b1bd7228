/*
 * Shows the SQL that a Query currently generates, or the messages explaining why it cannot, along
 * with the name of the query's data source. The dialog registers itself as a model listener in the
 * constructor, so every change event re-runs refresh. Controls are placed with absolute bounds,
 * and addNotify shifts them once by the window insets. Closing the window or pressing Close only
 * hides the dialog, so the dialog stays registered with the query and keeps refreshing.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.visuals.QueryResource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class WatcherDialog extends JDialog implements ModelChangeListener
{
   Query m_query;
   /**
    * Shared by every instance; supplies the localized prefixes that refresh puts in front of the
    * query's failure messages.
    */
   protected static QueryResource bundle = new QueryResource(WatcherDialog.class);
   /**
    * Set after the first insets adjustment so that a later addNotify, which can run again after
    * the peer is recreated, does not grow and shift the layout twice.
    */
   boolean fComponentsAdjusted = false;
   //{{DECLARE_CONTROLS
	javax.swing.JTextArea eventLogTextArea;
	javax.swing.JButton closeButton;
	javax.swing.JTextArea sqlTextArea;
	javax.swing.JLabel label1;
	javax.swing.JLabel label2;
	javax.swing.JLabel dataSourceLabel;
	javax.swing.JTextField dataSourceTextField;
	//}}

	public WatcherDialog(Query query, Frame parent, boolean modal)
	{
		super(parent, modal);
		m_query = query;
		// Registers this dialog as a listener with the mask exactly as passed, so the query
		// reports changes through modelChangeCallback.
		query.addPropertyListener(this, 65535 ); 
		//{{INIT_CONTROLS
		setLayout(null);
		setBounds(565,320,430,408);
		setBackground(new java.awt.Color(12632256));
		eventLogTextArea = new javax.swing.JTextArea();
		eventLogTextArea.setBounds(24,236,400,120);
		add(eventLogTextArea);
		closeButton = new javax.swing.JButton("Close");
		closeButton.setBounds(328,368,84,28);
		add(closeButton);
		sqlTextArea = new javax.swing.JTextArea();
		sqlTextArea.setBounds(24,48,400,120);
		add(sqlTextArea);
		label1 = new javax.swing.JLabel("Current SQL Representation:");
		label1.setBounds(12,24,204,28);
		add(label1);
		label2 = new javax.swing.JLabel("Event Log:");
		label2.setBounds(12,210,100,28);
		add(label2);
		dataSourceLabel = new javax.swing.JLabel("DataSource:");
		dataSourceLabel.setBounds(12,180,84,28);
		add(dataSourceLabel);
		dataSourceTextField = new javax.swing.JTextField();
		dataSourceTextField.setBounds(108,180,400,24);
		add(dataSourceTextField);
		//}}

		//{{REGISTER_LISTENERS
		setTitle("Watcher");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		closeButton.addActionListener(lSymAction);
		//}}

		dataSourceTextField.setText(query.getDataSource().getName());
		// Shows the SQL as it is now; later changes refresh it through modelChangeCallback.
		refresh();
 	}
	
	/**
	 * The size is read before super.addNotify because insets are only known once the peer exists.
	 * Afterwards the window grows by the insets and every child moves right and down by the left
	 * and top inset, so the coordinates given in the constructor land inside the borders.
	 */
	public void addNotify ()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	
	public WatcherDialog(Query query, Frame parent, String title, boolean modal)
	{
		this(query, parent, modal);
		setTitle(title);
	}
	
	/**
	 * Centers on the parent before showing. Example: a parent at (100,100) sized 800x600 and a
	 * 430x408 dialog give x = 100 + (800-430)/2 = 285 and y = 100 + (600-408)/2 = 196.
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
				 bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}
		
	/**
	 * Hides rather than disposes, so the same dialog can be shown again.
	 */
	void Dialog1_WindowClosing(WindowEvent event)
	{
		setVisible(false);

	}
		
	void closeButton_ActionPerformed(ActionEvent event)
	{
		setVisible(false);

	}
	
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == closeButton)
				closeButton_ActionPerformed(event);
		}
	}
	
	/**
	 * Static, so the dialog it serves is passed in and kept in owner; only closing events whose
	 * source is that dialog are forwarded.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private final WatcherDialog owner;
		SymWindow(WatcherDialog owner)
		{
			this.owner = owner;
		}
		public void windowClosing(WindowEvent event)
		{
		Object object = event.getSource();
			if (object == owner)
				owner.Dialog1_WindowClosing(event);
		}
	}
	
	/**
	 * Rebuilds the text from scratch. It validates first and stops on failure, then asks for the
	 * SQL and checks the message handler again, because generation itself can fail. The data
	 * source field is updated only when both steps succeed. Being synchronized on the dialog keeps
	 * two refreshes from interleaving their appends.
	 */
	public synchronized void refresh()
	{
		sqlTextArea.setText("");
		
		m_query.validateQuery();
		if (m_query.getMessageHandler().failureHasOccurred())
		{
			sqlTextArea.append(bundle.messageString("missingInfo.txt") + m_query.getMessageHandler().getOneBigMessage());
			return;
		}
		
		sqlTextArea.append(m_query.getSql());
		if (m_query.getMessageHandler().failureHasOccurred())
		{
			sqlTextArea.append(bundle.messageString("unableGenSQL.txt") + m_query.getMessageHandler().getOneBigMessage());
			return;
		}	
		
		dataSourceTextField.setText(m_query.getDataSource().getName());				
	}

	/**
	 * Every event leads to a full refresh, whatever its kind.
	 */
	public void modelChangeCallback(com.ralnoro.query.models.ModelChangeEvent e)
	{
		refresh();
	}
}
