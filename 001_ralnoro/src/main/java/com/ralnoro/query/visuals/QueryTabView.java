package com.ralnoro.query.visuals;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.ResultItemList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class QueryTabView extends JPanel
	implements ModelChangeListener,ChangeListener
{
	protected Query m_query;
	protected Vector m_listeners;

	protected JTabbedPane m_tabbedPane;
	protected ResultPanel m_resultPanel;
	protected SqlPanel m_sqlPanel;
	protected JPanel m_queryPanel;
	protected JPanel m_wherePanel;
	protected JPanel m_havingPanel;

	protected boolean m_currentlyProcessingSetSelectedTabEvent = false;
	protected boolean m_recynchingModelAndTabber = false;

	public static final int QUERY_TAB = 0;
	public static final int DATA_FILTER_TAB = 1;
	public static final int GROUP_FILTER_TAB = 2;
	public static final int RESULTS_TAB = 3;
	public static final int SQL_TAB = 4;

	/** Used when perfering query sizes */
	protected Dimension m_preferredSize;

	/** A ordered set of integers, the int value represents the componentId field of the tab */
	protected int defaultTabs[] = { QUERY_TAB, DATA_FILTER_TAB, GROUP_FILTER_TAB, RESULTS_TAB, SQL_TAB };

	protected static QueryResource bundle = new QueryResource ( QueryTabView.class );
	protected String[] tabNames =
	{
			bundle.getString("QueryTabView.SelectAndFrom.txt"),
			bundle.getString("QueryTabView.WhereClauseBuilder.txt"),
			bundle.getString("QueryTabView.GroupBy.txt"),
			bundle.getString("QueryTabView.Results.txt"),
			bundle.getString("QueryTabView.SQL.txt")
	};

	protected int curTabOrder[];

	public QueryTabView() {
		setLayout(new java.awt.BorderLayout());
		m_tabbedPane = new JTabbedPane();
		m_tabbedPane.setModel(new DefaultSingleSelectionModel()
		{
			public void setSelectedIndex(int index)
			{
				if(m_recynchingModelAndTabber)
					return;
				// Captured before anything changes so a refused switch can restore the tab that
				// was showing.
				int sqlindex = m_tabbedPane.getSelectedIndex();

				// OkToChangeTabs may open a modal dialog; if the user picks Discard, pending SQL
				// edits are dropped before the selection moves.
				if (OkToChangeTabs())
				{
					if(hasPendingChanges())
						discardPendingChanges();
					super.setSelectedIndex(index);
				}
				else
				{
					// the tab selection failed, so we must ensure that
					// the tabbedPane and its model agree with what
					// is onscreen in the tabbedPane.

					// This recursive call has to be disabled because in the
					// JTabbedPane.setSelectedIndex() method, the model's
					// ChangeListener is notified before the
					// JTabbedPane's ChangeListener. If we do not set this flag,
					// the tabbedPane's model's setSelection() method is never called
					// and the 'selected' variable in it never gets updated.

					m_recynchingModelAndTabber = true;
					// The original index is written back with the guard flag set so this override
					// returns at once, leaving the model and the tab strip on the tab the user
					// never left.
					m_tabbedPane.getModel().setSelectedIndex(sqlindex);
					m_recynchingModelAndTabber = false;
				}
			}
		});
		add(m_tabbedPane);
		setTabOrder(defaultTabs.clone());
		m_tabbedPane.addChangeListener(this);
	}

	public QueryTabView( Query query ) {
		this();
		setQuery(query);
	}

	protected boolean OkToChangeTabs()
	{
		boolean retVal = false;

		// Guards against re-entry while the discard dialog is open; a nested call returns false,
		// so the nested tab change is refused.
		if(!m_currentlyProcessingSetSelectedTabEvent)
		{
			m_currentlyProcessingSetSelectedTabEvent = true;
			if (hasPendingChanges())
			{
				Object[] warningOptions =
				{
					bundle.getString("Common.Discard.txt"),
					bundle.getString("Common.Cancel.txt")
				};

				int warningChoice =
					JOptionPane.showOptionDialog(
						this,
						bundle.getString("QueryTabView.DiscardUnappliedMessage.txt"),
						bundle.getString("QueryTabView.DiscardUnappliedTitle.txt"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						warningOptions,
						warningOptions[0]);

				// Only the first option, Discard, maps to YES_OPTION; Cancel or closing the dialog
				// keeps the current tab.
				retVal = (warningChoice == JOptionPane.YES_OPTION);
			}
			else // nothing is pending, so it is ok to change tabs
				retVal = true;
		}
		// Cleared on every path, including the re-entrant one, so the next selection is checked
		// again.
		m_currentlyProcessingSetSelectedTabEvent = false;
		return retVal;
	}

	/**
	 * Only the SQL panel can hold unapplied edits; before it exists there is nothing pending.
	 */
	public boolean hasPendingChanges()
	{
		if (m_sqlPanel == null)
			return false;
		return m_sqlPanel.hasPendingChanges();
	}

	public void discardPendingChanges()
	{
		if (m_sqlPanel == null)
			return;
		m_sqlPanel.discardPendingChanges();
	}

	protected void initTabs()
	{
		try
		{
			orderTabs();
		}
		catch (Throwable t)
		{
			m_query.getMessageHandler().addInternalError(t);
		}
	}

	//Integer setter version
	public void setTabOrder(int[] orderArray)
	{
		int oldTabOrder[] = curTabOrder;
		curTabOrder = orderArray;
		// The array is stored as given, so later edits by showTab also change the caller's array,
		// until showTab lengthens the order to make room for a tab.
		firePropertyChange("tabOrder", oldTabOrder, curTabOrder);
	}

	//String setter version
	public void setTabOrder(String[] strArray)
	{
		int[] orderArray = new int[strArray.length];
		for (int i=0;i< strArray.length ;i++)
		{
			String tabName = strArray[i];
			int curInt = -1;
			for(int index=0; index<tabNames.length; index++)
				if(tabName.equals(tabNames[index]))
				{
					curInt = index;
					break;
				}
			// A name not found in tabNames leaves its slot at 0, which is QUERY_TAB, not -1.
			if(curInt > -1)
				orderArray[i] = curInt;
		}
		setTabOrder(orderArray);
	}

	//OrderedCollection getter version
	public OrderedCollection getFormattedCurrentTabs()
	{
		return getFormattedTabs ( curTabOrder );
	}

	public OrderedCollection getFormattedDefaultTabs()
	{
		return getFormattedTabs ( defaultTabs );
	}

	protected OrderedCollection getFormattedTabs ( int[] orderArray )
	{
		// Builds a comma list; a -1 is a hidden tab and is left out.
		String curTabs = "";
		for (int i=0;i< orderArray.length ;i++)
			if (orderArray[i] >= 0)
				curTabs = curTabs + (curTabs.length() > 0 ? "," : "") + tabNames[orderArray[i]];
		return new OrderedCollection(curTabs);
	}

	//Integer getter version
	public int[] getTabOrder()
	{
		return curTabOrder;
	}

	public int[] getDefaultTabOrder()
	{
		return defaultTabs;
	}

	public void orderTabs()
	{
		orderTabs(curTabOrder);
	}

	/**
	 * Does nothing until a query is set. Tabs already showing in their place are not re-added;
	 * from the first one out of place the rest are added again in the given order.
	 */
	public void orderTabs(int[] orderArray)
	{
		if (m_query == null)
			return;

		// Hidden while tabs are added and removed so the pane is not repainted for each step.
		m_tabbedPane.setVisible(false);

		int numtabs = orderArray.length;
		int pos = 0;

		for (int i=0;i<numtabs; i++)
		{
			//ensure exists
			int componentId = orderArray[i];
			// A -1 is a hidden tab: it gets no place in the pane.
			if (componentId == -1)
				continue;
			Component[] panels = { m_queryPanel, m_wherePanel, m_havingPanel, m_resultPanel, m_sqlPanel };
			while (m_tabbedPane.getTabCount() > pos && m_tabbedPane.getComponentAt(pos) != panels[componentId])
				m_tabbedPane.removeTabAt(pos);
			addIndexPanel(componentId);
			pos++;
		}
		// Tabs left out of the order are removed.
		while (m_tabbedPane.getTabCount() > pos)
			m_tabbedPane.removeTabAt(pos);

		setState();

		m_tabbedPane.setVisible(true);
	}

	protected void addIndexPanel(int panelId)
	{
		switch ( panelId )
		{
			case QUERY_TAB:
			if (!isQueryTabVisible())
				addQueryPanel();
			break;

			case GROUP_FILTER_TAB:
			if (!isGroupFiltersTabVisible())
				addHavingPanel();
			break;

			case DATA_FILTER_TAB:
			if (!isDataFiltersTabVisible())
				addWherePanel();
			break;

			case RESULTS_TAB:
			if (!isResultsTabVisible())
				addResultsPanel();
			break;

			case SQL_TAB:
			if (!isSQLTabVisible())
				addSQLPanel();
			break;
		}
	}

	public void setQuery(Query q)
	{
		if(m_query != null)
			m_query.removePropertyListener(this);

		m_query = q;

		// Registered for two event masks; removePropertyListener drops this listener from the
		// previous query first, so switching queries does not leave callbacks behind. A null query
		// throws here.
		m_query.addPropertyListener(this, 512);
		m_query.addPropertyListener(this, 65535);

		// Tabs are created before setState, which needs the query to decide enabled states.
		initTabs();
		setState();
	}

	public Query getQuery()
	{
		return m_query;
	}

	public Component getActiveTab()
	{
		return m_tabbedPane.getSelectedComponent();
	}

	/** Get the index of the currently active tab*/
	public int getActiveTabIndex( )
	{
		return m_tabbedPane.getSelectedIndex();
	}

	/** Add the query defintion panel.
		This method takes care of loading it, so call only if needed*/
	public void addQueryPanel()
	{
		if (m_queryPanel == null)
			m_queryPanel = new QueryDefiner(m_query, QueryDefiner.DATA_ITEMS | QueryDefiner.METADATA_TREE | QueryDefiner.COLUMNLIST, QueryDefiner.NO_LIMITS);
		m_tabbedPane.addTab(
			bundle.getString("QueryTabView.QueryTabLabel.txt"),
			null,
			m_queryPanel,
			bundle.getString("QueryTabView.QueryTabTip.txt"));
		m_query.enableHelpKey(m_queryPanel, "Tab.Query");
	}

	/** Return the query construction panel.
		This method may return null if rquested before addQueryPanel is called*/
	public JPanel getQueryPanel()
	{
		return m_queryPanel;
	}

	/** Add the where clause panel.
		This method takes care of loading it, so call only if needed*/
	public void addWherePanel()
	{
		if (m_wherePanel == null)
		{
			JPanel dataFilters = new QueryDefiner(m_query, QueryDefiner.REFERABLE_TREE | QueryDefiner.WHERE, QueryDefiner.NO_LIMITS);

			m_wherePanel = new JPanel();
			m_wherePanel.setLayout(new BorderLayout());
			m_wherePanel.add(dataFilters);

			SummaryView wherebar = new SummaryView(m_query, 4);
			wherebar.showEditorButtons(false);

			wherebar.setBorder( BorderFactory.createEmptyBorder( 0,12,12,12 ) );
			m_wherePanel.add("South", wherebar);
		}
		m_tabbedPane.addTab(
			bundle.getString("QueryTabView.DataFiltersTabLabel.txt"),
			null,
			m_wherePanel,
			bundle.getString("QueryTabView.DataFiltersTabTip.txt"));
		m_query.enableHelpKey(m_wherePanel, "Tab.WhereFilter");
	}

	/** Add the having clause panel.
		This method takes care of loading it, so call only if needed*/
	public void addHavingPanel()
	{
		if (m_havingPanel == null)
		{
			JPanel recordFilters = new QueryDefiner(m_query, QueryDefiner.HAVING | QueryDefiner.REFERABLE_TREE, QueryDefiner.NO_LIMITS);
			m_havingPanel = new JPanel();
			m_havingPanel.setLayout(new BorderLayout());
			m_havingPanel.add(recordFilters);
			m_havingPanel.add("South", new SummaryView(m_query, 16));
		}
		m_tabbedPane.addTab(
			bundle.getString("QueryTabView.GroupFiltersTabLabel.txt"),
			null,
			m_havingPanel,
			bundle.getString("QueryTabView.GroupFiltersTabTip.txt"));
		m_query.enableHelpKey(m_havingPanel, "Tab.GroupFilter");
	}

	/** Add the results panel .
		This method takes care of loading it, so call only if needed */
	public void addResultsPanel()
	{
		if (m_resultPanel == null)
			m_resultPanel = new ResultPanel(m_query);
		m_tabbedPane.addTab(
			bundle.getString("QueryTabView.ResultsTabLabel.txt"),
			null,
			m_resultPanel,
			bundle.getString("QueryTabView.ResultsTabTip.txt"));
		m_query.enableHelpKey(m_resultPanel, "Tab.Results");
    }

	/** Add the sql panel.
	    This method takes care of loading it, so call only if needed*/
	public void addSQLPanel()
	{
		if (m_sqlPanel == null)
			m_sqlPanel = new SqlPanel(m_query);
		m_tabbedPane.addTab(
			bundle.getString("QueryTabView.SQLTabLabel.txt"),
			null,
			m_sqlPanel,
			bundle.getString("QueryTabView.SQLTabTip.txt"));
		m_query.enableHelpKey(m_sqlPanel, "Tab.SQL");
	}

	/** Shows or hides a tab in the current tab order, then reorders the tabs*/
	protected void showTab(int componentConstant, boolean doShow)
	{
		showTab(componentConstant, doShow, -1);
	}

	protected void showTab(int componentConstant, boolean doShow, int index)
	{
		int position = -1;
		// Ends as the last slot holding -1, or one past the end when no slot is empty (the order then
		// grows by one); a new tab is placed there unless an index is given.
		int highestTab = curTabOrder.length;
		int maxTabs = curTabOrder.length;
		for(int i=0; i<maxTabs; i++)
		{
			//see if component exists
			if (curTabOrder[i] == componentConstant)
				position = i;

			//Remember the last empty slot
			if(curTabOrder[i] < 0)
				highestTab = i;
		}

		if(index == -1) //No index specified
			index = highestTab;

		// Hiding writes -1 into the slot; showing when already present, or hiding when absent,
		// changes nothing but still reorders.
		if (position >= 0 && !doShow)
			curTabOrder[position] = -1;
		else if (position == -1 && doShow)
		{
			if(highestTab == maxTabs)
				curTabOrder = java.util.Arrays.copyOf(curTabOrder, maxTabs + 1);
			if(index < highestTab)
			{
				//shift right to make room for index
				for (int i=highestTab; i>index;i--)
					curTabOrder[i] = curTabOrder[i-1];
			}
			curTabOrder[index] = componentConstant;
		}

		orderTabs();
	}

	public void setQueryTabVisible(boolean doShow)
	{
		showTab(QUERY_TAB, doShow);
	}

	public void setResultsTabVisible(boolean doShow)
	{
		showTab(RESULTS_TAB, doShow);
	}

	public void setSQLTabVisible(boolean doShow)
	{
		showTab(SQL_TAB, doShow);
	}

	public void setDataFiltersTabVisible(boolean doShow)
	{
		showTab(DATA_FILTER_TAB, doShow);
	}

	public void setGroupFiltersTabVisible(boolean doShow)
	{
		showTab(GROUP_FILTER_TAB, doShow);
	}

	protected boolean isTabVisible(Component c)
	{
		return m_tabbedPane.indexOfComponent(c) >= 0;
	}

	public boolean isQueryTabVisible()
	{
		return isTabVisible(m_queryPanel);
	}

	public boolean isResultsTabVisible()
	{
		return isTabVisible(m_resultPanel);
	}

	public boolean isSQLTabVisible()
	{
		return isTabVisible(m_sqlPanel);
	}

	public boolean isDataFiltersTabVisible()
	{
		return isTabVisible(m_wherePanel);
	}

	public boolean isGroupFiltersTabVisible()
	{
		return isTabVisible(m_havingPanel);
	}

	public Dimension getPreferredSize()
	{
		if ( m_preferredSize == null )
		{
			m_preferredSize = new Dimension ( 600, 500 );
		}

		return m_preferredSize;
	}

	/**
	 * Runs on every model change; each tab is enabled only when the query can be parsed and has
	 * content relevant to it.
	 */
	public void setState()
	{
		if (m_tabbedPane == null)
			return;

		int tabIndex = m_tabbedPane.indexOfComponent(m_queryPanel);
		boolean enabled = m_query.isParsable();

		if( tabIndex >= 0)
   			m_tabbedPane.setEnabledAt(tabIndex, enabled);

		//Determine if we have tables or filter trees that warrent keeping the tab open.
		boolean bWhereFilterTreePresent = false;
		if ( getQuery().getWhereFilterTree().getRoot() != null )
			bWhereFilterTreePresent = true;
		tabIndex = m_tabbedPane.indexOfComponent(m_wherePanel);
		enabled = m_query.isParsable();
		// The data filter tab stays enabled with no tables if a where filter tree already exists,
		// so it can still be edited.
		enabled &= m_query.getTableCount() > 0 || bWhereFilterTreePresent;

		if (tabIndex >= 0)
			m_tabbedPane.setEnabledAt(tabIndex, enabled);

		//Determine if aggregate functions are used or if there should still be a tab
		boolean bAggregatesUsed = false;
		ResultItemList list = m_query.getResultItems();
		int cItems = list.size();
		for ( int index = 0 ; index < cItems ; index++ )
		{
			if ( list.elementAt( index ).getExpression().isAggregation() )
			{
				bAggregatesUsed = true;
				break;
			}
		}

		boolean bGroupsPresent = false;
		if ( getQuery().getGroupItemCount() > 0 )
			bGroupsPresent = true;

		//Determine if we have having filter trees that warrent keeping the tab open.
		boolean bHavingFilterTreePresent = false;
		if ( getQuery().getHavingFilterTree().getRoot() != null )
			bHavingFilterTreePresent = true;

		//Now decide
		tabIndex = m_tabbedPane.indexOfComponent(m_havingPanel);
		enabled = m_query.isParsable();
		// The group filter tab needs an aggregate result item, a group item, or an existing having
		// tree.
		enabled &= bAggregatesUsed || bGroupsPresent || bHavingFilterTreePresent;
		if( tabIndex >= 0)
   			m_tabbedPane.setEnabledAt(tabIndex, enabled);

		tabIndex = m_tabbedPane.indexOfComponent(m_sqlPanel);
		if( tabIndex >= 0)
   		{
			// can't disable the sql tab since we need to be able to get to it.
			if( m_query.isParsable() || m_tabbedPane.getSelectedIndex() == tabIndex)
				;
			else
				m_tabbedPane.setSelectedIndex(tabIndex);
   		}

		tabIndex = m_tabbedPane.indexOfComponent(m_resultPanel);
		enabled = m_query.canResultsBeGotten();
		if( tabIndex >= 0)
   			m_tabbedPane.setEnabledAt(tabIndex, enabled);


		Component selComp = m_tabbedPane.getSelectedComponent();

		if(selComp != null)
		{
			// If the selected tab is now disabled, selection falls back to the query tab, or else
			// to the SQL tab when it is showing.
			if( ! m_tabbedPane.isEnabledAt(m_tabbedPane.getSelectedIndex()))
			{
				tabIndex = m_tabbedPane.indexOfComponent(m_queryPanel);
				if(tabIndex >= 0 && m_tabbedPane.isEnabledAt( tabIndex ) )
					m_tabbedPane.setSelectedComponent(m_queryPanel);
				else if (isSQLTabVisible()) // we don't like the user being in a tab that isn't enabled
					m_tabbedPane.setSelectedComponent(m_sqlPanel);
    		}
    	}
    }

    public void addChangeListener(ChangeListener listener)
	{
		if ( m_listeners == null )
			m_listeners = new Vector();

		m_listeners.addElement(listener);
	}

	/** This is the called when a tab is selected or deselected*/
	public void stateChanged(ChangeEvent e)
	{
		// A fresh event with this view as source is sent to each listener, so listeners see the
		// view rather than the inner tabbed pane.
		for(int index = 0; m_listeners != null && index < m_listeners.size(); index++)
			((ChangeListener)m_listeners.elementAt(index)).stateChanged(new ChangeEvent(this));
	}

	/**
	 * Implementation of ModelChangeListener.
	 *
	 * Updates the enabled state of the tabs.
	 */
	public void modelChangeCallback(ModelChangeEvent event)
	{
		setState();
	}
}
