package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceColumn;
import com.ralnoro.query.datasources.DataSourceColumnList;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceContainerList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The JDataSourceTree model is a StandardModel-based TreeModel which allows the DataSource to be interrogated and traversed as a Tree object.  
 * This is particularly useful in cases where the DataSource object must be displayed to the user using a JTree presentation object.
 *
 * <p>The tree is refreshed from the query's DataSource whenever the query reports a change it listens for.</p>
 *
 * @see com.ralnoro.query.Query
 */
public class JDataSourceTree extends StandardModel implements TreeModel, ModelChangeListener
{
	/** The property change event fired when the TreeModel root is replaced. */
	public static final String RootPropertyChange = "root";

	/** A constant identifying that only tables should be returned by the DataSourceTreeModel. */
	static public final int TABLES = 1;

	/** A constant identifying that only views should be returned by the DataSourceTreeModel. */
	static public final int VIEWS  = 2;

	/** A constant identifying that tables and views should be returned by the DataSourceTreeModel. */
	static public final int TABLES_AND_VIEWS = 1 + 2;

  /** The QueryResource bundle used to load resources for the JDataSourceTree class. */
  protected static QueryResource bundle = new QueryResource(JDataSourceTree.class);

	/** A vector containing all listeners interested in events that change the properties of the TreeModel. */
  protected transient Vector m_modelListenerList  = null;

	/** The root element of this TreeModel implementation.  It will hold the DataSource instance of the Query. */
	protected transient DataSource m_dataSource;

	/** The column display mode describing whether or not table columns should be displayed as child nodes of each table. */
	protected transient boolean m_bDisplayColumns;

	/** The types of items that the DataSourceTreeModel will display. */
	protected transient int m_types;

	/**
	 * Constructor which creates a DataSource tree model for the specified DataSource with a type that is both tables and views.
	 * @param query The query that this DataSource tree is based on
	 * @param dataSource The dataSource for this DataSource tree
	 * @param displayColumns A flag for indicating if the columns of the dataSource tree should be displayed.
	 */
	public JDataSourceTree(Query query, DataSource dataSource, boolean displayColumns)
	{
		// By default both tables and views are shown; the type constants are bit flags, so 3 means
		// both.
		this(query, dataSource, displayColumns, TABLES_AND_VIEWS);
	}
	
	/**
	 * Constructor which creates a DataSource tree model for the specified DataSource and type ({@link #TABLES TABLES} or 
	 * {@link #VIEWS VIEWS}), with displayColumns indicating if the columns of the data source should be displayed.
	 * @param query The query that this DataSource tree is based on
	 * @param dataSource The dataSource for this DataSource tree
	 * @param displayColumns A flag for indicating if the columns of the dataSource tree should be displayed.
   * @param types A constant bitmask indicating whether to display tables and/or views.
	 */
	public JDataSourceTree(Query query, DataSource dataSource, boolean displayColumns, int types)
	{
		super(query);
		// The given data source is replaced straight away by refresh, which reads the query's own
		// data source.
		m_dataSource = dataSource;
		m_bDisplayColumns = displayColumns;
		m_types = types;
		// The tree listens to the query with 1024 as the mask so that a data source change fires
		// modelChangeCallback.
		query.addPropertyListener(this, PCA_DATASOURCE);
		refresh();
	}

	/** 
	 * Return the root node of the tree. In this case, the DataSource is at the top of all the layers...
	 * @return The DataSource for the provided query.
	 */
	public Object getRoot() 
	{
		return m_dataSource;
	}
	
	/** 
	 *	Return the child of parent at index index in the parent's child array. 
	 * @param parent The parent tree node for which to get the requested child.
	 * @param index The index of the child to return.
	 * @return The child at index in the parent's child array 
	 */
	public Object getChild(Object parent, int index) 
	{
		Object returnValue = null;
		if (parent instanceof DataSourceTable)
		{
			// Tables are checked before containers, so a table always reports its columns as
			// children. Those columns are counted only when column display is on.
			returnValue = ((DataSourceTable)parent).getColumns().elementAt(index);
		}
		else if (parent instanceof DataSourceContainer)
		{
			// Items of a type that is not shown are skipped, so index counts shown items only.
			DataSourceContainerList list = ((DataSourceContainer)parent).getItems();
			for (int item = 0; item <= index; item++)
				if (!_isShown(list.elementAt(item)))
					index++;
			returnValue = list.elementAt(index);
		}
		
		return returnValue;
	}

	/** 
	 * Return the number of children of the parent node.
	 * @param parent The parent node for which to get the number of children.
	 * @return The number of children of the parent.
	 */
	public int getChildCount(Object parent) 
	{
		int returnValue = 0;
		if (parent instanceof DataSourceColumn)
		{
			returnValue = 0;
		}
		else if (parent instanceof DataSourceTable)
		{
			if (m_bDisplayColumns)
			{
			  returnValue = ((DataSourceTable)parent).getColumnCount();
			}
		}
		else if (parent instanceof DataSourceContainer)
		{
			int cItems = ((DataSourceContainer)parent).getItemCount();
			for (int index = 0; index < cItems; index++)
				if (_isShown(((DataSourceContainer)parent).getItems().elementAt(index)))
					returnValue++;
		}
		return returnValue;
	}
	
