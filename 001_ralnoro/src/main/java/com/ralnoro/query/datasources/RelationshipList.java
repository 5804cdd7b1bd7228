package com.ralnoro.query.datasources;

import java.io.Serializable;
import java.util.Vector;

/**
 * A List of Relationship objects.
 */
public class RelationshipList implements Serializable {
	/**
	 * The list of relationships.
	 */
	Vector m_list;

/**
 * Constructor of an empty list.
 */
public RelationshipList() {
	  // Raw Vector holding only Relationship objects added through addElement, so the cast in
	  // elementAt holds.
	  m_list = new Vector();
}

/**
 * Constructor where the initial size of the list is predetermined.
 */
public RelationshipList(int initialSize) {
	  m_list = new Vector(initialSize);
}


public int size() {
	  return m_list.size();
}


public synchronized void addElement(Relationship object) {
	  m_list.addElement(object);
}


/**
 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
 */
public synchronized Relationship elementAt(int index) {
	  return (Relationship)m_list.elementAt(index);
}

public final int indexOf(Relationship elem) {
	  return m_list.indexOf(elem);
}

public final synchronized void removeAllElements() {
	  m_list.removeAllElements();
}

/**
 * Uses equals on the elements, so it matches identical instances unless Relationship overrides
 * equals.
 */
public final boolean contains(Relationship elem) {
	  return m_list.contains(elem);
}

/**
 * Elements after the index shift down by one, so indexes obtained earlier can point at a different
 * relationship afterwards.
 */
public final synchronized void removeElementAt(int index) {
	  m_list.removeElementAt(index);
}

}
