package com.ralnoro.query.visuals;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Just a convenience class to promote cohesiveness.
 * We get access to listView.displayPopmenu
 */
class DataItemListRowMouseHandler extends MouseInputAdapter
{
    private final DataItemListView listView;

    DataItemListRowMouseHandler(DataItemListView listView) {
        this.listView = listView;
    }

    // provide an empty popup for user to bring up insert menu
    public void mousePressed(MouseEvent e) {
        // Returns -1 when the click is below the last row.
        int selectedRow = listView.m_tableView.rowAtPoint(e.getPoint());

        // Reacts only to a single right-button press.
        if (e.getClickCount() == 1  &&  (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
            // With no row under the pointer, only the Insert menu is shown, the same as on the
            // empty area.
            if (selectedRow != -1) {
                // select this row and show the popup menu
                listView.m_tableView.setRowSelectionInterval(selectedRow, selectedRow);
                // The row is selected first so the menu's actions work on the clicked row and not
                // on an earlier selection.
                listView.displayPopmenu(e);
            }
            else {
                // provide Insert needs
                listView.displayPopmenuInsertOnly(e);
            }
        }
    }
}
