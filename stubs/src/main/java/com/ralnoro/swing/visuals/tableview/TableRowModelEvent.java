/* Stand-in for the outside library type com.ralnoro.swing.visuals.tableview.TableRowModelEvent: only the members this project calls. */
package com.ralnoro.swing.visuals.tableview;

import java.util.EventObject;

/** A row of a table view was moved or dragged. */
public class TableRowModelEvent extends EventObject
{
    public TableRowModelEvent(Object source)
    {
        super(source);
    }
}
