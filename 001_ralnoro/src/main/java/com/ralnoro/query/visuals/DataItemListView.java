/*
 * Shows a query's data items in a Swing table, one row per DataItem that can tie together a result
 * item, an order item and a group item. Columns cover inclusion in the results, aggregation, name
 * or alias, sort direction and sort priority, and buttons and popup menus insert, edit, delete and
 * reorder rows. The inner DataItemTableModel keeps the two sides in step: refresh rebuilds
 * m_dataItems from the query's result, order and group lists, and setValueAt and the move methods
 * write edits back into the query. The view listens to the query for result, group and order
 * changes, calling refresh and then _setState, while the model listens separately for table
 * deletions. Option flags fixed at construction decide which columns and buttons exist, and the
 * COL_* fields hold the resulting model column indexes, or -1 for a column that is absent.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.DataItem;
import com.ralnoro.query.models.DataItemList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.PropertyChangeConstants;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * run() only calls snapColumnsToSize, so the view itself can be handed to anything that expects a
 * Runnable to re-fit the column widths.
 */
public class DataItemListView extends StandardView implements Runnable
{
	/**
	 * Shared by all instances; every label, tooltip, message format and icon lookup in this class
	 * goes through it.
	 */
	static QueryResource bundle = new QueryResource(DataItemListView.class);
	// the list we display
	protected DataItemList m_dataItems;
	// guards setValueAt against re-entry
	protected boolean m_bSettingValue = false;
	/**
	 * Model row indexes are used directly as indexes into m_dataItems throughout this class, so
	 * row i of the table is element i of the list.
	 */
	protected JTable m_tableView;
	protected DataItemTableModel m_tableModel;
	protected JScrollPane m_scrollpane;
	protected JButton m_insertButton;
	protected JButton m_editButton;
	protected JButton m_deleteButton;
	protected JButton m_moveUpButton;
	protected JButton m_moveDownButton;
	/**
	 * The same combo box instance backs the sort priority cell editor; _refillPriorityChoice grows
	 * or shrinks its item list each time a priority cell starts editing.
	 */
	protected JComboBox m_sortPriorityChoice = null;
	/**
	 * Holds the blank, ascending and descending icons, in that order, and serves as the sort
	 * direction editor; setValueAt compares the chosen icon against m_ascendingIcon and
	 * m_descendingIcon to decide the sort.
	 */
	protected JComboBox m_sortDirectionChoice = null;
	protected ImageIcon m_ascendingIcon;
	protected ImageIcon m_descendingIcon;
	protected ImageIcon m_blankIcon;
	/**
	 * Its length is what getColumnCount returns, so choosing this array in the constructor fixes
	 * how many columns the table has; only the name and sort priority entries get text, while the
	 * other columns show icon header labels.
	 */
	protected String[] m_labels; // names of the columns
	/**
	 * Minimum and preferred pixel widths by column index, applied in the constructor;
	 * snapColumnsToSize sums column widths over this array's length and reads the name column's
	 * minimum from it.
	 */
	protected int[] m_minSize; // associate size of columns
	/**
	 * Sixteen localized ordinal names; an order item at zero-based position p is shown as
	 * m_priorityNames[p] when p is below 16, otherwise as the number p + 1.
	 */
	protected String[] m_priorityNames;
	/**
	 * Model column indexes, rewritten by the constructor for the chosen layout and set to -1 for a
	 * column that is not shown; because getValueAt and setValueAt compare col against these
	 * fields, a -1 never matches a real column.
	 */
	protected int COL_IN_RESULTS = 0;
	protected int COL_AGGREGATE = 1;
	protected int COL_DATA_ITEM = 2;
	protected int COL_SORT_DIRECTION = 3;
	protected int COL_SORT_PRIORITY = 4;
	/**
	 * Bit flags combined with | and tested with &; for example NO_EDIT_BUTTON | NO_DELETE_BUTTON
	 * is 0x5, which leaves the insert and move buttons in place and all columns the query allows.
	 */
	public final static long NO_OPTIONS = 0x0;
	public final static long NO_EDIT_BUTTON = 0x1;
	public final static long NO_INSERT_BUTTON = 0x2;
	public final static long NO_DELETE_BUTTON = 0x4;
	public final static long NO_MOVEMENT_BUTTONS = 0x8;
	public final static long NO_AGGREGATE_COLUMN = 0x10;
	public final static long NO_IN_RESULTS_COLUMN = 0x20;
	protected long m_optionFlags = NO_OPTIONS;

	////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	////////////////////////////////////////////////

	public DataItemListView(Query query)
	{
		// Equivalent to passing NO_OPTIONS: every button, plus every column the query's layout
		// allows.
		this(query, NO_OPTIONS);
	}
//	--------------------------------------------------------------------------	  

	public DataItemList getCurrentDataItems()
	{
		// Returns the field itself, so changes made through the returned list bypass the table
		// model and fire no table events.
		return this.m_dataItems;
	}
//	--------------------------------------------------------------------------	  			

	public DataItemListView(Query query, long optionFlags)
	{
		// The options are stored before any layout decision because every branch below reads them.
		super(query);
		m_optionFlags = optionFlags;

		// Starting widths per column kind; the arrays built below use them as both minimum and
		// preferred widths.
		int minWidthInResults = 20;
		int minWidthAggregate = 25;
		int minWidthDataItem = 115;
		int minWidthSortDirection = 34;
		int minWidthSortPriority = 80;
		// Starts empty; the refresh call right after the model is built fills it from the query.
		m_dataItems = new DataItemList();
		m_priorityNames = new String[16];
		m_priorityNames[0] = new String(bundle.getString("Common.First.txt"));
		m_priorityNames[1] = new String(bundle.getString("Common.Second.txt"));
		m_priorityNames[2] = new String(bundle.getString("Common.Third.txt"));
		m_priorityNames[3] = new String(bundle.getString("Common.Fourth.txt"));
		m_priorityNames[4] = new String(bundle.getString("Common.Fifth.txt"));
		m_priorityNames[5] = new String(bundle.getString("Common.Sixth.txt"));
		m_priorityNames[6] = new String(bundle.getString("Common.Seventh.txt"));
		m_priorityNames[7] = new String(bundle.getString("Common.Eight.txt"));
		m_priorityNames[8] = new String(bundle.getString("Common.Ninth.txt"));
		m_priorityNames[9] = new String(bundle.getString("Common.Tenth.txt"));
		m_priorityNames[10] = new String(bundle.getString("Common.Eleventh.txt"));
		m_priorityNames[11] = new String(bundle.getString("Common.Twelfth.txt"));
		m_priorityNames[12] = new String(bundle.getString("Common.Thirteenth.txt"));
		m_priorityNames[13] = new String(bundle.getString("Common.Fourteenth.txt"));
		m_priorityNames[14] = new String(bundle.getString("Common.Fifteenth.txt"));
		m_priorityNames[15] = new String(bundle.getString("Common.Sixteenth.txt"));
		// The sort columns exist only when getPrimaryQuery() is null; in the other branch both
		// sort indexes are set to -1.
		if(query.getPrimaryQuery()== null)
		{
			// Neither column suppressed: five columns at the default indexes, in results 0,
			// aggregate 1, name 2, sort direction 3 and sort priority 4.
			if((m_optionFlags & NO_AGGREGATE_COLUMN) == 0 && (m_optionFlags & NO_IN_RESULTS_COLUMN) == 0)
			{
            //grouping: display the InResults column as well as the Aggregate column
			m_labels = new String[]
			{"", "", "", "", ""};
			m_labels[COL_DATA_ITEM] = bundle.getString("DataItemListView.Header.Name.txt");
			m_labels[COL_SORT_PRIORITY] = bundle.getString("DataItemListView.Header.SortPriority.txt");
			m_minSize = new int[]
			{minWidthAggregate, minWidthDataItem, minWidthInResults, minWidthSortDirection, minWidthSortPriority};
			}
			else if((m_optionFlags & NO_IN_RESULTS_COLUMN) != 0)
			{
				// NO_IN_RESULTS_COLUMN set: four columns, and every index shifts left by one, so
				// aggregate becomes 0 and sort priority 3; the label slots use the old indexes
				// minus one, which are the new ones.
				m_labels = new String[]
				{"", "", "", ""};
				m_labels[COL_DATA_ITEM - 1] = bundle.getString("DataItemListView.Header.Name.txt");
				m_labels[COL_SORT_PRIORITY - 1] = bundle.getString("DataItemListView.Header.SortPriority.txt");
				m_minSize = new int[]
				{minWidthDataItem, minWidthInResults, minWidthSortDirection, minWidthSortPriority};
				COL_IN_RESULTS = -1;
				COL_AGGREGATE = 0;
				COL_DATA_ITEM = 1;
				COL_SORT_DIRECTION = 2;
				COL_SORT_PRIORITY = 3;
			}
			else
			{
				// Only NO_AGGREGATE_COLUMN set: four columns with in results still at 0, name at 1
				// and the sort columns at 2 and 3.
				m_labels = new String[]
				{"", "", "", ""};
				m_labels[COL_DATA_ITEM - 1] = bundle.getString("DataItemListView.Header.Name.txt");
				m_labels[COL_SORT_PRIORITY - 1] = bundle.getString("DataItemListView.Header.SortPriority.txt");
				m_minSize = new int[]
				{minWidthAggregate, minWidthInResults, minWidthSortDirection, minWidthSortPriority};
				COL_AGGREGATE = -1;
				COL_DATA_ITEM = 1;
				COL_SORT_DIRECTION = 2;
				COL_SORT_PRIORITY = 3;
			}
		}
		else
		{
			// Query with a primary query: no sort columns; with the aggregate column kept there
			// are three columns at indexes 0 to 2.
			if((m_optionFlags & NO_AGGREGATE_COLUMN) == 0)
			{
				m_labels = new String[]
				{"", "", ""};
				m_labels[COL_DATA_ITEM] = bundle.getString("DataItemListView.Header.Name.txt");
				m_minSize = new int[]
				{minWidthInResults, minWidthDataItem, minWidthInResults};
				COL_SORT_DIRECTION = -1;
				COL_SORT_PRIORITY = -1;
			}
			else
			{
				// Aggregate column suppressed as well: two columns, in results at 0 and name at 1.
				m_labels = new String[]
				{"", ""};
				m_labels[COL_DATA_ITEM - 1] = bundle.getString("DataItemListView.Header.Name.txt");
				m_minSize = new int[]
				{minWidthInResults, 100};
				COL_AGGREGATE = -1;
				COL_DATA_ITEM = 1;
				COL_SORT_DIRECTION = -1;
				COL_SORT_PRIORITY = -1;
			}
		}
		// The model is created only after m_labels and the COL_* indexes are settled, because the
		// table reads getColumnCount and cell values from it.
		m_tableModel = new DataItemTableModel(query);
		
		m_tableView = new DataItemListTable(this, m_tableModel);
			
		// Swing shows per-cell tooltips only for components registered with the shared manager;
		// generateToolTipText builds the text for each cell.
		ToolTipManager.sharedInstance().registerComponent(m_tableView);
			
		((DataItemTableModel) m_tableView.getModel()).refresh();
		// Single selection means getSelectedRow names the one item that edit, delete and the move
		// actions work on.
		m_tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		MouseInputAdapter mouseListener = new DataItemListRowMouseHandler(this);
		
		m_tableView.addMouseListener(mouseListener);

		// Changes to the query's result, group or order items arrive in modelChangeCallback;
		// closing removes this listener again.
		query.addPropertyListener(this, PCA_RESULT_ITEMS | PCA_GROUP_ITEMS | PCA_ORDER_ITEMS);

		// Columns are fetched by index right after the table is built, before any column can have
		// been dragged, so these indexes are still the model indexes.
		for(int n = 0; n < m_minSize.length; ++n)
		{
			m_tableView.getColumnModel().getColumn(n).setMinWidth(m_minSize[n]);
			m_tableView.getColumnModel().getColumn(n).setPreferredWidth(m_minSize[n]);
			
			// The in-results and sort direction columns get a fixed width because their maximum
			// equals their minimum; when COL_SORT_DIRECTION is -1 it never matches n.
			if(n == COL_IN_RESULTS || n == COL_SORT_DIRECTION)
			{
				m_tableView.getColumnModel().getColumn(n).setMaxWidth(m_minSize[n]);
			}
		}
				
		// With automatic resizing off, the table does not fit itself to the viewport;
		// snapColumnsToSize widens or shrinks the name column instead.
		m_tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
		// start editing data item cells without waiting for a click count
		TableCellEditor editor = m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).getCellEditor();
		// A column with no editor of its own returns null from getCellEditor, which fails the
		// instanceof test, so nothing changes in that case.
		if(editor instanceof DefaultCellEditor)
		{
			((DefaultCellEditor) editor).setClickCountToStart(0);
		}
		
