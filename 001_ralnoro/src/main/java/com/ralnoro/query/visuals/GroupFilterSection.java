package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Panel for the group filter section: an optional vertical title header in the left cell and,
 * filling the rest of the grid, a scroll pane that holds the filter tree view built from the
 * query's having-filter tree.
 */
public class GroupFilterSection extends JPanel 
        implements QueryComponentInterface {

    /**
     * Constant which specifies that no options are required.
     * @see #GroupFilterSection(com.ralnoro.query.Query, long)
     */        
    public static final long NO_GROUP_FILTER_OPTIONS  = 0x0;

    /**
     * Constant which specifies that the standard vertical header should not be
     * displayed.
     * @see #GroupFilterSection(com.ralnoro.query.Query, long)
     */        
    public static final long NO_VERTICAL_HEADER  = 0x1;
    
    // the query instance.
    Query m_query;

    // The filter tree is a subcomponent of the section.
    FilterTreeView m_filterTreeView;
    
    // Access the resource bundle used to convert messages
    protected static QueryResource bundle = new QueryResource(
        (GroupFilterSection.class));

    // Cached class used to look up the resource bundle

    /**
     * Same as passing NO_GROUP_FILTER_OPTIONS, so the vertical header is shown.
     */
    public GroupFilterSection(Query query) {
        this(query, NO_GROUP_FILTER_OPTIONS);
    }


    /**
     * This constructor is provided so that the caller can specify options,
     * such as suppressing the standard section header.
     */
    public GroupFilterSection(Query query, long lOptions) {

        // Kept so the filter tree view and the closing() call work against the same query.
        m_query = query;
        
        // HEADER - the section title.
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        // The same constraints object is reused for the scroll pane, so every field changed below
        // must be set again there.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.NORTHWEST;


        // Give the section a title. 
        if ((lOptions & NO_VERTICAL_HEADER) == 0) {
        
            // Only added when the NO_VERTICAL_HEADER bit is clear in lOptions; other bits are
            // ignored here.
            VerticalHeader label = 
                new VerticalHeader(
                    bundle.getString("groupFilters.Section.Title.txt"));
                    
            gbl.setConstraints(label, c);
            add(label);
        }

        // Use a scrollpane with both scrollbars shown as needed.
        JScrollPane scrollPane 
                = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        WindowUtil.fixupJScrollPane(scrollPane);
        JViewport viewPort = scrollPane.getViewport();
        
        // NOTE - the scrollPane is passed to the FilterTree.
        m_filterTreeView = new FilterTreeView(m_query, query.getHavingFilterTree(), scrollPane);
        viewPort.add(m_filterTreeView);

        // Add the scrollpane AFTER the vertical section detail label
        c.fill = GridBagConstraints.BOTH;
        // RELATIVE places the scroll pane after the header when there is one, or in the first cell
        // when there is not; REMAINDER and the weights of 1.0 let it take all the space that is
        // left.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(scrollPane, c);
        add(scrollPane);
        
    }
    
    /** 
     * Access the filter tree.
     */
    public FilterTreeView getFilterTree() {
        return m_filterTreeView;
    }
    

    /**
     * closing() - Free resources and perform other clean up activities.
     */
    public void closing() {
        // Passes the close on to the tree view, which is always set by the constructor.
        m_filterTreeView.closing();
    }


    /**
     * validateInput() - Verify input
     */
    public boolean validateInput() {
        // Nothing in this section needs checking, so input is always accepted.
        return true;
    }


    /**
     * doDataExchange() - Read data into object or write data out
     */
    public void doDataExchange(boolean bSaveToModel) {
        
    }

}
