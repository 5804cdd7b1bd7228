/* Stand-in for the outside library type com.ralnoro.workspace.WsTableRowModelListener: only the members this project calls. */
package com.ralnoro.workspace;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/** Hears about rows of a WsTable being hidden, shown or remapped (sorted). */
public interface WsTableRowModelListener extends EventListener
{
    void rowsHidden(WsTableRowModelEvent e);

    void rowsShown(WsTableRowModelEvent e);

    void rowsRemapped(ChangeEvent e);
}