	/** 
	 *	Return true if node is a leaf. 
	 * @param node The node to check if is a leaf.
	 * @return True if node is a leaf.
	 */
  public boolean isLeaf(Object node) 
	{
		boolean returnValue = false;
		if (node instanceof DataSourceColumn)
		{
			returnValue = true;
		}
		else if (node instanceof DataSourceTable)
		{
			if (!m_bDisplayColumns)
			{
			  returnValue = true;
		  }
		}
		return returnValue;
	}
	
	/**
	 * Return true if item is shown: any item that is not a table, and a table or view whose type
	 * is in the type mask.
	 * @param item The item of a container.
	 * @return True if item is shown.
	 */
	protected boolean _isShown(Object item)
	{
		if (!(item instanceof DataSourceTable))
			return true;
		return (m_types & (((DataSourceTable)item).isView() ? VIEWS : TABLES)) != 0;
	}

	/**
	 * Messaged when the user has altered the value for the item identified 
	 * by path to newValue. Changes are ignored.
	 * @param path The path to change the value for.
	 * @param newValue The new value to set the value at path to.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) 
  {
	}

	/**	
	* Returns the index of child in parent.  If the parent does not contain
	* the child, 0 will be returned.
	* @param parent The parent to get the index of child in.
	* @param child The child to ge the index of from parent.
	* @return The index of child in parent, or 0 if the parent does not contain the child.
	*/
	public int getIndexOfChild(Object parent, Object child)
	{
		// A child that is not found yields 0, the same as the first child, so callers cannot tell
		// the two apart.
		int returnValue = 0;
		if (parent instanceof DataSourceTable)
		{
			DataSourceColumnList list = ((DataSourceTable)parent).getColumns();
			for (int index=0; index<list.size(); index++)
			{
				// Children are matched by identity, not equals.
				if (child == list.elementAt(index))
				{
					returnValue = index;
					break;
				}
			}
		}
		else if (parent instanceof DataSourceContainer)
		{
			DataSourceContainerList list = ((DataSourceContainer)parent).getItems();
			int hidden = 0;
			for (int index=0; index<list.size(); index++)
			{
				if (child == list.elementAt(index))
				{
					returnValue = index - hidden;
					break;
				}
				if (!_isShown(list.elementAt(index)))
					hidden++;
			}
		}
		return returnValue;
	}

	/** 
	 * Adds a listener for the TreesNodesChanged or TreeStructureChanged events. 
	 * @param listener The TreeModelListener to add to list of listeners for treeModel events 
	 */
  public void addTreeModelListener(TreeModelListener listener) 
	{
    if (m_modelListenerList == null)
      m_modelListenerList = new Vector();

		// A listener already present by identity is not added again.
		for (int i = 0; i < m_modelListenerList.size(); i++)
 		{
          if (m_modelListenerList.elementAt(i) == listener)
              return;
    }
    
		m_modelListenerList.addElement(listener); 	  
	}
	
	/** 
	 * Removes a listener previously added with addTreeModelListener. 
	 * @param listener The TreeModelListener to remove from the list of listeners for treeModel events
	 */
  public void removeTreeModelListener(TreeModelListener listener) 
	{
    if (m_modelListenerList == null)
        return;
        
    m_modelListenerList.removeElement(listener);
	} 
	
	/** Updates the root from the query's current DataSource. */
	public void refresh()
	{
		m_dataSource = m_query.getDataSource();
	}

	/**
	 * Refreshes the root and notifies the tree listeners that the structure changed.
	 * @param e The ModelChangeEvent fired.
	 */
  public void modelChangeCallback(ModelChangeEvent e)
	{
		refresh();
		// Null old and new values always pass the equality check, so every model change reaches
		// the listeners.
		fireTreeStructureChange(RootPropertyChange, null, null);
	}

	/**
	 * fireTreeStructureChange fires the the treeStructureChanged event to all listeners.
	 * @param propertyName the name of the property that has changed
	 * @param oldValue the value of the old property
	 * @param newValue the value of the new property  
	 */
  public void fireTreeStructureChange(String propertyName, Object oldValue, Object newValue)
	{
		// Be sure to check the value before we proceed:
		if (oldValue != null && oldValue.equals(newValue)) 
			return;
			
		// No one interested?
		Vector targets;
		synchronized(this)
		{
			if (m_modelListenerList == null)
					return;
					
			// Clone the list so that other modelListenerList changes won't upset us (the loop below):
			targets = (Vector)m_modelListenerList.clone();
		}
		
		// Build a single event object to broadcast:
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(getRoot()));
		for (int index = 0; index < targets.size(); ++index) 
		{
			TreeModelListener listener = (TreeModelListener)(targets.elementAt(index));
			listener.treeStructureChanged(event);
		}
	}

	/**
	 * Holds the Class loaded for the resource bundle so the lookup is done only once.
	 */
}
