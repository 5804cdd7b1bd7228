package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

/**
 * This class shows the selected data to be displayed.
 *
 */
public class DataItemSection extends StandardView {
    // Constants
    protected static QueryResource bundle = new QueryResource( DataItemSection.class );


    // Instance Data
    DataItemListView m_dataItemListView;

    /**
     * Constructor
     *
     * @param  query  Query model
     */
     public DataItemSection(Query query) {
        // 0L means no option flags are set.
        this(query, 0L);
    }

    /**
     * Constructor
     *
     * @param  query  Query model
     */
     public DataItemSection(Query query, long options) {
        super(query);

        // Create layout manager and give to this.
        GridBagLayout gridbag = new GridBagLayout();
        setLayout( gridbag );
        GridBagConstraints c = new GridBagConstraints();

        // Query Item List ----------------------------------------------------------------
        c.gridx = 0;
        c.gridy = 0;
        // Note that fill and anchor are set again below before the constraints are applied.
        c.fill = GridBagConstraints.BOTH;             // expand in both directions
        c.anchor = GridBagConstraints.NORTHWEST;

        // The options flags are passed through unchanged to the list view.
        m_dataItemListView = new DataItemListView(m_query, options);
        // A 10-pixel empty border on every side keeps the list off the edges of the section.
        m_dataItemListView.setBorder(BorderFactory.createEmptyBorder(10,
                                                            10,
                                                            10,
                                                            10));

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        // Full weight in both directions lets the list take all the space in the section.
        c.weightx = 1.0;
        c.weighty = 1.0;
        gridbag.setConstraints( m_dataItemListView, c );
        add( m_dataItemListView );
    }

    /**
     * This method lets you know when you're closing.  You'll be able to clean up anything
     * you might need to.
     */
    public void closing() {
    }

    public DataItemListView getDataItemListView() {
        return m_dataItemListView;
    }

}
