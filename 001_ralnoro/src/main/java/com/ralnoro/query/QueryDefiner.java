package com.ralnoro.query;

import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.JDataSourceTree;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.visuals.DataFilterSection;
import com.ralnoro.query.visuals.DataItemListView;
import com.ralnoro.query.visuals.FilterTreeView;
import com.ralnoro.query.visuals.GroupFilterSection;
import com.ralnoro.query.visuals.JDataSourceTreeView;
import com.ralnoro.query.visuals.JReferableTreeView;
import com.ralnoro.query.visuals.OrderItemListView;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.TablesAndRelsSection;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * View class for defining queries
 * 
 * This Java Bean is a graphical user interface view for defining a query. It
 * shows a tree of the available data next to the sections selected by the
 * feature bits.
 * 
 * @see com.ralnoro.query.Query
 */
public class QueryDefiner extends StandardView implements Cloneable {
	/**
	 * Limit bits, kept apart from the feature bits below; some values overlap feature values, so
	 * never mix the two masks.
	 */
	public static final int NO_LIMITS = 0;

	public static final int READ_ONLY = 1;

	public static final int ONE_TABLE = 2;

	/**
	 * Same value as HAVING; only compare this against a limits mask.
	 */
	public static final int DISPLAY_ONLY = 512;

	/**
	 * Feature bits choose which sections _constructPanel builds. Value 4 and 128 are unused here.
	 */
	public static final int WHERE = 1;

	public static final int COLUMNLIST = 2;

	public static final int ORDERBY = 8;

	public static final int FORMAT = 16;

	public static final int METADATA_TREE = 32;

	public static final int REFERABLE_TREE = 64;

	public static final int DATA_ITEMS = 256;

	public static final int HAVING = 512;

	/**
	 * WHERE|COLUMNLIST|ORDERBY|FORMAT|REFERABLE_TREE|HAVING = 1+2+8+16+64+512 = 603. FORMAT counts
	 * as a section but builds none.
	 */
	public static final int STANDARD_FEATURES = WHERE | COLUMNLIST | ORDERBY
			| FORMAT | REFERABLE_TREE | HAVING;

	protected int m_features = 0;

	protected int m_limits = 0;

	protected JReferableTreeView m_referableTreeView;

	protected JDataSourceTreeView m_dataSourceTreeView;

	protected JPanel m_columnListSection;

	/**
	 * Generates a QueryDefiner with a new Query based upon a supplied
	 * DataSource
	 * 
	 * @param dataSource
	 *            data source of a Query to be constructed
	 * @param messages
	 *            message handler for the Query object, to deliver messages to
	 *            the user
	 */
	public QueryDefiner(DataSource dataSource, MessageHandler messages) {
		super(new Query(dataSource, messages));
		_initialize(STANDARD_FEATURES, 0);
	}

	/**
	 * Generates a QueryDefiner with a new Query based upon a supplied
	 * DataSource, with supplied features and limits
	 * 
	 * @param dataSource
	 *            data source of a Query to be constructed
	 * @param messages
	 *            message handler for the Query object, to deliver messages to
	 *            the user
	 * @param features
	 *            integer bits indicating features to be used in this display.
	 * @param limits
	 *            integer bits indicating limits to be imposed on the query
	 *            being worked with in this QueryDefiner
	 */
	public QueryDefiner(DataSource dataSource, MessageHandler messages,
			int features, int limits) {
		// The limits go into the new Query as well as this view.
		super(new Query(dataSource, messages, limits));
		_initialize(features, limits);
	}

	/**
	 * Generates a QueryDefiner with supplied model
	 * 
	 * Makes the supplied Query the "model" of the QueryDefiner view
	 * 
	 * @param query
	 *            the Query object to be used as the model for this view.
	 */
	public QueryDefiner(Query query) {
		super(query);
		// Takes the limits of the supplied query, so the view never has fewer limits than its
		// model.
		_initialize(STANDARD_FEATURES, query.getLimits());
	}

	/**
	 * Generates a QueryDefiner with supplied Query model, with specified
	 * features and limits for this view
	 * 
	 * @param query
	 *            the Query object to be used as the model for this view.
	 * @param features
	 *            integer bits indicating features to be used in this display.
	 * @param limits
	 *            integer bits indicating limits to be imposed on the query
	 *            being worked with in this QueryDefiner, in addition to the
	 *            limits of the query
	 */
	public QueryDefiner(Query query, int features, int limits) {
		super(query);
		// Extra limits are OR-ed onto the query's own; they can add limits, never remove them.
		_initialize(features, query.getLimits() | limits);
	}

