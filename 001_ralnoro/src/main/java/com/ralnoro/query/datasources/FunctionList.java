package com.ralnoro.query.datasources;

import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.VectorSort;
import com.ralnoro.query.visuals.QueryResource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Function list.
 */
public class FunctionList implements Serializable, ExpressionConstants, FunctionConstants {
  static final long serialVersionUID = -714312824608949126L;

  // List of functions
  protected Vector m_list;

  /**
   * The resource bundle for this class.
   */
  protected static QueryResource bundle = new QueryResource(
      FunctionList.class );

  /** Constructor. Creates an empty list. */
  public FunctionList() {
    m_list = new Vector();
  }

  /**
   * Constructor.
   * @param initialCapacity Initial list capacity.
   */
  public FunctionList(int initialCapacity) {
    m_list = new Vector(initialCapacity);
  }

  /**
   * Get the list size.
   */
  public int size() {
    return m_list.size();
  }

  /**
   * Sort this function list by function name
   */
  public void sortByName() {
    // Sorts the backing vector in place, so indexes seen earlier no longer match.
    VectorSort.sort(m_list);
  }

  /**
   * Add an array of Functions.
   */
  public synchronized void add(Function[] objArray) {
    for (int i = 0; i < objArray.length; i++) {
      addElement(objArray[i]);
    }
  }

  /**
   * Add another function list.  This does not copy the functions.
   */
  public synchronized void add(FunctionList newFList) {
    if (newFList == null) {
      return;
    }
    for (int index = 0, count = newFList.size(); index < count; index++) {
      addElement(newFList.elementAt(index));
    }
  }

  /**
   * Get an enumeration of all the functions in the list.
   */
  public synchronized Enumeration elements() {
    return m_list.elements();
  }

  /**
   * Add a Function to the end of the list.
   */
  public synchronized void addElement(Function object) {
    // Null and duplicate entries are not rejected; duplicates are only filtered by the name-based
    // methods.
    m_list.addElement(object);
  }

  /**
   * Get the Function at the given index.
   * @return Function at the given index.
   */
  public synchronized Function elementAt(int index) {
    return (Function) m_list.elementAt(index);
  }

  /**
   * Get the first index of the given Function in the list.
   * @return Index of this object, or -1 if not found.
   */
  public final int indexOf(Function elem) {
    // Lookup uses Function.equals, so it finds the first equal entry and not necessarily the same
    // instance.
    return m_list.indexOf(elem);
  }

  public final synchronized void removeAllElements() {
    m_list.removeAllElements();
  }

  /**
   * Does the list contain the given function?
   */
  public final boolean contains(Function elem) {
    return m_list.contains(elem);
  }

  /**
   * Remove all functions with the given name.
   */
  public final synchronized void removeByName(String nameToRemove) {
    // Walks backwards so that removing an element does not shift the indexes still to be visited.
    for (int i = m_list.size() - 1; i >= 0; i--) {
      String name = ((Function) m_list.elementAt(i)).getName();
      // The reference check lets a null argument remove functions whose name is null.
      if (name == nameToRemove || (name != null && name.equals(nameToRemove))) {
        m_list.removeElementAt(i);
      }
    }
  }

  /**
   * Get a new list without the functions whose nice function name is
   * already used by an earlier function in this list.
   */
  public final synchronized FunctionList removeDuplicatesByNiceFunctionName() {
    FunctionList retList = new FunctionList();
    // Walks from the end and inserts at the front, so the result keeps the original order and
    // keeps the first occurrence of each nice name; a null nice name would throw.
    for (int i = m_list.size() - 1; i >= 0; i--) {
      String currentNiceName = ((Function) m_list.elementAt(i)).getNiceFunctionName();
      boolean addIt = true;
      for (int j = i - 1; j >= 0; j--) {
        // Compares against every earlier entry, which is quadratic in the list size.
        if (((Function) m_list.elementAt(j)).getNiceFunctionName().equals(currentNiceName)) {
          addIt = false;
          break;
        }
      }
      if (addIt) {
        retList.insertElementAt((Function) m_list.elementAt(i), 0);
      }
    }
    return retList;
  }

  /**
   * remove all of the Functions of the given type.
   * @return a new FunctionList without the Functions of that type.
   */
  public final synchronized FunctionList removeByType(int functionTypeToRemove) {
    FunctionList retList = new FunctionList();
    // Unlike the other filters, this one walks backwards and appends, so the returned list is in
    // reverse order.
    for (int i = m_list.size() - 1; i >= 0; i--) {
      // A function is kept only when none of its type bits overlap the mask being removed.
      if ((((Function) m_list.elementAt(i)).getFunctionType() & functionTypeToRemove) == 0) {
        retList.addElement((Function) m_list.elementAt(i));
      }
    }
    return retList;
  }

  /**
   * Merge with the given function list.  Removes excluded names first,
   * and merges the rest.
   */
  public synchronized void merge(String[] excludeList, FunctionList newList) {
    if (excludeList != null) {
      for (int i = 0; i < excludeList.length; i++) {
        removeByName(excludeList[i]);
      }
    }
    // Exclusions apply only to functions already in this list, not to those merged in from
    // newList.
    add(newList);
  }

  public final synchronized void removeElementAt(int index) {
    m_list.removeElementAt(index);
  }

  public final synchronized void insertElementAt(Function fun, int index) {
    m_list.insertElementAt(fun, index);
  }

  public final synchronized boolean removeElement(Function obj) {
    return m_list.removeElement(obj);
  }

