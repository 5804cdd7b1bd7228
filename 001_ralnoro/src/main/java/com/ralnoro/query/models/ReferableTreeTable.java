package com.ralnoro.query.models;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.models.Node;
import com.ralnoro.models.NodeInterface;
import com.ralnoro.models.SimpleNodeInterface;
import com.ralnoro.models.TreeInterface;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.visuals.QueryResource;

/**
 * A ReferableTreeTable implements TreeInterface, 
 * representing a table that appears in the ReferableTree.
 */
public class ReferableTreeTable implements TreeInterface, NodeInterface
{
    protected Table m_table;
    
    /** Initialized on demand.*/
    protected OrderedCollection m_columnCollection;
    /** True if columns have been read from source table.*/
    protected boolean m_fColumnsReadYet = false;

    /** Internationalization support.*/
    protected static QueryResource bundle =         
        new QueryResource(ReferableTreeTable.class);
    
    /** Create a ReferableTreeTable, referring to the specified table object.*/
    public ReferableTreeTable(Table table)
    {
        // Columns are not read here but on first use.
        m_table = table;
    }
    
    /** @return The collection of column objects, lazily initialized.*/
    public OrderedCollection getColumnCollection()
    {
        // The flag is set before the columns are read, so a failure partway through leaves a
        // partial collection that is never read again.
        if (!m_fColumnsReadYet) _readColumnInfo();
        return m_columnCollection;
    }

    /** Read columns from query-owned table object.*/
    protected void _readColumnInfo()
    {
        m_fColumnsReadYet = true;
        m_columnCollection = new OrderedCollection();
        // Reads the table's columns just once. Later column changes are not picked up by this
        // node.
        ColumnList columnList = m_table.getColumns();
        int cColumns = columnList.size();
        for (int columnIndex = 0; columnIndex < cColumns; columnIndex++)
        {
            ReferableTreeColumn column = new ReferableTreeColumn(this, columnList.elementAt(columnIndex));
            m_columnCollection.add(column);
        }
    }


    public Table getMetadataSource()
    {
        return m_table;
    }

    /**
     * Get the column index by name.
     * @param columnName The name of the column.
     * @return The column index.
     * @throws QueryException The named column is not found.
     */
    public int getColumnIndexByName(String columnName) throws QueryException
    {
        int index;
        
        for (index = 0;index < getColumnCollection().count(); index++)
        {
            ReferableTreeColumn column = (ReferableTreeColumn)getColumnCollection().get(index);
            // Compares against the column name, not the label that the node shows.
            if (columnName.equals(column.getName()))
            {
                return index;
            }
        }
        // Not finding the column is an exception, never -1.
        throw new QueryException(bundle.messageString("Exception.Metadata.Table.UnknownColumn.fmt.txt", columnName, getText()));
    }

    /**
     * Get the column by name.
     * @param columnName The name of the column.
     * @return The column.
     * @throws QueryException The named column is not found.
     */
    public ReferableTreeColumn getColumnByName(String columnName) throws QueryException
    {
        int index;
        
        for (index = 0;index < getColumnCollection().count(); index++)
        {
            ReferableTreeColumn column = (ReferableTreeColumn)getColumnCollection().get(index);
            if (columnName.equals(column.getName()))
            {
                return column;
            }
        }
        // Uses the same name matching and exception as getColumnIndexByName.
        throw new QueryException(bundle.messageString("Exception.Metadata.Table.UnknownColumn.fmt.txt", columnName, getText()));
    }
    
    //__________________________________________________


    /**
    Return the Root object for the tree.  Root objects of metadata trees 
    must be Nodes.
    @return The Root object
    */
    public synchronized NodeInterface getRoot()
    {
        // A new root is built per call, with the same title resource key as ReferableTree and the
        // column collection as its children.
        Node rootN = new Node(bundle.getString("metadata.Tree.Title.txt"), 
                              "ReferableTreeTable");
        rootN.setNodeChildren(getColumnCollection());
        return rootN;
    }
    
    /**
    @return text of node when if expanded.
    */
    public String getNodeExpandedText()
    {
        return m_table.getDisplayName();
    }
      
    /**
    @return The node type.
    */
    public String getNodeType()
    {
        return "DataSet";
    }
      
    /** @return The text for the node when not expanded. */
    public String getNodeText()
    {
        return m_table.getDisplayName();
    }

    /** Return number of children starting at index, given the count.*/
    public int countNodeChildren(int maximumChildCount)
    {
        // Same convention as ReferableTree: more than the limit or exactly the limit gives its
        // negative, fewer gives the count.
        if (getColumnCollection().count() > maximumChildCount)
        {
            return -maximumChildCount;
        } else if (getColumnCollection().count() == maximumChildCount) {
            return -maximumChildCount;
        } else {
            return getColumnCollection().count();
        }
    }

    /**
     * Return the total number of children.     
     * @return the number of children.
     */
    public int getNodeChildCount()
    {
        return getColumnCollection().count();
    }

    /**
     * Return true if this node can have 0 or more children     
     * @return a boolean value
     */
    public boolean isLeafNode()
    {
        return false;
    }

    /**
     * Return child node at a given position     
     * @return SimpleNodeInterface child of the node at the given position
        */
    public SimpleNodeInterface getNodeChild(int index)
    {   
        return (SimpleNodeInterface)getColumnCollection().get(index);
    }

    /**
     * Return an array of children at the given position and count     
     * @return an array of SimpleNodeInterface children
        */
    public SimpleNodeInterface[] getNodeChildren(int startIndex, int count)
    {
        // Returns the columns from startIndex, at most count of them.
        OrderedCollection oc = getChildren();
        Object[] array = oc.toArray();
        if (array != null)
        {
            int n = Math.max(0, Math.min(array.length - startIndex, count));
            NodeInterface[] sni = new NodeInterface[n];
            for (int i = 0; i < n; i++)
            {
                if (array[startIndex + i] instanceof NodeInterface)
                {
                    sni[i] = (NodeInterface)array[startIndex + i];
                }
            }
            return sni;
        }
        return null;
    }

    /**
     * Return the children of this tree node.
     *      
     * @return the column collection
     */
    public OrderedCollection getChildren()
    {   
        return getColumnCollection();
    }
    
    //__________________________________________________
    
    /**
     * Get expanded text - text of the node when it is expanded
     *      
     * @return the text
     */
    public String getExpandedText()
    {
        return m_table.getDisplayName();
    }
    
    /**
     * Get a text - the expanded text and not expanded text are same
     *      
     * @return the unexpanded text
     */
    public String getText()
    {
        return m_table.getDisplayName();
    }
    
    /**
     * Return true if this node has children
     *      
     * @return Returns true if this node has children      
     */
    public boolean hasChildren()
    {
        // Always true, even for a table with no columns, so the children are not read just to draw
        // an expander.
        return true;
    }
    
    /**
     * Set the expanded text
     *      
     * @param expandedText the expanded text
     */
    public void setExpandedText(String expandedText)
    {
    }
    
    /**
     * Set the type
     *      
     * @param type the type
     */
    public void setNodeType(String type)
    {
    }
    
    /**
     * Set the node text
     *      
     * @param text the node text
     */
    public void setText(String text)
    {
    }

}
