/* Stand-in for the outside library type com.ralnoro.workspace.WsTableRowModelEvent: only the members this project calls. */
package com.ralnoro.workspace;

import java.util.EventObject;

/** Rows of a WsTable were hidden or shown. */
public class WsTableRowModelEvent extends EventObject
{
    public WsTableRowModelEvent(Object source)
    {
        super(source);
    }
}
