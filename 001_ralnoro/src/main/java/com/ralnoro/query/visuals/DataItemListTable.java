package com.ralnoro.query.visuals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

/**
 * JTable class is not very accessible. 
 * We can tweak it but must use trigger functions outside of the class
 * like valueChanged() from DataItemListView.
 */
class DataItemListTable extends JTable
{
    private final DataItemListView listView;

    DataItemListTable(DataItemListView listView, TableModel model) {
        // listView is assigned only after super(model) returns. A method overridden here and
        // called from the JTable constructor therefore sees it null.
        super(model);
        this.listView = listView;
    }

    /**
     * Refreshes the list view's state after every selection change in the table.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // A NullPointerException here is dropped, for example one raised while the table is still
        // being built before the view is ready.
        try {
            super.valueChanged(e);
            // This runs only after the table has handled the change, so it reads the new
            // selection. If super throws, _setState is skipped for that event.
            listView._setState();
        }
        catch (NullPointerException npe) {
            // deliberately ignored
        }
    }

    /**
     * This method returns the tip in an HTML table form for the item at the
     * specified event location.
     */
    public String getToolTipText(MouseEvent e) {
        // Tooltips are built per mouse position by the list view instead of coming from the table.
        return listView.generateToolTipText(e);
    }
}
