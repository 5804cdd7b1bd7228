package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * This class shows the data filters of the query.
 *
 */
public class DataFilterSection extends JPanel implements QueryComponentInterface {

    // Constants
    protected static QueryResource bundle = new QueryResource( DataFilterSection.class );



    /**
     * DataFilterSection options - No option flags
     */
    public static final long NO_DATA_FILTER_OPTIONS = 0x00000000;
    /**
     * Bit flag for the options argument; setting it leaves out the sideways section title.
     */
    public static final long NO_VERTICAL_HEADER     = 0x00000001;

    // Instance Data
    Query           m_query;
    /**
     * Owned by this panel; closing() passes the shutdown on to it.
     */
    FilterTreeView  m_filterTreeView;

    /**
     * Constructor
     *
     * @param  query  Query model
     */
     public DataFilterSection(Query query) {
        this(query, NO_DATA_FILTER_OPTIONS);
    }

    /**
     * Constructor
     *
     * @param  query  Query model
     */
     public DataFilterSection(Query query, long options) {
        // Note that the scroll pane constraints below reuse c, so only the fields set again there
        // are changed.
        m_query = query;

        // Create layout manager and give to this.
        GridBagLayout gridbag = new GridBagLayout();
        setLayout( gridbag );
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.VERTICAL;             // expand vertically
        c.anchor = GridBagConstraints.NORTHWEST;

        // The left hand side of the panel has a sideways title
        if ( ( options & NO_VERTICAL_HEADER ) == 0 ) {
           VerticalHeader label = new VerticalHeader(bundle.getString("dataFilters.Section.Title.txt"));
           gridbag.setConstraints( label, c );
           add( label );
        }

        // With both scroll bars shown as needed, the tree can grow larger than the panel.
        JScrollPane scrollPane = new JScrollPane( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED   );
        WindowUtil.fixupJScrollPane( scrollPane );
        JViewport viewPort = scrollPane.getViewport();
        m_filterTreeView = new FilterTreeView(m_query, query.getWhereFilterTree(), scrollPane);
        viewPort.add( m_filterTreeView );

        c.fill = GridBagConstraints.BOTH;
        c.gridx = GridBagConstraints.RELATIVE;
        // REMAINDER in both directions lets the scroll pane take the rest of the grid beside the
        // header, or all of it when there is no header.
        c.gridwidth = GridBagConstraints.REMAINDER; // left edge is at a known location
        c.gridheight = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.SOUTHEAST;
        // The scroll pane is the only weighted cell, so it takes all the extra space.
        c.weightx = 1.0;
        c.weighty = 1.0;
        gridbag.setConstraints( scrollPane, c );
        add( scrollPane );
    }

    /**
     * Return the FilterTreeView this panel is using.
     *
     * @return FilterTreeView
     */
    public FilterTreeView getFilterTree () {
        return m_filterTreeView;
    }

    /**
     * This method lets you know when you're closing.  You'll be able to clean up anything
     * you might need to.
     */
    public void closing() {
        m_filterTreeView.closing();
    }

    //
    // QueryComponentInterface implementation
    //

    public boolean validateInput() {
        // Always accepts, since edits go straight to the filter tree view.
        return true;
    }

    /**
     * Nothing to transfer, because the filter tree view edits the model directly.
     */
    public void doDataExchange(boolean bSaveToModel) {
    }

}
