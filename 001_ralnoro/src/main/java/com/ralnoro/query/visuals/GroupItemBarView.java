package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.Color;

/**
 * Bar that lists the query's group items as nouns that can be deleted and reordered but not
 * edited.
 */
public class GroupItemBarView extends BarView {

    public GroupItemBarView(Query query) {
        // Call BarView() method with the following parameters:
        // Query instance
        // Bar title
        // Color for bar text
        // Color for bar background
        super(query, 
              bundle.getString("GroupItemBarView.Title.txt"), 
              new Color(0, 204, 255),
              Color.black); 

        // Add this instance as an observer of group item property changes
        m_query.addPropertyListener(this, PCA_GROUP_ITEMS);
        // Fills the bar once at build time, because the listener only reacts to later changes.
        refresh();
    }

    /**
     * Must be called when the bar goes away, because the query keeps a reference to it as a
     * listener.
     */
    public void closing() {
        // Remove this instance as an observer from the query
        m_query.removePropertyListener(this);
    }

    /**
      * refresh() Update the Bar object list after query object data changes 
      */
    public void refresh() {

        // Get all group items
        GroupItemList list = m_query.getGroupItems();

        // Remove all parts
        removeAllParts();

        // Add each group item to the Bar object
        for (int ii = 0; ii < list.size(); ii++) {
            // Each noun keeps the group item as its data and calls getDisplayString by reflection
            // to get its text.
            GroupItem item = list.elementAt(ii);
            try {
                // create the bar noun 
                //    method to access display string:  item.getDisplayString()
                BarNoun noun = new BarNoun(item, 
                                           item.getClass()
                                               .getMethod("getDisplayString",
                                                          null));
                addPart(noun);
            }
            catch (Exception e) {
                // A failure on one item is recorded and the loop goes on, so the other items still
                // show.
                addError("Error creating GroupItem BarNoun ");
                addError(e);
            }
        }

        // Draw the bar with all parts
        super.refresh();
    }

    /**
     * modelChangeCallback(ModelChangeEvent e) -called by the query when observed data change.
     */
    public void modelChangeCallback(ModelChangeEvent e) { 
        // Any change the query reports rebuilds the whole bar.
        refresh(); 
    }

    /** Indicates that this bar does not open an editor **/
    public boolean hasEditor() {
        return false;
    }

    public void onEditBar() {
        // this bar does not open an editor
    }
    public void onEdit() {
        // this bar does not open an editor
    }
    public void onInsert() {
        // this bar does not open an editor
    }


    /**
     * Assumes a part is selected; getSelectedPart() returning null would throw here.
     */
    public void onDelete() {

        // Get selected BarNoun from BarView and it's associated model object.
        GroupItem item = (GroupItem)getSelectedPart().getData();

        // Delete group item from query using model object.
        m_query.deleteGroupItem(item);

        // The group item is deleted from the query before the base class removes the noun from the
        // bar.
        super.onDelete();
        displayMessages();
        firePropertyChanges();

    }


    //
    // onMovePart() moves the selected BarNoun and fires a property change so this new order
    // can be saved to the model.
    //
    public void onMovePart(int source, int target) {
        // Skipping the move when source equals target avoids a change the query does not need, but
        // the bar is still refreshed and listeners are still told.
        if (source != target) {
            m_query.moveGroupItem(source, target);
        }
        refresh();
        displayMessages();
        firePropertyChanges();
    }

    //
    // Helper method for derived classes, to get the "original" user selected item
    // from the selected BarNoun.
    //
    protected GroupItem getSelectedItem() {
        // Returns null when no part is selected, unlike onDelete, which does not check.
        GroupItem item = null;
        if (getSelectedPart() != null) {
            item = (GroupItem)getSelectedPart().getData();
        }
        return item;
    }
}