		if(COL_IN_RESULTS != -1)
		{
			// The same null case applies to the checkbox column; only an installed
			// DefaultCellEditor gets the one-click start.
			editor = m_tableView.getColumnModel().getColumn(COL_IN_RESULTS).getCellEditor();
			if(editor instanceof DefaultCellEditor)
			{
				((DefaultCellEditor) editor).setClickCountToStart(1);	
			}
		}
		// Aggregate cells are edited through a combo that AggregateCellEditor fills per row; the
		// header shows an icon label instead of text.
		if(COL_AGGREGATE != -1)
		{
			m_tableView.getColumnModel().getColumn(COL_AGGREGATE).setCellEditor(new AggregateCellEditor());
			JLabel aggLabel = new JLabel(ImageHandler.getImageIcon(bundle, "aggregateIcon"));
			aggLabel.setOpaque(true);
			aggLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			aggLabel.setToolTipText(bundle.getString("DataItemListView.Tip.Aggregate.txt"));
			// JComponentCellRenderer returns the header value itself as the component to paint, so
			// each header value set here must be a component such as this label.
			m_tableView.getColumnModel().getColumn(COL_AGGREGATE).setHeaderRenderer(new JComponentCellRenderer());
			m_tableView.getColumnModel().getColumn(COL_AGGREGATE).setHeaderValue(aggLabel);
			m_tableView.getTableHeader().revalidate();			
		}
		if(COL_IN_RESULTS != -1)
		{
			JLabel resultsLabel = new JLabel(ImageHandler.getImageIcon(bundle, "dataSetIcon"));
			resultsLabel.setOpaque(true);
			resultsLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			resultsLabel.setToolTipText(bundle.getString("DataItemListView.Tip.Results.txt"));
			m_tableView.getColumnModel().getColumn(COL_IN_RESULTS).setHeaderRenderer(new JComponentCellRenderer());
			m_tableView.getColumnModel().getColumn(COL_IN_RESULTS).setHeaderValue(resultsLabel);
			m_tableView.getTableHeader().revalidate();
		}		
		// The sort direction header is an icon label only; its slot in m_labels has no text.
		if(COL_SORT_DIRECTION != -1)
		{
			JLabel sortDirLabel = new JLabel(ImageHandler.getImageIcon(bundle, "sortHeaderIcon"));
			sortDirLabel.setOpaque(true);
			sortDirLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			sortDirLabel.setToolTipText(bundle.getString("DataItemListView.Tip.Direction.txt"));
			m_tableView
				.getColumnModel()
				.getColumn(COL_SORT_DIRECTION)
				.setHeaderRenderer(new JComponentCellRenderer());
			m_tableView.getColumnModel().getColumn(COL_SORT_DIRECTION).setHeaderValue(sortDirLabel);
			m_tableView.getTableHeader().revalidate();			
		}		
		if(COL_SORT_PRIORITY != -1)
		{
			// COL_SORT_PRIORITY is a valid index here because this branch runs only when it is not
			// -1, and its label text was set in the layout branches above.
			JLabel sortPriorityLabel = new JLabel(m_labels[COL_SORT_PRIORITY], SwingConstants.CENTER);
			sortPriorityLabel.setOpaque(true);
			sortPriorityLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			sortPriorityLabel.setToolTipText(bundle.getString("DataItemListView.Tip.SortOrder.txt"));
			m_tableView
				.getColumnModel()
				.getColumn(COL_SORT_PRIORITY)
				.setHeaderRenderer(new JComponentCellRenderer());
			m_tableView.getColumnModel().getColumn(COL_SORT_PRIORITY).setHeaderValue(sortPriorityLabel);
			m_tableView.getTableHeader().revalidate();
		}		
		// COL_DATA_ITEM is 1 or 2 in every layout, never -1, so this header is always installed.
		if(COL_DATA_ITEM != -1)
		{
			JLabel dataItemLabel = new JLabel(m_labels[COL_DATA_ITEM], SwingConstants.CENTER);
			dataItemLabel.setOpaque(true);
			dataItemLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			dataItemLabel.setToolTipText(bundle.getString("DataItemListView.Tip.Name.txt"));
			m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).setHeaderRenderer(new JComponentCellRenderer());
			m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).setHeaderValue(dataItemLabel);
			m_tableView.getTableHeader().revalidate();
		}		
		// the sort direction column
		m_sortDirectionChoice = new JComboBox();
		m_sortDirectionChoice.setBackground(SystemColor.window);
		// The combo's items are these three icon objects, and getValueAt returns the same
		// instances, so the editor can select the current cell value by equality.
		m_blankIcon = ImageHandler.getImageIcon(bundle, "blankIcon");
		m_ascendingIcon = ImageHandler.getImageIcon(bundle, "ascendingIcon");
		m_descendingIcon = ImageHandler.getImageIcon(bundle, "descendingIcon");
		m_sortDirectionChoice.addItem(m_blankIcon);
		m_sortDirectionChoice.addItem(m_ascendingIcon);
		m_sortDirectionChoice.addItem(m_descendingIcon);
		
		// finally, put a combobox into the sort direction column
		if(COL_SORT_DIRECTION != -1)
		{
			// The combo is built whatever the layout, but it is only installed as an editor when
			// the sort direction column exists.
			m_tableView.getColumnModel().getColumn(COL_SORT_DIRECTION).setCellEditor(
				new DefaultCellEditor(m_sortDirectionChoice));
		}
			
		// Starts empty; _refillPriorityChoice adds the no-sort entry and the ordinal names when a
		// priority cell is first edited.
		m_sortPriorityChoice = new JComboBox();
		// finally, put a combobox into the sort priority column
		if(COL_SORT_PRIORITY != -1)
		{
			m_tableView.getColumnModel().getColumn(COL_SORT_PRIORITY)
				.setCellEditor(new PriorityCellEditor(m_sortPriorityChoice));
		}

		// the scrollpane
		m_scrollpane = new DataItemListScrollPane(this, m_tableView);
		// Clicks that reach the scroll pane itself rather than the table go to a separate handler.
		m_scrollpane.addMouseListener(new DataItemListEmptyAreaMouseHandler(this));

		// Showing or hiding the vertical scrollbar changes the width left for the table, so
		// VertScrollBarListener re-fits the columns at those moments.
		m_scrollpane.getVerticalScrollBar().addComponentListener(new VertScrollBarListener());

		// only add insert button if requested
		if((m_optionFlags & NO_INSERT_BUTTON) == 0)
		{
			m_insertButton = new JButton(bundle.getString("Standard.ButtonLabel.Insert....txt"));
			m_insertButton.addActionListener(new InsertButtonHandler());
			m_insertButton.setToolTipText(bundle.getString("DataItemListView.Tip.Insert.txt"));
		}
		
		if((m_optionFlags & NO_EDIT_BUTTON) == 0)
		{
			m_editButton = new JButton(bundle.getString("Standard.ButtonLabel.Edit....txt"));
			m_editButton.addActionListener(new EditButtonHandler());
			m_editButton.setToolTipText(bundle.getString("DataItemListView.Tip.Edit.txt"));
		}
		
		if((m_optionFlags & NO_DELETE_BUTTON) == 0)
		{
			m_deleteButton = new JButton(bundle.getString("Standard.ButtonLabel.Delete.txt"));
			m_deleteButton.addActionListener(new DeleteButtonHandler());
			m_deleteButton.setToolTipText(bundle.getString("DataItemListView.Tip.Delete.txt"));
		}

		if((m_optionFlags & NO_MOVEMENT_BUTTONS) == 0)
		{
			m_moveUpButton = new JButton(bundle.getString("Standard.ButtonLabel.MoveUp.txt"));
			m_moveUpButton.setMargin(new Insets(2, 2, 2, 2));
			m_moveUpButton.addActionListener(new MoveButtonHandler("Up"));
			m_moveUpButton.setToolTipText(bundle.getString("DataItemListView.Tip.MoveUp.txt"));
			m_moveDownButton = new JButton(bundle.getString("Standard.ButtonLabel.MoveDown.txt"));
			m_moveDownButton.setMargin(new Insets(2, 2, 2, 2));
			m_moveDownButton.addActionListener(new MoveButtonHandler("Down"));
			m_moveDownButton.setToolTipText(bundle.getString("DataItemListView.Tip.MoveDown.txt"));
		}
		
		// ButtonBar input: components interleaved with Integer gap sizes, each button followed by
		// a gap of 6 and a gap of 12 placed before the move buttons.
		Vector buttons = new Vector();
		// add Insert button
		if(m_insertButton != null)
		{
			buttons.addElement(m_insertButton);
			buttons.addElement(new Integer(6));
		}
		
		// add Edit Button
		if(m_editButton != null)
		{
			buttons.addElement(m_editButton);
			buttons.addElement(new Integer(6));
		}
		
		// add Delete button
		if(m_deleteButton != null)
		{
			buttons.addElement(m_deleteButton);
			buttons.addElement(new Integer(6));
		}
		
		// add a larger gap before the move buttons
		buttons.addElement(new Integer(12));

		// add Move up and move down buttons here if they exist
		if(m_moveUpButton != null)
		{
			buttons.addElement(m_moveUpButton);
			buttons.addElement(new Integer(6));
			buttons.addElement(m_moveDownButton);
			buttons.addElement(new Integer(6));
		}

		JScrollPane bbarScrollPane;
		// Without move buttons the bar never scrolls and gets an 8-pixel left margin; with them it
		// may scroll vertically as needed.
		if((m_optionFlags & NO_MOVEMENT_BUTTONS) != 0)
		{
			ButtonBar bbar = new ButtonBar(3, buttons, new Insets(0, 4, 0, 4), true);
			bbarScrollPane = new JScrollPane(bbar, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			bbarScrollPane.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));
		}
		else
		{
			ButtonBar bbar = new ButtonBar(3, buttons, new Insets(0, 10, 0, 20), true);
			bbarScrollPane = new JScrollPane(bbar, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); 
			bbarScrollPane.setBorder(BorderFactory.createEmptyBorder());
		}

		//layout
		//we use a borderlayout
		// center being to expand property view (with scrollbars as nec.) and
		// east being a constant width for our buttonbar
		setLayout(new BorderLayout());
		// The table fills the center of the BorderLayout while the button bar takes the east edge
		// at its own width.
		add(m_scrollpane);
		add(bbarScrollPane, BorderLayout.EAST);

		// by default, take the first entry, if it exists
		try
		{
			// JTable throws when row 0 does not exist, so on an empty table the empty catch leaves
			// nothing selected.
			m_tableView.setRowSelectionInterval(0, 0);
		} catch(Throwable e)
		{
			;
		}
		
		// Sets the starting enabled state of the buttons for the current selection.
		_setState();
		//setup our minimum size as 0,0 so we look sane in
		//splitpane...
		setMinimumSize(new Dimension(0, 0));
		// A lowered bevel outside and 12-pixel padding inside, with 6 on the right.
		setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(
					BevelBorder.LOWERED,
					SystemColor.controlLtHighlight,
					SystemColor.controlHighlight,
					SystemColor.controlDkShadow,
					SystemColor.controlShadow),
				BorderFactory.createEmptyBorder(12, 12, 12, 6)));
		m_query.enableHelpKey(this, "Panel.DataItemListView");
	}

	/**
	 * get the button that pops up an edit dialog.
	 * This is so outer components can programmatically press the button to pop up the
	 * dialog.
	 *
	 * @return the edit button, or null if it is not shown
	 */
	public JButton getEditButton()
	{
		return m_editButton;
	} 

	/**
	 * Null when NO_INSERT_BUTTON was given; getDeleteButton below is likewise null with
	 * NO_DELETE_BUTTON.
	 */
	public JButton getInsertButton()
	{
		return m_insertButton;
	} 

	public JButton getDeleteButton()
	{
		return m_deleteButton; 
	}	

	/**
	 * Builds tooltip text from the data item behind the cell under the mouse, and returns null
	 * where no tip is wanted, such as below the last row or over an empty cell.
	 */
	final String generateToolTipText(MouseEvent e)
	{
		int row = m_tableView.rowAtPoint(e.getPoint());
		int col = m_tableView.columnAtPoint(e.getPoint());
		if(row >= m_dataItems.size())
		{
			return null;
		}
		// The view column is converted to a model index so the comparisons against the COL_*
		// fields hold even after columns have been dragged.
		col = m_tableView.convertColumnIndexToModel(col);

		DataItem item = m_dataItems.elementAt(row);
		Object cell = m_tableView.getValueAt(row, col);
		if(cell == null)
		{
			return null; //cell is empty
		}
		// An aggregated item shows its function's description, a grouped item a fixed group tip,
		// and a plain item no tip.
		if(col == COL_AGGREGATE)
		{
			if(item.getAggregation() != null)
			{
				return item.getAggregation().getFunctionDescription();
			}
			if(item.getGroupItem() != null)
			{
				return bundle.getString("DataItemListView.Tip.Group.txt");
			}
			return null;
		}
		// For this column getValueAt returns a Boolean, so the cast holds; the tip states whether
		// the item is in the result set.
		if(col == COL_IN_RESULTS)
		{
			if(!((Boolean) cell).booleanValue())
			{
				return bundle.getString("DataItemListView.Tip.notInResultSet.txt");
			}
			return bundle.getString("DataItemListView.Tip.isInResultSet.txt");
		}
		if(col == COL_DATA_ITEM)
		{
			Expression exp = item.getExpression();
			// For a plain column reference the tip is the column's label when the code finds it
			// differs from the name, otherwise a formatted text naming the column and its parent
			// table.
			if(exp instanceof ColumnExpression)
			{
				ColumnExpression colExp = (ColumnExpression) exp;
				String colLabel = colExp.getColumn().getLabel();
				if(colLabel != null && colLabel != colExp.getColumn().getName())
				{
					return colLabel;
				}
				return bundle.messageString("DataItemListView.TipColInTable.fmt.txt",
					colExp.getColumn().getName(), colExp.getColumn().getParent().getName());
			} 
			else if(exp instanceof CompoundExpression && item.isAggregation())
			{
				CompoundExpression compExp = (CompoundExpression) exp;
				// For an aggregation the tip names the current function and the column it is
				// applied to when the primary parameter is a column; a negative primary index or a
				// non-column parameter gives no tip.
				if(compExp.getCurrentFunction().getPrimaryParameterIndex() >= 0)
				{
					Expression insides =
						compExp.getParameter(compExp.getCurrentFunction().getPrimaryParameterIndex());
					if(insides instanceof ColumnExpression)
					{
						ColumnExpression aggedCol = (ColumnExpression) insides;
						String aggColLabel = aggedCol.getColumn().getLabel();
						if(aggColLabel != null && aggColLabel != aggedCol.getColumn().getName())
						{
							return bundle.messageString(
								"DataItemListView.TipFunctionAppliedTo.fmt.txt",
								compExp.getCurrentFunction().getName(), aggColLabel);
						}
						return bundle.messageString(
							"DataItemListView.TipFunctionAppliedToColInParent.fmt.txt",
							compExp.getCurrentFunction().getName(),
							aggedCol.getColumn().getName(),
							aggedCol.getColumn().getParent().getName());
					}
					return null;
				}
				return null;
			}
			// Any other expression falls back to its string form.
			return exp.toString();
		}
		// Matches getValueAt: directions 0 and 1 both give the ascending tip, 2 the descending
		// tip, and no order item the no-sort tip; any other direction gives none.
		if(col == COL_SORT_DIRECTION)
		{
			if(item.getOrderItem() == null)
			{
				return bundle.getString("DataItemListView.Tip.SortNone.txt");
				
			} else if(item.getOrderItem().getSortingDirection() == 1)
			{
				return bundle.getString("DataItemListView.Tip.SortAsc.txt");
				
			} else if(item.getOrderItem().getSortingDirection() == 2)
			{
				return bundle.getString("DataItemListView.Tip.SortDesc.txt");
				
			} else if(item.getOrderItem().getSortingDirection() == 0)
			{
				return bundle.getString("DataItemListView.Tip.SortAsc.txt");
			}
			return null;
		}
		if(col == COL_SORT_PRIORITY)
		{
			if(item.getOrderItem() == null)
			{
				return null;
			}
			// Zero-based position of the item's order item in the query; positions 0 to 2 have
			// their own tips and every later position shares a generic one.
			int index = m_query.getPositionForOrderItem(item.getOrderItem());
			if(index == 0)
			{
				return bundle.getString("DataItemListView.Tip.SortPriorityFirst.txt");
			}
			if(index == 1)
			{
				return bundle.getString("DataItemListView.Tip.SortPrioritySecond.txt");
			}
			if(index == 2)
			{
				return bundle.getString("DataItemListView.Tip.SortPriorityThird.txt");
			}
			return bundle.getString("DataItemListView.Tip.SortPriority.txt");
		}
		return null;
	}

	/**
	 * Fulfils Runnable by re-fitting the column widths.
	 */
	public void run()
	{
		snapColumnsToSize();
	}

	////////////////////////////////////////////////
	//
	// QueryComponentInterface methods
	//
	////////////////////////////////////////////////

	public void closing()
	{
		//remove our listeners...
		m_query.removePropertyListener(this);
	}

	////////////////////////////////////////////////
	//
	// PropertyChangeListener methods
	//
	////////////////////////////////////////////////
	public void modelChangeCallback(ModelChangeEvent event)
	{
		((DataItemTableModel) m_tableView.getModel()).refresh(); // actual model knows how to add/delete

		// The table model is refreshed for every event, but button states are recomputed only when
		// the event reports a structure change.
		if (event.isStructureChange())
		{
			_setState();
		}
	}

	////////////////////////////////////////////////
	//
	// button handling
	//
	////////////////////////////////////////////////
	// we bring up a property dialog for a new data item
	public void onInsert()
	{
		// busyOn and busyOff bracket the work; when an exception is caught, busyOff runs in the
		// catch and again after it.
		busyOn();
		// Kept so a row can be selected again after the table has been rebuilt.
		int curRow = m_tableView.getSelectedRow();
		try
		{
			DataItem item = null;
			Expression expression =
				new UnparsedExpression(bundle.getString("Common.uninitializedinBrackets.txt"));

			// Drops any open cell edit without committing it, before a row is inserted.
			cancelEdits();
			// The new item goes in at row 0 with a placeholder expression so the dialog has an
			// item to edit.
			item = m_tableModel.addNewItem(expression, 0);
			// When the query already has aggregated result items, the new item is grouped on its
			// own expression from the start.
			if (m_query.hasAggregatedRI())
			{
				// aggregate table
				item.setGroupItem(new GroupItem(m_query, expression));
			}

			// If a failure has been recorded, the placeholder row is removed and the method
			// returns without firing the table and property events below.
			if (failureHasOccurred())
			{
				m_tableModel.removeItem(item);
				busyOff();
				return;
			}
			// The dialog edits this item in place and is also given the whole list.
			DataItemPropertyView propertyPanel = new DataItemPropertyView(m_query, m_dataItems, item);
			QueryComponentDialog editDialog =
				new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel,
				"DataItem.Title.txt");
			propertyPanel.setReturnState(true);
			editDialog.setModal(true);
			editDialog.pack();
			WindowUtil.centerOverWindow(editDialog, this);
			editDialog.setVisible(true);

			// If the user cancels the dialog, remove the data item we have added.
			if (editDialog.getReturnValue() == 2)
			{
				m_tableModel.removeItem(item);
				endQueryChange();
			} else
			{
				// grouping code
				if (item.isAggregation())
				{
					// An insert that ends as an aggregation triggers the auto-grouping rule in
					// _autoGroup.
					m_tableModel._autoGroup();
				}
			}
			propertyPanel.closing();
		} catch(Throwable t)
		{
			busyOff();
			m_query.getMessageHandler().addInternalError(t);
		}
		// A full table-changed event follows because the dialog may have altered any column of the
		// rows.
		busyOff();
		TableModelEvent event = new TableModelEvent(m_tableModel);
		m_tableModel.fireTableChanged(event);
		_setState();
		firePropertyChanges();
		// The old row index is reused as-is; if the new item stayed at row 0, that index now falls
		// on the item just above the one selected before, for example old row 3 now selects the
		// item that was at row 2.
		if ( curRow > -1 )
		{
			m_tableView.setRowSelectionInterval( curRow, curRow ) ;
		}  
	}
