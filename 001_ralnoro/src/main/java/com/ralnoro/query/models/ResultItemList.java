package com.ralnoro.query.models;

import java.util.Hashtable;
import java.util.Vector;

/**
 The list of ResultItem objects referenced by the SELECT list of a Query.
 The ResultItemList contains a vector of objects.
*/
public class ResultItemList extends SimpleModel
{
    static final long serialVersionUID = 8334942419673005007L;
    
    protected Vector m_list;       
    public ResultItemList()
    {
        m_list = new Vector();
    }

    public ResultItemList(int initialSize)
    {
        m_list = new Vector(initialSize);
    }

    public int size()
    {
        return m_list.size();
    }

    public synchronized void add(ResultItemList newList)
    {
        if (newList == null)
        {
            return;
        }
        
        for (int index = 0, count = newList.size(); index < count; index++)
        {
            addElement(newList.elementAt(index));
        }
    }

    public synchronized void addElement(ResultItem object)
    {
        m_list.addElement(object);
    }

    public synchronized ResultItem elementAt(int index)
    {
        return (ResultItem)m_list.elementAt(index);
    }

    /**
     * Inserts an object at the specified index. 
     * 
     *@param object the object to insert. 
     *@param index the position where to insert the new object.
     **/
    final public synchronized void insertElementAt(ResultItem object, 
                                                   int index)
    {
        m_list.insertElementAt(object, index);
    }
    
    
    /**
     * Searches for the first occurence of the given argument, testing
     * for equality using the equals method. 
     * 
     *@param elem an object.     
     *@return the index of the first occurrence of the argument in this 
     *     vector; returns -1 if the object is not found.
     *@see     java.lang.Object#equals(java.lang.Object) 
     **/
    final public int indexOf(ResultItem elem)
    {
        return m_list.indexOf(elem);
    }


    /** Removes all of the elements from this list. 
     *  The list will
     *   be empty after this call returns (unless it throws an exception).
     **/
    final public synchronized void removeAllElements()
    {
        m_list.removeAllElements();
    }

    /**
     * Tests if the specified object is a component in this vector. 
     *
     * @param      elem   an object.
     * @return     <code>true</code> if and only if the specified object is the 
     *             same as a component in this vector, as determined
     *             by the <code>equals</code> method; <code>false</code> otherwise.
     * @see     java.lang.Object#equals(java.lang.Object) 
     */
    final public boolean contains(ResultItem elem)
    {
        return m_list.contains(elem);
    }

    /** Removes the object at the specified index.
     * @param index  the index of the object to remove.
     */
    final public synchronized void removeElementAt(int index)
    {
        m_list.removeElementAt(index);
    }


    /**
     * Map the upper-cased display names of the result items to the items.
     * @return The alias table.
     */
    public Hashtable getAliasTable()
    {
        ResultItem resItem;
        int lsize = m_list.size();
        // The table is rebuilt on every call. When two items share a display name, the later item
        // replaces the earlier one.
        Hashtable aliasTable = new Hashtable (lsize);
        for (int i=0; i< lsize; i++)
        {
            
            resItem = (ResultItem)m_list.elementAt(i);
            String alias = resItem.getDisplayName();
            if (alias != null)
            {
                // Upper-cased so that lookups ignore case, which setAlias relies on.
                aliasTable.put(alias.toUpperCase(), resItem);
            }
        }
        return aliasTable;
    }
    
}
