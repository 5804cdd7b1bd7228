/* Stand-in for the outside library type com.ralnoro.swing.visuals.tableview.TableRowModelListener: only the members this project calls. */
package com.ralnoro.swing.visuals.tableview;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

/** Hears about changes to the rows of a table view. */
public interface TableRowModelListener extends EventListener
{
    void rowMoved(TableRowModelEvent e);

    void rowDragged(TableRowModelEvent e);

    void rowMarginChanged(ChangeEvent e);

    void rowSelectionChanged(ListSelectionEvent e);
}
