/* Stand-in for the outside library type com.ralnoro.workspace.WsDefaultTableRowModel: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.tableview.TableRowModelListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

/** The rows of a WsTable: tells its listeners when row heights change or rows are remapped. */
public class WsDefaultTableRowModel
{
    protected List<TableRowModelListener> m_listeners = new ArrayList<>();
    protected List<WsTableRowModelListener> m_wsListeners = new ArrayList<>();

    public void addRowModelListener(TableRowModelListener l)
    {
        m_listeners.add(l);
    }

    public void addRowModelListener(WsTableRowModelListener l)
    {
        m_wsListeners.add(l);
    }

    void fireRowMarginChanged(Object source)
    {
        for (TableRowModelListener l : m_listeners)
            l.rowMarginChanged(new ChangeEvent(source));
    }

    void fireRowsRemapped(Object source)
    {
        for (WsTableRowModelListener l : m_wsListeners)
            l.rowsRemapped(new ChangeEvent(source));
    }
}
