package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JReferableTree is a TreeModel which provides a view only of Query's "referable" data.
 * "Referable" data is the list of:<ol>
 *			<li> Query.getReferableTables()
 *			<li> Query.getResultItems()
 *</ol>
 * The getRoot() method returns a descriptive string as the root of this tree.
 * The children of the root are a descriptive string for the result columns (only when
 * there are result columns) followed by the referable Tables.
 * The children of the result columns string are the ResultItems.
 * The children of a Table object are its Columns.
 * <br><br>
 * To construct a tree that does not include the ResultItems, pass "JReferableTree.NO_INCLUDE_RESULT_ITEMS"
 * to the constructor. For all other constructor argument/value pairs the ResultItems are fully 
 * represented within this tree.
 * <br><br>
 * Changes to this model generate tree model events.  The tree model event hierarchy is this:
 * <BR>treeStructureChange(this, new TreePath(getRoot()))
 * <br>
 * <br>this module is influenced by the Query property changed events of: ITEMS  (ResultItems), TABLES
 */
public class JReferableTree extends StandardModel implements TreeModel, ModelChangeListener
{
	/**
	* Constructor option that creates a tree model which includes ResultItems.
	*/
	public final static int INCLUDE_RESULT_ITEMS = 1;
	/**
	* Constructor option that creates a tree model which does not include ResultItems.
	*/
	public final static int NO_INCLUDE_RESULT_ITEMS = 2;	