//	--------------------------------------------------------------------------		

	// we bring up a property dialog for the selected data item
	public void onEdit()
	{
		// Same busy bracketing and error reporting as onInsert.
		busyOn();
		int curRow = m_tableView.getSelectedRow();
		QueryComponentInterface propertyPanel = null;

		try
		{
			// Null when nothing is selected, in which case calling isAggregation throws and the
			// catch below reports it as an internal error.
			DataItem item = getSelectedItem();
			// Recorded before the dialog opens so auto-grouping runs only when the dialog returned
			// 1 and the edit turned a non-aggregate into an aggregate.
			boolean bStartedAsAggregate = item.isAggregation();
			
			cancelEdits();
			propertyPanel = new DataItemPropertyView(m_query, m_dataItems, item);
			QueryComponentDialog editDialog =
				new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel,
				"DataItem.Title.txt");
			editDialog.setModal(true);
			editDialog.pack();
			WindowUtil.centerOverWindow(editDialog, this);
			editDialog.setVisible(true);
			
			if(editDialog.getReturnValue() == 1 && !bStartedAsAggregate 
					&& item.isAggregation() )
			{
				m_tableModel._autoGroup();
			}
		} catch(Throwable t)
		{
			busyOff();
			m_query.getMessageHandler().addInternalError(t);
		}
		busyOff();
		// Fire event to (also) force an update of the table
		TableModelEvent event = new TableModelEvent(m_tableModel);
		m_tableModel.fireTableChanged(event);
		// Call closing since that will remove the listener as well
		if (propertyPanel != null)	
		{
			propertyPanel.closing();
		}
		_setState();
		firePropertyChanges();
		MessageUtil.displayMessages(m_query.getMessageHandler());
		// Restores the row index that was selected before the dialog opened.
		m_tableView.setRowSelectionInterval( curRow, curRow ) ;
	}
