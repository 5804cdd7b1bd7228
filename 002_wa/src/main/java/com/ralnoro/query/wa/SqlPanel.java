/*
 * Shows the SQL generated from a Query in an editable text panel with Edit, Apply and Reset
 * buttons, and tracks whether the edited text has been pushed back into the query. refresh pulls
 * SQL from the query into the text and records it as applied. Edits arrive either through
 * HelperListener or through the expression builder in onEdit, and they mark the panel dirty, which
 * enables Apply. onApply hands the text to the query with setSQL, shows the resulting messages and
 * marks the panel clean. onReset rebuilds the model from metadata. The panel registers itself as a
 * listener on the query while it is being constructed, and closing removes that registration;
 * setDataChanged reports edits to enclosing containers through DATA_CHANGED_PROPERTY.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

//====================================================================================================
@SuppressWarnings("serial")
public class SqlPanel extends StandardView
{
	/**
	 * Name of the bound property fired by setDataChanged; SqlSourceTab registers for it so that
	 * its own data-changed state follows this panel.
	 */
	public static final String DATA_CHANGED_PROPERTY = "DataChanged";
	/**
	 * Last value sent through DATA_CHANGED_PROPERTY; setDataChanged compares against it so that
	 * only real transitions are fired.
	 */
	protected boolean m_bDataChanged = false;

	/**
	 * Refresh modes read by modelChangeCallback: AUTOMATIC reloads the text on each qualifying
	 * model change, while MANUAL only marks the screen as out of date. Only the one-argument
	 * constructor switches to AUTOMATIC.
	 */
	protected static final int AUTOMATIC = 1;
	protected static final int MANUAL = 2;

	protected int m_refreshType = MANUAL;
	/**
	 * Extra WHERE and HAVING filters passed to getSql on every refresh; both are null when the
	 * panel is built through the one-argument constructor.
	 */
	protected FilterNode m_finalWhereNode = null;
	protected FilterNode m_finalHavingNode = null;

    protected SqlTextPanelPlus m_textPanel;
    protected JButton m_editButton;
    protected JButton m_resetButton;
    protected JButton m_applyButton;
    /**
     * True while the text holds edits that have not been applied; hasPendingChanges returns it,
     * and _setState uses it to enable Apply.
     */
    protected boolean m_bhaveUnappliedSql = false;

    /**
     * Set to false when a qualifying model change arrives and to true after refresh, so it records
     * whether the text reflects the current model.
     */
    protected boolean m_bModelRefreshedToScreen = false;

    /**
     * Two-slot history of SQL known to work: setPreviousGoodSQL moves the older value into
     * m_previousPreviousGoodSQL when a different text arrives.
     */
    protected String m_previousGoodSQL;
    protected String m_previousPreviousGoodSQL = null;

    /**
     * Text as it stood after the last apply, refresh or show; edits are compared against it to
     * decide whether they are unapplied, and discardPendingChanges restores it.
     */
    protected String m_previouslyAppliedSQL;


    /**
     * Localized strings for the button labels, tooltips and the reset warning.
     */
    private WAdminResource bundle = WAdminResource.getBundle(
    		com.ralnoro.query.wa.SqlPanel.class);

    //----------------------------------------------------------------------------------------------------
    public SqlPanel(Query query)
    {
        // The delegated constructor may already have refreshed while the mode was still MANUAL;
        // only after it returns are the three buttons shown and automatic refresh turned on. A
        // panel built directly with filter nodes therefore keeps hidden buttons and manual
        // refresh.
        this(query, null, null);

        m_editButton.setVisible(true);
        m_resetButton.setVisible(true);
        m_applyButton.setVisible(true);

        m_refreshType = AUTOMATIC;
    }

    //----------------------------------------------------------------------------------------------------
    public SqlPanel(Query query, FilterNode finalWhereNode, FilterNode finalHavingNode)
    {
        super(query);

        m_finalWhereNode = finalWhereNode;
        m_finalHavingNode = finalHavingNode;

        // Registers with the query using PCA_ALL; closing removes this registration and must be
        // called when the panel is dropped, so that the query stops calling back into it.
        m_query.addPropertyListener(this, PCA_ALL);

        // Widgets must exist before they are laid out, and both steps must happen before refresh
        // writes into m_textPanel.
        _createWidgets();
        _layoutWidgets();

        // SQL is only fetched when the query reports that results can be obtained; otherwise the
        // text stays empty until a later refresh.
        if (query.canResultsBeGotten())
			refresh();

        _setState();
    }


    //----------------------------------------------------------------------------------------------------
    public void closing(){
    	m_query.removePropertyListener(this);
    }

    //----------------------------------------------------------------------------------------------------
    protected void _createWidgets()
    {
        // Widget type 2 is passed on; in SqlTextPanel's own newCore, any type other than 1 gives a
        // multi-line text area inside a scroll pane. Clearing behavior 16 hides the panel's
        // builder button, because SqlTextPanel.clearBehavior ties that flag to the button.
        // Behavior 1024 makes getExpression return unparsed expressions without reparsing them.
        m_textPanel = new SqlTextPanelPlus(2);
        m_textPanel.setQuery(m_query);
        m_textPanel.clearBehavior(16);
        m_textPanel.setBehavior(1024);

        m_editButton = new JButton(bundle.getString("Common.Edit....txt"));
        m_editButton.setToolTipText(bundle.getString("SqlPanel.EditToolTip.txt"));

        m_applyButton = new JButton(bundle.getString("Common.Apply.txt"));
        m_applyButton.setToolTipText(bundle.getString("SqlPanel.ApplyToolTip.txt"));


        m_resetButton = new JButton(bundle.getString("Common.Reset.txt"));
        m_resetButton.setToolTipText(bundle.getString("SqlPanel.ResetToolTip.txt"));

    }

    //----------------------------------------------------------------------------------------------------
    protected void _layoutWidgets()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0f;
        gbc.weighty = 1.0f;

        // The text panel fills column 0 across all rows and takes all spare width and height,
        // while the buttons stack in column 1 at their preferred heights and share one width.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;

        gbc.insets = new Insets(12, 12, 12, 12);
        gridBagLayout.setConstraints(m_textPanel, gbc);
        add(m_textPanel);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets = new Insets(12, 8, 0, 12);
        gridBagLayout.setConstraints(m_editButton, gbc);
        add(m_editButton);
        m_editButton.addActionListener(
        		new ActionListener(){
        			public void actionPerformed(ActionEvent e){
        				onEdit();
        			}
        		});
        // Each button starts hidden, and only the one-argument constructor shows them, so panels
        // built with filter nodes give a bare text view.
        m_editButton.setVisible(false);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets = new Insets(12, 8, 0, 12);
        gridBagLayout.setConstraints(m_applyButton, gbc);
        add(m_applyButton);
        m_applyButton.addActionListener(
        		new ActionListener(){
        			public void actionPerformed(ActionEvent e){
        				onApply();
        			}
        		});
        m_applyButton.setVisible(false);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 8, 8, 12);

        gridBagLayout.setConstraints(m_resetButton, gbc);
        add(m_resetButton);
        m_resetButton.addActionListener(
        		new ActionListener()
        		{
						public void actionPerformed(ActionEvent e)
						{
							onReset();
						}
        		});
        // Reset also starts disabled until _setState finds a stored SQL source.
        m_resetButton.setEnabled(false);
        m_resetButton.setVisible(false);

        // Text edits reach this panel as property changes from the helper, which HelperListener
        // handles.
        m_textPanel.getHelper().addPropertyChangeListener(new HelperListener());

    }
    //----------------------------------------------------------------------------------------------------
    public void setVisible(boolean bVisible)
    {
	    super.setVisible(bVisible);

	    try {

			// Showing the panel reloads SQL from the query and treats it as both applied and good,
			// which discards any unapplied edits. Failures are swallowed so that _setState still
			// updates the buttons.
			if (bVisible)
			{
			    refresh();

			    this.setPreviousGoodSQL(m_textPanel.getText());
			    this.m_previouslyAppliedSQL = m_textPanel.getText();
			    this.m_bhaveUnappliedSql = false;
			}
	    } catch (Throwable t)
	    {
	    }
        _setState();
    }

    //----------------------------------------------------------------------------------------------------
    public void onEdit()
    {
    	busyOn();

		// The builder runs on the helper, and the text is read back afterwards. A result equal to
		// the last applied SQL does not mark the panel dirty, although the data-changed flag is
		// raised either way.
		m_textPanel.getHelper().showExpressionBuilder();
		String afterText = m_textPanel.getHelper().getText();
		if (m_previouslyAppliedSQL == null || !m_previouslyAppliedSQL.equals(afterText))
			setDirty(true);
		setDataChanged(true);
		busyOff();
    }

    //----------------------------------------------------------------------------------------------------
    public void setDirty(boolean v)
    {
    	m_bhaveUnappliedSql = v;

    	// Clearing the flag records the current text as applied. It becomes good SQL only when the
    	// query can produce results, so SQL that fails after an apply is not stored in the
    	// history.
    	if (!v)
    	{
    		m_previouslyAppliedSQL = m_textPanel.getText();
    		if (m_query.canResultsBeGotten())
    		  setPreviousGoodSQL(m_textPanel.getText());
    	}
    	_setState();
    }
    //----------------------------------------------------------------------------------------------------
    private void setPreviousGoodSQL(String sql)
    {
    	// Example: starting empty, A sets the good slot to A; A again changes nothing; B moves A
    	// into the older slot and sets the good slot to B; C then moves B down.
    	if (m_previousGoodSQL == null)
    		this.m_previousGoodSQL = sql;
    	else if (m_previousGoodSQL.equals(sql))
    		return;
    	else
    	{
    		if (this.m_previousPreviousGoodSQL == null)
    			m_previousPreviousGoodSQL = m_previousGoodSQL;
    		else if (!m_previousPreviousGoodSQL.equals(m_previousGoodSQL))
    			m_previousPreviousGoodSQL = m_previousGoodSQL;

    		this.m_previousGoodSQL = sql;
    	}
    }
    //----------------------------------------------------------------------------------------------------
    public void discardPendingChanges()
    {
    	// Writes straight to the widget; setDirty(false) then records that same text as applied
    	// again and updates the buttons.
    	m_textPanel.getWidget().setText(m_previouslyAppliedSQL);
    	setDirty(false);
    }

    //----------------------------------------------------------------------------------------------------
    private boolean hasPreviousGoodSQLToRevertTo()
    {
    	// True only when two different good texts are recorded, for example after A then B, but
    	// not after A alone.
    	if (m_previousGoodSQL == null)
    		return false;
    	if (m_previousPreviousGoodSQL == null)
    		return false;
    	return !m_previousPreviousGoodSQL.equals(m_previousGoodSQL);
    }

    //----------------------------------------------------------------------------------------------------
    public void onApply()
    {
    	String strSql = null;

    	busyOn();

        try
        {
    	    // An exception from setSQL is recorded on the query's message handler instead of
    	    // stopping the apply, so the remaining steps still run.
    	    strSql = m_textPanel.getText();
    	    m_query.setSQL(strSql);
        }
        catch (Exception e)
        {
            m_query.getMessageHandler().addInternalError(e);
        }
        // Validity is checked only when the query reports the SQL as parsable; the returned
        // boolean is not used here.
        if (m_query.isParsable()){
           m_query.isValidSql();
        }

        // Shows whatever the handler now holds, including any error recorded above.
        MessageUtil.displayMessages(m_query.getMessageHandler());
	    _setState();

    	busyOff();
       setDataChanged(true);
       firePropertyChanges();
    	// Done last, so the text is recorded as applied after setSQL, and as good SQL only if the
    	// query can produce results with the new SQL.
    	setDirty(false);
    }

    //----------------------------------------------------------------------------------------------------
    public void onReset()
    {
    	// Only WAQuery instances can be reset; for any other query the button does nothing.
    	if(m_query instanceof WAQuery){
    		WAQuery query = (WAQuery)m_query;
    		try
    		{
				//After confirmation, drop the stored sources and rebuild the model from metadata
    			int choice = com.ralnoro.workspace.MessageUtil.displayDetailsMessage(
    					bundle.getString("SASJoin.ResetWarningTitle.txt"),
    					0,
    					2,
    					bundle.getString("SASJoin.ResetWarning.txt"));
    			// Only choice 0 proceeds; any other answer leaves the query unchanged.
    			if(choice == 0)
    			{
        			query.m_select.getSourceSpecifications().flushAll();
        			query.reloadModelFromMetadata();

        			// refresh pulls the rebuilt SQL into the text and marks it applied before the
        			// buttons are updated.
        			refresh();

        		    _setState();

                    firePropertyChanges();
                   setDataChanged(true);
    			}
    		}
    		catch (Exception ex){
    			// Only the exception's message is recorded, not the exception itself.
    			query.getMessageHandler().addInternalError(ex.getMessage());
    		}
    	}
    }

    //----------------------------------------------------------------------------------------------------
    /**
     *  Fills this view with the data it expects to show.
     */
    public void refresh()
    {
	    String strSql = null;

        try
        {
            // The SQL includes the extra filter nodes and is formatted for the query's data
            // source. The formatted text, not the raw SQL, becomes the applied and good text, and
            // the dirty flag is cleared without updating the buttons.
            strSql = m_query.getSql(m_finalWhereNode, m_finalHavingNode);

            m_textPanel.setText(QueryUtils.formatSql(strSql, m_query.getDataSource()));

            setPreviousGoodSQL(m_textPanel.getText());
            this.m_previouslyAppliedSQL = m_textPanel.getText();
            this.m_bhaveUnappliedSql = false;
         }
        catch (Exception e)
        {
            // Example: if getSql succeeds but formatting throws, the text shows the message, a
            // blank line, and then the unformatted SQL; if getSql itself throws, only the message
            // is shown.
            if (strSql != null)
                m_textPanel.setText(e.getMessage() + "\n\n" + strSql);
            else
                m_textPanel.setText(e.getMessage());
        }

        // Messages are shown later rather than at once, and the screen is marked current even when
        // fetching failed.
        MessageUtil.displayMessagesLater(m_query.getMessageHandler());
        m_bModelRefreshedToScreen = true;
    }


    //----------------------------------------------------------------------------------------------------
    public void refresh(String strSql)
    {
        // Shows the given text only; the applied and good-SQL tracking and the dirty flag are left
        // alone.
        m_textPanel.setText(strSql);
	    _setState();
    }

    //----------------------------------------------------------------------------------------------------
    public void modelChangeCallback(ModelChangeEvent event)
    {
       //skip events where only structure type 8 changed
       if (!event.isStructureChange() || !event.didOnlyThisStructureTypeChange(PCT_SELECTED)){

	       // Every event except a structure change limited to PCT_SELECTED reaches this point. The
	       // text is marked stale, and only AUTOMATIC mode reloads it.
	       m_bModelRefreshedToScreen = false;

	       if (m_refreshType == AUTOMATIC)
			refresh();

           _setState();
       }
    }

    //----------------------------------------------------------------------------------------------------
    protected void _setState()
    {
		try
		{
			// The cast fails for queries that are not WAQuery, and the catch then leaves Reset in
			// its previous state, which starts out disabled from layout.
			WAQuery query = (WAQuery) m_query;

			TextStore text = null;
			// Reset is enabled if any source specification is a TextStore named exactly SQL; the
			// loop keeps the last match, but only whether one exists is used.
			for (int i = 0; i < query.m_select.getSourceSpecifications().size(); i++)
			{
				Root source = (Root)query.m_select.getSourceSpecifications().get(i);
				if(source instanceof TextStore && source.getName().equals("SQL"))
				{
					text = (TextStore)source;
				}
			}
			m_resetButton.setEnabled(text!=null);
		}
		catch(Exception ex){
			//don't do anything with the error because this is not fatal
		}

		this.hasPreviousGoodSQLToRevertTo();


		// Apply is enabled exactly while unapplied edits exist.
		m_applyButton.setEnabled(hasPendingChanges());
		repaint();
    }

    //----------------------------------------------------------------------------------------------------
	public boolean hasPendingChanges()
	{
		return m_bhaveUnappliedSql;
	}

    //----------------------------------------------------------------------------------------------------
	protected class HelperListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// Only HelperExpressionChanged is handled. This listener can set the dirty flag but
			// never clears it; apply, discard, refresh and showing the panel are what clear it.
			if (e.getPropertyName().equals("HelperExpressionChanged"))
			{
				String t = m_textPanel.getText();
		        if (!t.equals(m_previouslyAppliedSQL))
		        {
		    	    setDirty(true);
		        	_setState();
		        }
			}
		}
	}

    //----------------------------------------------------------------------------------------------------
	public SqlTextPanel getTextPanel()
	{
		return m_textPanel;
	}


	//----------------------------------------------------------------------------------------------------
	/*
	 *	Method to support the propertyChange firing when data gets changed by user
	 */
	public void setDataChanged(boolean bDataChanged)
	{
		 // Fires only on a real change: calling with true twice sends one event, which
		 // SqlSourceTab turns into its own data-changed state.
		 if(	m_bDataChanged != bDataChanged)
		 {
			 boolean bOld = m_bDataChanged;
			 m_bDataChanged = bDataChanged;
			 firePropertyChange(DATA_CHANGED_PROPERTY, bOld,	bDataChanged);
		 }
	}
}
