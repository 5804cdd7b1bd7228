/*
 * Panel that holds a query's WHERE filter tree in a scrolling tree view, optionally under a
 * vertical title. It passes the tree's DataChanged events up to the parent definer, which is
 * marked changed when listening is on, a parent exists and the event's new value is true.
 * setDataChanged works the other way, down to the tree view. If that call changes the tree's flag,
 * the tree fires the event back through the listener. Validation and data exchange do nothing, and
 * closing is passed on to the tree.
 */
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

public class WADataFilterSection extends JPanel implements QueryComponentInterface
{
    /**
     * The listener is registered under this name, so it must match the property name
     * WAFilterTreeView fires.
     */
    public static final String          DATA_CHANGED_PROPERTY   = "DataChanged";
    /**
     * When false, tree change events are ignored and the parent is not marked changed.
     */
    protected           boolean         m_bListeningForChanges  = true;
    protected           WAQueryDefiner      m_parent;
    private             cPanelListener  m_PanelListener         = new cPanelListener();
    protected           WAQuery             m_query;        	
    protected           WAFilterTreeView    m_filterTreeView;
    private  static     WAdminResource      bundle = WAdminResource.getBundle(WADataFilterSection.class);

	/*
	 * Option flags for controlling panel appearance and behavior
	 */
    protected static final long NO_DATA_FILTER_OPTIONS = 0;
	/**
	 * Bit 0 of optionFlags. When set, the vertical title header is left out.
	 */
	protected static final long NO_VERTICAL_HEADER     = (1<<0);


	public WADataFilterSection(Query query)
	{
	    // With no parent, tree changes are heard but never passed up.
	    this(null, query, NO_DATA_FILTER_OPTIONS);
	}
	
	/**
	 * Ctor
	 */
	public WADataFilterSection(WAQueryDefiner parent, Query query, long optionFlags)
	{
	    super();

	    m_parent = parent;
        // The cast requires a WAQuery. Any other Query type throws ClassCastException here.
        m_query = (WAQuery)query;
	    
        // Layout the filter tree in the data filter panel.
        //
        GridBagLayout      gbl = new GridBagLayout();
        setLayout(gbl);

        GridBagConstraints c   = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill   = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        // For example, optionFlags 0 shows the header, and 1 leaves it out so that the scroll pane
        // starts in column 0.
        if( (optionFlags & NO_VERTICAL_HEADER) == 0 ) {
            VerticalHeader label = new VerticalHeader(bundle.getString("dataFilters.Section.Title.txt"));
            gbl.setConstraints(label, c);
            add(label);
        }

        // Filter view tree need to be in a scrolling pane
        JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        WindowUtil.fixupJScrollPane(scrollPane);
        JViewport   viewPort   = scrollPane.getViewport();

        // Get the standard tree view for filter trees
        m_filterTreeView = new WAFilterTreeView( m_query, query.getWhereFilterTree(), scrollPane );
        // Registered once, when the tree is created, so each of its DataChanged changes reaches
        // m_PanelListener.
        listenForDataChangesTo(m_filterTreeView);

        // Add the tree to the scrolling pane
        viewPort.add(m_filterTreeView);

        // And add the filter area to the panel
        c.fill      = GridBagConstraints.BOTH;
        // RELATIVE puts the scroll pane after the header. A gridwidth and gridheight of 0
        // (REMAINDER) let it fill the rest of the grid.
        c.gridx     = GridBagConstraints.RELATIVE;
        c.gridwidth = 0;
        c.gridheight= 0;
        c.anchor = GridBagConstraints.SOUTHEAST;
        // The weights give the scroll pane all the spare space, while the header only stretches
        // vertically.
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(scrollPane, c);
        add(scrollPane);
	}

	public WAFilterTreeView     getFilterTree()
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
	    // Sets the tree's flag. When the value changes, the tree fires DataChanged, and true
	    // reaches the parent through the listener.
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
                // The new value is expected to be a Boolean. Only true is passed up, so resetting
                // to false never clears the parent's flag.
                boolean bFlag = ((Boolean)e.getNewValue()).booleanValue();
                if (bFlag && m_parent != null)
                {
                    m_parent.setDataChanged(true);
                }
            }
        }        
    }
}
