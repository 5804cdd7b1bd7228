/*
 * Receives structure-change and data-change events through two separate callbacks.
 */
package com.ralnoro.query.models;

public interface ChangeListener
{
    public void structureChangeCallback(StructureChangeEvent mce);
    public void dataChangeCallback(DataChangeEvent dce);
}
