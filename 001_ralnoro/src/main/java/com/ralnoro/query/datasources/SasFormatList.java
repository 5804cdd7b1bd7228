package com.ralnoro.query.datasources;

import com.ralnoro.query.models.VectorSort;
import com.ralnoro.query.visuals.QueryResource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to provide a list of available SAS formats and or informats.
 * @see com.ralnoro.query.datasources.SasFormat SasFormat
 */
public class SasFormatList implements Serializable
{
 static final  long   serialVersionUID = -714312824608949126L;

  protected Vector    m_list;

/**
 * The bundle is keyed by this class.
 */
static protected QueryResource bundle = new QueryResource(
      SasFormatList.class);

  /**
   * Create a new SasFormatList
   */
  public SasFormatList() {

    m_list = new Vector();
  }

  /**
   * Create a new SasFormatList
   * @param initialSize  Initial size of the vector containing the list
   */
  public SasFormatList(int initialSize) {
    m_list = new Vector(initialSize);
  }

  /**
   * Returns the number of items contained in the list
   * @return Number of formats in the list
   */
  public int size() {
    return m_list.size();
  }

  /**
   * Sort the formats by name.
   */
  public void sortByName() {
    VectorSort.sort(m_list);
  }

  /**
   * Add a collection of formats into the format list
   * @param objArray An array of formats to be added to the list
   */
  public synchronized void add(SasFormat[] objArray) {
    for (int i = 0; i < objArray.length; i++) {
      addElement(objArray[i]);
    }
  }

  /**
   * Add all formats from a SasFormatList into this list
   * @param newFList SasFormatList to be added to the list
   */
  public synchronized void add(SasFormatList newFList) {

    if (newFList == null)
      return;

    // The size is read once, so adding a list to itself appends each of its formats once.
    for (int index = 0, count = newFList.size(); index < count; index++)
      addElement(newFList.elementAt(index));
  }

  /**
   * Return the formats contained in this list
   * @return Collection of SasFormat objects
   */
  public synchronized Enumeration elements() {
    // The Enumeration reads the live vector, so changes made while iterating are seen by it.
    return m_list.elements();
  }

  /**
   * Return the formats contained in this list as an array
   * @return Array of SasFormat objects
   */
  public synchronized SasFormat[] toArray() {

      SasFormat[]      returnArray = new SasFormat[m_list.size()];

      m_list.copyInto(returnArray);
      return returnArray;
  }

  /**
   * Insert SasFormats into collection
   * @param object SasFormat to be added to collection
   */
  public synchronized void addElement(SasFormat object) {
    m_list.addElement(object);
  }

  /**
   * Get SasFormat at position index of collection
   * @param index index in the collection
   * @return SasFormat at position index
   */
  public synchronized SasFormat elementAt(int index) {
    return (SasFormat) m_list.elementAt(index);
  }

  /**
   * Find index of SasFormat in this list
   * @return int index of the SasFormat in the list
   */
  public final int indexOf(SasFormat elem) {
    // Not synchronized, unlike most methods here; the Vector still locks on its own operations.
    return m_list.indexOf(elem);
  }

  /**
   * Remove all formats from collection
   */
  public final synchronized void removeAllElements() {
    m_list.removeAllElements();
  }

  /**
   * Check if format is contained in collection
   * @param elem SasFormat to look for
   * @return boolean if format is contained in collection
   */
  public final boolean contains(SasFormat elem) {
    return m_list.contains(elem);
  }

  /**
   * Remove SasFormat at position index from collection
   * @param index position of the format to remove
   */
  public final synchronized void removeElementAt(int index) {
    m_list.removeElementAt(index);
  }

  /**
   * Insert a SasFormat at the specified position
   */
  public final synchronized void insertElementAt(SasFormat fun, int index) {
    m_list.insertElementAt(fun, index);
  }

  /**
   * Remove SasFormat from collection
   */
  public final synchronized boolean removeElement(SasFormat obj) {
    return m_list.removeElement(obj);
  }

  /**
   * Get a copy of the list containing only SasFormat objects of the requested data type
   * @return SasFormatList containing formats that match the given data type, or all formats if the data type is 0
   */
  public synchronized SasFormatList getSubsetByDataType(int dataType) {

    Enumeration e = null;

    SasFormatList retList = new SasFormatList();
    SasFormat fun = null;

    // A data type of 0 returns every format unfiltered, still in a new list.
    if (dataType == 0) {
        for (e = elements(); e.hasMoreElements(); ) {

            fun = (SasFormat)e.nextElement();

            retList.addElement(fun);
        }

        return retList;
    }

    // Any nonzero value other than 4 selects numeric formats, including TYPE_CHARACTER (1) itself.
    int requestedType = SasFormat.TYPE_NUMBER;
    // data type 4 selects the character formats
    if (dataType == 4) {
        requestedType = SasFormat.TYPE_CHARACTER;
    }
    for (e = elements(); e.hasMoreElements(); ) {

      fun = (SasFormat)e.nextElement();


      if ((fun.getDataType() == requestedType)){
        retList.addElement(fun);
      }
    }

    return retList;
  }

  /**
   * Get a collection of SasFormat Objected in a List for specified data type and category
   * @param category 	(format or informat)
   * @param dataType	(string or numeric)
   * @return Collection of SasFormat matching query
   */
  public synchronized SasFormatList getSubset(int category, int dataType) {

    return getSubsetByCategory(category).getSubsetByDataType(dataType);
  }

  /**
   * Retrieve category (format or informat) from collection
   * @param category
   * @return Collection with elements matching category
   */
  public synchronized SasFormatList getSubsetByCategory(int category) {

    Enumeration e = null;

    SasFormatList retList = new SasFormatList();
    SasFormat fun = null;

    for (e = elements(); e.hasMoreElements(); ) {

      fun = (SasFormat)e.nextElement();

      // The category is tested as a bitmask, so passing CAT_FORMAT | CAT_INFORMAT (3) matches
      // either; passing 0 matches nothing.
      if (((fun.getCategories() & category) != 0)) {
        retList.addElement(fun);
      }
    }

    return retList;
  }

}
