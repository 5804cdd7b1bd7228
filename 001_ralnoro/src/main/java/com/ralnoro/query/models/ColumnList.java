/*
 * Ordered, synchronized Vector of columns supporting append, merge, indexed replace, and filtering
 * by a data-type bit mask.
 */
package com.ralnoro.query.models;

import java.util.Enumeration;
import java.util.Vector;

public class ColumnList extends SimpleModel implements ExpressionConstants
{
    ////////// Static Variables //////////
    static final long serialVersionUID = -7676340900306663959L;

    
	protected Vector m_list;
	
	public ColumnList()
	{
		m_list = new Vector();
	}

	public ColumnList( int initialSize )
	{
		m_list = new Vector( initialSize );
	}

	public int size()
	{
		return( m_list.size() );
	}

	/**
	 * Appends every column of newList in order, keeping duplicates; a null list adds nothing.
	 */
	public synchronized void add( ColumnList newList )
	{
		if ( newList == null ) return;
		for( int ix = 0, count = newList.size(); ix < count; ix++ )
		{
			addElement( newList.elementAt( ix ) );
		}
	}



	public synchronized void addElement( Column object )
	{
		m_list.addElement( object );
	}
	
	public synchronized Column elementAt( int index )
	{
		return( (Column)m_list.elementAt( index ) );
	}

	/**
	 * Remove then insert at one index keeps the replacement in place; out-of-range indexes throw
	 * from the Vector.
	 */
	public synchronized void replaceElement( int index, Column element )
	{

		m_list.removeElementAt( index );
		m_list.insertElementAt( element, index );

	}
	
	protected synchronized Enumeration elements()
	{
		return( m_list.elements() );
	}

    // return a subset ColumnList where the ColumnType matches data type bit & dataType
    // (a dataType of 0 returns this whole list)
    public synchronized ColumnList getSubsetByType( int dataType )
    {
    	// A zero mask returns this same list, not a copy, so later changes to either are shared.
    	if (dataType == 0 )
    	{
    		return( this );
    	}

    	// Accumulate the subset after the comparisons.
    	ColumnList retList = new ColumnList();
    	Enumeration e = elements();
    	while( e.hasMoreElements() )
    	{
    		Column col = (Column)e.nextElement();
		    // Mask 6 keeps columns typed 2 or 4; a type-0 column such as the star never matches.
		    if ((col.getDataType()&dataType) != 0)
    		{
    			retList.addElement( col );
    		}
    	}
    	return( retList );
    }
    
}
