package com.ralnoro.query.wa;

import com.ralnoro.query.QueryDefiner;
import com.ralnoro.query.models.JDataSourceTree;
import com.ralnoro.query.visuals.JDataSourceTreeView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * This class handles the display of a the query interface It extends the query
 * definer in the shared code so that it may create the alternative to dealing
 * with queries with just where clauses
 * 
 * This class listens to events coming from the panels set on the tabbed page
 * connected with the query
 */
public class WAQueryDefiner extends QueryDefiner {
	public static final String DATA_CHANGED_PROPERTY = "DataChanged";

	protected boolean m_bDataChanged = false;

	protected boolean m_bListeningForChanges = true;

	// our private event listener
	private cPanelListener m_PanelListener = new cPanelListener();

	// filter sections specific to this definer
	protected WAGroupFilterSection m_groupFilterSection;

	protected WADataFilterSection m_dataFilterSection;

	/**
	 * Constructor for a new-built-from-scratch QueryPanel
	 */
	public WAQueryDefiner(WAQuery query, int features, int limits) {
		super(query, features, limits);
	}

	/**
	 * The copy is a new WAQueryDefiner around its own clone of the query.
	 */
	public Object clone() throws CloneNotSupportedException {
		WAQueryDefiner newObject = new WAQueryDefiner((WAQuery) m_query.clone(), m_features, m_limits);
		newObject.addNotify();
		return newObject;
	}

	/**
	 * Method to construct a new query panel constructs the splitter between the
	 * DataSourceTreeView and the sections
	 */
	protected void _constructPanel() {
		// create the main dialog component
		JSplitPane splitter = new JSplitPane();
		splitter.setBorder(BorderFactory.createEmptyBorder());
		// Feature bit 0x40 selects the referable tree, which can add filters. Without it a plain
		// data source tree is shown, and m_referableTreeView stays null.
		if ((m_features & REFERABLE_TREE) != 0) {
			// Instantiate the variant tree view that supports adding filters
			// to the query
			m_referableTreeView = new WAJReferableTreeView(this, m_query);

			splitter.setLeftComponent(m_referableTreeView);
		} else
		{
			JDataSourceTree dataSourceTree = new JDataSourceTree(m_query,
					m_query.getDataSource(), false);
			m_dataSourceTreeView = new JDataSourceTreeView(m_query,
					dataSourceTree);
			splitter.setLeftComponent(m_dataSourceTreeView);
		}

		JSplitPane parent = splitter;
		int nPosition = 0;
		// With one section, parent is the outer splitter itself. _addSection then places the
		// section directly into it, and the later setRightComponent is skipped.
		if (_getCountOfSections() > 1) {
			// several sections are stacked in a vertical splitter
			parent = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			parent.setBorder(BorderFactory.createEmptyBorder());
		}

		if ((m_features & WHERE) != 0) {
			m_dataFilterSection = new WADataFilterSection(this, m_query, 1L);
			// Only the data filter section is wired to report data changes; the group filter
			// section only receives them from setDataChanged.
			listenForDataChangesTo(m_dataFilterSection);
			_addSection(parent, nPosition++, m_dataFilterSection);
			if (m_referableTreeView != null)
				m_referableTreeView.setDefaultAction(1);
		}
		if ((m_features & HAVING) != 0) {
			m_groupFilterSection = new WAGroupFilterSection(this, m_query, 1L);
			_addSection(parent, nPosition++, m_groupFilterSection);
			// When both bits 1 and 0x200 are set, this later call wins and the tree defaults to
			// having filters (2).
			if (m_referableTreeView != null)
				m_referableTreeView.setDefaultAction(2);
		}

		if (_getCountOfSections() > 1) {
			parent.setBorder(BorderFactory.createEmptyBorder());
			splitter.setRightComponent(parent);
		}

		// put the splitter in the view
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(12, 12, 12, 12);
		gridBagLayout.setConstraints(splitter, gbc);
		add(splitter);
		splitter.setDividerLocation(170);
		// When parent is the same splitter, this sets the same divider twice.
		parent.setDividerLocation(170);

	}

	/**
	 * Start listening for data changes from a panel
	 * 
	 * @param pnl
	 *            the panel to start listening for changes to
	 */
	protected void listenForDataChangesTo(WADataFilterSection pnl) {
		pnl.addPropertyChangeListener(WAQueryDefiner.DATA_CHANGED_PROPERTY,
				m_PanelListener);
	}

	/**
	 * Set whether this Query definer should be paying attention to DATA_CHANGED
	 * state changes in child sections.
	 * 
	 * @param bListeningForChanges
	 *            controls whether we are listening or not
	 */
	public void setListeningForChanges(boolean bListeningForChanges) {
		m_bListeningForChanges = bListeningForChanges;
	}

	/**
	 * Test to see if this query definer is paying attention to DATA_CHANGED
	 * state changes in child sections.
	 * 
	 * @return true if is listening for changes in children
	 */
	public boolean isListeningForChanges() {
		return m_bListeningForChanges;
	}

	/**
	 * Method to set the state of the fact that the filters have experienced
	 * a change in data
	 * 
	 * @param bDataChanged
	 *            true if a change occurred
	 */
	public void setDataChanged(boolean bDataChanged) {
		// Setting the same value again does nothing, which stops a child's echo event from looping
		// back through the listener.
		if (m_bDataChanged != bDataChanged) {
			// propagate the setting to the children
			if (m_groupFilterSection != null)
				m_groupFilterSection.setDataChanged(bDataChanged);
			if (m_dataFilterSection != null)
				m_dataFilterSection.setDataChanged(bDataChanged);
			boolean bOld = m_bDataChanged;
			m_bDataChanged = bDataChanged;
			firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bDataChanged);
		}
	}

	private class cPanelListener implements PropertyChangeListener {

		/**
		 * This method gets called when a bound property is changed.
		 * 
		 * @param e
		 *            A PropertyChangeEvent object describing the event source
		 *            and the property that has changed.
		 */

		public void propertyChange(PropertyChangeEvent e) {
			if (isListeningForChanges()) {
				// The new value must be a Boolean; null or any other type throws here.
				if (((Boolean) e.getNewValue()).booleanValue())
					setDataChanged(true);
				else
					setDataChanged(false);
			}
		}

	}

}
