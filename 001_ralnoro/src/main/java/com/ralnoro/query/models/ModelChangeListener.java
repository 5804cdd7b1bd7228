/*
 * Callback interface through which PropertyChangeHandler delivers batched ModelChangeEvents.
 */
package com.ralnoro.query.models;

public interface ModelChangeListener
{
	void modelChangeCallback( ModelChangeEvent event );
}
