/*
 * Modal dialog that shows the query's data source as a tree beside an Add and a Close button. Add
 * hands the action to the tree view through onAction; Close and the window's close box both
 * dispose the dialog, and dispose then tells the tree view it is closing. The query constructor
 * must run _initialization before _layoutWidgets, because layout places the tree view and uses the
 * labels that initialization loads.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.JDataSourceTree;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

public class AddTableDialog
    extends JDialog
{
	protected Query m_query;
	protected Frame m_parentFrame;
	
	protected JDataSourceTreeView m_dataSourceTreeView;
	
	/**
	 * Passed to the data source tree model; the query constructor leaves it false.
	 */
	protected boolean m_bDisplayColumns = false;
	
	protected String m_strTitle;
    protected String m_strActionLabel;
    protected String m_strCancelLabel;

	/**
	 * The resource bundle for this class.
	 */
	static QueryResource bundle = new QueryResource(AddTableDialog.class);

	/**
	 * Sets only modality and the column flag; it builds no tree or widgets and leaves the query
	 * null.
	 */
	public AddTableDialog(Frame parentFrame, boolean bModalFlag, boolean bDisplayColumns)
	{
		super(parentFrame, " ", bModalFlag);
		m_bDisplayColumns = bDisplayColumns;
	}

	public AddTableDialog(Query query, Frame parentFrame)
	{
		super(parentFrame, " ", true);

		m_parentFrame = parentFrame;
		m_query = query;
		_initialization();
		_layoutWidgets();
		// Runs after _layoutWidgets, whose setBounds gave 270 by 340 at 100,100, so the dialog
		// opens at 100,100 with a size of 345 by 340.
		setSize(345, 340);
	}
	
	protected void _initialization()
	{
		m_strTitle = bundle.getString("AddTableDialog.Title.txt");
		m_strActionLabel = bundle.getString("Common.Add.txt");
		m_strCancelLabel = bundle.getString("Common.Close.txt");

        // The tree model takes the query, its data source and the column flag; the view wraps this
        // model and receives the Add action.
        JDataSourceTree m_metadataModel = new JDataSourceTree(
            m_query, m_query.getDataSource(), m_bDisplayColumns);
        m_dataSourceTreeView = new JDataSourceTreeView(m_query, m_metadataModel);
	}

	public void _layoutWidgets()
	{
		setResizable(true);
		
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		getContentPane().setLayout(gridBagLayout1);

		GridBagConstraints gridBagConstraints1;
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.weighty = 1.0D;
		// A gridheight of 0 is GridBagConstraints.REMAINDER, so the tree spans every row and sits
		// left of both buttons in column 1.
		gridBagConstraints1.gridheight = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(16, 12, 12, 10);

		gridBagLayout1.setConstraints(m_dataSourceTreeView, gridBagConstraints1);
		getContentPane().add(m_dataSourceTreeView);

		JButton addButton = new JButton(m_strActionLabel);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(16, 8, 0, 12);
		gridBagLayout1.setConstraints(addButton, gridBagConstraints1);
		getContentPane().add(addButton);
        addButton.addActionListener(new OkButtonHandler());

		JButton closeButton = new JButton(m_strCancelLabel);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new Insets(8, 8, 8, 12);
		gridBagLayout1.setConstraints(closeButton, gridBagConstraints1);
		getContentPane().add(closeButton);
        // The same closer type serves the Close button here and the window close box below, so
        // both ways of closing go through dispose.
        closeButton.addActionListener(new AddTableDialog.DialogCloser(this));
	
		setTitle(m_strTitle);

		setBounds(100, 100, 270, 340);
        addWindowListener(new AddTableDialog.DialogCloser(this));
	}

	public void dispose()
	{
		super.dispose();
		// Notifies the tree view after the window is disposed, whichever way the dialog was
		// closed.
		m_dataSourceTreeView.closing();
	}


    /**
     * Closes whichever dialog it was built for, on a button action or on a window-closing event.
     */
    protected final static class DialogCloser
        extends WindowAdapter
        implements ActionListener
    {

        public void windowClosing(WindowEvent windowevent)
        {
            m_dialog.dispose();
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            m_dialog.dispose();
        }

        JDialog m_dialog;

        DialogCloser(JDialog jdialog)
        {
            m_dialog = jdialog;
        }
    }
    protected class OkButtonHandler
        implements ActionListener
    {

        public void actionPerformed(ActionEvent actionevent)
        {
            m_dataSourceTreeView.onAction();
        }

        OkButtonHandler()
        {
        }
    }
}
