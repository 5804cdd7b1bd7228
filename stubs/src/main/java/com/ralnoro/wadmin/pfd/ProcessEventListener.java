/* Stand-in for the outside library type com.ralnoro.wadmin.pfd.ProcessEventListener: only the members this project calls. */
package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.CMetadata;

import javax.swing.event.ChangeEvent;

/** A transform told about objects added to or deleted from its process flow. */
public interface ProcessEventListener
{
    void onAdd(ChangeEvent e);

    void onBeforeDelete(ChangeEvent e);

    void onDelete(ChangeEvent e, CMetadata object);
}
