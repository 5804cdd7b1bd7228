package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.query.visuals.VerticalHeader;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
*  This view displays the group filters or having clauses for the Query.
*  It allows the user to edit the filter tree assigned to this view.
*
*/
public class WAGroupFilterSection extends JPanel implements QueryComponentInterface
{
   	public static final String      DATA_CHANGED_PROPERTY   = "DataChanged";
    protected           boolean     m_bListeningForChanges  = true;
    protected           WAQueryDefiner  m_parent;
    private             cPanelListener m_PanelListener      = new cPanelListener();
    WAQuery             m_query;
    WAFilterTreeView    m_filterTreeView;

    private static WAdminResource bundle = WAdminResource.getBundle(WAGroupFilterSection.class);

	/*
	 * Option flags for controlling panel appearance and behavior
	 */
	protected static final long NO_GROUP_FILTER_OPTIONS = 0;
	/**
	 * Bit flag in optionFlags; when set the vertical section header is left out.
	 */
	protected static final long NO_VERTICAL_HEADER = (1<<0);

	public WAGroupFilterSection(Query query)
	{
	    // No parent: changes in the having tree are then not passed on to any definer.
	    this(null, query, NO_GROUP_FILTER_OPTIONS);
	}
	
	/**
	 * Ctor
	 */
	public WAGroupFilterSection(WAQueryDefiner parent, Query query, long optionFlags)
	{
	    super();
	
		m_parent = parent;
		m_query = (WAQuery)query;
	    
        // Layout the filter tree in the group filter tree panel.
        //
        GridBagLayout      gbl = new GridBagLayout();
        setLayout(gbl);

        GridBagConstraints c   = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill   = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        if( (optionFlags & NO_VERTICAL_HEADER) == 0 ) {
            VerticalHeader label = new VerticalHeader(bundle.getString("groupFilters.Section.Title.txt"));
            gbl.setConstraints(label, c);
            add(label);
        }

        // Filter view tree need to be in a scrolling pane
        JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        WindowUtil.fixupJScrollPane(scrollPane);
        JViewport   viewPort   = scrollPane.getViewport();

        // Get the standard tree view for filter trees
        m_filterTreeView = new WAFilterTreeView( m_query, query.getHavingFilterTree(), scrollPane );
        listenForDataChangesTo(m_filterTreeView);

        // Add the tree to the scrolling pane
        viewPort.add(m_filterTreeView);

        // And add the filter area to the panel
        c.fill      = GridBagConstraints.BOTH;
        // RELATIVE and 0 (REMAINDER) spans put the scroll pane after any header, filling the rest
        // of the panel.
        c.gridx     = GridBagConstraints.RELATIVE;
        c.gridwidth = 0;
        c.gridheight= 0;
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(scrollPane, c);
        add(scrollPane);
	}

	public WAFilterTreeView getFilterTree()
	{
	    return m_filterTreeView;
	}
	
	public void closing()
	{
	    m_filterTreeView.closing();
	}
	
	public boolean validateInput()
	{
	    return true;
	}

    public void doDataExchange(boolean bSaveToModel)
    {
    }
    
    protected void listenForDataChangesTo(WAFilterTreeView pnl) 
    {
        pnl.addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_PanelListener);
    }

	public void setDataChanged(boolean bDataChanged)
	{        
	    // Sets the flag on the tree, which fires DATA_CHANGED_PROPERTY and so reaches the listener
	    // below.
	    m_filterTreeView.setDataChanged(bDataChanged);	   
	}
	
    public void setListeningForChanges(boolean bListeningForChanges)
    {
        m_bListeningForChanges = bListeningForChanges;
    }
   
    public boolean isListeningForChanges()
    {
        return m_bListeningForChanges;
    }

    /**
     * private class to listen for property change events from subcomponent
     * objects, so the parent is marked as changed if any content gets changed
     */
    private class cPanelListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            if (isListeningForChanges() )
            {
                // Only a change to true marks the parent; with no parent or listening switched off
                // the event is ignored.
                boolean bFlag = ((Boolean)e.getNewValue()).booleanValue();
                if (bFlag && m_parent != null)
                {
                    m_parent.setDataChanged(true);
                }
            }
        }        
    }
}
