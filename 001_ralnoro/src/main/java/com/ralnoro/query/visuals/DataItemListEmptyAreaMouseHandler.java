package com.ralnoro.query.visuals;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Just a convenience class to promote cohesiveness.
 * We get access to listView.displayPopmenuInsertOnly
 */
class DataItemListEmptyAreaMouseHandler extends MouseInputAdapter {
    private final DataItemListView listView;

    DataItemListEmptyAreaMouseHandler(DataItemListView listView) {
        this.listView = listView;
    }

    // provide an empty popup for user to bring up insert menu
    public void mousePressed(MouseEvent e) {
        // Handles a single right click on empty space, where only Insert makes sense.
        if (e.getClickCount() == 1  &&  (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
            // A double click, or a press without the right button, shows no menu. Only Insert is
            // offered, since no row lies under the pointer.
            listView.displayPopmenuInsertOnly(e);
        }
    }
}
