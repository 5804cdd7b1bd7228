package com.ralnoro.query.models;

import java.util.Vector;

/**
 * A simple Vector wrapper class which ensures that only DataItem objects
 * are inserted, as well as that a few simple methods are enforced in a
 * type safe manner.
 */
public class DataItemList extends SimpleModel {

    /** The internal storage for the vector */
    protected Vector m_list;

    /**
     * DataItemList constructor
     */
    public DataItemList() {
        m_list = new Vector();
    }

    /**
     * DataItemList constructor
     *
     * @param initialSize the initial vector size
     */
    public DataItemList( int initialSize) {
        m_list = new Vector( initialSize);
    }

   /**
    * Return the size of this list
    *
    * @return the number of elements in this vector
    */
    public int size() {
        return m_list.size();
    }

    /**
     * Add the elements of one dataItem list into this list
     *
     * @param newList the new list whose elements need to be added
     */
    public synchronized void add(DataItemList newList) {
        // A null list adds nothing; the size is read once, so passing this list itself
        // appends each of its current elements once.
        if ( newList == null) return;
        int count = newList.size( );
        for ( int index = 0; index < count; index++) {
            addElement( newList.elementAt( index));
        }
    }

    /**
     * Add a DataItem object to this list
     *
     * @param object object to add to this list
     */
    public synchronized void addElement(DataItem object) {
        m_list.addElement(object);
    }

    /**
     * Get a specific element from this list
     *
     * @param index index of the element to return
     * @return the object at this index.
     */
    public synchronized DataItem elementAt(int index) {
        return (DataItem) m_list.elementAt(index);
    }

    /**
     * Add a DataItem object at a particular index
     *
     * @param object object to add to this list
     * @param index index in which to insert this object
     */
    final public synchronized void insertElementAt(DataItem object, int index) {
        m_list.insertElementAt(object, index);
    }

    /**
     * Return the index of a certain DataItem object
     *
     * @param elem specified elem
     * @return the index of this element within the list. -1 if not present.
     */
    final public int indexOf(DataItem elem) {
        // Not synchronized, unlike the mutators, so it can race with concurrent inserts or
        // removals.
        return m_list.indexOf(elem);
    }

    /**
     * Remove all elements from this list
     */
    final public synchronized void removeAllElements() {
        m_list.removeAllElements();
    }

    /**
     * Returns whether the specified item is in this list.
     *
     * @param elem the item to check
     * @return whether it is in the list
     */
    final public boolean contains(DataItem elem) {
        return m_list.contains(elem);
    }

    /**
     * Removes an element at a certain specified index.
     *
     * @param index index of the element to remove
     */
    final public synchronized void removeElementAt(int index) {
        m_list.removeElementAt(index);
    }

    /**
     * This method determines the position of a certain ResultItem using
     * the position of its DataItem in the SELECT list from the DataItemList.
     *
     * @param item the ResultItem for which the position needs to be determined
     * @return the position among the selected items, or -1 if not found
     */

    public int getIthPositionForResultItem( ResultItem item) {

        // initialize the result set position
        int cResultItems = -1;

        // find the data item in the data list whose result item matches the
        // specified result item
        for ( int dataIndex = 0; dataIndex < size(); dataIndex++) {

            DataItem dataItem = elementAt( dataIndex);

            // count each selected item; if it matches the specified item,
            // return its position
            if ( dataItem.getResultItem() != null) {
                // Only data items with a result item are counted, so the position skips unselected
                // items, e.g. items selected, unselected, selected give the third position 1.
                cResultItems++;
                if ( dataItem.getResultItem() == item) {
                    return cResultItems;
                }
            }
        }

        // result item not found, so return -1
        return -1;
    }

} // end class DataItemList
