/*
 * Wraps a Vector so that only Operators can be added and elementAt can cast back to Operator;
 * adding and indexed reads are synchronized while size and indexOf are not, and indexOf matches by
 * equals.
 */
package com.ralnoro.query.datasources;

import java.util.Vector;

/** 

<p>==========================================================================================</p> 
<p>This is a Vector of Operators.</p>
<p>==========================================================================================</p> 
*/

public class OperatorList {	

	protected Vector m_list;

public OperatorList() {
	  m_list = new Vector();
}


public OperatorList(int initialSize) {
	  m_list = new Vector(initialSize);
}


public int size() {
	  return m_list.size();
}


public synchronized void addElement(Operator object) {
	  m_list.addElement(object);
}


public synchronized Operator elementAt(int index) {
	  return (Operator)m_list.elementAt(index);
}

public final int indexOf(Operator elem) {
	  return m_list.indexOf(elem);
}

}