	/**
	 * Must run after the model is set by the superclass constructor, since _constructPanel reads
	 * m_query.
	 */
	protected void _initialize(int features, int limits) {
		m_features = features;
		m_limits = limits;
		setBackground(SystemColor.control);
		_constructPanel();
	}

	/**
	 * Detaches this view from the model so the model no longer calls back into a closed view.
	 */
	public void closing() {
		m_query.removePropertyListener(this);
	}

	/**
	 * The copy is a new view with its own cloned Query and its own panel, so it shares neither
	 * m_query nor the child views with this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Builds a second set of components into the copy from the same feature and limit bits.
		QueryDefiner newObject = new QueryDefiner((Query) m_query.clone(), m_features, m_limits);
		newObject.addNotify();
		return newObject;
	}

	protected void _constructPanel() {
		JSplitPane splitter = new JSplitPane();
		splitter.setBorder(BorderFactory.createEmptyBorder());
		// The referable tree replaces the data source tree; exactly one of the two tree view
		// fields is set.
		if ((m_features & REFERABLE_TREE) != 0) {
			m_referableTreeView = new JReferableTreeView(m_query);
			splitter.setLeftComponent(m_referableTreeView);
		} else {
			JDataSourceTree dataSourceTree = new JDataSourceTree(m_query, m_query
					.getDataSource(), false);
			m_dataSourceTreeView = new JDataSourceTreeView(m_query,
					dataSourceTree);
			splitter.setLeftComponent(m_dataSourceTreeView);
		}
		// With one section it goes straight into the right side of splitter; with more, a vertical
		// pane holds them.
		JSplitPane parent = splitter;
		int nPosition = 0;
		// Counts FORMAT too, so FORMAT plus one real section still gives a vertical pane with only
		// one filled half.
		if (_getCountOfSections() > 1) {
			parent = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			parent.setBorder(BorderFactory.createEmptyBorder());
		}
		// The last section added decides the default action of the tree, until a press in another
		// section gives it that section's action
		if ((m_features & COLUMNLIST) != 0) {
			m_columnListSection = new TablesAndRelsSection(m_query, 1L);
			_addSection(parent, nPosition++, m_columnListSection);
		}
		if ((m_features & WHERE) != 0) {
			DataFilterSection dataFilterSection = new DataFilterSection(m_query,
					1L);
			_addSection(parent, nPosition++, dataFilterSection);
			if (m_referableTreeView != null) {
				_followSection(dataFilterSection, 1);
			}
		}
		if ((m_features & ORDERBY) != 0) {
			OrderItemListView orderItemListView = new OrderItemListView(m_query);
			_addSection(parent, nPosition++, orderItemListView);
			if (m_referableTreeView != null) {
				_followSection(orderItemListView, 5);
			}
		}
		if ((m_features & DATA_ITEMS) != 0) {
			DataItemListView dataItemListView = new DataItemListView(m_query);
			_addSection(parent, nPosition++, dataItemListView);
			if (m_referableTreeView != null) {
				_followSection(dataItemListView, 3);
			}
		}
		if ((m_features & HAVING) != 0) {
			GroupFilterSection groupFilterSection = new GroupFilterSection(
					m_query, 1L);
			_addSection(parent, nPosition++, groupFilterSection);
			if (m_referableTreeView != null) {
				_followSection(groupFilterSection, 2);
			}
		}
		// Must match the test above; otherwise parent is splitter itself and already holds the
		// section.
		if (_getCountOfSections() > 1) {
			parent.setBorder(BorderFactory.createEmptyBorder());
			splitter.setRightComponent(parent);
		}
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
		// Both 170-pixel positions are set after add; with one section parent is splitter, so the
		// same call runs twice.
		splitter.setDividerLocation(170);
		parent.setDividerLocation(170);
	}

	/**
	 * position 0 goes on top, any other position goes to the bottom; a bottom already taken is
	 * split again, its sections above the new one.
	 */
	protected void _addSection(JSplitPane parent, int position,
			Component section) {
		if (_getCountOfSections() > 1) {
			if (position == 0) {
				parent.setTopComponent(section);
			} else {
				Component bottom = parent.getBottomComponent();
				if (bottom != null) {
					section = new JSplitPane(JSplitPane.VERTICAL_SPLIT, bottom, section);
					((JSplitPane) section).setResizeWeight(0.5);
				}
				parent.setBottomComponent(section);
			}
		} else {
			parent.setRightComponent(section);
		}
	}

