package com.ralnoro.query.models;

import java.util.Vector;

/**
 * Merges the queued changes for one listener; areas and types are ORed into bit masks so tests are
 * single AND or equality checks.
 */
public class ModelChangeEvent
{
	private int m_structureAreasChanged = 0;
	private int m_structureTypesChanged = 0;
	private int m_dataAreasChanged = 0;
	private transient Vector m_structureChangeList = new Vector();
	private transient Vector m_dataChangeList = new Vector();

	protected Object m_value;

	public ModelChangeEvent()
	{
	}

	public void addDataChanges( PropertyChangeHandler.DataChangeInfo info )
	{
		m_dataChangeList.addElement( info );
		m_dataAreasChanged |= info.area;
	}

	public void addStructureChanges( PropertyChangeHandler.StructureChangeInfo info )
	{
		m_structureChangeList.addElement( info );
		m_structureAreasChanged |= info.area;
		m_structureTypesChanged |= info.type;
		// Only the newValue of the last added structure change is kept.
		m_value = info.newValue;
	}

	public boolean isDataChange()
	{
		return m_dataChangeList.size() > 0;
	}

	public boolean isStructureChange()
	{
		return m_structureChangeList.size() > 0;
	}

	/**
	 * Return true if any elements of the structure change set
	 * contain this area.  Note that other areas may have changed as well.
	 */
	public boolean didThisStructureAreaChange( int area )
	{
		 return (m_structureAreasChanged & area) != 0;
	 }

	/**
	 * Return true if any elements of the data change set
	 * contain this area.  Note that other areas may have changed as well.
	 */
	public boolean didThisDataAreaChange( int area )
	{
		return ( m_dataAreasChanged & area ) != 0;
	}

	/**
	 * Return true if the combined areas of the structure change set are
	 * exactly this area.
	 */
	public boolean didOnlyThisStructureAreaChange( int area )
	{
		 // Exact match of the combined mask, e.g. PCA_TABLES|PCA_JOINS (0x18) does not equal
		 // PCA_TABLES (0x8).
		 return ( m_structureAreasChanged == area );
	}

	/**
	 * Return true if the combined areas of the data change set are
	 * exactly this area.
	 */
	public boolean didOnlyThisDataAreaChange( int area )
	{
		 return ( m_dataAreasChanged == area );
	}

	// Return true if this type of structure change occurred anywhere in the
	//  change list.
	public boolean didThisStructureTypeChange( int type )
	{
		 return ( m_structureTypesChanged & type ) != 0;
	}

	 // Return true if the combined structure change types are exactly
	 //  this type.
	 public boolean didOnlyThisStructureTypeChange( int type )
	 {
		 return ( m_structureTypesChanged == type );
	 }

	/**
	 * area and type are ignored; returns the last structure change's newValue.
	 */
	public Object getObject(int area, int type)
	{
		return m_value;
	}

	public Object getOldValueForDataChangeObject(Object source)
	{
		for(int i=0; i<m_dataChangeList.size(); i++)
		{
			PropertyChangeHandler.DataChangeInfo info = (PropertyChangeHandler.DataChangeInfo)m_dataChangeList.elementAt(i);
			// Matches by reference and returns the first queued change from that source, its
			// oldest old value.
			if(info.source == source)
			{
				return info.oldValue;
			}
		}
		return null;
	}
}
