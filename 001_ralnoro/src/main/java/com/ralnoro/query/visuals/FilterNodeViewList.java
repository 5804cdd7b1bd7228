/*
 * Wraps a Vector so that elements can only be added as FilterNodeView and are cast back on read.
 * Each method forwards to the inner list; most writers are synchronized on the wrapper, while
 * size, indexOf and contains are not.
 */
package com.ralnoro.query.visuals;

import java.util.Vector;

/* ====================================================================
   This is basically a "java.util.Vector" but the elements of this vector can 
   only be of type FilterNodeView.
   ==================================================================== */

public class FilterNodeViewList 
{
/**
 * Holds FilterNodeView entries, plus null entries where addElementAt had to pad.
 */
Vector m_list;
	public FilterNodeViewList() { m_list=new Vector(); }
	public FilterNodeViewList(int initialSize) { m_list=new Vector(initialSize); }
	
	public int size() { return m_list.size(); }
	
	public synchronized void add(FilterNodeViewList newList)
	{
		// A null list adds nothing.
		if( newList==null ) return;
		
		for(int ii=0, count=newList.size(); ii<count; ii++)
			this.addElement(newList.elementAt(ii));
	}

	public synchronized void addElement(FilterNodeView object) { m_list.addElement(object); }

	/**
	 * Puts object at index, replacing what was there and padding with nulls when index is past the
	 * end. With size 2 and index 4, three nulls make size 5, the insert makes 6, and removing
	 * index 5 drops the shifted padding null, leaving size 5 with object at 4.
	 */
	public synchronized void addElementAt(FilterNodeView object, int index) 
	{ 
		// ====================================================================
		// Fill any unfilled spots with nulls
		for( int ii=0, nelems=1+index-m_list.size(); ii<nelems; ii++ )
			m_list.addElement(null);

		// ====================================================================
		// Add the object to the list
		
		m_list.insertElementAt(object,index);
		// Drops the element the insert pushed right, so an existing entry is replaced rather than
		// kept.
		m_list.removeElementAt(index+1);
	}

	public synchronized void setElementAt(FilterNodeView object, int index) { m_list.setElementAt(object,index); }

	public synchronized FilterNodeView elementAt(int index) { return (FilterNodeView) m_list.elementAt(index); }

	public final int indexOf(FilterNodeView elem) { return m_list.indexOf(elem); }

	public final synchronized void removeAllElements() { m_list.removeAllElements(); }

	public final boolean contains(FilterNodeView elem) { return m_list.contains(elem); }

	public final synchronized void removeElementAt(int index) { m_list.removeElementAt(index); }

	public final synchronized void insertElementAt(FilterNodeView exp, int index) {m_list.insertElementAt(exp, index); }

}
