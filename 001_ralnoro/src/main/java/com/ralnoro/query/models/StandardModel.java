/*
 * Base for models tied to a Query: each instance keeps a reference to its owning query and
 * forwards SQL settings, data source, error reporting and change notification to it. Listener
 * registration and queued changes go to the query's property change handler, and the model itself
 * is passed as the source where the call takes one. A null query at construction makes the object
 * its own query, which requires the object to be a Query, or the cast throws ClassCastException.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.datasources.SqlProperties;

/*

    This is the superclass for all of the models that we implement.  This provides
    a way for all traversable models to be able to send notifications to listeners.
    Beyond that, you should also be able to use this as an access gateway to the
    query hierarchy.

 */
public abstract class StandardModel extends SimpleModel implements PropertyChangeConstants
{
    static final long serialVersionUID = -162664987085140252L;
            
    /**
     * Transient, so serialization does not write it; every forwarding method below dereferences
     * it.
     */
    protected transient Query m_query;
    public StandardModel(Query query)
    {
        if (query==null)
            m_query = (Query) this;
        else
            m_query = query;
    }
        
    /**
     * Shares the source model's query reference rather than copying the query.
     */
    public StandardModel(StandardModel model) 
    {
        this(model.getQuery());
    }
        
    public Query getQuery()
    {
        return m_query;
    }

    public SqlProperties getSqlProperties()
    {
        return m_query.getSqlProperties();
    }

    public SqlLogic getSqlLogic()
    {
        return m_query.getSqlLogic();
    }

    public DataSource getDataSource()
    {
        return m_query.getDataSource();
    }

    public void addError(String message)
    {
        m_query.getMessageHandler().addError(message);
    }

    public boolean failureHasOccurred()
    {
        return m_query.getMessageHandler().failureHasOccurred();
    }

    public void addPropertyListener(ModelChangeListener listener)
    {
        m_query.getPropertyChangeHandler().addPropertyListener(listener);
    }

    public void addPropertyListener(ModelChangeListener listener, int area)
    {
        m_query.getPropertyChangeHandler().addPropertyListener(listener, area);
    }

    public void addPropertyListener(ModelChangeListener listener, int area, int propertyClass)
    {
        m_query.getPropertyChangeHandler().addPropertyListener(listener, area, propertyClass);
    }

    public void removePropertyListener(ModelChangeListener listener)
    {
        m_query.getPropertyChangeHandler().removePropertyListener(listener);
    }

    /**
     * Passes this model as the changed object along with the old value, so listeners can compare
     * it with the property's current value.
     */
    public void queueDataChange(int area, String changedAttribute, Object oldValue)
    {
        m_query.getPropertyChangeHandler().queueDataChange(area, this, changedAttribute, oldValue);
    }

    public void queueStructureChange(int area, int type, Object newValue)
    {
        m_query.getPropertyChangeHandler().queueStructureChange(area, type, this, newValue);
    }

    /**
     * This overload reports only the area, with no source model, type or value.
     */
    public void queueStructureChange(int area)
    {
        m_query.getPropertyChangeHandler().queueStructureChange(area);
    }
}
