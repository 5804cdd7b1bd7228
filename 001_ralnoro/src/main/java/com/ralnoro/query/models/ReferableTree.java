package com.ralnoro.query.models;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.models.Node;
import com.ralnoro.models.NodeInterface;
import com.ralnoro.models.SimpleNodeInterface;
import com.ralnoro.models.TreeInterface;
import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.QueryResource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Implements the TreeInterface for the tables that the current query can
 * refer to.  The tree lists tables and their associated columns.
 */
public class ReferableTree extends StandardModel 
                           implements ModelChangeListener, 
                                      TreeInterface, 
                                      NodeInterface
{
    /** property change fired when root changes.*/
    public static final String RootPropertyChange = "root";
    
    /** Internationalization support.*/
    protected static QueryResource bundle =         
        new QueryResource(ReferableTree.class);
    
    /** Contains ReferableTreeTables.*/
    protected OrderedCollection m_tableCollection;

    /**
     * Root node text, read from the resource bundle when the tree is built.
     */
    protected String m_name;
    
    /** Listener list.*/
    protected transient Vector m_propertyListenerList;
    
    /** Create a ReferableTree.  Register for table changes.*/
    public ReferableTree(Query query)
    {
        // Registers as a listener before the first refresh, so table changes after construction
        // are not missed.
        super(query);
        m_name = bundle.getString("metadata.Tree.Title.txt");
        
        query.addPropertyListener(this, PCA_TABLES | PCA_JOINS);
        refresh();
        // Listeners are added only after construction, so the list is still null here and this
        // call fires nothing.
        firePropertyChange("root", null, null);
    }

    /** @return The root node.*/
    public NodeInterface getRoot()
    {
        // A new root node is built on every call, so two calls never return the same object. Its
        // children are the current table collection.
        Node rootN = new Node(m_name, "SASSystem");
        rootN.setNodeChildren(m_tableCollection);
        return rootN;
    }    

    /** @return The table with a certain name, or null.*/
    public ReferableTreeTable getTableByName(String tableName)
    {
        // Matches on display text with case-sensitive equals. The first match wins, and a null
        // tableName throws.
        for (int index = 0; index < m_tableCollection.count(); index++)
        {
            ReferableTreeTable table = (ReferableTreeTable)m_tableCollection.get(index);
            if (tableName.equals(table.getText())) return table;
        }
        return null;
    }    
    
    /** Refresh the list of tables.*/
    public void refresh()
    {
        // Replaces the collection outright rather than editing it. Anyone still holding the old
        // collection from getChildren keeps the stale one.
        TableList referableTables = m_query.getReferableTables();
        int cTables = referableTables.size();
        
        m_tableCollection = new OrderedCollection();
        for (int tableIndex = 0; tableIndex < cTables; tableIndex++)
        {
            ReferableTreeTable table = new ReferableTreeTable(referableTables.elementAt(tableIndex));
            m_tableCollection.add(table);
        }
    }

    //__________________________________________________
    
    /**
    @return The node type.
    */
    public String getNodeType()
    {
        return "DataSource";
    }
      
    /**
    @return text of node when if expanded.
    */
    public String getNodeExpandedText()
    {
        return getText();
    }
      
    /** @return The text for the node when not expanded. */
    public String getNodeText()
    {
        return getText();
    }
      
    /**
    @return number of children, must be >= 0
    */
    public int getNodeChildCount()
    {
        // A hard count, not lazy, because refresh always builds the collection before any caller
        // can use it.
        return m_tableCollection.count();
    }
    
    /**
    @return a list of children of this tree node.
    */
    public OrderedCollection getChildren()
    {
        return m_tableCollection;
    }

    /**
    Get expanded text - text of the node when it is expanded
    @return the text
    */
    public String getExpandedText()
    {
        return m_name;
    }
      
    /**
    Get a text - the expanded text and not expanded text are same
      
    @return the unexpanded text
    */
    public String getText()
    {
        return m_name;
    }
 
    /**
    Return true if this node has children
     
    @return Returns true if this node has children      
    */
    public boolean hasChildren()
    {
       if (m_tableCollection.count() > 0)
            return true;
        else
           return false;
    }
      
    /**
    Set the expanded text
     
    @param expandedText the expanded text
    */
    public void setExpandedText(String expandedText)
    {
    }
      
    /**
    Set the type
     
    @param type the type
    */
    public void setNodeType(String type)
    {
    }
      
    /**
    Set the node text
     
    @param text the node text
    */
    public void setText(String text)
    {
    }

    /**
    Return true if this node can have 0 or more children     
    @return a boolean value
        */
    public boolean isLeafNode()
    {
        return false;
    }

    /**
    Return child node at a given position     
    @return SimpleNodeInterface child of the node at the given position
        */
    public SimpleNodeInterface getNodeChild(int index)
    {   
        // The index is passed straight through, so an out-of-range value fails in the collection.
        return (SimpleNodeInterface)m_tableCollection.get(index);
    }

    /**
    Return an array of children at the given position and count     
    @return an array of SimpleNodeInterface children
        */
    public SimpleNodeInterface[] getNodeChildren(int startIndex, int count)
    {
        // The array covers at most count children from startIndex, and any slot whose
        // element is not a NodeInterface stays null.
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
    Return the number of children starting at startIndex, count.
    To override, this tree node must have 0 or more children
     
    @param maximumChildCount the ending index to count
    @return the number children, or < 0 if this tree node is limited
    to maximumChildCount, >=0 if the count was less than maximumChildCount.
    */
    public int countNodeChildren(int maximumChildCount)
    {
        // More children than the limit returns its negative. Exactly the limit returns its negative,
        // and fewer returns the real count. With a limit of 5: 7 children give -5, 5 give -5, 3
        // give 3.
        if (m_tableCollection.count() > maximumChildCount)
        {
            return -maximumChildCount;
        }
        else if (m_tableCollection.count() == maximumChildCount)
        {
            return -maximumChildCount;
        }
        return m_tableCollection.count();
    }

      
    /* implements ModelChangeListener */

    /** The description of the Callback mechanism. 
    @param event An object containing the event information.
    */
    public void modelChangeCallback(ModelChangeEvent event)
    {
        // Rebuilds on every model change, but the root change is announced only for structure
        // changes.
        refresh();
        
        if (event.isStructureChange()) firePropertyChange("root", null, null);
    }

    //__________________________________________________

    /**
     Add a property change listener.
     @param listener the listener
    */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Created lazily, so firePropertyChange must handle a null list.
        if (m_propertyListenerList == null) m_propertyListenerList = new Vector();
        for (int index = 0;index < m_propertyListenerList.size(); index++)
        {
            // Compares by identity, so the same listener object is never added twice, while an
            // equal but distinct one is.
            if (m_propertyListenerList.elementAt(index) == listener)
                    return;
        }
        m_propertyListenerList.addElement(listener);
    }
    
    /**
     Fire a property change to all listeners.
     @param field string name of the changed field
     @param oldValue Old value
     @param newValue New value
    */
    public void firePropertyChange(String field, Object oldValue, Object newValue)
    {
        Vector targets;
        // Suppresses the event only when the old value is non-null and equals the new one. A null
        // old value always fires.
        if (oldValue != null && oldValue.equals(newValue))
            return;
        
        synchronized(this)
        {
            if (m_propertyListenerList == null) return;
            // Listeners are called on a copy made under the lock, outside it. A listener may then
            // add or remove listeners without breaking this loop.
            targets = (Vector)m_propertyListenerList.clone();
        }
    
        PropertyChangeEvent event = new PropertyChangeEvent(this, field, oldValue, newValue);
        for (int index = 0;index < targets.size(); index ++)
        {
            PropertyChangeListener target = (PropertyChangeListener)targets.elementAt(index);
            target.propertyChange(event);
        }
    }

    /**
     Remove a property change listener.
     @param listener the listener
    */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (m_propertyListenerList == null) return;
        m_propertyListenerList.removeElement(listener);
    }

}
