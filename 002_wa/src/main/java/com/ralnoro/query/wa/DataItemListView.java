/*
 * Shows a query's result, sort and group items merged into one editable Swing table, one row per
 * DataItem, with side buttons and right-click menus for insert, edit, delete and reordering. The
 * inner table model rebuilds the row list from the query in refresh(), and writes cell edits back
 * through DataItem calls in setValueAt. Row moves first reorder m_dataItems and then shift the
 * matching result item inside the query, so both orders stay aligned. _setState recomputes which
 * buttons are enabled after selection or structure changes. Query notifications start in the
 * constructor, and closing() unregisters this view again.
 */
package com.ralnoro.query.wa;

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
import com.ralnoro.query.visuals.ButtonBar;
import com.ralnoro.query.visuals.MessageUtil;
import com.ralnoro.query.visuals.PopMenuItem;
import com.ralnoro.query.visuals.QueryComponentDialog;
import com.ralnoro.query.visuals.QueryComponentInterface;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAdminResource;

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
 * The visible column set depends on the option flags and on whether the query has a primary query.
 * So every column reference goes through the COL_ fields rather than fixed indices.
 */
public class DataItemListView extends StandardView implements Runnable {

	private WAdminResource bundle = WAdminResource.getBundle(DataItemListView.class);
	
    /**
     * Row i of the table is element i of this list. refresh() keeps its links to result, order and
     * group items in step with the query.
     */
    protected DataItemList m_dataItems;  //items to be modified
    protected boolean m_bSettingValue = false;		// guards against re-entrant setValueAt calls
    protected JTable m_tableView;	//table view representation
    protected DataItemTableModel m_tableModel;	// associated table model
    protected JScrollPane m_scrollpane;	// scrollpane associated with the table view
    protected JButton m_insertButton;	
    protected JButton m_editButton;
    protected JButton m_deleteButton;   
    protected JButton m_moveUpButton;
    protected JButton m_moveDownButton;
	protected JComboBox m_sortPriorityChoice = null;	//holds the current values for the column
	protected JComboBox m_sortDirectionChoice = null;
	protected ImageIcon m_ascendingIcon;		//images for the sort direction
	protected ImageIcon m_descendingIcon;
	protected ImageIcon m_blankIcon;
	/**
	 * Header text per column; its length is the column count the table model reports, so it must
	 * match m_minSize and the COL_ indices.
	 */
	protected String[] m_labels;
	/**
	 * Minimum and initial preferred width per column in pixels, indexed by column position.
	 * snapColumnsToSize also reads the name column's entry as the lower bound when shrinking.
	 */
	protected int[] m_minSize;
	/**
	 * Localized ordinal names indexed by sort position (0 is the first sort key). Positions past
	 * the end of this array are shown as plain numbers instead.
	 */
	protected String[] m_priorityNames;
	
	/**
	 * Column positions; the constructor rewrites them for the chosen layout, and -1 marks a column
	 * that is not shown. Any comparison with a column index must tolerate -1.
	 */
	protected int COL_IN_RESULTS = 0;
	protected int COL_AGGREGATE = 1;
	protected int COL_DATA_ITEM = 2;
	protected int COL_SORT_DIRECTION = 3;
	protected int COL_SORT_PRIORITY = 4;
	
	
	protected static final long NO_OPTIONS = 0x0000L;			// include edit buttons
	protected static final long NO_EDIT_BUTTON = 0x0001L;		// do not display edit button
	protected static final long NO_INSERT_BUTTON = 0x0002L; 	// do not display insert button
	protected static final long NO_DELETE_BUTTON = 0x0004L;		// do not display delete button
	protected static final long NO_MOVEMENT_BUTTONS = 0x0008L;	// do not display buttons that move the order of an item
	protected static final long NO_AGGREGATE_COLUMN = 0x0010L;	// do not show the aggregation column
	protected static final long NO_IN_RESULTS_COLUMN = 0x0020L; // do not show the in-results column

	/**
	 * Bitwise OR of the NO_ constants above; it is tested once in the constructor to choose the
	 * layout and which buttons to create.
	 */
	protected long m_optionFlags = 0L;
	
	/**
	 * Returns the live row list itself, so changes made by a caller show up in the table after the
	 * next table-changed event.
	 */
	public DataItemList getCurrentDataItems() {
	    return m_dataItems;
	}
	
    public DataItemListView(Query query) {
    	this(query, NO_OPTIONS);
    }

    /**
     * Order matters here: the column layout fields must be set before the table model and JTable
     * are built, because the model reads m_labels for its column count. The header, width and
     * editor setup that follows then relies on those COL_ indices.
     */
    public DataItemListView( Query query, long optionFlags ) {
        super(query);

       	m_optionFlags = optionFlags;

        m_dataItems = new DataItemList();

		// Exactly sixteen names, one per sort position from first to sixteenth; the table model
		// and the priority editor fall back to numbers beyond them.
		m_priorityNames = new String[16];
		m_priorityNames[0] = bundle.getString("Common.First.txt");
		m_priorityNames[1] = bundle.getString("Common.Second.txt");
		m_priorityNames[2] = bundle.getString("Common.Third.txt");
		m_priorityNames[3] = bundle.getString("Common.Fourth.txt");
		m_priorityNames[4] = bundle.getString("Common.Fifth.txt");
		m_priorityNames[5] = bundle.getString("Common.Sixth.txt");
		m_priorityNames[6] = bundle.getString("Common.Seventh.txt");
		m_priorityNames[7] = bundle.getString("Common.Eight.txt");
		m_priorityNames[8] = bundle.getString("Common.Ninth.txt");
		m_priorityNames[9] = bundle.getString("Common.Tenth.txt");
		m_priorityNames[10] = bundle.getString("Common.Eleventh.txt");
		m_priorityNames[11] = bundle.getString("Common.Twelfth.txt");
		m_priorityNames[12] = bundle.getString("Common.Thirteenth.txt");
		m_priorityNames[13] = bundle.getString("Common.Fourteenth.txt");
		m_priorityNames[14] = bundle.getString("Common.Fifteenth.txt");
		m_priorityNames[15] = bundle.getString("Common.Sixteenth.txt");
		
       	// Without a primary query both sort columns are shown; with one, only the in-results,
       	// aggregate and name columns can appear.
       	if( query.getPrimaryQuery() == null ) {
       		// Full five-column layout when neither the aggregate nor the in-results column is
       		// suppressed. Only the name and sort-priority columns get header text here, because
       		// the other headers become icon labels further down.
       		if( (m_optionFlags & NO_AGGREGATE_COLUMN) == 0 && (m_optionFlags & NO_IN_RESULTS_COLUMN) == 0 ) {
		        m_labels = new String[5];
		        m_labels[0] = "";
		        m_labels[1] = "";
		        m_labels[2] = "";
		        m_labels[3] = "";
		        m_labels[4] = "";
		        
		        m_labels[2] = bundle.getString("DataItemListView.Header.Name.txt");
				m_labels[4] = bundle.getString("DataItemListView.Header.SortPriority.txt");
		
		        m_minSize = new int[5];
		        m_minSize[0] = 25;
		        m_minSize[1] = 115;
		        m_minSize[2] = 20;
		        m_minSize[3] = 34;
		        m_minSize[4] = 80;
		        
		        COL_IN_RESULTS = 0;
		        COL_AGGREGATE = 1;
		        COL_DATA_ITEM = 2;
		        COL_SORT_DIRECTION = 3;
		        COL_SORT_PRIORITY = 4;
		        
       		}
       		else if( (m_optionFlags & NO_IN_RESULTS_COLUMN) != 0 ) {
                // Set columns for no in results
      			m_labels = new String[4];
		        m_labels[0] = "";
		        m_labels[1] = "";
		        m_labels[2] = "";
		        m_labels[3] = "";
      			
      			m_labels[1] = bundle.getString("DataItemListView.Header.Name.txt");
				m_labels[3] = bundle.getString("DataItemListView.Header.SortPriority.txt");

		        m_minSize = new int[4];
		        m_minSize[0] = 115;
		        m_minSize[1] = 20;
		        m_minSize[2] = 34;
		        m_minSize[3] = 80;

		        // Dropping the in-results column shifts every other column one place left, so the
		        // name column moves from 2 to 1.
		        COL_IN_RESULTS = -1; 
		        COL_AGGREGATE = 0;
		        COL_DATA_ITEM = 1;
		        COL_SORT_DIRECTION = 2;
		        COL_SORT_PRIORITY = 3;	        
		        
       		}
       		else {
                // Set columns for no aggregate
       			m_labels = new String[4];
		        m_labels[0] = "";
		        m_labels[1] = "";
		        m_labels[2] = "";
		        m_labels[3] = "";
      			
      			m_labels[1] = bundle.getString("DataItemListView.Header.Name.txt");
				m_labels[3] = bundle.getString("DataItemListView.Header.SortPriority.txt");

		        m_minSize = new int[4];
		        m_minSize[0] = 25;
		        m_minSize[1] = 20;
		        m_minSize[2] = 34;
		        m_minSize[3] = 80;

		        // COL_IN_RESULTS keeps its value of 0 from the field initializer, so this layout
		        // is in-results, name, direction, priority.
		        COL_AGGREGATE = -1;		        
		        COL_DATA_ITEM = 1;
		        COL_SORT_DIRECTION = 2;
		        COL_SORT_PRIORITY = 3;	        
       		}
       		
       	} 
       	else {
       		// Reached when the query has a primary query: the sort columns are set to -1 and are
       		// never built, which also skips their header and editor setup below.
       		if( (m_optionFlags & NO_AGGREGATE_COLUMN) == 0 ) {
           		m_labels = new String[3];
		        m_labels[0] = "";
		        m_labels[1] = "";
		        m_labels[2] = "";
		        
		        m_labels[2] = bundle.getString("DataItemListView.Header.Name.txt");
		
		        m_minSize = new int[3];
		        m_minSize[0] = 20;
		        m_minSize[1] = 115;
		        m_minSize[2] = 20;
		        
		        COL_IN_RESULTS = 0;
		        COL_AGGREGATE = 1;
		        COL_DATA_ITEM = 2;
		        COL_SORT_DIRECTION = -1;
		        COL_SORT_PRIORITY = -1;
       		}       		
       		else {
           		m_labels = new String[2];
		        m_labels[0] = "";
		        m_labels[1] = "";
		        
		        m_labels[1] = bundle.getString("DataItemListView.Header.Name.txt");
		
		        m_minSize = new int[2];
		        m_minSize[0] = 20;
		        m_minSize[1] = 100;
		        
		        COL_AGGREGATE = -1;
		        COL_DATA_ITEM = 1;
		        COL_SORT_DIRECTION = -1;
		        COL_SORT_PRIORITY = -1;

       		}
       	}
                
        // The model's constructor also subscribes it to table deletions on the query, separately
        // from this view's own subscription.
        m_tableModel = new DataItemTableModel(query);		//create the tablemodel for storing the table info

        // Overrides the table's selection callback so the button states follow the selected row.
        // Any NullPointerException thrown inside it is discarded rather than propagated.
        m_tableView = new JTable(m_tableModel) {

            public void valueChanged(ListSelectionEvent e) {
                try {
                    super.valueChanged(e);
                    _setState();
                }
                catch(NullPointerException e1) {
                    // Ignore this exception.
                }
            }
            
            // Tooltips are computed per cell from the row's DataItem, not from fixed text.
            public String getToolTipText(MouseEvent e) {
            	return generateToolTipText(e);
            }
            
        };
        // Swing asks a component for per-event tooltip text only when the component is registered
        // with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(m_tableView);

        ((DataItemTableModel)m_tableView.getModel()).refresh();        

        m_tableView.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );		//set the selection model for the table
        
