package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * TablesAndRelsSection is a GUI component used by Query UI. It displays the
 * Table objects and Joins in a Query along with a header.
 * 
 */
public class TablesAndRelsSection extends StandardView {
    // Constructors
    // ----------------
    public TablesAndRelsSection(Query query) {
	this(query, NO_COLUMN_LIST_OPTIONS);
    }

    public TablesAndRelsSection(Query query, long optionFlags) {
	super(query);

	// The scroll pane is adjusted before its view is set, and the view receives the pane, so
	// m_scrollPane must exist at field initialization.
	WindowUtil.fixupJScrollPane(m_scrollPane);
	m_columnListView = new TablesAndRelsView(m_query, m_scrollPane);
	m_scrollPane.getViewport().setView(m_columnListView);

	setLayout(new BorderLayout());

	JPanel topPanel = new JPanel();
	GridBagLayout gbl = new GridBagLayout();
	topPanel.setLayout(gbl);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.VERTICAL;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	// The header is added only when this bit is clear; with the default of 0 the header
	// appears.
	if ((optionFlags & NO_VERTICAL_HEADER) == 0) {
	    VerticalHeader label = new VerticalHeader(bundle
		    .getString("columnList.Section.Title.txt"));
	    gbl.setConstraints(label, gbc);
	    topPanel.add(label);
	}

	// The scroll pane always sits in column 1, so with no header column 0 is empty and takes no
	// width.
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbl.setConstraints(m_scrollPane, gbc);
	topPanel.add(m_scrollPane);

	// add the top panel to this panel
	add(topPanel);
    }

    // Public methods
    // ----------------

    @Override
    public void closing(){
	m_columnListView.closing();
    }
    /**
     * Passthrough to the column label format of the m_columnListView child
     * window.
     * 
     * @return value of property
     */
    public String getColumnLabelFormat() {
	return m_columnListView.getColumnLabelFormat();
    }

    public void setColumnLabelFormat(String value) {
	m_columnListView.setColumnLabelFormat(value);
    }

    // Public variables
    // ----------------
    public final static long NO_COLUMN_LIST_OPTIONS = 0;

    /**
     * Option bits are meant to be combined with | and tested with &.
     */
    public final static long NO_VERTICAL_HEADER = 1 << 0;

    // Member variables
    // ----------------
    protected transient TablesAndRelsView m_columnListView;

    protected transient JScrollPane m_scrollPane = new JScrollPane();
 
    static protected QueryResource bundle = new QueryResource(
	    TablesAndRelsSection.class);
}