//	--------------------------------------------------------------------------		

	// delete the selected data item
	public void onDelete()
	{
		// Same busy bracketing and error reporting as onInsert.
		busyOn();
		int curRow = m_tableView.getSelectedRow();
		try
		{
			cancelEdits();
			DataItem item = getSelectedItem();
			if(item != null)
			{
				// The query side is updated first, then the row is dropped from the list by its
				// current index.
				item.deleteFromQuery();
				m_tableModel.removeRow(m_tableView.getSelectedRow());
			}
			_setState();
		} catch(Throwable t)
		{
			busyOff();
			m_query.getMessageHandler().addInternalError(t);
		}
		busyOff();
		firePropertyChanges();
		// The selection follows the deletion: when curRow is now past the last row the row above
		// is chosen, for example deleting row 4 of 5 leaves 4 rows and selects row 3; otherwise
		// the same index is kept, which now holds the next item.
		if ( m_tableView.getModel().getRowCount() > 0 )
		{
		  if (m_tableView.getModel().getRowCount() <= curRow &&
		  	  m_tableView.getModel().getRowCount() > 0)
		  {
		    m_tableView.setRowSelectionInterval( curRow - 1, curRow - 1) ;
		  }
		  else
		  {
		    m_tableView.setRowSelectionInterval( curRow, curRow) ;
		  }
		}
	}
//	--------------------------------------------------------------------------		

	public void onMoveFirst()
	{
		
		// The selected row moves to index 0, the query's result item order is adjusted to match,
		// and row 0 is selected and scrolled into view.
		int index = m_tableView.getSelectedRow();
		int rowToMakeVisible = 0;
		cancelEdits();
		m_tableModel.moveRowToFirst(index);
		rowToMakeVisible = 0;
		firePropertyChanges();
		//select the new index
		//  so that the highlight move with the rows
		m_tableView.setRowSelectionInterval(0, 0);
		m_tableView.scrollRectToVisible(m_tableView.getCellRect(rowToMakeVisible, COL_DATA_ITEM, true));
	}

	public void onMoveLast()
	{
		int index = m_tableView.getSelectedRow();
		int rowToMakeVisible = 0;
		// Taken before the move; moving a row does not change the count, so numRI - 1 is the last
		// row afterwards.
		int numRI = m_tableModel.getRowCount();
		cancelEdits();
		m_tableModel.moveRowToLast(index);
		rowToMakeVisible = numRI - 1;
		firePropertyChanges();
		//select the new index
		//  so that the highlight move with the rows
		m_tableView.setRowSelectionInterval(numRI - 1, numRI - 1);
		m_tableView.scrollRectToVisible(m_tableView.getCellRect(rowToMakeVisible, COL_DATA_ITEM, true));
	}

	////////////////////////////////////////////////
	//
	// ListSelectionListener methods
	//
	////////////////////////////////////////////////

	/**
	 * update the button states for the selection.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		_setState();
	}

	/**
	 * Recomputes the enabled state of the buttons from the selection; when rows exist and none is
	 * selected, row 0 is selected first.
	 */
	protected void _setState()
	{
		// enable/disable buttons based on selection
		// which row is selected ?
		int nSelected = m_tableView.getSelectedRow();
		
		if ( nSelected == -1 && m_tableView.getRowCount() > 0 )
		{
			m_tableView.setRowSelectionInterval( 0, 0 ) ;
			nSelected = m_tableView.getSelectedRow() ;
		}
		
		// A selection index past the last row is treated as no selection.
		if ( m_tableView.getRowCount() == 0 || nSelected > m_tableView.getRowCount() - 1 )
		{
			nSelected = -1 ;
		}
		// how many datatiems are there ?
		int cDataItems = m_dataItems.size();

		// can we up or down
		boolean bCanMoveUp, bCanMoveDown;
		// Example: with 3 items, row 0 enables only move down, row 1 enables both, and row 2
		// enables only move up.
		if(nSelected == -1)
		{
			bCanMoveUp = false;
			bCanMoveDown = false;
		} else
		{
			if(nSelected == 0)
			{
				bCanMoveUp = false;
				bCanMoveDown = (cDataItems > 1);
			} else
			{
				bCanMoveUp = true;
				bCanMoveDown = (nSelected + 1) < cDataItems;
			}
		}
		if(m_moveUpButton != null)
		{
			m_moveUpButton.setEnabled(bCanMoveUp);
		}
		if(m_moveDownButton != null)
		{
			m_moveDownButton.setEnabled(bCanMoveDown);
		}

		// Edit and delete need a selection; buttons left out by the option flags are null and
		// skipped.
		if(nSelected == -1)
		{

			if(m_editButton != null)
			{
				m_editButton.setEnabled(false);
			}
			if(m_deleteButton != null)
			{
				m_deleteButton.setEnabled(false);
			}
		} else
		{
			if(m_editButton != null)
			{
				m_editButton.setEnabled(true);
			}
			if(m_deleteButton != null)
			{
				m_deleteButton.setEnabled(true);
			}
		}
	}

	private void cancelEdits()
	{
		if ( m_tableView.isEditing() )
		{
			// editingCanceled discards the editor's value, so setValueAt is not called for it.
			m_tableView.editingCanceled(new ChangeEvent(m_tableView));
		}
	}	

	/**
	 * Context menu with only the insert entry; PopMenuItem is given the method name to call and
	 * this view.
	 */
	protected void displayPopmenuInsertOnly(MouseEvent event)
	{
		JPopupMenu popmenu = null;
		cancelEdits();
		popmenu = new JPopupMenu();

		popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Insert....txt"), "onInsert", this));
		if(popmenu.getSubElements().length != 0)
		{
			// The popup is added to the clicked component and shown at the click point in that
			// component's coordinates.
			JComponent source = (JComponent) event.getSource();
			source.add(popmenu);
			popmenu.show(source, event.getX(), event.getY());
		}
	}
