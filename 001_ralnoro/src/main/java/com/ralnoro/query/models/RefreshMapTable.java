/*
 * Maps keys to values in a synchronized Hashtable and lets a null value be stored: put swaps null
 * for a private sentinel object, and get turns that sentinel back into null. A key mapped to null
 * therefore still counts in size and containsKey, while get returns null both for it and for a
 * missing key.
 */
package com.ralnoro.query.models;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *A map unit is a mapping between pieces of metadata and
 *data objects.
 */
public class RefreshMapTable
{
    protected Hashtable hashtable;
    /**
     * Stands in for null values, which Hashtable does not accept; get spots it by identity.
     */
    protected Object nullObject = new Object();
    
    public RefreshMapTable()
    {
        hashtable = new Hashtable();
    }

    public int size()
    {
        return hashtable.size();
     }
    
    public synchronized boolean contains(Object value)
    {
        return hashtable.contains(value);
    }

    public synchronized boolean containsKey(Object key)
    {
        return hashtable.containsKey(key);
    }
        
    public synchronized Object get(Object key)
    {
        Object returnObject = hashtable.get(key);
        // The identity check makes get return null for a key stored with a null value.
        if (returnObject == nullObject)
        {
            return null;
        } else {
            return returnObject;
        }
    }

    public synchronized Object put(Object key, Object value)
    {
        if (value == null)
        {
            value = nullObject;
        }
        return hashtable.put(key, value);
    }
    
    public synchronized Object remove(Object key)
    {
        return hashtable.remove(key);
    }

    public synchronized void clear()
    {
        hashtable.clear();
    }

    public synchronized Enumeration elements()
    {
        return hashtable.elements();
    }

    public synchronized Enumeration keys()
    {
        return hashtable.keys();
    }
    
    

}