	/**
	* The String used to indicate the root of this tree has changed.
	*/
	public final static transient String RootPropertyChange = "root";
	
/**
* The string resource bundle.
*/
protected transient static QueryResource bundle = new QueryResource(JReferableTree.class);

/** bundle key JReferableTree.Tree.Title.txt
	*/
protected transient String m_name;

/** bundle key JReferableTree.Root.txt
	*/
protected transient String m_rootString;
/** bundle key JReferableTree.ResultColumns.txt
	*/
protected transient String m_computedString;

/**
 * Created on the first addTreeModelListener call, so it stays null while no listener has been
 * added; fireTreeStructureChange and removeTreeModelListener both return early on null.
 */
protected transient Vector   m_modelListenerList = null;

protected transient TableList m_referableTables;
protected transient int     m_cTables;
protected transient boolean         m_bIncludeResultItems;
protected transient ResultItemList  m_computedResultColumns;
/**
 * Starts at -1 rather than 0 so that the first refresh of a tree built with
 * NO_INCLUDE_RESULT_ITEMS takes the reset branch and sets m_computedResultColumns to an empty list
 * instead of leaving it null.
 */
protected transient int               m_cComputedColumns = -1;
/**
* Instantiate a JReferableTree for a specific Query.
* @param queryModel The Query whose referable data is shown.
*/
public JReferableTree(Query queryModel)
{
	this(queryModel, INCLUDE_RESULT_ITEMS);
}
/**
* Instantiate a JReferableTree for a specific Query.
* @param queryModel The Query whose referable data is shown.
* @param resultItemInclude
* <ol>
* <li> JReferableTree.INCLUDE_RESULT_ITEMS
* <li> JReferableTree.NO_INCLUDE_RESULT_ITEMS
* </ol>
*/
public JReferableTree(Query queryModel, int resultItemInclude)
{
    super(queryModel);
	
	if(resultItemInclude == NO_INCLUDE_RESULT_ITEMS)
		m_bIncludeResultItems = false;
	else
		m_bIncludeResultItems = true;
	// sign up for tables changes and result item changes
	queryModel.addPropertyListener(this, PCA_RESULT_ITEMS | PCA_TABLES | PCA_JOINS);

	m_name = bundle.getString("JReferableTree.Tree.Title.txt");
	m_rootString = bundle.getString("JReferableTree.Root.txt");
	m_computedString = bundle.getString("JReferableTree.ResultColumns.txt");
	
	refresh();
}
//****************************************************************************
//   TreeModel implementation
//****************************************************************************

/**
 * Returns the root of the tree, a copy of the root string.
 *
 */
public Object getRoot()
{
	// A new String is returned each time, so callers get a different object on every call; nodes
	// are matched by equals against m_rootString, never by identity.
	return new String(m_rootString);	
}
/**
 * Returns the child of a parent node.
 * If parent is a Table, its Column at index is returned.
 * If parent is the root string, the result columns string or a Table is returned.
 * If parent is the result columns string, a ResultItem is returned.
 *
 * @param parent	A node in the tree, obtained from this data source
 * @return			The child of <code>parent</code> at index <code>index</code>
 */
public Object getChild(Object parent, int index)
{
	Object returnValue = null;
	if(parent instanceof Table)
		returnValue = ((Table)parent).getColumns().elementAt(index);
	else if(parent instanceof String)
	{
		// String nodes are told apart by content. Any String that does not equal the root text is
		// treated as the result columns node, so the root and result columns texts must differ in
		// the bundle.
		if(m_rootString.equals((String)parent))
		{
			// When there are result columns they are child 0 and the tables shift up by one.
			// Example: with 2 result items and 3 tables, index 0 is the result columns string and
			// index 3 is table 2.
			if(index == 0 && m_cComputedColumns != 0)
				returnValue = m_computedString;
			else
			{
				// m_cComputedColumns is also nonzero when it is -1, but refresh always replaces
				// that value before this point, so in practice only an actual count is tested
				// here.
				if(m_cComputedColumns != 0)
					returnValue = m_referableTables.elementAt(index-1);
				else
					returnValue = m_referableTables.elementAt(index);
			}
		}
		else
			returnValue = m_computedResultColumns.elementAt(index);
	}
	return returnValue;
}	

/**
 * Returns the number of children of <code>parents</code>.  Returns 0
 * if the the node is a leaf or if it has no children (empty Table).  
 * <code>parent</code> is a node in the tree, obtained from this data source.
 * Example:
 * If <code>parent</code> is a Table, getChildCount returns the number
 * of Column objects within the Table.
 * If <code>parent</code> is a Column, 0 is returned.  
 */
public int getChildCount(Object parent)
{
	int returnValue = 0;
	if(parent instanceof Table)
		returnValue = ((Table)parent).getColumnCount();
	else if(parent instanceof String)
	{
		if(m_rootString.equals((String)parent))
		{
			// This must match getChild: tables plus one extra child for the result columns string,
			// and only when at least one result column exists.
			returnValue = m_referableTables.size();
			if(m_cComputedColumns != 0) 
				returnValue++;
		}
		else
			returnValue = m_cComputedColumns;
	}
	return returnValue;
}
	
/**
 * Returns true if <code>node</code> is a leaf.
 * Column and ResultItem nodes are always leaves.
 *
 * @param node      A node in the tree, obtained from this data source
 * @return true if <code>node</code> is a leaf
 */
public boolean isLeaf(Object node)
{
	boolean returnValue = false;
	// Only Column and ResultItem are leaves. The root, the result columns string and Tables are
	// never leaves, so an empty Table shows as an expandable node with 0 children.
	if((node instanceof Column) ||
		(node instanceof ResultItem))
	{
		returnValue = true;
	}
	return returnValue;
}

/**
 * Messaged when the user has altered the value for the item identified
 * by path to newValue.  Not used by this model.
 */
public void     valueForPathChanged(TreePath path, Object newValue)
{
}

/**
 * Returns the index of child in parent.  If the child is not found
 * within the parent, returns 0.
 *
 * @param parent  A note in the tree, obtained from this data source
 * @param child   The node we are interested in
 * @return the index of the child in the parent, or 0 if it was not found
 */
public int getIndexOfChild(Object parent, Object child)
{
	// A child that is not found reports 0, the same as the first child, so callers cannot tell
	// "not found" from index 0.
	int returnValue = 0;
	boolean valueSet = false;
	
	if(parent instanceof Table)
	{
		ColumnList list = ((Table)parent).getColumns();
		for(int index=0; !valueSet && index < list.size(); index++)
		{
			// Matching is by reference, not equals, so the node must be the same object that
			// getChild returned.
			if(child == list.elementAt(index))
			{
				valueSet = true;
				returnValue = index; 
			}
		}
	}
	else if(parent instanceof String)
	{												 
		if(m_rootString.equals((String)parent))
		{
			// Only the first m_cTables entries of the snapshot from the last refresh are searched,
			// so tables added to the query since then are not found until the next refresh.
			for(int index=0; !valueSet && index < m_cTables; index++)
			{
				if(child == m_referableTables.elementAt(index))
				{
					valueSet = true;
					// the result columns string comes first only when there are result columns
					returnValue = (m_cComputedColumns != 0) ? index + 1 : index; 
				}
			}
		}
		else
		{
			for(int index=0; !valueSet && index < m_cComputedColumns; index++)
			{
				if(child == m_computedResultColumns.elementAt(index))
				{
					valueSet = true;
					returnValue = index; 
				}
			}
		}
	}		
	return returnValue;
}

/**
 * Adds a listener for TreeModel events.
 *
 * @param listener a TreeModelListener that will be notified when
 *                 changes occur
 */
public void     addTreeModelListener(TreeModelListener listener)
{
	if (m_modelListenerList == null)
		m_modelListenerList = new Vector();
	// The same listener is added only once; it is compared by identity.
	for (int i = 0; i < m_modelListenerList.size(); i++)
		if (m_modelListenerList.elementAt(i) == listener)
			return;
	m_modelListenerList.addElement(listener);
}

/**
 * Removes a listener.
 *
 * @param listener a TreeModelListener that should be removed
 */
public void     removeTreeModelListener(TreeModelListener listener)
{
	if (m_modelListenerList == null)
		return;
	m_modelListenerList.removeElement(listener);
}

/**
 * Takes a snapshot of the query's referable tables and result items. The tree answers from these
 * fields until the next refresh, and no event is fired from here.
 */
public void refresh()
{
	m_referableTables = m_query.getReferableTables();
	m_cTables = m_referableTables.size();
	if(m_bIncludeResultItems)
	{
		m_computedResultColumns = m_query.getResultItems();
		m_cComputedColumns = m_computedResultColumns.size();
	}
	else
	{
		// After the first call this branch does nothing, because the count stays 0 and the empty
		// list is kept.
		if(m_cComputedColumns != 0)
		{
			m_cComputedColumns = 0;
			m_computedResultColumns = new ResultItemList();
		}		
	}
}
/**
 * Gets called back from the Publisher when the queued event needs to be processed.
 */
public void modelChangeCallback(ModelChangeEvent ev)
{
	refresh();
	// Old and new values are null, so the equality check in fireTreeStructureChange never
	// suppresses this event.
	fireTreeStructureChange(RootPropertyChange, null, null);
}
public void fireTreeStructureChange(String propertyName, Object oldValue, Object newValue)
{
	// Returns early only when a non-null oldValue equals newValue. A null oldValue always fires.
	if((oldValue != null) && oldValue.equals(newValue))
		return;
	
	Vector targets = null;
	synchronized(this)
	{
		if (m_modelListenerList == null)
			return;
		// The clone is taken under the lock so listeners can add or remove themselves during
		// dispatch without changing the list being iterated.
		targets = (Vector)m_modelListenerList.clone();
	}

	// One structure change event rooted at the root node is sent, so listeners reload the whole
	// tree instead of single nodes.
	TreeModelEvent event = new TreeModelEvent(this, new TreePath(getRoot()));
	for(int i = 0; i < targets.size(); i ++)
	{	
		TreeModelListener target = (TreeModelListener)targets.elementAt(i);
		target.treeStructureChanged(event);    
	}
}

	}
