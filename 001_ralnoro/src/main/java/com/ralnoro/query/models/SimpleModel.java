package com.ralnoro.query.models;

import java.io.Serializable;

/*

    This is a model that is only intended for light weight use.  It should only be
    used in cases where you want the object to have little more than value semantics.

    For the most part, SimpleModel objects shouldn't be pointed to by more than one
    object and then only by "owners".  There should be no way to add listeners to
    SimpleModel objects

 */

public abstract class SimpleModel implements Cloneable, Serializable
{
    static final long serialVersionUID = -162664987085140253L;
           
    /**
     * The copy is shallow: fields that refer to objects are shared with the original, which fits
     * the value-style use above.
     */
    public synchronized Object clone() throws CloneNotSupportedException
    {
        SimpleModel newModel = (SimpleModel) super.clone();
        return newModel;
    }
}