//	--------------------------------------------------------------------------	  		  	

	protected void displayPopmenu(MouseEvent event)
	{
		// Full context menu: insert, edit and delete, then move first and move last after a
		// separator, each naming the on* method it calls on this view.
		JPopupMenu popmenu = null;
		cancelEdits();
		popmenu = new JPopupMenu();

		popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Insert....txt"), "onInsert", this));
		popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Edit....txt"), "onEdit", this));
		popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Delete.txt"), "onDelete", this));
		popmenu.addSeparator();
		popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.MoveFirst.txt"), "onMoveFirst", this));
		popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.MoveLast.txt"), "onMoveLast", this));
		if(popmenu.getSubElements().length != 0)
		{
			JComponent source = (JComponent) event.getSource();
			source.add(popmenu);
			popmenu.show(source, event.getX(), event.getY());
		}
	}
//	--------------------------------------------------------------------------	  		
	protected DataItem getSelectedItem()
	{
		// Returns the item at the selected row, or null when nothing is selected or the index is
		// past the list's end; for example index 5 with 5 items gives null because 5 < 6.
		DataItem item = null;
		int index = m_tableView.getSelectedRow();
		if(m_dataItems.size() < index + 1)
		{
			return item;
		} else
		{
			if(index != -1)
			{
				item = m_dataItems.elementAt(index);
			}
		}
		return item;
	}
//	--------------------------------------------------------------------------

	// grow or shrink the sort priority choices to fit the number of order items
	protected void _refillPriorityChoice(int row)
	{
		if(m_sortPriorityChoice == null)
		{
			return;
		}
		// Entry 0 is always the no-sort text, added the first time the list is empty.
		int currentListLength = m_sortPriorityChoice.getItemCount();
		if(currentListLength == 0)
		{
			m_sortPriorityChoice.addItem(bundle.getString("Common.noSortinBrackets.txt"));
			currentListLength = 1;
		}
		// Target length is the order item count, plus one when this row has no order item yet,
		// plus one for the no-sort entry; for example 2 order items and an unsorted row give 2 + 1
		// + 1 = 4 entries.
		int orderCount = m_query.getOrderItemCount();
		DataItem selectedItem = m_dataItems.elementAt(row);
		if(selectedItem != null)
		{
			OrderItem me = selectedItem.getOrderItem();
			if(me == null)
			{
				orderCount++;
			}
		} else
		{
			orderCount++;
		}
		if(++orderCount > currentListLength)
		{
			// Grows the list from its current length up to the target; for example growing from 1
			// to 4 adds m_priorityNames[0] to [2], and indexes above 15 are added as plain
			// numbers.
			for(int index = currentListLength; index < orderCount; index++)
			{
				if(index > m_priorityNames.length - 1)
				{
					m_sortPriorityChoice.addItem(index + "");
				} else
				{
					m_sortPriorityChoice.addItem(m_priorityNames[index - 1]);
				}
			}
			return;
		}
		// Shrinks from the end down to the target; the target is at least 1, so entry 0 is never
		// removed.
		if(orderCount < currentListLength)
		{
			for(int index = currentListLength - 1; index > orderCount - 1; index--)
			{
				m_sortPriorityChoice.removeItemAt(index);
			}
			return;
		}
	}
