package com.ralnoro.query.models;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.models.NodeInterface;
import com.ralnoro.models.SimpleNodeInterface;

/**
 * A ReferableTreeColumn implements NodeInterface, representing a column in
 * a table that can appear in the metadata tree.
 */
public class ReferableTreeColumn implements NodeInterface
{
    /**
     * The owning table node, used for getTableName.
     */
    protected ReferableTreeTable m_tableInfo;
    protected Column m_column;
    
    /** Create the ReferableTreeColumn for a column of the given table.*/
    public ReferableTreeColumn(ReferableTreeTable tableInfo, Column column)
    {
        m_tableInfo = tableInfo;
        m_column = column;
    }

    public String getTableName()
    {
        // Returns the table's display text, not its raw name.
        return m_tableInfo.getText();
    }

    public Column getDataColumn()
    {
        return m_column;
    }

    public String getName()
    {
        return m_column.getName();
    }

    public String getLabel()
    {
        return m_column.getLabel();
    }

    public int getDataType()
    {
        return m_column.getDataType();
    }
      
    public int getLength()
    {
        return m_column.getLength();
    }

    public String getFormat()
    {
        return m_column.getFormat();
    }

    //__________________________________________________

    /**
    @return text of node when if expanded.
    */
    public String getNodeExpandedText()
    {
        return getText();
    }
    
    /**
    @return The node type.
    */
    public String getNodeType()
    {
        return "Column";
    }
    
    /** @return The text for the node when not expanded. */
    public String getNodeText()
    {
        return getText();
    }
    
    /**
    @return number of children, must be >= 0
    */
    public int countNodeChildren(int maximumChildCount)
    {
        // Always 0, never negative, because a column node is a leaf.
        return 0;
    }

    /**
    @return number of children, must be >= 0
    */
    public int getNodeChildCount()
    {
        return 0;
    }

    /**
     * Return true if this node can have 0 or more children     
     * @return a boolean value
        */
    public boolean isLeafNode()
    {
        return true;
    }
    
    /**
     * Return child node at a given position     
     * @return SimpleNodeInterface child of the node at the given position
        */
    public SimpleNodeInterface getNodeChild(int index)
    {
        return null;
    }
    
    /**
     * Return an array of children at the given position and count     
     * @return an array of SimpleNodeInterface children
        */
    public SimpleNodeInterface[] getNodeChildren(int startIndex, int count)
    {
        // Returns null, not an empty array, so callers must check for null before indexing.
        return null;
    }
    
    /**
     * A column has no children.
     * @return null
     */
    public OrderedCollection getChildren()
    {
        return null;
    }

    /**
     * Get expanded text - text of the node when it is expanded
     * @return the text
     */
    public String getExpandedText()
    {
        // The expanded text is always the raw column name, even when the collapsed text shows the
        // label.
        return getName();
    }
    
    /**
     * Get a text - the label, or the name if there is no label
     *      
     * @return the unexpanded text
     */
    public String getText()
    {
        // Prefers the label. A null or empty label falls back to the column name; table lookups
        // by name match the name, not this text.
        String text = getLabel();
        if (text == null || text.length() == 0) text = getName();
        return text;
    }
    
    /**
     * Return true if this node has children
     *      
     * @return Returns true if this node has children      
     */
    public boolean hasChildren()
    {
        return false;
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
