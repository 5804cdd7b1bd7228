/*
 * Queues model changes and delivers them to registered listeners in batches. Data changes record
 * an attribute and its old value, and structure changes record an area, a type and a new value.
 * Both stay queued until firePropertyChanges takes the two queues, puts empty ones in their place
 * and gives each listener a ModelChangeEvent holding only the changes whose area bits overlap that
 * listener's area mask. Listeners are keyed by the listener object, so registering one again
 * widens its masks instead of adding a second entry.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyChangeHandler implements PropertyChangeConstants
{
    /**
     * Maps each listener to its ListenerInfo holding the area and type masks.
     */
    private transient Hashtable m_listenerList = new Hashtable();
	private transient Vector m_structureChangeList = new Vector();
    private transient Vector m_dataChangeList = new Vector();

	static QueryResource bundle = new QueryResource(com.ralnoro.query.models.PropertyChangeHandler.class);

	public synchronized void addPropertyListener(ModelChangeListener listener)
	{
		addPropertyListener( listener, PCA_ALL, PCT_ALL );
	}

    public synchronized void addPropertyListener(ModelChangeListener listener, int area)
    {
        addPropertyListener( listener, area, PCT_ALL );
    }

	public synchronized void addPropertyListener(ModelChangeListener listener, int area, int type)
	{
		if ( listener == null )
			QueryUtils.printStackTrace();

		ListenerInfo info = (ListenerInfo)m_listenerList.get(listener);
		if ( info != null )
		{
			// Masks are merged with OR: registering with PCA_JOINS (0x10) and then PCA_TABLES
			// (0x8) leaves an area of 0x18.
			info.area |= area;
			info.type |= type;
			return;
		}

		m_listenerList.put(listener, new ListenerInfo(listener, area, type));
	}

    public synchronized void removePropertyListener(ModelChangeListener listener)
    {
        m_listenerList.remove(listener);
    }

    public synchronized void queueDataChange( int area, Object source, String changedAttribute, int oldIntValue )
    {
        m_dataChangeList.addElement(new DataChangeInfo( area, source, changedAttribute, oldIntValue ));
    }

    public synchronized void queueDataChange( int area, Object source, String changedAttribute, String oldStringValue )
    {
        m_dataChangeList.addElement(new DataChangeInfo( area, source, changedAttribute, oldStringValue ));
    }

    public synchronized void queueDataChange( int area, Object source, String changedAttribute, Object oldValue )
    {
        m_dataChangeList.addElement(new DataChangeInfo( area, source, changedAttribute, oldValue ));
    }

	public synchronized void queueStructureChange(int area, int type, Object source, Object newValue)
	{
        m_structureChangeList.addElement(new StructureChangeInfo(area, type, source, newValue));
	}

	public synchronized void queueStructureChange( int area )
	{
		// Shorthand that uses type PCT_OTHER, this handler as the source and no new value.
		queueStructureChange( area, PCT_OTHER, this, null );
	}


	// -----------------------------------------------------------------------
	// This is the critical method to clearly understand.  The method clones
	//  the listener list, it then sends events corresponding to the property
	//  change lists in the clone.  Callbacks that follow must not loop, assuming
	//  to run down the original listener list.  Recurring messages should
	//  instead be ignored (empty change lists mean the change was already
	//  handled).
	public void firePropertyChanges()
	{
		Enumeration targetList;
		Vector structureList;
		Vector dataList;

		synchronized(this)
		{
	        // The listener table is snapshotted under the lock, so listeners added or removed
	        // during the callbacks do not affect this round.
	        Hashtable clonedListenersCopy = (Hashtable)m_listenerList.clone();
			targetList = clonedListenersCopy.elements();
			// The queues are swapped rather than cleared, so changes queued by callbacks wait for
			// the next fire instead of altering the lists being sent.
			structureList = m_structureChangeList;
			m_structureChangeList = new Vector();
			dataList = m_dataChangeList;
            m_dataChangeList = new Vector();
		}

		// When both queues were empty, no listener is called.
		if((structureList.size() == 0) && (dataList.size() == 0))
			return;

		// send changes to all the model change listeners.
		while ( targetList.hasMoreElements() )
		{
			ListenerInfo target = (ListenerInfo)targetList.nextElement();
			callModelCallback( target, structureList, dataList );
		}
	}


	/**
	 * Builds a fresh event for each listener, so each one sees only the subset of changes that
	 * passed its own area filter.
	 */
	public void callModelCallback( ListenerInfo target, Vector structureList, Vector dataList )
	{
		ModelChangeEvent modelEvent = new ModelChangeEvent();

		for ( int i = 0; i < structureList.size(); i++ )
		{
			StructureChangeInfo info = (StructureChangeInfo)structureList.elementAt(i);
			// Area bits must overlap: a listener with area 0x100 receives a change in area 0x100
			// but not one in area 0x10.
			if ( (info.area & target.area) != 0 )
				modelEvent.addStructureChanges( info );
		}

        for ( int i = 0; i < dataList.size(); i++ )
        {
            DataChangeInfo info = (DataChangeInfo)dataList.elementAt(i);
            if ( ( info.area & target.area ) != 0 )
                modelEvent.addDataChanges( info );
        }

		// The callback runs only when at least one change passed the filter.
		if ( modelEvent.didThisStructureAreaChange( target.area ) || 
			 modelEvent.didThisDataAreaChange( target.area ) )
		{
			if ( target.listener instanceof ModelChangeListener )
			{
				// An exception from one listener is reported to standard error and printed, and
				// the loop in firePropertyChanges still goes on to the remaining listeners.
				try
				{
					ModelChangeListener listener = (ModelChangeListener)target.listener;
					listener.modelChangeCallback( modelEvent );
				}
				catch ( Exception e )
				{
					MessageHandler.addStaticError( bundle.messageString( "model.callStrChgCallback.txt" ) + e );
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One queued data change; valueType records which of oldIntValue, oldStringValue or oldValue
	 * the chosen constructor filled.
	 */
	class DataChangeInfo
	{
		public int area;
		public Object source;
		public String changedAttribute;
        public int valueType;
        public int oldIntValue;
        public String oldStringValue;
        public Object oldValue;

		public DataChangeInfo(int areaParm, Object sourceParm, 
                              String changedAttributeParm, int oldIntValueParm)
		{
			this.area = areaParm;
			this.source = sourceParm;
			this.changedAttribute = changedAttributeParm;
            this.oldIntValue = oldIntValueParm;
            this.valueType = PDC_INT_VALUE;
        }

        public DataChangeInfo(int areaParm, Object sourceParm, 
                              String changedAttributeParm, String oldStringValueParm)
        {
            this.area = areaParm;
            this.source = sourceParm;
            this.changedAttribute = changedAttributeParm;
            this.oldStringValue = oldStringValueParm;
            this.valueType = PDC_STRING_VALUE;
        }

        public DataChangeInfo(int areaParm, Object sourceParm, 
                              String changedAttributeParm, Object oldValueParm)
        {
            this.area = areaParm;
            this.source = sourceParm;
            this.changedAttribute = changedAttributeParm;
            this.oldValue = oldValueParm;
            this.valueType = PDC_OBJECT_VALUE;
        }
    }
    
	/**
	 * One queued structure change; ModelChangeEvent ORs its area and type bits into combined masks
	 * and keeps the newValue of the last such change.
	 */
	class StructureChangeInfo
	{
		public int area;
		public int type;
		public Object source;
		public Object newValue;

		public StructureChangeInfo(int areaParm, int typeParm, Object sourceParm, Object newValueParm)
		{
			this.area = areaParm;
			this.type = typeParm;
			this.source = sourceParm;
			this.newValue = newValueParm;
		}
	}

	/**
	 * A listener with its area and type bit masks, both widened by repeated registration.
	 */
	class ListenerInfo
	{
		public Object listener;
		public int area;
		public int type;

		public ListenerInfo(Object listenerParm, int areaParm, int typeParm)
		{
			this.listener = listenerParm;
			this.area = areaParm;
			this.type = typeParm;
		}
	}
}