//	--------------------------------------------------------------------------

	class PriorityCellEditor extends DefaultCellEditor
	{
		PriorityCellEditor()
		{
			super(new JComboBox());
		}
		/**
		 * Editing starts on a single click; getClickCountToStart below also returns 1 whatever was
		 * set.
		 */
		public PriorityCellEditor(JComboBox comboBox)
		{
			super(comboBox);
			setClickCountToStart(1);
		}
		public int getClickCountToStart ()
		{
			return 1;
		}
		/**
		 * Runs each time a priority cell starts editing: refills the shared combo for this row,
		 * then selects the entry whose text equals the cell's current value.
		 */
		public java.awt.Component getTableCellEditorComponent (
			JTable table,Object value, boolean isSelected, int row, int column)
		{
			// getComponent returns the combo given to the constructor, which is
			// m_sortPriorityChoice, so the loop below reads the same box it selects in.
			JComboBox cb = (JComboBox) getComponent();
			cb.setMaximumRowCount(5);
			if(cb != null)
			{
				_refillPriorityChoice(row);
			}
			// getValueAt returns a String for this column, so the cast holds; when no entry's text
			// equals it, entry 0 is selected.
			String currentValue = (String) table.getValueAt(row, column);

			boolean setComboValue = false;
			for(int i = 0; i < m_sortPriorityChoice.getModel().getSize(); i++)
			{
				if(m_sortPriorityChoice.getModel().getElementAt(i).toString().equals(currentValue))
				{
					cb.setSelectedIndex(i);
					setComboValue = true;
					break;
				}
			}
			if(!setComboValue && m_sortPriorityChoice.getModel().getSize() > 0)
			{
				cb.setSelectedIndex(0);
			}
			return cb;
		}
	}

	/**
	 * Editor for the aggregate column; it rebuilds its combo from the query's data source
	 * functions each time a cell starts editing.
	 */
	class AggregateCellEditor extends DefaultCellEditor
	{
		AggregateCellEditor()
		{
			super(new JComboBox());
		}
		public AggregateCellEditor(JComboBox comboBox)
		{
			super(comboBox);
		}
		public java.awt.Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column)
		{
			// The row's item decides which functions are offered and is handed to the combo's
			// action handler.
			DataItem item = m_dataItems.elementAt(row);
			JComboBox cb = (JComboBox) getComponent();
			if(cb != null)
			{
				cb.setMaximumRowCount(5);
				// Items from the previous edit are cleared so each edit lists only the choices for
				// this row.
				if(cb.getItemCount() > 0)
				{
					cb.removeAllItems();
				}
				WindowUtil.fixupJComboBox(cb);
				
				// Functions are narrowed to those of type 1, then, unless the expression's data
				// type is 32768, to those whose primary parameter takes that data type.
				FunctionList fl = m_query.getDataSourceFunctions();
				fl = fl.getSubsetByFunctionType(1);
				if(item.getExpression().getDataType() != 32768)
				{
					fl = fl.getSubsetByPrimaryParmType(item.getExpression().getDataType());
				}

				// Entry 0 is a blank and entry 1 the group marker; setValueAt treats the group
				// string and Function objects apart and takes anything else, such as the blank, as
				// removing the aggregation.
				cb.addItem(" ");
				cb.addItem(bundle.getString("Common.groupinBrackets.txt"));
				for(int i = 0; i < fl.size(); ++i)
				{
					cb.addItem(fl.elementAt(i));
				}

				cb.addActionListener(new ComboHandler(item));
			}
			// Blank or group values are selected by their string; otherwise the item's Function
			// object is selected, since the cell shows only the function's name.
			if(value.toString().trim().length() == 0 || (value.equals(bundle.getString("Common.groupinBrackets.txt"))))
			{
				cb.setSelectedItem(value);
			} else
			{
				cb.setSelectedItem(item.getAggregation());
			}

			return cb;
		}
		protected class ComboHandler implements ActionListener
		{
			DataItem m_item;
			ComboHandler(DataItem item)
			{
				m_item = item;
			}
			public void actionPerformed(ActionEvent e)
			{
			} //actionPerformed
		} // ComboHandler
	}
	//  ==========================================================================
	//  DataItemTableModel
	//  ---------------------------------
	class DataItemTableModel
		extends AbstractTableModel
		implements ModelChangeListener, PropertyChangeConstants
	{
		public DataItemTableModel(Query query)
		{
			// Registers for deletion events on the query's tables so modelChangeCallback can drop
			// rows that reference a deleted table; the outer view's m_query is used, not the
			// parameter.
			m_query.addPropertyListener(this, PCA_TABLES, PCT_DELETE);
		}
//		--------------------------------------------------------------------------		  

		/**
		 * indicate we swapped a row
		 */
		public void moveRowUp(int rowIndex)
		{
			// Callers pass a row above 0, since _setState disables move up at row 0; the query's
			// result order is then adjusted to the new list order.
			DataItem item = m_dataItems.elementAt(rowIndex);
			m_dataItems.removeElementAt(rowIndex);
			m_dataItems.insertElementAt(item, rowIndex - 1);
			_moveResultItemToDesiredPosition(item);
		}
//		--------------------------------------------------------------------------		  

		/**
		 * indicate we swapped a row
		 */
		public void moveRowDown(int rowIndex)
		{
			// Mirror of moveRowUp; _setState disables move down on the last row.
			DataItem item = m_dataItems.elementAt(rowIndex);
			m_dataItems.removeElementAt(rowIndex);
			m_dataItems.insertElementAt(item, rowIndex + 1);
			_moveResultItemToDesiredPosition(item);
		}
//		--------------------------------------------------------------------------		  

		/**
		 * indicate we moved a row to first
		 */
		public void moveRowToFirst(int rowIndex)
		{
			// The item is taken out and put back at index 0, then the query's result order
			// follows.
			DataItem item = m_dataItems.elementAt(rowIndex);
			m_dataItems.removeElementAt(rowIndex);
			m_dataItems.insertElementAt(item, 0);
			_moveResultItemToDesiredPosition(item);
		}
//		--------------------------------------------------------------------------		  

		/**
		 * indicate we moved a row to last
		 */
		public void moveRowToLast(int rowIndex)
		{
			// addElement puts the item at the end, after the removal has shortened the list.
			DataItem item = m_dataItems.elementAt(rowIndex);
			m_dataItems.removeElementAt(rowIndex);
			m_dataItems.addElement(item);
			_moveResultItemToDesiredPosition(item);
		}
//		--------------------------------------------------------------------------		  

		public void removeRow(int rowIndex)
		{
			// Only the list changes here; onDelete updates the query side before calling this.
			m_dataItems.removeElementAt(rowIndex);
			TableModelEvent event = new TableModelEvent(this);
			fireTableChanged(event);
		}
//		--------------------------------------------------------------------------		  

		// adds the new item at the end of the list
		public DataItem addNewItem(Expression expression)
		{

			// Appends, since an index equal to the size inserts after the last element.
			return addNewItem(expression, m_dataItems.size());
		}
//		--------------------------------------------------------------------------		  

		public DataItem addNewItem(Expression expression, int index)
		{
			// Inserts a new DataItem for the expression at index and fires a full table change so
			// the view re-reads every row.
			DataItem returnValue = new DataItem(m_query, expression);
			m_dataItems.insertElementAt(returnValue, index);
			TableModelEvent event = new TableModelEvent(this);
			fireTableChanged(event);

			return returnValue;
		}
//		--------------------------------------------------------------------------		  

		public void removeItem(DataItem item)
		{
			// Matches by identity and removes only the first match; the change event fires even
			// when nothing matched.
			for(int i = 0; i < m_dataItems.size(); ++i)
			{
				if(m_dataItems.elementAt(i) == item)
				{
					m_dataItems.removeElementAt(i);
					break;
				}
			}
			TableModelEvent event = new TableModelEvent(this);
			fireTableChanged(event);
		}
//		--------------------------------------------------------------------------		  

		public int getColumnCount()
		{
			return m_labels.length;
		}
//		--------------------------------------------------------------------------		  

		public String getColumnName(int columnIndex)
		{
			return m_labels[columnIndex];
		}
//		--------------------------------------------------------------------------		  

		// if we don't user JCheckBoxEditor etc, we need this method - otherwise checkboxes
		// appear to not be rendered/or editable
		public Class getColumnClass(int c)
		{
			// The column class comes from row 0's value, so a Boolean column gets the checkbox
			// renderer and an ImageIcon column the icon renderer; with no rows the value is null
			// and the superclass answer is used.
			if(getValueAt(0, c) != null)
			{
				return getValueAt(0, c).getClass();
			}
			return super.getColumnClass(c);
		}
//		--------------------------------------------------------------------------		  

		public int getRowCount()
		{
			return m_dataItems.size();
		}
//		--------------------------------------------------------------------------		  

		public Object getValueAt(int row, int col)
		{

			// Rows past the end read as null, which getColumnClass and generateToolTipText treat
			// as an empty cell.
			if(row >= m_dataItems.size())
			{
				return null;
			}
			DataItem item = m_dataItems.elementAt(row);
			// True exactly when the item currently has a result item.
			if(col == COL_IN_RESULTS)
			{
				return new Boolean(item.getResultItem() != null);
			} else
			{
				if(col == COL_AGGREGATE)
				{
					// An aggregated expression shows its function name, a grouped item the group
					// marker, and any other item an empty string.
					if(item.getExpression().isAggregation())
					{
						return item.getAggregation().getFunctionName();
					} else
					{
						if(item.getGroupItem() != null)
						{
							return bundle.getString("Common.groupinBrackets.txt");
						} else
						{
							return "";
						}
					}
				} else
				{
					if(col == COL_DATA_ITEM)
					{
						return item.getDisplayString();
					} else
					{
						if(col == COL_SORT_DIRECTION)
						{
							OrderItem orderItem = item.getOrderItem();
							if(orderItem != null)
							{
								// Directions 0 and 1 both show the ascending icon and 2 the
								// descending icon; any other direction, or no order item, shows
								// the blank icon.
								if(orderItem.getSortingDirection() == 0)
								{
									return m_ascendingIcon;
								} else
								{
									if(orderItem.getSortingDirection() == 1)
									{
										return m_ascendingIcon;
									} else
									{
										if(orderItem.getSortingDirection() == 2)
										{
											return m_descendingIcon;
										}
									}
								}
							}
							return m_blankIcon;
						} else
						{
							if(col == COL_SORT_PRIORITY)
							{
								OrderItem orderItem = item.getOrderItem();
								if(orderItem == null)
								{
									return "";
								}
								// Zero-based position p of the order item in the query; for
								// example p 2 shows m_priorityNames[2] and p 16 shows "17".
								int index = m_query.getPositionForOrderItem(orderItem);
								if(index > m_priorityNames.length - 1)
								{
									return (index + 1) + "";
								} else
								{
									return m_priorityNames[index];
								}
							}
						}
					}
				}
			}
			// Reached only when col matches no COL_* field.
			return bundle.getString("Common.nullinBrackets.txt");
		}
//		--------------------------------------------------------------------------		  

		// all cells are editable, except if its in the data item column
		// and also is no result item (ie part of the query, but unused!)
		public boolean isCellEditable(int row, int col)
		{
			// Rows past the end are read-only, and so is the name cell of an item without a result
			// item; every other cell is editable.
			if(row >= m_dataItems.size())
			{
				return false;
			}
			DataItem item = m_dataItems.elementAt(row);
			boolean bEditable = true;
			if(col == COL_DATA_ITEM && item.getResultItem() == null)
			{
				bEditable = false;
			}
			return bEditable;
		}
//		--------------------------------------------------------------------------		  

		public void setValueAt(Object value, int row, int col)
		{
			// Guard against re-entry: a setValueAt reached while one is running returns at once;
			// the flag is cleared on the early return below and before the events at the end fire.
			if(m_bSettingValue)
			{
				return;
			}
			m_bSettingValue = true;

			if(row >= m_dataItems.size())
			{
				m_bSettingValue = false;
				return;
			}
			DataItem item = m_dataItems.elementAt(row);

			if(col == COL_IN_RESULTS)
			{
				// is or is not in result set.
				boolean inResults = ((Boolean) value).booleanValue();
				// change event that has occurred is whether we are in the
				// results set or not delete from or add to
				if(item.getResultItem() != null && !inResults)
				{
					// Unchecking removes the result item; checking creates one and moves it in the
					// query to match this row's place among rows that have result items.
					item.deleteResultItem();
				} else if(inResults)
				{
					item.result();
					_moveResultItemToDesiredPosition(item);
				}
				// The alias is regenerated after each change in this column, as it is after
				// aggregate, sort direction and sort priority changes.
				item.setAlias(item.generateUniqueAlias());
			} else if(col == COL_AGGREGATE)
			{
				// change an aggregator
				String groupstring = bundle.getString("Common.groupinBrackets.txt");
				// Any value other than the group marker clears grouping; a Function sets the
				// aggregation and runs _autoGroup, while anything else, such as the blank entry,
				// clears the aggregation.
				if(!value.equals(groupstring)) // a new function is selected
				{
					item.deleteGroupItem();

					if(value instanceof Function)
					{
						item.setAggregation((Function) value);
						_autoGroup();
					} else
					{
						item.deleteAggregation();
					}
				} else
				{
					// The group marker removes any aggregation and groups the item.
					item.deleteAggregation();
					item.group();
				}

				// After the aggregation changes, a format or informat that isFormatOfCorrectType
				// rejects is cleared.
				item.setAlias(item.generateUniqueAlias());
				// check to see whether format or informat are still valid
				boolean bFormatCorrect =
					item.getExpression().isFormatOfCorrectType(item.getFormat(), 0);
				boolean bInformatCorrect =
					item.getExpression().isFormatOfCorrectType(item.getInformat(), 0);
				if(!bFormatCorrect)
				{
					item.setFormat(null);
				}
				if(!bInformatCorrect)
				{
					item.setInformat(null);
				}
			} else if(col == COL_DATA_ITEM)
			{
				// Text that is blank after trimming becomes null.
				if(value != null && value instanceof String)
				{
					value = ((String) value).trim();
					if(value != null && ((String) value).length() == 0)
					{
						value = null;
					}
				}
				// Compares with the alias, or with the display string when there is no alias, and
				// sets the alias only when the text differs; a null value never equals, so
				// clearing the text sets a null alias.
				String tmpAlias = item.getAlias();
				// if 'Alias' does not exist, use default.
				if(tmpAlias == null)
				{
					tmpAlias = item.getDisplayString();
				}
				if(!tmpAlias.equals((String) value))
				{
					item.setAlias((String) value);
				}
			} else if(col == COL_SORT_DIRECTION)
			{
				// set new order item or keep same or delete the order
				if(value.equals(m_ascendingIcon))
				{
					// The ascending icon passes 1 and the descending icon 2 as the first argument
					// of order; the blank icon removes the order item.
					item.order(1, -1);
				} else if(value.equals(m_descendingIcon))
				{
					item.order(2, -1);
				} else
				{
					item.deleteOrderItem();
				}
				item.setAlias(item.generateUniqueAlias());
			} else if(col == COL_SORT_PRIORITY)
			{

				// get sort priority index if matches name,
				//  or if successfully parseinting the name, set/change sort priority
				int sortPriorityIndex = -1;
				// The value is first matched against the ordinal names; for example the third name
				// gives index 2.
				for(int index = 0; index < m_priorityNames.length; index++)
				{
					if(m_priorityNames[index].equals(value))
					{
						sortPriorityIndex = index;
						break;
					}
				}
				if(sortPriorityIndex == -1)
				{
					try
					{
						// Failing that, a number such as "17" gives index 16; text that is neither
						// a name nor a number leaves -1.
						int tmp = Integer.parseInt(value.toString());
						sortPriorityIndex = tmp - 1;
					} catch(NumberFormatException nfe)
					{
						;
					}
				}
				// Index -1 removes the order item, which covers the no-sort entry; any other index
				// is set as the new position through order(-1, index).
				if(sortPriorityIndex == -1)
				{
					if(value != null)
					{
						item.deleteOrderItem();
					}
				} else
				{
					item.order(-1, sortPriorityIndex);
				}
				item.setAlias(item.generateUniqueAlias());
			}

			// Cleared before the events below fire, so a setValueAt reached from one of those
			// listeners is not ignored.
			m_bSettingValue = false;
			displayMessages();
			// update us
			fireTableCellUpdated(row, col);
			firePropertyChanges();

			//check if everything is still OK
			m_query.isValidSql();
			DataItemListView.this.displayMessages();
		}
//		--------------------------------------------------------------------------		  

		protected void _autoGroup()
		{
			// Auto-grouping rule: when fewer than two items are aggregations and the query has no
			// group items, every non-aggregate item is grouped and gets a new alias; for example
			// one aggregate and two plain items leave both plain items grouped.
			GroupItemList groupList = m_query.getGroupItems();

			//	If there are already 2 aggregate fields, or if there are already any GroupItems[],
			//	then stop trying to do the auto-grouping
			int cAggregateColumns = 0;
			// Counting stops as soon as a second aggregation is found, since that alone decides
			// the rule.
			for(int i = 0, size = m_dataItems.size(); i < size && cAggregateColumns < 2; i++)
			{
				if((m_dataItems.elementAt(i)).isAggregation())
				{
					++cAggregateColumns;
				}
			}
			
			if(cAggregateColumns < 2 && groupList.size() == 0)
			{
		
				for(int i = 0, size = m_dataItems.size(); i < size; i++)
				{
					if(!(m_dataItems.elementAt(i)).isAggregation())
					{
						DataItem item = m_dataItems.elementAt(i);
						item.group();
						item.setAlias(item.generateUniqueAlias());
					}
				}
			}
		}
//		--------------------------------------------------------------------------		  
		/**
		* Moves the data item within the list to the position matching its result item's
		* position in the query.
		* @param item The data item to move
		*/
		protected void _moveDataItemToDesiredPosition(DataItem item)
		{
			//	The desired row holds the result item of the rank item's result item has in the
			//	query; the actual row is the one item sits in now.
			int desiredPosition = _getPositionForIthResultItem(m_query.getPositionForResultItem(item.getResultItem()));
			// Desired row is the row of the list's k-th result-bearing item, where k is the query
			// position of this item's result item; actual row is where the item holding that
			// result item sits now.
			int actualPosition = _getPositionForResultItem(item.getResultItem());
			
			if(actualPosition != desiredPosition)
			{
				if(desiredPosition < actualPosition)
				{
					// Moving up inserts first, which pushes the old entry to actualPosition + 1
					// where it is then removed; moving down removes first and inserts into the
					// shorter list, so in [A,B,C,D] moving B from 1 to 3 gives [A,C,D,B].
					m_dataItems.insertElementAt(item, desiredPosition);
					m_dataItems.removeElementAt(actualPosition + 1);							
				}
				else if ( actualPosition < desiredPosition )
				{
					m_dataItems.removeElementAt(actualPosition);
					m_dataItems.insertElementAt(item, desiredPosition);		
				}
			}
		}	
//		--------------------------------------------------------------------------		  		

		// moves the query's result item so its position matches the data item order
		protected void _moveResultItemToDesiredPosition(DataItem item)
		{
			// Works in the opposite direction to _moveDataItemToDesiredPosition: here the query's
			// result item order is changed to follow the list.
			int desiredPosition = m_dataItems.getIthPositionForResultItem(item.getResultItem());
			int actualPosition = m_query.getPositionForResultItem(item.getResultItem());
			if(actualPosition != desiredPosition)
			{
				m_query.moveResultItem(actualPosition, desiredPosition);
			}
		}
	//		--------------------------------------------------------------------------		 
		

		/**
		 * Synchronizes the data items with the query's result, order and group items.
		 */ 
		public void refresh()
		{

			// Works in three passes: drop stale references, place every result item, then attach
			// or append order and group items; a full table event and property changes follow.
			ResultItemList resultItems = m_query.getResultItems();
			OrderItemList orderItems = m_query.getOrderItems();
			GroupItemList groupItems = m_query.getGroupItems();

			int index = 0;
			int dataIndex = 0;

			//	First, drop references to items that are no longer in the query
			for(dataIndex = 0; dataIndex < m_dataItems.size(); ++dataIndex)
			{

				DataItem dataItem = m_dataItems.elementAt(dataIndex);

				// A negative position means the query no longer holds that item, so the reference
				// is cleared while the data item itself stays in the list.
				if(dataItem.getResultItem() != null
					&& m_query.getPositionForResultItem(dataItem.getResultItem()) < 0)
				{
					dataItem.setResultItem(null);
				}

				if(dataItem.getOrderItem() != null
					&& m_query.getPositionForOrderItem(dataItem.getOrderItem()) < 0)
				{
					dataItem.setOrderItem(null);
				}

				if(dataItem.getGroupItem() != null
					&& m_query.getPositionForGroupItem(dataItem.getGroupItem()) < 0)
				{
					dataItem.setGroupItem(null);
				}
			}

			// refresh model with supplied List and update view
			boolean bFinishedMovingItems = false;
			while(!bFinishedMovingItems)
			{
				bFinishedMovingItems = true;
				// make sure every ResultItem of the query is referenced by a data item
				// at the matching position
				for(int nthItem = 0; nthItem < resultItems.size(); nthItem++)
				{

					//	Get the current result item and make sure it is in the right spot
					ResultItem item = resultItems.elementAt(nthItem);

					// Desired row is that of the nthItem-th result-bearing data item now in the
					// list; actual row is that of the data item holding this result item, or -1
					// when none does.
					int desiredPosition = _getPositionForIthResultItem(nthItem);

					int actualPosition = _getPositionForResultItem(item);

					//	If this is not the right spot or it doesn't exist yet, insert/move it
					if((desiredPosition != actualPosition) || (actualPosition == -1))
					{

						//	If the item currently exists in our list, but it is in the wrong position,
						//	move it and everything else up/down as necessary to make it right.
						if(actualPosition != -1)
						{
							// The item found at actualPosition, which holds this result item, is
							// moved.
							_moveDataItemToDesiredPosition(m_dataItems.elementAt(actualPosition));
						}

						//	Otherwise, if this item doesn't yet exist in our list, but this isn't the end of
						//	the list, insert the item at the correct spot (pushing everything down)
						else if(desiredPosition != -1)
						{

							// Not present, but the list already has an nth result-bearing row: a
							// new DataItem for this result item is inserted there, pushing that
							// row down.
							m_dataItems.insertElementAt(new DataItem(m_query, item), desiredPosition);
						}

						//	Otherwise, the item is not found in our list and it is at the end of the result
						//	item list, so put it on our end of our DataItemList
						else
						{
							// Not present and the list has fewer result-bearing rows than nthItem
							// + 1, so the new item is appended.
							m_dataItems.addElement(new DataItem(m_query, item));
						}
					}
				}
			}

			// Each order item is matched to a data item already holding it, or to one holding the
			// same result item, which then takes it; otherwise a new row for the order item alone
			// is appended.
			for(index = 0; index < orderItems.size(); ++index)
			{
				OrderItem item = orderItems.elementAt(index);
				boolean itemAdded = false;

				// check if dataItem alredy has the OrderItem
				for(dataIndex = 0; dataIndex < m_dataItems.size(); ++dataIndex)
				{
					DataItem dataItem = m_dataItems.elementAt(dataIndex);

					if(item.equals(dataItem.getOrderItem()))
					{
						itemAdded = true;
						break;
					}
					// if dataItem already has a resultItem but not the order item,
					// add that order item to the dataItem
					else if(item.getResultItem() != null
						&& dataItem.getResultItem() == item.getResultItem())
					{
						dataItem.setOrderItem(item);
						itemAdded = true;
						break;
					}
				}
				// if dataItem isn't in the list, add it to the end
				if(!itemAdded)
				{
					m_dataItems.addElement(new DataItem(m_query, item));
				}
			}

			// The same matching rule as for order items, applied to group items.
			for(index = 0; index < groupItems.size(); ++index)
			{
				GroupItem item = groupItems.elementAt(index);
				boolean itemAdded = false;

				// check if dataItem alredy has the GroupItem
				for(dataIndex = 0; dataIndex < m_dataItems.size(); ++dataIndex)
				{
					DataItem dataItem = m_dataItems.elementAt(dataIndex);

					if(item.equals(dataItem.getGroupItem()))
					{
						itemAdded = true;
						break;
					}
					// if dataItem already has a resultItem but not the group item,
					// add that group item to the dataItem
					else if(item.getResultItem() != null
						&& dataItem.getResultItem() == item.getResultItem())
					{
						dataItem.setGroupItem(item);
						itemAdded = true;
						break;
					}
				}
				// if dataItem isn't in the list, add it to the end
				if(!itemAdded)
				{
					m_dataItems.addElement(new DataItem(m_query, item));
				}
			}

			//we fire an event (to say our structure has changed)
			TableModelEvent event = new TableModelEvent(this);
			// A full table-changed event makes the table re-read every row and the column count.
			fireTableChanged(event);
			// fire other events based on any changes of the DataItemList instance
			firePropertyChanges();

		} // refresh
//		--------------------------------------------------------------------------	    
		
		/**
		 * get the position in the DataItemList of the first data item that references
		 * the given ResultItem.
		 * @param itemToFind The item whose position we are to find
		 * @return int The position of itemToFind, or -1 if not found.
		 */
		protected int _getPositionForResultItem(ResultItem itemToFind)
		{
			// Identity match on the result item; the first matching row wins.
			for(int dataIndex = 0; dataIndex < m_dataItems.size(); ++dataIndex)
			{
				DataItem dataItem = m_dataItems.elementAt(dataIndex);

				if(dataItem.getResultItem() != null && dataItem.getResultItem() == itemToFind)
				{

					return dataIndex;
				}
			}

			return -1;
		}
//		--------------------------------------------------------------------------		  		  	

		/**
		 * get the position in the DataItemList of the data item holding the
		 * resultItemIndexth ResultItem.
		 * @param resultItemIndex The index of the ResultItem whose position we are to find
		 * @return int The position of resultItemIndex ResultItem, or -1 if not found.
		 */
		protected int _getPositionForIthResultItem(int resultItemIndex)
		{

			// Counts result-bearing rows from -1 so the first one reaches index 0; for rows [R, -,
			// R], index 1 returns row 2, and an index of -1 matches at row 0 before anything is
			// counted.
			int cResultItems = -1;
			for(int dataIndex = 0; dataIndex < m_dataItems.size(); ++dataIndex)
			{
				DataItem dataItem = m_dataItems.elementAt(dataIndex);

				if(dataItem.getResultItem() != null)
				{
					++cResultItems;
				}
				
				if(cResultItems == resultItemIndex)
				{
					return dataIndex;
				}
			}
			
			return -1;
		}
//		--------------------------------------------------------------------------		 		  
		
		//----------
		// ModelChangeListener methods
		//----------

		/**
		 * rebuild the list when the whole structure changed, otherwise remove the
		 * data items that reference columns of the removed table.
		 */
		public void modelChangeCallback(ModelChangeEvent event)
		{
			// A change covering PCA_ALL empties the list and rebuilds it from the query; otherwise
			// the event is taken as a table deletion and rows that reference that table are
			// removed.
			if(event.isStructureChange())
			{
				if(event.didThisStructureAreaChange(PCA_ALL))
				{
					m_dataItems.removeAllElements();
					refresh();
					return;
				}
				// The removed table is read from the event with the arguments 8 and 2.
				Table tableToDelete = (Table) event.getObject(8, 2);
				// Walks backwards so removing a row does not shift the rows still to be checked.
				for(int index = m_dataItems.size() - 1; index >= 0; --index)
				{
					Expression expression = (m_dataItems.elementAt(index)).getExpression();
					ColumnList columnList = null;
					if(expression != null)
					{
						columnList = expression.getReferencedColumns();
					}
					for(int colIndex = 0; columnList != null && colIndex < columnList.size(); ++colIndex)
					{
						if(columnList.elementAt(colIndex).getParent() == tableToDelete)
						{
							m_dataItems.removeElementAt(index);
							break;
						}
					}
				}
				TableModelEvent tableEvent = new TableModelEvent(this);
				fireTableChanged(tableEvent);
			}
			if(event.isDataChange())
			{
				;
			}
		}
	} // DataItemTableModel

	protected class JComponentCellRenderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
		{
			// The value must be a JComponent; the constructor sets JLabel header values for each
			// column that uses this renderer.
			return (JComponent) value;
		}