	/**
	 * Sets the tree's default action to the section's, now and on every mouse press in the
	 * section: a press that no component inside takes goes on to the section's listener.
	 */
	protected void _followSection(Component section, final int action) {
		m_referableTreeView.setDefaultAction(action);
		MouseListener follower = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				m_referableTreeView.setDefaultAction(action);
			}
		};
		section.addMouseListener(follower);
		if (section instanceof Container) {
			_addToMouseTakers((Container) section, follower);
		}
	}

	/**
	 * Adds the listener to the components inside container that already take mouse events: AWT
	 * gives a press to the innermost one with any mouse, motion or wheel listener (FilterTreeView
	 * takes them in processMouseEvent). One on any other would take the events of its parent.
	 */
	protected void _addToMouseTakers(Container container, MouseListener listener) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getMouseListeners().length + children[i].getMouseMotionListeners().length
					+ children[i].getMouseWheelListeners().length > 0 || children[i] instanceof FilterTreeView) {
				children[i].addMouseListener(listener);
			}
			if (children[i] instanceof Container) {
				_addToMouseTakers((Container) children[i], listener);
			}
		}
	}

	/**
	 * Counts the feature bits that stand for sections, FORMAT included; the tree bits are not
	 * counted.
	 */
	protected int _getCountOfSections() {
		int cSections = 0;
		if ((m_features & COLUMNLIST) != 0) {
			++cSections;
		}
		if ((m_features & WHERE) != 0) {
			++cSections;
		}
		if ((m_features & ORDERBY) != 0) {
			++cSections;
		}
		if ((m_features & FORMAT) != 0) {
			++cSections;
		}
		if ((m_features & DATA_ITEMS) != 0) {
			++cSections;
		}
		if ((m_features & HAVING) != 0) {
			++cSections;
		}
		return cSections;
	}

	/**
	 * Null unless COLUMNLIST was among the features.
	 */
	public TablesAndRelsSection getTablesAndRelsSection() {
		return (TablesAndRelsSection) m_columnListSection;
	}

	public Query getModel() {
		return m_query;
	}

	/**
	 * Reports the query's limits, not the extra limits this view may have added in m_limits.
	 */
	public int getLimits() {
		return m_query.getLimits();
	}

	public boolean getLimit(int requestedLimit) {
		return m_query.getLimit(requestedLimit);
	}

	/**
	 * Validates the current query
	 */
	public void validateQuery() {
		m_query.validateQuery();
	}

	/**
	 * Returns the SQL of the underlying query
	 */
	public String getSql() {
		return m_query.getSql();
	}

	/**
	 * Generates a select clause with column names for the QueryDefiners
	 * underlying Query
	 * 
	 * @return string with SQL "select ..." clause
	 * @see com.ralnoro.query.Query#getSelectedColumnString
	 */
	public String getSelectedColumnString() {
		return m_query.getSelectedColumnString();
	}

	/**
	 * Generates a where clause for the QueryDefiners underlying Query
	 * 
	 * @return string with SQL where clause
	 * @see com.ralnoro.query.Query#getWhereString
	 */
	public String getWhereString() {
		return m_query.getWhereString();
	}

	/**
	 * Generates an order by clause for the QueryDefiners underlying Query
	 * 
	 * @return string with SQL order by clause
	 * @see com.ralnoro.query.Query#getOrderByString
	 */
	public String getOrderByString() {
		return m_query.getOrderByString();
	}

	/**
	 * Generates a group by clause for the QueryDefiners underlying Query
	 * 
	 * @return string with SQL group by clause
	 * @see com.ralnoro.query.Query#getGroupByString
	 */
	public String getGroupByString() {
		return m_query.getGroupByString();
	}

	/**
	 * Generates a having clause for the QueryDefiners underlying Query
	 * 
	 * @return string with SQL having clause
	 * @see com.ralnoro.query.Query#getHavingString
	 */
	public String getHavingString() {
		return m_query.getHavingString();
	}

	/**
	 * Adds a table to the QueryDefiner's underlying query
	 * 
	 * @param tableName
	 *            name of the table to be added
	 * @return the Table object which was added with this call
	 * @see com.ralnoro.query.Query#addTable
	 */
	public Table setSelectedTable(String tableName) {
		return m_query.addTable(tableName);
	}

	/**
	 * Adds all columns from a specified table to a resulting query
	 * 
	 * @param table
	 *            a table whose columns are to be added
	 * @see com.ralnoro.query.Query#addResultItems(Table)
	 */
	public void addAllColumnsSelected(Table table) {
		m_query.addResultItems(table);
	}
}