        // A single right-button press on a row selects that row and shows the full menu; on empty
        // space under the rows, rowAtPoint gives -1 and only the insert menu is offered.
        MouseInputAdapter mouseListener = new MouseInputAdapter() {
        	public void mousePressed( MouseEvent event ) {
        		final int selectedRow = m_tableView.rowAtPoint( event.getPoint() );
        		if( event.getClickCount() == 1 &&  (event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
	        		if( selectedRow != -1 ) {
	    				m_tableView.setRowSelectionInterval( selectedRow, selectedRow );
	    				displayPopmenu( event );
	        		} else {
	        			displayPopmenuInsertOnly( event );
	        		}
        		}
        	}
        };
        m_tableView.addMouseListener( mouseListener );        

        // Any change to the query's result, group or order items reaches modelChangeCallback,
        // which rebuilds the rows.
        query.addPropertyListener( this, PCA_RESULT_ITEMS | PCA_GROUP_ITEMS | PCA_ORDER_ITEMS );

		// The in-results and sort-direction columns get a maximum equal to their minimum, fixing
		// their width. For example, in the full layout column 0 stays at 25 pixels. The other
		// columns can still grow.
		for( int nIndex = 0; nIndex < m_minSize.length; nIndex++ ) {		//set the minimum sizes of the columns
		    m_tableView.getColumnModel().getColumn( nIndex ).setMinWidth( m_minSize[nIndex] );
		    m_tableView.getColumnModel().getColumn( nIndex ).setPreferredWidth( m_minSize[nIndex] );
			if( nIndex == COL_IN_RESULTS || nIndex == COL_SORT_DIRECTION ) {
				m_tableView.getColumnModel().getColumn( nIndex ).setMaxWidth( m_minSize[nIndex] );
			}			
		}
		
        // With auto-resize off, the table never spreads columns over the viewport by itself;
        // snapColumnsToSize does that by widening only the name column.
        m_tableView.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

		// A click count of 0 means any mouse event on the name cell starts editing; this applies
		// only when the column carries a DefaultCellEditor.
		TableCellEditor editor = m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).getCellEditor();
		if( editor instanceof DefaultCellEditor ) {
			((DefaultCellEditor)editor).setClickCountToStart(0);
		}
		
		// The in-results check box column, when present and backed by a DefaultCellEditor, starts
		// editing on one click.
		if( COL_IN_RESULTS != -1 ) {
			editor = m_tableView.getColumnModel().getColumn(COL_IN_RESULTS).getCellEditor();
			if( editor instanceof DefaultCellEditor ) {
				((DefaultCellEditor)editor).setClickCountToStart(1);
			}		
		}

		// The aggregate column gets its own combo editor, which rebuilds its choices for each
		// edited row. Its header becomes an icon label drawn by JComponentCellRenderer.
		if( COL_AGGREGATE != -1 ) {
			m_tableView.getColumnModel().getColumn(COL_AGGREGATE).setCellEditor( new AggregateCellEditor() );
	        JLabel aggLabel = new JLabel(bundle.getImageIcon("aggregateIconFile.image"));
	        aggLabel.setOpaque(true);
	        aggLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	        aggLabel.setToolTipText( bundle.getString("DataItemListView.Tip.Aggregate.txt") );
	        m_tableView.getColumnModel().getColumn(COL_AGGREGATE).setHeaderRenderer( new JComponentCellRenderer() );
	        m_tableView.getColumnModel().getColumn(COL_AGGREGATE).setHeaderValue( aggLabel );
	        m_tableView.getTableHeader().revalidate(); 
		}
		
		if( COL_IN_RESULTS != -1 ) {
	        JLabel resultsLabel = new JLabel(bundle.getImageIcon("dataSetIconFile.image"));
	        resultsLabel.setOpaque(true);
	        resultsLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	        resultsLabel.setToolTipText( bundle.getString("DataItemListView.Tip.Results.txt") );
	        m_tableView.getColumnModel().getColumn(COL_IN_RESULTS).setHeaderRenderer( new JComponentCellRenderer() );
	        m_tableView.getColumnModel().getColumn(COL_IN_RESULTS).setHeaderValue( resultsLabel );
	        m_tableView.getTableHeader().revalidate(); 
		}

		if( COL_SORT_DIRECTION != -1 ) {
	        JLabel sortDirLabel = new JLabel(bundle.getImageIcon("sortHeaderIconFile.image"));
	        sortDirLabel.setOpaque(true);
	        sortDirLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	        sortDirLabel.setToolTipText( bundle.getString("DataItemListView.Tip.Direction.txt") );
	        m_tableView.getColumnModel().getColumn(COL_SORT_DIRECTION).setHeaderRenderer( new JComponentCellRenderer() );
	        m_tableView.getColumnModel().getColumn(COL_SORT_DIRECTION).setHeaderValue( sortDirLabel );
	        m_tableView.getTableHeader().revalidate(); 
		}

		// The sort-priority and name headers reuse the header text stored in m_labels at their
		// column index.
		if( COL_SORT_PRIORITY != -1 ) {
	        JLabel sortPriorityLabel = new JLabel( m_labels[COL_SORT_PRIORITY], JLabel.CENTER );
	        sortPriorityLabel.setOpaque(true);
	        sortPriorityLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	        sortPriorityLabel.setToolTipText( bundle.getString("DataItemListView.Tip.SortOrder.txt") );
	        m_tableView.getColumnModel().getColumn(COL_SORT_PRIORITY).setHeaderRenderer( new JComponentCellRenderer() );
	        m_tableView.getColumnModel().getColumn(COL_SORT_PRIORITY).setHeaderValue( sortPriorityLabel );
	        m_tableView.getTableHeader().revalidate(); 
		}

