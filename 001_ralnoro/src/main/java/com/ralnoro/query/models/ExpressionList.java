package com.ralnoro.query.models;

import java.util.Vector;

/**
 * ExpressionList provides free-form lists of Expressions
 */
public class ExpressionList extends SimpleModel
{

    static final long serialVersionUID = 5370772836369522456L;


    protected Vector m_list;

    /**
     * Basic constructor
     */
    public ExpressionList()
    {
        m_list = new Vector();
    }

    /**
     * Constructor to set initial capacity.
     * 
     * @param initialSize the initial capacity of the list.
     */
    public ExpressionList(int initialSize)
    {
        m_list = new Vector(initialSize);
    }

    public int size()
    {
        return m_list.size();
    }

    public String toString()
    {
        String retval = "";
        int i;
        // All elements except the last are followed by a separator; a null shows as "NULL". For
        // example, [a, null, b] gives "a, NULL ,b", and an empty list gives "".
        for (i = 0; i < (m_list.size() - 1); i++)
        {
            Object o = m_list.elementAt(i);
            if (o == null)
            {
                retval += "NULL ,";
            }
            else
            {
                retval += (o.toString() + ", ");
            }
        }
        if (m_list.size() > 0)
        {
            Object o = m_list.elementAt(m_list.size() - 1);
            if (o == null)
            {
                retval += "NULL";
            }
            else
            {
                retval += (o.toString());
            }
        }

        return retval;

    }


    /**
     * Add the Expressions in the newList to 'this'. The elements referenced
     * in newList are added (not clones).
     * 
     * @param newList
     */
    public synchronized void add(ExpressionList newList)
    {
        if (newList == null)
            return;
        for (int index = 0, count = newList.size(); index < count; index++)
            addElement(newList.elementAt(index));
    }

    /**
     * Add the cloned Expressions in newList to 'this'. Allows Duplicates since
     * clones are added.
     * 
     * @param newList
     * @throws CloneNotSupportedException
     */
    public synchronized void addClone(ExpressionList newList) throws CloneNotSupportedException
    {
        if (newList == null) return;
        else 
        {
            int index;
            for (index = 0; index < newList.size(); index++)
            {
                if(newList.elementAt(index)== null)
                {
                    addElement(null);
                }
                else
                {
                    // Each element is cloned, so later changes to this list's expressions do not
                    // affect newList; null slots stay null.
                    addElement((Expression) newList.elementAt(index).clone());
                }
            }
        }
        
    }

    public synchronized void addElement(Expression object)
    {
        m_list.addElement(object);
    }

    /**
     * This replaces the element at i rather than shifting the rest of the list. When i is at or
     * past the end, nulls pad the list first: with size 2 and i=4, three nulls are added, the
     * object is inserted at 4, and the trailing null at 5 is removed, giving size 5.
     */
    public synchronized void addElementAt(Expression object, int i)
    {
        // If the desired element extends the list, pad out with null before adding the
        // new item at the specified location
        
        int padNulls = i - m_list.size() + 1;
        
        // fill array with nulls if designated position just added extends vector beyond current size
        for (int extras = 0; extras < padNulls; extras++)
        {
            m_list.addElement(null);
        }
        // insert it
        m_list.insertElementAt(object, i);
        // get rid of the element that is inserted over
        m_list.removeElementAt(i + 1);
    }

    
    /**
     * Replaces the Expression at the given position.
     * 
     * @param object
     * @param i
     */
    public synchronized void setElementAt(Expression object, int i)
    {
        m_list.setElementAt(object, i);
    }
    
    public synchronized Expression elementAt(int index)
    {
        return (Expression) m_list.elementAt(index);
    }
    
    
    /**
     * Return the index of the first occurrence of the given Expression,
     * or returns -1 if the Expression is not found. The Expressions are compared using equals().
     * 
     * @param elem, the Expression to compare
     * @return the index of the first occurrence of the Expression in this list;
     *  returns -1 if the Expression is not found.
     */
    public final int indexOf(Expression elem)
    {
        // Lookup uses Expression.equals, so the match is on display string, not identity.
        return m_list.indexOf(elem);
    }

    /**
     * Removes all of the elements from this Vector. The vector will be empty after this call returns
     * (unless it throws an exception).
     */
    public final synchronized void removeAllElements()
    {
        m_list.removeAllElements();
    }

    /**
     * Tests if the specified Expression is a component in this vector.
     * 
     * @param elem, the Expression to test.
     * @return true if the Expression is a component in this vector; false otherwise.
     */
    public final boolean contains(Expression elem)
    {
        return m_list.contains(elem);
    }

    /**
     * Deletes the object at the specified index.
     * 
     * @param index, the index of the object to be removed.
     */
    public final synchronized void removeElementAt(int index)
    {
        m_list.removeElementAt(index);
    }

    /**
     * Inserts the specified object as a component in this vector at the specified index. Each
     * component in this vector with an index greater or equal to the specified index is
     * shifted upward to have an index one greater than the value it had previously.
     * 
     * @param exp, the Expression to insert.
     * @param index, the position at which to insert it.
     */
    public final synchronized void insertElementAt(Expression exp, int index)
    {
        m_list.insertElementAt(exp, index);
    }
}
