package com.ralnoro.query.visuals;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * JScrollPane class is not very accessible. 
 * We can tweak it but must use trigger functions outside of the class
 */
class DataItemListScrollPane extends JScrollPane {
    private final DataItemListView listView;

    DataItemListScrollPane(DataItemListView listView, Component view) {
        super(view);
        this.listView = listView;
    }

    /**
     * Every resize path is overridden so the columns are snapped again after the viewport changes
     * size.
     */
    public void reshape(int x, int y, int i, int j) {
        super.reshape(x, y, i, j);

        // The snap comes after super so it sees the new size. AWT's setSize also reaches reshape,
        // so one resize can snap twice.
        listView.snapColumnsToSize();
    }

    public void setSize(Dimension d) {
        super.setSize(d);

        listView.snapColumnsToSize();
    }

    public void setSize(int x, int y) {
        super.setSize(x, y);

        listView.snapColumnsToSize();
    }
}