		if( COL_DATA_ITEM != -1 ) {
	        JLabel dataItemLabel = new JLabel( m_labels[COL_DATA_ITEM], JLabel.CENTER );
	        dataItemLabel.setOpaque(true);
	        dataItemLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	        dataItemLabel.setToolTipText( bundle.getString("DataItemListView.Tip.Name.txt") );
	        m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).setHeaderRenderer( new JComponentCellRenderer() );
	        m_tableView.getColumnModel().getColumn(COL_DATA_ITEM).setHeaderValue( dataItemLabel );
	        m_tableView.getTableHeader().revalidate(); 
		}

		// The combo is built even when the direction column is absent; only the editor below is
		// conditional. setValueAt compares the chosen value against these three icon objects, so
		// the item order and the icon fields must stay the same.
		m_sortDirectionChoice = new JComboBox();

        m_sortDirectionChoice.setBackground(SystemColor.window);
		
        m_blankIcon = bundle.getImageIcon("blankIconFile.image");
        m_ascendingIcon = bundle.getImageIcon("ascendingIconFile.image");
        m_descendingIcon = bundle.getImageIcon("descendingIconFile.image");

        m_sortDirectionChoice.addItem(m_blankIcon);
        m_sortDirectionChoice.addItem(m_ascendingIcon);
		m_sortDirectionChoice.addItem(m_descendingIcon);

		// The sort-direction cell is edited by picking one of the three icons; the blank icon
		// means not sorted.
		if( COL_SORT_DIRECTION != -1 ) {
		    m_tableView.getColumnModel().getColumn(COL_SORT_DIRECTION).setCellEditor(
		    		new DefaultCellEditor( m_sortDirectionChoice ) );
		}

		// The same combo instance is handed to PriorityCellEditor. _refillPriorityChoice resizes
		// its items before each edit, so the list grows and shrinks with the query's sort keys.
		m_sortPriorityChoice = new JComboBox();		

		if( COL_SORT_PRIORITY != -1 ) {
	        m_tableView.getColumnModel().getColumn(COL_SORT_PRIORITY).setCellEditor( new PriorityCellEditor( m_sortPriorityChoice ) );
		}

        // resizing the scrollpane stretches the data item column to fill the space
        m_scrollpane = new JScrollPane(m_tableView) {
        	  public void reshape(int x, int y, int w, int h)
        	  {
        	    super.reshape(x,y,w,h);
        	    snapColumnsToSize();
        	  }
        	  public void setSize(Dimension d)
        	  {
        	    super.setSize(d);
        	    snapColumnsToSize();
        	  }
        	  public void setSize(int x, int y)
        	  {
        	    super.setSize( x, y);
        	    snapColumnsToSize();
        	  }
        };        

      // Right-clicking the scroll pane area outside the table body offers only Insert.
      m_scrollpane.addMouseListener( new MouseInputAdapter() {
            public void mousePressed( MouseEvent event ) {
                if( event.getClickCount() == 1 &&  (event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
                    displayPopmenuInsertOnly( event );
                }
            }
        } );
        
      // Showing or hiding the vertical scrollbar changes the usable viewport width, so the columns
      // are refitted then.
      m_scrollpane.getVerticalScrollBar().addComponentListener(new VertScrollBarListener());

        // Each button is created only if its NO_ flag is clear; the fields stay null otherwise,
        // and _setState checks for null before touching them.
        if(( m_optionFlags & NO_INSERT_BUTTON ) == 0 ) {
	        m_insertButton = new JButton(bundle.getString("Standard.ButtonLabel.Insert....txt"));		//insert button		
	        m_insertButton.addActionListener(new InsertButtonHandler());	        
	        m_insertButton.setToolTipText( bundle.getString("DataItemListView.Tip.Insert.txt") );
        }
        
        if(( m_optionFlags & NO_EDIT_BUTTON ) == 0 ) {
	        m_editButton = new JButton(bundle.getString("Standard.ButtonLabel.Edit....txt"));
	        m_editButton.addActionListener(new EditButtonHandler());
	        m_editButton.setToolTipText( bundle.getString("DataItemListView.Tip.Edit.txt") );
        }
        
        if(( m_optionFlags & NO_DELETE_BUTTON ) == 0 ) {
	        m_deleteButton = new JButton(bundle.getString("Standard.ButtonLabel.Delete.txt"));
	        m_deleteButton.addActionListener(new DeleteButtonHandler());	
	        m_deleteButton.setToolTipText( bundle.getString("DataItemListView.Tip.Delete.txt") );
        }
        
        if(( m_optionFlags & NO_MOVEMENT_BUTTONS ) == 0 ) {
	        m_moveUpButton = new JButton(bundle.getString("Standard.ButtonLabel.MoveUp.txt"));
	        m_moveUpButton.setMargin(new Insets(2, 2, 2, 2));        
	        m_moveUpButton.addActionListener(new MoveButtonHandler("Up"));	    
	        m_moveUpButton.setToolTipText( bundle.getString("DataItemListView.Tip.MoveUp.txt") );
        	
	        m_moveDownButton = new JButton(bundle.getString("Standard.ButtonLabel.MoveDown.txt"));
	        m_moveDownButton.setMargin(new Insets(2, 2, 2, 2));        
	        m_moveDownButton.addActionListener(new MoveButtonHandler("Down"));	  
	        m_moveDownButton.setToolTipText( bundle.getString("DataItemListView.Tip.MoveDown.txt") );
        }
        
        // The vector lists buttons and Integer values in display order for ButtonBar. The 12 entry
        // sits between the insert/edit/delete group and the move buttons.
        Vector buttons = new Vector();

        if( m_insertButton != null ) {        
        	buttons.addElement( m_insertButton );
            buttons.addElement( new Integer( 6 ) );
        }
        
        if( m_editButton != null ) {
        	buttons.addElement( m_editButton );
            buttons.addElement( new Integer( 6 ) );
        }
        
        if( m_deleteButton != null ) {
        	buttons.addElement( m_deleteButton );
            buttons.addElement( new Integer( 6 ) );
        }
        
        buttons.addElement( new Integer( 12 ) );

        if( m_moveUpButton != null ) {
        	buttons.addElement( m_moveUpButton );
        	buttons.addElement( new Integer( 6 ));
        	buttons.addElement( m_moveDownButton );
        	buttons.addElement( new Integer( 6 ));
        }
        
        JScrollPane bbarScrollPane;
        // With no move buttons, the bar gets a small left border and no scrollbars. Otherwise it
        // gets wider insets and a vertical scrollbar as needed.
        if(( m_optionFlags & NO_MOVEMENT_BUTTONS ) != 0 ) {
	        ButtonBar bbar = new ButtonBar( 
	            3, 
	            buttons, 
	            new Insets( 0, 4, 0, 4 ),
	            true );
	        bbarScrollPane = new JScrollPane( bbar, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
	        bbarScrollPane.setBorder( BorderFactory.createEmptyBorder( 0, 8, 0, 0 ));
        }
        else {
	        ButtonBar bbar = new ButtonBar( 
	            3, 
	            buttons, 
	            new Insets( 0, 10, 0, 20 ),
	            true );
	        bbarScrollPane = new JScrollPane( bbar, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
	        bbarScrollPane.setBorder( BorderFactory.createEmptyBorder());        	
        }
        
        // The table fills the center of the panel, and the button bar sits on the East side.
        this.setLayout( new BorderLayout() );
        this.add(m_scrollpane);
        this.add(bbarScrollPane, "East");
        
	    // Selecting row 0 throws when the table is empty, and that case is ignored. _setState then
	    // applies the button states for whatever selection exists.
	    try {
    		m_tableView.setRowSelectionInterval( 0, 0 );    
     	} catch( Throwable t ) {
     		// just incase this fails with no rows
     	}
        _setState();
        
        this.setMinimumSize( new Dimension(0,0) );
        
        this.setBorder( BorderFactory.createCompoundBorder( 
          	BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	            SystemColor.controlLtHighlight, SystemColor.controlHighlight, 
	            SystemColor.controlDkShadow, SystemColor.controlShadow), 
	           	BorderFactory.createEmptyBorder( 12, 12, 12, 6 ) 
	   		) );

        m_query.enableHelpKey(this, "Panel.DataItemListView");
    }

    
    public JButton getEditButton()
    {
        return m_editButton;
    }
    
    public JButton getInsertButton()
    {
        return m_insertButton;
    }
    
    public JButton getDeleteButton()
    {
        return m_deleteButton;
    }
    
    /**
     * Maps the mouse point to a row and model column, then builds text from that row's DataItem.
     * It returns null, meaning no tooltip, for points past the last row, null cells or cases with
     * nothing to say.
     */
    private String generateToolTipText(MouseEvent e) {
    	int row = m_tableView.rowAtPoint(e.getPoint());
    	int col = m_tableView.columnAtPoint(e.getPoint());
    	
    	if( row >= m_dataItems.size() ) {
    		return null;
    	}
    	
    	// The table is queried with the view column index first, and the index is then converted
    	// so it can be compared with the COL_ fields.
    	col = m_tableView.convertColumnIndexToModel(col);
        DataItem item = m_dataItems.elementAt(row);
        Object cell = m_tableView.getValueAt(row, col);
        if( cell == null ) {
        	return null;
        }
        
        // For the aggregate column, an aggregation shows its function description, a grouped item
        // shows the group tip, and a plain item shows nothing.
        if( col == COL_AGGREGATE ) {
        	if( item.getAggregation() != null ) {
        		return item.getAggregation().getFunctionDescription();
        	} else if( item.getGroupItem() != null ) {
        		return bundle.getString("DataItemListView.Tip.Group.txt");
        	} else {
        		return null;
        	}
        } else if( col == COL_IN_RESULTS ) {
        	if( ((Boolean)cell).booleanValue() == false ) {
	        	return bundle.getString("DataItemListView.Tip.notInResultSet.txt");
	        } else {
	        	return bundle.getString("DataItemListView.Tip.isInResultSet.txt");
	        }
        } else if( col == COL_DATA_ITEM ) {
	        Expression exp = item.getExpression();
	        
	        // A plain column reference uses the "column in table" message when the column has no
	        // distinct label. For example, a column named AMOUNT whose label is null or "AMOUNT"
	        // gets that message with the column and table names. Any other label is shown on its
	        // own.
	        if( exp instanceof ColumnExpression ) {
	        	ColumnExpression colExp = (ColumnExpression)exp;
	        	String colLabel = colExp.getColumn().getLabel();
	        	if( colLabel == null || colLabel.equals( colExp.getColumn().getName() ) ) {
	        		return bundle.messageString("DataItemListView.TipColInTable.fmt.txt", new Object[] { colExp.getColumn().getName(), colExp.getColumn().getParent().getName() });
	        	} else {
	        		return colLabel;
	        	}
	        } else if( exp instanceof CompoundExpression && item.isAggregation() ) {
	        	// For an aggregated compound expression, only the function's primary parameter is
	        	// described. A negative primary-parameter index, or a primary parameter that is
	        	// not a plain column, gives no tooltip.
	        	CompoundExpression compExp = (CompoundExpression)exp;
	        	
        		if( compExp.getCurrentFunction().getPrimaryParameterIndex() >= 0 ) {
				    Expression insides = compExp.getParameter(compExp.getCurrentFunction().getPrimaryParameterIndex());
				    if( insides instanceof ColumnExpression ) {
						ColumnExpression aggedCol = (ColumnExpression)insides;
						String aggColLabel = aggedCol.getColumn().getLabel();
						if( aggColLabel == null || aggColLabel.equals( aggedCol.getColumn().getName() ) ) {
							return bundle.messageString("DataItemListView.TipFunctionAppliedToColInParent.fmt.txt",
								new Object[] { compExp.getCurrentFunction().getName(), aggedCol.getColumn().getName(), aggedCol.getColumn().getParent().getName() });
						} else {
							return bundle.messageString("DataItemListView.TipFunctionAppliedTo.fmt.txt",
								new Object[] { compExp.getCurrentFunction().getName(), aggColLabel });
						}
				    }
				    else {
				    	return null;
				    }	        		
				    	
	        	}
				else {
					return null;
				}
	        }
	        else {
	        	return exp.toString();
	        }


        } else if( col == COL_SORT_DIRECTION ) {
        	// Direction codes 0 and 1 both read as ascending and 2 as descending, matching the
        	// icons in getValueAt. Any other code falls through to the final null.
        	if( item.getOrderItem() == null ) {
        		return bundle.getString("DataItemListView.Tip.SortNone.txt");
        	} else if( item.getOrderItem().getSortingDirection() == 1 ) {
        		return bundle.getString("DataItemListView.Tip.SortAsc.txt");
        	} else if( item.getOrderItem().getSortingDirection() == 2 ) {
        		return bundle.getString("DataItemListView.Tip.SortDesc.txt");
        	} else if( item.getOrderItem().getSortingDirection() == 0 ) {
        		return bundle.getString("DataItemListView.Tip.SortAsc.txt");
        	}
        } else if( col == COL_SORT_PRIORITY ) {
        	if( item.getOrderItem() == null ) {
        		return null;
        	}
        	// The tooltip uses the order item's position in the query; positions 0 to 2 get their
        	// own wording, and later positions share a generic one.
        	int index = m_query.getPositionForOrderItem( item.getOrderItem() );
        	if( index == 0 ) {
        		return bundle.getString("DataItemListView.Tip.SortPriorityFirst.txt");
        	} else if( index == 1 ) {
        		return bundle.getString("DataItemListView.Tip.SortPrioritySecond.txt");
        	} else if( index == 2 ) {
        		return bundle.getString("DataItemListView.Tip.SortPriorityThird.txt");
        	} else {
        		return bundle.getString("DataItemListView.Tip.SortPriority.txt");
        	}
        }
        
        return null;
    }
    
    /**
     * Lets the column refit be run as a Runnable, for example when posted for later execution.
     */
    public void run() {
        snapColumnsToSize();
    }
    
    /**
     * Cancels rather than commits any open cell edit, so a half-typed value is dropped before rows
     * are inserted, removed or moved under the editor.
     */
    private void cancelEdits() {
        if( m_tableView.isEditing()) {
           m_tableView.editingCanceled( new ChangeEvent( m_tableView ));
        }
    }

    /**
     * Fits the columns to the scroll pane by changing only the name column's preferred width. It
     * sums all column widths plus one intercell gap per column, then subtracts the inner and outer
     * border insets and any visible vertical scrollbar from the pane width.
     */
    private void snapColumnsToSize() {
        int alreadyTaken = 0;
        for ( int index = 0; index <  m_minSize.length; index++ ) {
            alreadyTaken += m_tableView.getColumnModel().getColumn( index ).getWidth();
            alreadyTaken += m_tableView.getIntercellSpacing().width;
       }
       
       Dimension d = m_scrollpane.getSize();
       
       // The casts assume both borders, where present, are AbstractBorder instances; a null border
       // simply adds nothing.
       int borderEats = 0;
       AbstractBorder innerB = (AbstractBorder)m_scrollpane.getViewportBorder();
       if( innerB != null ) {
            borderEats += innerB.getBorderInsets( m_scrollpane.getViewport() ).left +
            				innerB.getBorderInsets( m_scrollpane.getViewport() ).right;
       }
       AbstractBorder outerB = (AbstractBorder)m_scrollpane.getBorder();
       if( outerB != null ) {
            borderEats += outerB.getBorderInsets( m_scrollpane ).left +
    						outerB.getBorderInsets( m_scrollpane ).right;
       }
       JScrollBar vertScrollBar = m_scrollpane.getVerticalScrollBar();
       if( vertScrollBar != null && vertScrollBar.isVisible() ) {
           borderEats += vertScrollBar.getWidth();
       }
       
       int spaceForViewport = d.width - borderEats;
       
       // The name column absorbs any spare width. For example, with 396 pixels available and
       // columns taking 300, it grows by 96.
       if( alreadyTaken < spaceForViewport ) {
            int dataItemWidth  = m_tableView.getColumnModel().getColumn( COL_DATA_ITEM ).getWidth();
            m_tableView.getColumnModel().getColumn( COL_DATA_ITEM ).
                setPreferredWidth( dataItemWidth + (spaceForViewport - alreadyTaken) );            
       }
       else {
			// When the columns overflow, the name column shrinks only if it can give up the whole
			// overflow without going below its minimum. For example, at width 150 with a minimum
			// of 20 and an overflow of 24, it becomes 126. Otherwise nothing shrinks and the table
			// scrolls horizontally.
			int dataItemWidth  = m_tableView.getColumnModel().getColumn( COL_DATA_ITEM ).getWidth();
			int possibleShrinkage = dataItemWidth - m_minSize[COL_DATA_ITEM];
			if( possibleShrinkage >= alreadyTaken - spaceForViewport ) {
			    dataItemWidth -= (alreadyTaken - spaceForViewport);
			    m_tableView.getColumnModel().getColumn( COL_DATA_ITEM ).
                    setPreferredWidth( dataItemWidth ); 
			}
        }
       
        m_tableView.revalidate();
        m_scrollpane.repaint();
    }
    

    /**
     * Unregisters this view from the query's notifications; the table model's own subscription is
     * not removed here.
     */
    public void closing() {
        m_query.removePropertyListener( this );
    }




    /**
     * Every notification rebuilds the rows; button states are recomputed only when the event
     * reports a structure change.
     */
    public void modelChangeCallback( ModelChangeEvent event ) {
        ((DataItemTableModel)m_tableView.getModel()).refresh();
        
        if( event.isStructureChange()) {
            _setState();
        }
    }
    
    /**
     * Puts a placeholder item at row 0, then opens the modal property dialog on it. A dialog
     * return value of 2 removes the item again. Otherwise, if the edited item ended up aggregated,
     * non-aggregated items may be auto-grouped. The selection returns to the row index that was
     * selected before the call.
     */
    public void onInsert() {
       busyOn();
       int curRow = m_tableView.getSelectedRow();
      try {
			// get expression ...
			Expression expression = new UnparsedExpression(bundle.getString("Common.uninitializedinBrackets.txt"));

            cancelEdits();
            
            DataItem item = null;
            // The item must be in m_dataItems before the dialog opens, because
            // DataItemPropertyView receives both the list and the item.
            item = m_tableModel.addNewItem(expression, 0); 	// add a new item to the table

            // When the query already has an aggregated result item, the new item starts with a
            // group item so it fits the grouping.
            if( m_query.hasAggregatedRI()==true ){
                item.setGroupItem( new GroupItem(m_query,expression) );
            }       
            
            // if the query session configuration was blown away, exit right away
            if (failureHasOccurred()) {
            	m_tableModel.removeItem( item );
            	busyOff();
            	return;
            }
			
            DataItemPropertyView propertyPanel = new DataItemPropertyView(m_query, m_dataItems, item);
            QueryComponentDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, "DataItem.Title.txt");
            editDialog.setModal(true);
            editDialog.pack();
            WindowUtil.centerOverWindow(editDialog, this);
            editDialog.setVisible(true);
            // Return value 2 leads to removing the new item and calling endQueryChange; any other
            // value keeps it.
            if( editDialog.getReturnValue() == 2 ) {
                m_tableModel.removeItem( item );
                endQueryChange();
                
            } else {
                if( item.isAggregation()) {
                    m_tableModel._autoGroup();
                }
            }
            
            propertyPanel.closing();
        }
        catch( Throwable t ) { //Note: catching throwable
            busyOff();
            m_query.getMessageHandler().addInternalError( t );
        }
        busyOff();
        
        // The table is told about the change and the buttons are refreshed even when the dialog or
        // the code above threw, since those steps sit outside the try block.
        TableModelEvent event = new TableModelEvent(m_tableModel);
        m_tableModel.fireTableChanged(event);
        _setState();
        firePropertyChanges();
        
        if( curRow > -1) {
       		m_tableView.setRowSelectionInterval( curRow, curRow );
        }
    }
    
    
    /**
     * Opens the modal property dialog for the selected row. If the dialog returns 1 and the item
     * became aggregated during the edit, the rest is auto-grouped. Afterwards it repaints, shows
     * queued messages and reselects the same row index.
     */
    public void onEdit() {
        busyOn();
        int curRow = m_tableView.getSelectedRow();

        QueryComponentInterface propertyPanel = null;
        try {
            DataItem item = getSelectedItem();
            // Captured before the dialog so that only a change from non-aggregate to aggregate
            // triggers _autoGroup; an item that was already aggregated does not regroup.
            boolean bStartedAsAggregate = item.isAggregation();
            cancelEdits();

            propertyPanel = new DataItemPropertyView(m_query, m_dataItems, item);
            QueryComponentDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, "DataItem.Title.txt");
            editDialog.setModal(true);
            editDialog.pack();
            WindowUtil.centerOverWindow(editDialog, this);
            editDialog.setVisible(true);
            if( editDialog.getReturnValue() == 1 )  {
                if( bStartedAsAggregate == false && item.isAggregation() ) {       
                    m_tableModel._autoGroup();
                }
            }
        }
        catch( Throwable t ) { //Note: catching throwable
            busyOff();
            m_query.getMessageHandler().addInternalError( t );
        }
        
        busyOff();

        TableModelEvent event = new TableModelEvent(m_tableModel);
        m_tableModel.fireTableChanged(event);
        
        if( propertyPanel != null ) {
            propertyPanel.closing();
        }
        
        _setState();
        firePropertyChanges();
        
        MessageUtil.displayMessages(m_query.getMessageHandler());
        
       	// Assumes a row was selected on entry; with curRow -1 this call would receive an invalid
       	// range.
       	m_tableView.setRowSelectionInterval( curRow, curRow );
    }
    
    
    /**
     * Removes the selected item from the query first and then drops its row. The selection then
     * moves to a valid neighbor.
     */
    public void onDelete() {
        busyOn();
		int curRow = m_tableView.getSelectedRow();
        
        try {
            cancelEdits();
            
            DataItem item = getSelectedItem();
            if( item != null ) {
                // deleteFromQuery acts on the query model, and removeRow then removes the row and
                // fires a full table change.
                item.deleteFromQuery();
                m_tableModel.removeRow( m_tableView.getSelectedRow() );
            }            

            _setState();
            
        }
        catch( Throwable t ) { //Note: catching throwable
            busyOff();
            m_query.getMessageHandler().addInternalError( t );
        }
        busyOff();
        firePropertyChanges();
        // If the deleted row was the last one, the row above is selected. For example, deleting
        // row 2 of 3 leaves 2 rows, 2 <= 2, so row 1 is selected. Otherwise the same index, now
        // the next item, stays selected.
        if( m_tableView.getModel().getRowCount() > 0 ) {
	        if( m_tableView.getModel().getRowCount() <= curRow && m_tableView.getModel().getRowCount() > 0 ) {
	       		m_tableView.setRowSelectionInterval( curRow-1, curRow-1 );
	        } else {
	            m_tableView.setRowSelectionInterval( curRow, curRow );
	        }
        }
    }

    
    /**
     * Moves the selected row to the top, aligns the query's result order, selects row 0 and
     * scrolls to it. A selection must exist, since index -1 would fail in elementAt.
     */
    public void onMoveFirst() {
        int index = m_tableView.getSelectedRow();
	    int rowToMakeVisible = 0;        
        cancelEdits();
        
        m_tableModel.moveRowToFirst( index );
        
        rowToMakeVisible = 0;
        
        firePropertyChanges();
        
        m_tableView.setRowSelectionInterval( 0, 0 );		// reselect the current item        

        m_tableView.scrollRectToVisible(m_tableView.getCellRect(rowToMakeVisible, COL_DATA_ITEM, true));
    }

    
    /**
     * Moves the selected row to the bottom and selects the last row. numRI is read before the
     * move, which is safe because moving leaves the count unchanged.
     */
    public void onMoveLast() {
        int index = m_tableView.getSelectedRow(); 
	    int rowToMakeVisible = 0;        
        
        int numRI = m_tableModel.getRowCount();
        
        cancelEdits();
        
        m_tableModel.moveRowToLast( index );
        
        rowToMakeVisible = numRI - 1;        

        firePropertyChanges();
        
        m_tableView.setRowSelectionInterval( numRI - 1, numRI - 1 );		// reselect the current item        

        m_tableView.scrollRectToVisible(m_tableView.getCellRect(rowToMakeVisible, COL_DATA_ITEM, true));
    }

    public void valueChanged( ListSelectionEvent e )
    {
        _setState();
    }

    /**
     * Recomputes which buttons are enabled from the current selection. If there are rows but none
     * is selected, row 0 is selected first.
     */
    protected void _setState() {
        int nSelected = m_tableView.getSelectedRow();
        if( nSelected == -1 && m_tableView.getRowCount() > 0 ) {
            m_tableView.setRowSelectionInterval( 0, 0 );
            nSelected = m_tableView.getSelectedRow();
        }

        // A selection beyond the row count is treated as no selection.
        if( m_tableView.getRowCount() == 0 || nSelected > m_tableView.getRowCount()-1 ){
            nSelected = -1;
        }
        
        boolean bCanMoveUp;
        boolean bCanMoveDown;
        
        // With 3 items: row 0 can only move down, row 2 can only move up (3 < 3 is false for
        // down), and row 1 can move both ways.
        int cDataItems = m_dataItems.size();
        if( nSelected == -1 )
        {
            bCanMoveUp = false;
            bCanMoveDown = false;
        }
        else if( nSelected == 0 )
        {
            bCanMoveUp = false;
            bCanMoveDown = cDataItems > 1;
        }
        else
        {
            bCanMoveUp = true;
            bCanMoveDown = ( nSelected + 1 ) < cDataItems;
        }

		if( m_moveUpButton != null ) {
        	m_moveUpButton.setEnabled( bCanMoveUp );
		}
		
		if( m_moveDownButton != null ) {
        	m_moveDownButton.setEnabled( bCanMoveDown );
		}
        
        if( nSelected == -1 ) {
		    if( m_editButton != null ) {
            	m_editButton.setEnabled( false );
		    }
		    
		    if( m_deleteButton != null ) {
	            m_deleteButton.setEnabled( false );
		    }
        } else {
		    if( m_editButton != null ) {
            	m_editButton.setEnabled( true );
		    }
		    
		    if( m_deleteButton != null ) {
            	m_deleteButton.setEnabled( true );
		    }
        }
    }
   
    
    /**
     * Builds a menu with only Insert, for clicks where no row is under the pointer. Any open cell
     * edit is cancelled first.
     */
    protected void displayPopmenuInsertOnly( MouseEvent event )
    {
        JPopupMenu popmenu = null;
        cancelEdits();
        
        popmenu = new JPopupMenu();
        
        popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Insert....txt"), "onInsert", this));
        
        if( popmenu.getSubElements().length != 0 ) {
            JComponent source = (JComponent)event.getSource();
            source.add( popmenu );
            popmenu.show( source, event.getX(), event.getY() );
        }
    }
    
    /**
     * The full menu acts on the row selected by the mouse listener just before this call. It
     * offers Move First and Move Last, which the button bar does not have.
     */
    protected void displayPopmenu( MouseEvent event )
    {
        JPopupMenu popmenu = null;
        cancelEdits();
        
        popmenu = new JPopupMenu();
        
        popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Insert....txt"), "onInsert", this));
        popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Edit....txt"), "onEdit", this));
        popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.Delete.txt"), "onDelete", this));
        popmenu.addSeparator();
        popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.MoveFirst.txt"), "onMoveFirst", this));
        popmenu.add(new PopMenuItem(bundle.getString("Standard.ButtonLabel.MoveLast.txt"), "onMoveLast", this));
        
        if( popmenu.getSubElements().length != 0 ) {
            JComponent source = (JComponent)event.getSource();
            source.add( popmenu );
            popmenu.show( source, event.getX(), event.getY() );
        }
    }
       

    /**
     * Builds the table from m_dataItems and writes cell edits straight into the DataItems and the
     * query. It also rebuilds the rows when the query changes and drops rows that use a deleted
     * table.
     */
    private class DataItemTableModel extends AbstractTableModel implements PropertyChangeConstants, ModelChangeListener
    {
        /**
         * Subscribes to table deletions, so rows whose expressions reference a removed table can
         * be dropped in modelChangeCallback.
         */
        private DataItemTableModel( Query query ) {
            m_query.addPropertyListener( this, PCA_TABLES, PCT_DELETE );
        }

        /**
         * Each move method first repositions the DataItem in m_dataItems and then moves its result
         * item in the query to the matching slot. Callers must pass an index whose target stays in
         * range, for example moveRowUp needs rowIndex of at least 1.
         */
        private void moveRowUp( int rowIndex )
        {
            DataItem item;
            item = m_dataItems.elementAt(rowIndex);
            m_dataItems.removeElementAt(rowIndex);
            m_dataItems.insertElementAt(item, rowIndex - 1);
            
            _moveResultItemToDesiredPosition( item );
        }

        private void moveRowDown( int rowIndex)
        {
            DataItem item;
            item = m_dataItems.elementAt(rowIndex);
            m_dataItems.removeElementAt(rowIndex);
            m_dataItems.insertElementAt(item, rowIndex + 1);
            
            _moveResultItemToDesiredPosition( item );
        }

        private void moveRowToFirst( int rowIndex )
        {
            DataItem item;
            item = m_dataItems.elementAt(rowIndex);
            m_dataItems.removeElementAt(rowIndex);
            m_dataItems.insertElementAt(item, 0);
            
            _moveResultItemToDesiredPosition( item );
        }

        private void moveRowToLast( int rowIndex )
        {
            DataItem item;
            item = m_dataItems.elementAt(rowIndex);
            m_dataItems.removeElementAt(rowIndex);
            m_dataItems.addElement(item);
            
            _moveResultItemToDesiredPosition( item );
        }

        /**
         * Removes by position and fires a full table change rather than a row-deleted event.
         */
        private void removeRow( int rowIndex )
        {
            TableModelEvent event;
            
            m_dataItems.removeElementAt( rowIndex );
            event = new TableModelEvent(this);
            fireTableChanged(event);
        }
        
        /**
         * Appends the new item at the end of the rows.
         */
        protected DataItem addNewItem( Expression expression )
        {
        	return addNewItem(expression, m_dataItems.size());
        }
        
        /**
         * Creates a DataItem for the expression, inserts it at index (0 puts it at the top), and
         * fires a full table change before returning it.
         */
        private DataItem addNewItem( Expression expression, int index ) {
            DataItem returnValue = new DataItem(m_query, expression);
            m_dataItems.insertElementAt(returnValue, index);
            TableModelEvent event = new TableModelEvent(this);
            fireTableChanged(event);
            return returnValue;
        }

        /**
         * Matches by identity and removes only the first match; the change event fires even when
         * the item is not found.
         */
        private void removeItem( DataItem item )
        {
            int index;
            TableModelEvent event;

            for( index = 0; index < m_dataItems.size(); index++ ) {
                if( m_dataItems.elementAt( index ) == item ) {
                    m_dataItems.removeElementAt( index );
                    break;
                }
            }

            event = new TableModelEvent(this);
            fireTableChanged(event);
        }
        
        public int getColumnCount()
        {
            return m_labels.length;
        }

        public String getColumnName( int columnIndex )
        {
            return m_labels[columnIndex];
        }

        /**
         * The class comes from the value in row 0. So the in-results column renders as a Boolean
         * check box and the direction column as an icon only while at least one row exists. With
         * no rows, getValueAt returns null and the superclass answer is used.
         */
        public Class getColumnClass( int c ) {
			if( getValueAt( 0, c ) != null ) {
				return getValueAt( 0, c ).getClass();
			}
			else {
				return super.getColumnClass( c );
			}
		}

        public int getRowCount()
        {
            return m_dataItems.size();
        }


        /**
         * Rows past the end yield null; the switch uses the COL_ fields, so an absent column (-1)
         * never matches a real index.
         */
        public Object getValueAt( int row, int col )
        {
            if( row >= m_dataItems.size() ) {
                return null;
            }
            
            DataItem item = m_dataItems.elementAt(row);
            if( col == COL_IN_RESULTS ) {
            	    // if all column values are empty - the it is not in results,
            	    // but as soon as something is defined, it should be set
            	    String expr = item.getExpression().getDisplayString().trim();
	                // For example, a blank or whitespace-only expression gives false, and any
	                // visible text gives true, whether or not a result item exists.
	                return new Boolean(expr.length()>0);

            } else if( col == COL_AGGREGATE ) {
                // Shows the function name for aggregated expressions, the bracketed group text for
                // grouped items, and an empty string otherwise. AggregateCellEditor and setValueAt
                // recognise the same group text.
                if( item.getExpression().isAggregation() ) {
                    return item.getAggregation().getFunctionName();
                } else if( item.getGroupItem() != null ) {
                    return bundle.getString("Common.groupinBrackets.txt");
                } else {
                    return "";
                }
            } else if( col == COL_DATA_ITEM ) {
                return item.getDisplayString();
            } else if( col == COL_SORT_DIRECTION) {
				// Codes 0 and 1 both show the ascending icon and 2 the descending icon; no order
				// item or any other code shows the blank icon.
				OrderItem orderItem = item.getOrderItem();
				if( orderItem != null ) {
					if ( orderItem.getSortingDirection() == 0) {
					    return m_ascendingIcon;						
					} else if ( orderItem.getSortingDirection() == 1) {
						return m_ascendingIcon;
					} else if ( orderItem.getSortingDirection() == 2) {
						return m_descendingIcon;
					}
				}
				return m_blankIcon;
            } else if( col == COL_SORT_PRIORITY) {
				OrderItem orderItem = item.getOrderItem();
				if( orderItem == null ) {
					return "";
				} 
				// Converts the order item's query position to its ordinal name. Beyond the sixteen
				// names it shows position plus one, so position 16 shows "17".
				int index = m_query.getPositionForOrderItem( orderItem );
				if( index > m_priorityNames.length-1 ) {
					return index+1+"";
				}
				return m_priorityNames[ index ];
            }
            // Reached only for a column index matching none of the COL_ fields.
            return bundle.getString("Common.nullinBrackets.txt");
        }
        

        /**
         * Every cell of an existing row is editable except the in-results column.
         */
        public boolean isCellEditable( int row, int col )
        {
            if( row >= m_dataItems.size() ) {
                return false;
            }                
            
            boolean bEditable = true;

            if( col == COL_IN_RESULTS ) {
                bEditable = false;
            }
            
            return bEditable;
        }
        
        /**
         * Applies one cell edit to its DataItem. Then it clears the guard, notifies the table and
         * property listeners, and revalidates the query so new warnings show up.
         */
        public void setValueAt( Object value, int row, int col )
        {
			if( m_bSettingValue == true ) {
				return;				// if already in set value, quit...
			}

			// Set before any DataItem calls, so that listener callbacks reaching setValueAt again
			// are ignored. Every path out of this method has to clear it.
			m_bSettingValue = true;			// set value flag

            if( row >= m_dataItems.size() ) {
                m_bSettingValue = false;
                return;
            }                

			DataItem item = m_dataItems.elementAt( row );
			// Unchecking removes the result item only if one exists; checking adds it and then
			// moves it in the query to match the row order.
			if( col == COL_IN_RESULTS ) {
				boolean inResults = ((Boolean)value).booleanValue();
				
				if( item.getResultItem() != null && inResults == false ) {
					// if in results and we want to take out of the result set
					item.deleteResultItem();
				} else if( inResults == true ) {
					// if not already in result set, add the item to it
					item.result();
				    _moveResultItemToDesiredPosition( item );		// go update the array
				}
                
				// Each branch that changes the item's role regenerates its alias, so the displayed
				// name follows the new aggregation, grouping or sort.
				item.setAlias(item.generateUniqueAlias());
			}
			
			else if( col == COL_AGGREGATE ) {
				// Any choice other than the group text drops the group item. A Function sets the
				// aggregation and may auto-group other rows. Any other value, such as the blank "
				// " entry, removes the aggregation. The group text removes the aggregation and
				// groups the item instead.
				String groupstring = bundle.getString("Common.groupinBrackets.txt");
				if( value.equals( groupstring ) == false ) {
					item.deleteGroupItem();
					
				    if( value instanceof Function ) {
			        	// since selecting a new Function, just set the new Function
					    item.setAggregation( (Function)value );
					    _autoGroup();
				    } else {
				        // remove an aggregation ...
					    item.deleteAggregation();
				    }
				}
				else {
                    item.deleteAggregation();
                    item.group();
				}
				
				item.setAlias(item.generateUniqueAlias());
				
				// check the format and informat to make sure should still be set ...
				boolean bFormatCorrect = item.getExpression().isFormatOfCorrectType(item.getFormat(), 0);
				// With the expression possibly changed, a format or informat that no longer fits
				// its type is cleared.
				boolean bInformatCorrect = item.getExpression().isFormatOfCorrectType(item.getInformat(), 0);
				
				if( bFormatCorrect == false ) {
					item.setFormat( null );
				}
				if( bInformatCorrect == false ) {
					item.setInformat( null );
				}
			}
			
			else if( col == COL_DATA_ITEM ) {
			    // Typed names are trimmed, and an empty result becomes null.
			    if( value != null && value instanceof String ) {
                    value = ((String)value).trim();
                    if( value != null && ((String)value).length() == 0 ) {
                        value = null;
                    }
                }
                
                String tmpAlias = item.getAlias();
                if( tmpAlias == null ) {
                    tmpAlias = item.getDisplayString();
                }

                // The alias is written only when the text differs from the current alias, or from
                // the display string when there is no alias. For example, "  Total " becomes alias
                // "Total", and clearing the cell sets the alias to null.
                if( tmpAlias.equals(value) == false ) {
                    item.setAlias((String)value);
                }
			}

			else if( col == COL_SORT_DIRECTION ) {
				// Compares against the same icon objects placed in the direction combo. Ascending
				// calls order with 1 and descending with 2, matching the codes read back in
				// getValueAt. The blank icon removes the sort.
				if( value.equals( m_ascendingIcon ) ) {
                    item.order(1, -1);
				} 
				else if( value.equals( m_descendingIcon ) ) {
				    item.order(2, -1);
				} else {
				    item.deleteOrderItem();
				}                				
				
				item.setAlias(item.generateUniqueAlias());
			}

			else if( col == COL_SORT_PRIORITY ) {
				// Finds the position whose name matches the chosen text, for example "Second"
				// gives 1.
				int sortPriorityIndex = -1;
				for( int index = 0; index < m_priorityNames.length; index++ ) {
					if( m_priorityNames[index].equals( value ) ) {
						sortPriorityIndex = index;
						break;
					}
				}
				if( sortPriorityIndex == -1 ) {
					try {
                        // A numeric choice beyond the named positions is read as 1-based, so "17"
                        // gives position 16.
                        int tmp = Integer.parseInt(value.toString());
						sortPriorityIndex = tmp-1;
					} catch( NumberFormatException e ) {}
				}
				
				// Text that matches neither a name nor a number, such as the no-sort entry,
				// removes the sort.
				if( sortPriorityIndex == -1 ) {
				    if( value != null ) {
	                    item.deleteOrderItem();
				    }
				}
				else {
                    item.order(-1, sortPriorityIndex);
				}
				
				item.setAlias(item.generateUniqueAlias());
			}

			// Cleared before any notifications go out, so later edits triggered by listeners are
			// applied again.
			m_bSettingValue = false;

    		displayMessages();
    		
            fireTableCellUpdated( row, col );
            firePropertyChanges();

            // check for new warnings
            m_query.isValidSql();
            // Messages are shown twice: once for the edit itself and again after the validity
            // check.
            displayMessages();
        }
        
        
        /**
         * Counts aggregated rows, stopping at two. If there are fewer than two and the query has
         * no group items, every non-aggregated row is grouped and renamed. For example, with
         * SUM(A), B and C and no grouping, B and C become grouped. With two aggregates, nothing
         * changes.
         */
        protected void _autoGroup() {
            
            GroupItemList groupList = m_query.getGroupItems();
            int cAggregateColumns = 0;

            int size = m_dataItems.size();
            for( int index = 0; index < size && cAggregateColumns < 2; index++ ) {
                DataItem item = m_dataItems.elementAt(index);
                if( item.isAggregation() ) {
                    cAggregateColumns++;
                }
            }            
            // With fewer than 2 aggregates and no grouping yet, group all the non-aggregate items
            if( cAggregateColumns < 2 && groupList.size() == 0 ) {
                size = m_dataItems.size();
                for( int index = 0; index < size; index++ ) {
                    if( (m_dataItems.elementAt(index)).isAggregation() == false ) {
                        DataItem item = m_dataItems.elementAt(index);
                        item.group();
						item.setAlias(item.generateUniqueAlias());
                    }
                }
            }
        }
        

        /**
         * Moves a row so that its result item sits at the row index of the k-th result-bearing
         * row, where k is the result item's position in the query.
         */
        protected void _moveDataItemToDesiredPosition( DataItem item ) {
            int desiredPosition = _getPositionForIthResultItem( m_query.getPositionForResultItem( item.getResultItem() ) );
            int actualPosition = _getPositionForResultItem( item.getResultItem() );
			if( actualPosition != desiredPosition ) {
				if( desiredPosition < actualPosition ) {
					// Inserting first shifts the old entry one place down, hence actualPosition +
					// 1. For example, with desired 1 and actual 3, insert at 1, then remove index
					// 4.
					m_dataItems.insertElementAt( item, desiredPosition );
					m_dataItems.removeElementAt( actualPosition + 1);
				} else if( actualPosition < desiredPosition ) {
					m_dataItems.removeElementAt( actualPosition );
					m_dataItems.insertElementAt( item, desiredPosition );
				}
			}
        }

        /**
         * The opposite direction: keeps the rows as they are and moves the result item inside the
         * query to the position m_dataItems reports for it.
         */
        protected void _moveResultItemToDesiredPosition( DataItem item ) {
            int desiredPosition = m_dataItems.getIthPositionForResultItem( item.getResultItem() );
            int actualPosition = m_query.getPositionForResultItem( item.getResultItem() );
			if( actualPosition != desiredPosition ) {
				m_query.moveResultItem( actualPosition, desiredPosition );
			}
        }

		/**
		 * Reconciles the rows with the query in three passes. First it drops links to result,
		 * order and group items the query no longer has. Then it places a row for every result
		 * item in query order. Finally it attaches each order item and group item to a matching
		 * row, or appends a row for it.
		 */
		public void refresh() {
			
			ResultItemList resultItems = m_query.getResultItems();
			OrderItemList orderItems = m_query.getOrderItems();
			GroupItemList groupItems = m_query.getGroupItems();

			DataItem dataItem;
			int dataIndex;
			
			// For each dataItem, if result exists, make sure it still exists in the query. If it doesn't, set to null.
			for( dataIndex = 0; dataIndex < m_dataItems.size(); dataIndex++ ) {
			    dataItem = m_dataItems.elementAt( dataIndex );

			    if( dataItem.getResultItem() != null ) {
					if( m_query.getPositionForResultItem( dataItem.getResultItem() ) < 0 ) {
						dataItem.setResultItem( null );
					}
			    }
			    if( dataItem.getOrderItem() != null ) {
					if( m_query.getPositionForOrderItem( dataItem.getOrderItem() ) < 0 ) {
					    dataItem.setOrderItem(null);
					}
			    }
			    if( dataItem.getGroupItem() != null ) {
					if( m_query.getPositionForGroupItem( dataItem.getGroupItem() ) < 0 ) {
					    dataItem.setGroupItem(null);
					}
			    }
			}
			
			// Each result item is compared with where the index-th result-bearing row lies.
			// Misplaced rows are moved, and missing ones are inserted at that slot. If no such
			// slot exists, the row is appended. For example, with three results and only two
			// result rows, the third gets a new row at the end.
			boolean bFinishedMovingItems = false;
			while( bFinishedMovingItems == false ) {
			    bFinishedMovingItems = true;
                // If there are fewer data items than result items, then the results have to be added to the table view
                for( int index = 0; index < resultItems.size(); index++ ) {
                    ResultItem item = resultItems.elementAt(index);					
                    int desiredPosition = _getPositionForIthResultItem( index );		// get the position the result will be at
                    int actualPosition = _getPositionForResultItem( item );	// get the actual result position from the table view

                    // if they are out of sync - move
                    if( desiredPosition != actualPosition || actualPosition == -1 ) {
                        if( actualPosition != -1 ) {							// needs to be moved (and is currently not at the end of the array),
                            _moveDataItemToDesiredPosition( m_dataItems.elementAt(actualPosition) );	// so move
                        } else if( desiredPosition != -1 ) { 					// needs to be added to the array
                            m_dataItems.insertElementAt( new DataItem( m_query, item ), desiredPosition);
                        } else {
                            m_dataItems.addElement( new DataItem( m_query, item ));
                        }
                    }
                }
            }
            
            // If any items are in sort order, but not part of results ... 			
			for( int index = 0; index < orderItems.size(); index++ ) {
				// An order item counts as shown if a row already holds it (by equals). Otherwise
				// it joins the row whose result item is the same object. Failing both, it gets its
				// own row.
				OrderItem item = orderItems.elementAt( index );
				 				
 			    boolean itemAdded = false;
				for( dataIndex = 0; dataIndex < m_dataItems.size(); dataIndex++ ) {
				    dataItem = m_dataItems.elementAt( dataIndex );
				    
				    if( item.equals( dataItem.getOrderItem() )) {  
				        itemAdded = true;
				        break;
				    }
				    
				    if( item.getResultItem() != null ) {
				        if( dataItem.getResultItem() == item.getResultItem() ) {
					        dataItem.setOrderItem( item );
					        itemAdded = true;
					        break;
				        }
				    }
				}
				
				if( itemAdded == false ) {
					dataItem = new DataItem( m_query, item );
					m_dataItems.addElement( dataItem );
				}
			}

            // Similar for the grouper items
			for( int index = 0; index < groupItems.size(); index++ ) {
				// Group items are matched the same way as order items: equal group item first,
				// then a shared result item, else a new row.
				GroupItem item = groupItems.elementAt( index );
 			    boolean itemAdded = false;
				for( dataIndex = 0; dataIndex < m_dataItems.size(); dataIndex++ ) {
				    dataItem = m_dataItems.elementAt( dataIndex );
				    
				    if( item.equals( dataItem.getGroupItem() )) {  
				        itemAdded = true;
				        break;
				    }
				    
				    if( item.getResultItem() != null ) {
				        if( dataItem.getResultItem() == item.getResultItem() ) {
					        dataItem.setGroupItem( item );
					        itemAdded = true;
					        break;
				        }
				    }
				}
				
				if( itemAdded == false ) {
					dataItem = new DataItem( m_query, item );
					m_dataItems.addElement( dataItem );
				}
			}

            // Fires once after all passes, so the table repaints only after the rows have been
            // rebuilt.
            TableModelEvent event = new TableModelEvent(this);
            fireTableChanged(event);
            firePropertyChanges();
		}

        /**
         * Row index of the row whose result item is exactly itemToFind (identity), or -1.
         */
        protected int _getPositionForResultItem( ResultItem itemToFind ) {
            DataItem dataItem;
            int dataIndex;
            
            for( dataIndex = 0; dataIndex < m_dataItems.size(); dataIndex++ ) {
			    dataItem = m_dataItems.elementAt( dataIndex );
			    if( dataItem.getResultItem() != null ) {
			        if( dataItem.getResultItem() == itemToFind ) {
			            return dataIndex;
			        }
			    }
		    }
        	return -1;
        }
        
        // compute the position for the resultItemIndex result item
        protected int _getPositionForIthResultItem( int resultItemIndex ) {
            // Returns the row index of the result-bearing row at 0-based position resultItemIndex,
            // or -1. For example, with rows [result, plain, result, result] and index 1, the
            // counter reaches 1 at row 2, so 2 is returned.
            DataItem dataItem;
            int cResultItems = -1;
            int dataIndex;
            
            for( dataIndex = 0; dataIndex < m_dataItems.size(); dataIndex++ ) {
			    dataItem = m_dataItems.elementAt( dataIndex );
			    if( dataItem.getResultItem() != null ) {
			        cResultItems++;
			    }
			    if( cResultItems == resultItemIndex ) {
			        return dataIndex;
			    }
		    }
        	return -1;
        }

        /**
         * An event covering all structure areas clears and fully rebuilds the rows. Any other
         * structure change is treated as a table deletion.
         */
        public void modelChangeCallback( ModelChangeEvent event )
        {
            DataItem item;
            
            if( event.isStructureChange() ) {
				if( event.didThisStructureAreaChange( PCA_ALL ) ) {
                    m_dataItems.removeAllElements();
                    refresh();
                    return;
                }                
             
                // The deleted table is taken from the event; rows are matched against it by
                // identity on each referenced column's parent.
                Table tableToDelete = (Table)event.getObject( 8, 2 );

                // The loop runs backwards so a removal does not shift the rows still to be
                // checked. The break stops a row from being removed twice.
                for( int index = m_dataItems.size()-1; index >= 0; index-- ) {
                    item = m_dataItems.elementAt(index);
                    
                    Expression expression = item.getExpression();
                    ColumnList columnList = null;
                    if( expression != null ) {
                       columnList = expression.getReferencedColumns();
                    }

                    for( int colIndex = 0; columnList != null && colIndex < columnList.size(); colIndex++ ) {
                        if( columnList.elementAt(colIndex).getParent() == tableToDelete ) {
                            m_dataItems.removeElementAt(index);
                            break;
                        }
                    }
                }
    
                TableModelEvent tableEvent = new TableModelEvent(this);
                fireTableChanged(tableEvent);
            }
            
            if( event.isDataChange() ) {
            }
        }
    }
    
    /**
     * Edits the aggregate cell with a combo whose choices are rebuilt from the query's functions
     * each time editing starts.
     */
    protected class AggregateCellEditor extends DefaultCellEditor {

		AggregateCellEditor() {
			super(new JComboBox());
		}
		
		protected AggregateCellEditor( JComboBox x ) {
			super(x);
		}
		
		/**
		 * Clears and refills the combo for this row. The first entry is a blank (no aggregation),
		 * then the group text, then the functions filtered for the row's data type. The current
		 * aggregation is preselected.
		 */
		public Component getTableCellEditorComponent
		(JTable table, Object value, boolean isSelected, int row, int column)
		{
		    DataItem item = m_dataItems.elementAt(row);

			JComboBox comboBox = (JComboBox)this.getComponent();
			if(comboBox != null) {
			    comboBox.setMaximumRowCount(5);
			    if( comboBox.getItemCount() > 0 ) {
					comboBox.removeAllItems();
			    }

                WindowUtil.fixupJComboBox(comboBox);
                
				FunctionList functionList = m_query.getDataSourceFunctions();
				// The function list is cut down by type and, unless the expression's data type
				// equals the excluded constant, by primary parameter type.
				functionList = functionList.getSubsetByFunctionType( 1 );
				
				if( item.getExpression().getDataType() != 32768 ) {
					functionList = functionList.getSubsetByPrimaryParmType( item.getExpression().getDataType() );				
				}
				
				// These two fixed entries are the non-Function values that setValueAt turns into
				// removing the aggregation or grouping the item.
				comboBox.addItem(" ");					// no aggregation	
				comboBox.addItem(bundle.getString("Common.groupinBrackets.txt"));	// "group"
		
				for( int index = 0; index < functionList.size(); index++ ) {
					comboBox.addItem( functionList.elementAt(index) );
				}
			
				comboBox.addActionListener(new ComboHandler(item));  
			
			}

			// A blank or group value is selected as text. Otherwise the item's Function object is
			// selected, which assumes the rebuilt list holds an equal Function.
			if( value.toString().trim().length() == 0 || value.equals( bundle.getString("Common.groupinBrackets.txt") ) ) {
			    comboBox.setSelectedItem( value );
			}
			else {
			    comboBox.setSelectedItem( item.getAggregation());
			}

			return comboBox;
		}					
					
		/**
		 * Holds the row's DataItem; its action callback is empty, so the chosen value reaches the
		 * item only through setValueAt when editing stops.
		 */
		protected class ComboHandler implements ActionListener {
		
			DataItem m_item = null;

			ComboHandler( DataItem item ) {
				m_item = item;
			}
			
			public void actionPerformed( ActionEvent event )  {
			}
		}

    }
    
    /**
     * Edits sort priority with a shared combo that is resized to the query's sort-key count before
     * each edit.
     */
    class PriorityCellEditor extends DefaultCellEditor {
        
        PriorityCellEditor() {
            super(new JComboBox());
        }
        
        public PriorityCellEditor( JComboBox x ) { 
            super(x);
            setClickCountToStart(1);
        }
            
        /**
         * Fixed at one click, whatever was set through setClickCountToStart.
         */
        public int getClickCountToStart() {
            return 1;
        }
        
        public Component getTableCellEditorComponent
        (JTable table, Object value, boolean isSelected, int row, int column)
        {
            // In this view the editor's component is m_sortPriorityChoice, passed in by the
            // constructor. So the refill below and the search over m_sortPriorityChoice act on the
            // same combo this method returns.
            JComboBox comboBox = (JComboBox)this.getComponent();
            comboBox.setMaximumRowCount(5);
            
	        if(comboBox != null) {
				_refillPriorityChoice( row );
	        }
	        
	        // Selects the entry whose text equals the cell's current text, for example "Second".
	        // An empty cell matches nothing and falls back to entry 0, the no-sort entry.
	        String currentValue = (String)table.getValueAt( row, column );
	        boolean setComboValue = false;
	        for( int i = 0; i < m_sortPriorityChoice.getModel().getSize(); i++ ) {
	            if( m_sortPriorityChoice.getModel().getElementAt(i).toString().equals( currentValue )) {
	                comboBox.setSelectedIndex(i);
	                setComboValue = true;
	                break;
	            }
	        }
	        // otherwise set the selected item to whatever is first in the list	        
	        if( setComboValue == false ) {
	            if( m_sortPriorityChoice.getModel().getSize() > 0 ) {
	                comboBox.setSelectedIndex(0);
	            }
	        }
			
            return comboBox;
        }
    }    

    /**
     * Each button handler delegates to the matching on… method and then fires property changes
     * again.
     */
    protected class InsertButtonHandler implements ActionListener {
        
        InsertButtonHandler() {
        }
      
        public void actionPerformed( ActionEvent event ) {
            onInsert();
            firePropertyChanges();
        }
    }

    protected class EditButtonHandler implements ActionListener {
        
        EditButtonHandler() {
        }
      
        public void actionPerformed( ActionEvent event ) {
            onEdit();
            firePropertyChanges();
        }
    }	

    protected class DeleteButtonHandler implements ActionListener {
        
        DeleteButtonHandler() {
        }
      
        public void actionPerformed( ActionEvent event ) {
			int curRow = m_tableView.getSelectedRow();
            onDelete();
            _setState();
            firePropertyChanges();
            // Repeats the move-up of the selection that onDelete already made when the deleted row
            // was the last one.
            if( m_tableView.getModel().getRowCount() <= curRow && m_tableView.getModel().getRowCount() > 0 ) {
           		m_tableView.setRowSelectionInterval( curRow-1, curRow-1 );
            }
        }
    }

    
    /**
     * Maps an action name to a move. "First" and "Last" go to onMoveFirst and onMoveLast, "Up" and
     * "Down" are handled here, and any other name only cancels edits and reselects the row.
     */
    protected class MoveButtonHandler implements ActionListener {
        
        String m_strAction;
      
        MoveButtonHandler( String action ) {
          m_strAction = action;
        }
      
        public void actionPerformed( ActionEvent event ) {
            if( m_strAction.equals( "First" ) ) {
                onMoveFirst();
                return;
            }
            else if( m_strAction.equals( "Last" ) ) {
                onMoveLast();
                return;
            }
            
            
            // A selected row is required: index -1 would fail in the model's move methods.
            int index = m_tableView.getSelectedRow(); 
    	    int rowToMakeVisible = 0;        
            int numRI = m_tableModel.getRowCount();

			int curRow = index;
            
            cancelEdits();

            if( m_strAction.equals( "Up" ) ) {
                m_tableModel.moveRowUp( index );
                curRow = index - 1;
                rowToMakeVisible = index - 1;
                // The view scrolls to one row beyond the moved row so a neighbor stays visible.
                // For example, moving row 5 up selects row 4 and scrolls to row 3.
                if( rowToMakeVisible > 0 ) {
                    rowToMakeVisible--;
                }

            } else if( m_strAction.equals( "Down" ) ) {
                m_tableModel.moveRowDown( index );
                curRow = index + 1;
                
                // Moving down from row 2 of 10 selects row 3 and scrolls to row 4, unless that
                // would pass the last row.
                rowToMakeVisible = index + 1;
                if( rowToMakeVisible < numRI-1 ) {
                    rowToMakeVisible++;
                }
            }
            
            firePropertyChanges();
          	m_tableView.setRowSelectionInterval( curRow, curRow );
            m_tableView.scrollRectToVisible(m_tableView.getCellRect(rowToMakeVisible, COL_DATA_ITEM, true));
        }
    }

    /**
     * Returns the DataItem for the selected row, or null when nothing is selected or the selection
     * lies past the end of the list.
     */
    protected DataItem getSelectedItem() {
        DataItem item = null;
        int index = m_tableView.getSelectedRow();
        
        // For example, with 2 items and selected row 2, 2 < 3 holds and null is returned. With no
        // selection (-1), the later check leaves the result null.
        if( m_dataItems.size() < index + 1 ) {
        	return item;
        }
		
		if( index != -1 ) {
			item = m_dataItems.elementAt( index );
		}
	    
		return item;
    }


    /**
     * Resizes the shared priority combo for the row about to be edited. Entry 0 is no-sort,
     * entries 1 to n are the existing sort positions, and one more position is added when this row
     * is not sorted yet.
     */
    protected void _refillPriorityChoice( int row ) {
        if( m_sortPriorityChoice == null ) {
            return;
        }

		// this is for updating the list of options - if more options need to be given for the existing item
		int currentListLength = m_sortPriorityChoice.getItemCount();
		// The no-sort entry is added once, the first time, and the removal loop below never
		// removes index 0.
		if( currentListLength == 0 ) {
			m_sortPriorityChoice.addItem(bundle.getString("Common.noSortinBrackets.txt"));
			currentListLength = 1;
		}
		
	    // Target length = sort keys + 1 for no-sort + 1 if this row has no order item. For
	    // example, 2 sort keys and an unsorted row give 4: no-sort, First, Second, Third.
	    int orderCount = m_query.getOrderItemCount();
	    DataItem selectedItem = m_dataItems.elementAt(row);
		if( selectedItem != null ) {
		    OrderItem me = selectedItem.getOrderItem();
		    if( me == null ) {
		        orderCount++;
		    }
		}
		else {
		    orderCount++;
		}
		orderCount++;
		
	    if( orderCount > currentListLength ) {
	        for( int index = currentListLength; index < orderCount; index++ ) {
				if( index > m_priorityNames.length-1 ) { 
					m_sortPriorityChoice.addItem((index)+"");			
				} else {
					// Entry i stands for position i-1, so entry 1 shows the first name. Past the
					// named range the plain index is shown, and setValueAt parses it back as
					// 1-based.
					m_sortPriorityChoice.addItem(m_priorityNames[index-1]);			
				}
	        }
	    } else if( orderCount < currentListLength) {
	        // Extra entries are removed from the end when the query has fewer sort keys than the
	        // list shows.
	        for( int index = currentListLength-1; index > orderCount-1; index-- ) {
				m_sortPriorityChoice.removeItemAt( index );
	        }
	    }	
    }

    /**
     * Only show and hide events matter, because they change the width left for the table columns.
     */
    protected class VertScrollBarListener implements ComponentListener {
        
        VertScrollBarListener() {
        }

        public void componentResized(ComponentEvent e) {
        }
        
        public void componentHidden(ComponentEvent e) {
            snapColumnsToSize();
        }
        
        public void componentShown(ComponentEvent e) {
            snapColumnsToSize();
        }
        
        public void componentMoved(ComponentEvent e) {
        }        
    }


	/**
	 * Draws a header cell by returning the header value itself, so every header value given this
	 * renderer must be a JComponent, like the JLabels set in the constructor.
	 */
	protected class JComponentCellRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent
		(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			return (JComponent)value;	
		}
	}
}