//		--------------------------------------------------------------------------		  
	}

	/**
	 * Class to handle insert button.
	 */ 
	protected class InsertButtonHandler implements ActionListener
	{
		InsertButtonHandler()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			// call the onInsert method
			onInsert();
			firePropertyChanges();
		}
	}

	/**
	 * Class to handle edit button.
	 */ 
	protected class EditButtonHandler implements ActionListener
	{
		EditButtonHandler()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			onEdit();
			// treat it as all change events
			firePropertyChanges();
		}
	}

	/**
	 * Class to handle delete button.
	 */
	protected class DeleteButtonHandler implements ActionListener
	{
		DeleteButtonHandler()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			// Read before onDelete; afterwards, if curRow is past the new last row, the row above
			// is selected, as onDelete itself does.
			int curRow = m_tableView.getSelectedRow();
			// call the onDelete method
			onDelete();
			_setState();

			firePropertyChanges();
			if ( m_tableView.getModel().getRowCount() > 0 )
			{
				if (m_tableView.getModel().getRowCount() <= curRow &&
				 m_tableView.getModel().getRowCount() > 0)
			  {
				m_tableView.setRowSelectionInterval( curRow - 1, curRow - 1) ;
			  }
			}
		}
	}

	/**
	 * Class to handle move buttons.
	 */
	protected class MoveButtonHandler implements ActionListener
	{
		/**
		 * The constructor is given "Up" or "Down"; "First" and "Last" are routed to onMoveFirst
		 * and onMoveLast.
		 */
		String m_strAction;

		MoveButtonHandler(String str)
		{
			m_strAction = str;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			if(m_strAction.equals("First"))
			{
				onMoveFirst();
				return;
			} else if(m_strAction.equals("Last"))
			{
				onMoveLast();
				return;
			}

			// rowToMakeVisible lands one row beyond the new position in the direction of travel,
			// so a neighbour also shows after scrolling; moving row 5 up selects 4 and scrolls to
			// 3, and moving row 2 of 10 down selects 3 and scrolls to 4.
			int index = m_tableView.getSelectedRow();
			int rowToMakeVisible = 0;
			int numRI = m_tableModel.getRowCount();
			int curRow = index;  
				cancelEdits();			
				if(m_strAction.equals("Up"))
				{
					m_tableModel.moveRowUp(index);
					curRow = index - 1;
					rowToMakeVisible = index - 1;
					if(rowToMakeVisible > 0)
					{
						rowToMakeVisible--;
					}
				} else if(m_strAction.equals("Down"))
				{
					m_tableModel.moveRowDown(index);
					curRow = index + 1;
					rowToMakeVisible = index + 1;
					if(rowToMakeVisible < numRI - 1)
					{
						rowToMakeVisible++;
					}
				}
							
			firePropertyChanges();
			//select the new index
			//  so that the highlight move with the rows
			m_tableView.setRowSelectionInterval(curRow, curRow);
			m_tableView.scrollRectToVisible(m_tableView.getCellRect(rowToMakeVisible, COL_DATA_ITEM, true));

		}
	}

	/**
	* This class will watch when the vertical scroll bar is made visible or invisible,
	* and adjust the column sizes appropriately to smoothe everything out.
	*/
	protected class VertScrollBarListener implements ComponentListener
	{
		/**
		 * Showing or hiding the scrollbar changes the viewport width, so the column widths are
		 * fitted again.
		 */
		public void componentHidden(ComponentEvent e)
		{
			snapColumnsToSize();
		}

		public void componentMoved(ComponentEvent e)
		{ //no interaction
		}

		public void componentResized(ComponentEvent e)
		{ //no interaction
		}

		public void componentShown(ComponentEvent e)
		{
			snapColumnsToSize();
		}
	} //VertScrollBarListener

	/**
	 * Fits the columns to the scroll pane width by changing only the name column's preferred
	 * width: it grows by any spare space, or shrinks by the overflow when that keeps it at or
	 * above its minimum.
	 */
	final void snapColumnsToSize()
	{
		int alreadyTaken = 0;
		// Width used is each column's current width plus the intercell spacing, summed over all
		// columns.
		for(int n = 0; n < m_minSize.length; ++n)
		{
			alreadyTaken += m_tableView.getColumnModel().getColumn(n).getWidth();
			alreadyTaken += m_tableView.getIntercellSpacing().width;
		}		
		Dimension d = m_scrollpane.getSize();
		int borderEats = 0;
		// The viewport border and the outer border are cast to AbstractBorder to read their left
		// and right insets.
		AbstractBorder innerB = (AbstractBorder) m_scrollpane.getViewportBorder();
		if(innerB != null)
		{
			borderEats += innerB.getBorderInsets(m_scrollpane.getViewport()).left
				+ innerB.getBorderInsets(m_scrollpane.getViewport()).right;
		}
		AbstractBorder outerB = (AbstractBorder) m_scrollpane.getBorder();
		if(outerB != null)
		{
			borderEats += outerB.getBorderInsets(m_scrollpane).left + outerB.getBorderInsets(m_scrollpane).right;
		}
		JScrollBar vertScrollBar = m_scrollpane.getVerticalScrollBar();
		// A visible vertical scrollbar also takes width from the viewport.
		if(vertScrollBar != null && vertScrollBar.isVisible())
		{
			borderEats += vertScrollBar.getWidth();
		}
		int spaceForViewport = d.width - borderEats;
		// Example: with 400 for the viewport and 350 taken, a 115-wide name column gets a
		// preferred width of 165.
		if(alreadyTaken < spaceForViewport)
		{

			//keep the other columns prefered and widen the data items column
			int dataItemWidth = m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).getWidth();
			m_tableView
				.getColumnModel()
				.getColumn(COL_DATA_ITEM)
				.setPreferredWidth(dataItemWidth + (spaceForViewport - alreadyTaken));
		} else
		{

			// when the data items column is too wide, shrink it, but never
			// set its preferred width below its minimum
			int dataItemWidth = m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).getWidth();
			int possibleShrinkage = dataItemWidth - m_minSize[COL_DATA_ITEM];
			// Example: taken 450, viewport 400, name column 200, minimum 115: shrinkage 85 covers
			// the overflow of 50, so the name column becomes 150; a 140-wide name column
			// (shrinkage 25) is left unchanged.
			if(possibleShrinkage >= alreadyTaken - spaceForViewport)
			{
				dataItemWidth = dataItemWidth - (alreadyTaken - spaceForViewport);
				m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).setPreferredWidth(dataItemWidth);
			}
			
		}
		// revalidate lays the table out again with the new preferred width, and the scroll pane is
		// repainted.
		m_tableView.revalidate();
		m_scrollpane.repaint();
	} // snapColumnsToSize
}