  /**
   * Get just the functions that support this primary parameter type.
   * A parameter type of 0 returns this list.
   */
  public synchronized FunctionList getSubsetByPrimaryParmType(int parmType) {
    if (parmType == 0) {
      // Returns this list itself rather than a copy, so changes to the result also change this
      // list; the other getSubset methods behave the same way for their wildcard value.
      return this;
    }

    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if ((fun.getPrimaryParameterType() & parmType) != 0) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Get just the functions in this category: one of the functional groupings
   */
  public synchronized FunctionList getSubsetByCategory(int category) {
    // Only the exact FUN_CAT_ALL value is treated as a wildcard; any other mask is matched bit by
    // bit.
    if (category == FUN_CAT_ALL) {
      return this;
    }

    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if ((fun.getCategory() & category) != 0) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Does this function list contain any function in this category:
   * one of the functional groupings
   */
  public synchronized boolean containsCategory(int category) {
    if (category == FUN_CAT_ALL) {
      // With the wildcard value, any non-empty list counts as a match, even if no function has a
      // category bit set.
      return size() > 0;
    }

    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if ((fun.getCategory() & category) != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the all functions except those in this category.
   * @param category One of several function categories to not be included.
   * @return FunctionList without functions in this category.
   */
  public synchronized FunctionList removeAllInCategory(int category) {
    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if ((fun.getCategory() & category) == 0) {
        retList.addElement(fun);
      }
    }

    return retList;
  }

  /**
   * Get the subset of the functions that match this name, 
   * return type and parameter type.
   */
  public synchronized FunctionList getSubset(String name, int parmType, int retType) {
    // Filters are chained from name to return type to parameter type; each wildcard step passes
    // its input through unchanged.
    return getSubsetByName(name).getSubsetByReturnType(retType).getSubsetByPrimaryParmType(parmType);
  }

  /**
   * Find a function matching those restrictions. If there are more than one,
   * the first one is returned.  If there are none, null is returned.
   * @param functionName Name of the function.
   * @param priParmType Main parameter types.
   * @param functionReturnType Return type.  May be 0 for any.
   * @param nParms Number of parms.
   */
  public synchronized Function findFunction(int iFunctionType, String functionName, int priParmType, int functionReturnType, int nParms) {
    // The number-of-parameters filter runs last; passing -1 for nParms and 0 for the type
    // arguments disables those checks.
    FunctionList candidates = ((this.getSubsetByName(functionName)).getSubsetByReturnType(functionReturnType)).getSubsetByPrimaryParmType(priParmType).getSubsetByFunctionType(iFunctionType).getSubsetByNumParms(nParms);
   // One match or several, the first candidate is returned, so list order decides which overload
   // wins.
   if (candidates.size() == 1) {
        return candidates.elementAt(0);
    }
    else if (candidates.size() == 0) {
      return null;
    }
    else {
      // more than one match: take the first
      return candidates.elementAt(0);
    }

  }


  /**
   * Get the subset of the functions that match this return type.
   */
  public synchronized FunctionList getSubsetByReturnType(int retType) {
    if (retType == 0) {
      return this;
    }
    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if ((fun.getReturnType() & retType) != 0) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Get the subset of the functions that match this name 
   * For example: SUM
   */
  public synchronized FunctionList getSubsetByName(String name) {
    if (name == null) {
      return this;
    }
    // Both null and empty names mean any name.
    if (name.equals("")) {
      return this;
    }
    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();

      // Matching is case-sensitive, and a function with a null name throws here.
      if (fun.getName().equals(name)) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Get the subset of the functions that match this function type
   */
  public synchronized FunctionList getSubsetByFunctionType(int functionType) {
    if (functionType == 0) {
      return this;
    }

    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();

      if ((fun.getFunctionType() & functionType) != 0) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Get the subset of functions that accept this many parameters,
   * i.e. whose minimum and maximum parameter counts include it.
   * @see #getSubsetByNumParmDefs(int)
   */
  public synchronized FunctionList getSubsetByNumParms(int nParms) {
    // -1 means no count filter; for example, a function with a min of 1 and a max of
    // PARMS_INFINITE matches any nParms of 1 or more.
    if (nParms == -1) {
      return this;
    }

    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if (fun.getMinParms() <= nParms && fun.getMaxParms() >= nParms) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Get the subset of functions that have exactly this many parameter definitions.
   * @see #getSubsetByNumParms(int)
   */
  public synchronized FunctionList getSubsetByNumParmDefs(int nParms) {
    if (nParms == -1) {
      return this;
    }

    FunctionList retList = new FunctionList();
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      if (fun.getMaxParmDefs() == nParms) {
        retList.addElement(fun);
      }
    }
    return retList;
  }

  /**
   * Get the comma-delimited list of distinct function names.
   * @param sortit Not used; names are listed in list order.
   */
  public synchronized String asCommaList(boolean sortit) {
    Vector v = new Vector();
    String ret = "";
    String current = "";
    Enumeration e = this.elements();
    Function fun;
    while(e.hasMoreElements()) {
      fun = (Function) e.nextElement();
      current = fun.getName();
      // Keeps only the first occurrence of each name, so "A,B,A" entries produce "A,B".
      if (!v.contains(current)) {
        v.addElement(current);
      }
    }
    for (int i = 0; i < v.size(); i++) {
      ret += v.elementAt(i);
      if (i < v.size() - 1) {
        ret += ",";
      }
    }
    return ret;
  }

}
