/* Stand-in for the outside library type com.ralnoro.wadmin.pfd.ProcessDetailEventListener: only the members this project calls. */
package com.ralnoro.wadmin.pfd;

import javax.swing.event.ChangeListener;

/** A transform told when the details of its process flow change (stateChanged). */
public interface ProcessDetailEventListener extends ChangeListener
{
}
