package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.models.FilterNetwork;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
* This class implements the dataFlow visualization of a filter component of the query.
*/
public class DataFilterBarView extends BarView {
    /**
     * One resource bundle is shared by every instance and supplies the bar title, dialog labels
     * and error message formats.
     */
    protected static QueryResource bundle = new QueryResource( DataFilterBarView.class );

    /**
     * Constructor
     *
     * @param  query  The Query object being visualized
     */
    public DataFilterBarView(Query query) {
        super(
        query,
        bundle.getString( "DataFilterBarView.DataFilters.txt" ),
        new Color(102, 204, 153),
        Color.black);
        // Registers for model change callbacks so the bar rebuilds itself whenever the query
        // changes; closing() must remove this listener again.
        m_query.addPropertyListener(this, PCA_RECORD_FILTERS);

        setAllowArrangement(false);
        // Builds the parts right away so the bar shows the current filters before any model change
        // arrives.
        refresh();
    }

    /**
     * This method lets you know when you're closing.  You'll be able to clean up anything
     * you might need to.
     */
    public void closing() {
        m_query.removePropertyListener(this);
    }

    /**
     * This method refreshes the query model, and redraws the UI.
     */
    public void refresh() {

        // erase any existing parts
        removeAllParts();

        // create parts to be placed in the filter bar
        addFilterNodeParts();

        // tell the bar to redraw
        super.refresh();

        // set selection (if any)
        setSelection( m_query.getSelectedFilter() );
    }

    /**
     * Called by framework when tile is actually selected
     * @param	partIndex Index of selected part
     * @see #getSelectedPart
     */
    public void setSelectedPart(int partIndex) {
        // Calls the superclass first so that getSelectedPart() below returns the newly chosen
        // part.
        super.setSelectedPart(partIndex);

        BarPart part = getSelectedPart();
        if (part instanceof BarNoun) {
            Object dataObject = ((BarNoun)part).getData();
            // Verb tiles and other non-filter data are not pushed into the model as a selection.
            if (dataObject instanceof FilterNode == false) return;

            // make true selection in model
            if (m_query.getSelectedFilter() != dataObject) {
                m_query.setSelectedFilter((FilterNode)dataObject);
                firePropertyChanges();
            }
        }
    }

    /**
     * Selects a FilterNode in the view.
     * @param	sel a FilterNode to be selected
     * @see #setSelectedPart
     * @see #getSelectedPart
     */
    public void setSelection(FilterNode sel) {
        // Matches by identity, not equals(), against the data of each noun tile; a null sel
        // matches nothing, so nothing is selected.
        for (int i = 0; i < m_parts.size(); ++i) {
            BarPart part = (BarPart) m_parts.elementAt(i);
            if (part instanceof BarNoun) {
                BarNoun barPart = (BarNoun)part;
                Object data = barPart.getData();
                if (data == sel) {
                    // Calls the superclass directly so that setting the selection here does not
                    // write it back into the model.
                    super.setSelectedPart(i);
                }
            }
        }
    }

    /**
     * Add BarNoun parts to visualize model filter nodes.
     *
     */
    public void addFilterNodeParts() {
        // Get Vector of nodes and other objects
        FilterNetwork filterNetwork = new FilterNetwork();
        // Returns a flat sequence in which filter nodes and connector strings alternate; a null
        // result leaves the bar empty.
        Vector nodes = filterNetwork.generateOptimizedFilterClause(m_query, m_query.getWhereFilterTree());
        if (nodes == null) return;

        // Translate Vector to tiles
        for (int index = 0; index < nodes.size(); index++) {
            Object currObject = nodes.elementAt(index);

            // Add an "and" or "or" tile
            if (currObject instanceof String) {
                BarVerb verb = new BarVerb((String)currObject);
                addPart(verb);

            // Generatle a part for a filter node
            } else if (currObject instanceof FilterNode) {
                FilterNode filterNode = (FilterNode)currObject;

                try {
                    // BarNoun takes the method it uses for its label, so each filter tile shows
                    // the text of toString().
                    java.lang.reflect.Method method = filterNode.getClass().getMethod("toString", null);
                    BarNoun noun = new BarNoun(filterNode, method);
                    addPart(noun);
                } catch(Exception e) {
                    // A failure on one node is reported and that node is skipped, and the
                    // remaining nodes are still added.
                    m_query.getMessageHandler().addInternalError(bundle.messageString("DataFilterBarView.createRecordFilterBarnounerror.fmt.txt", e.getMessage()));
                }


            } else {
                // Create an "and" "or" bar.
                BarVerb verb = new BarVerb(currObject.toString());
                addPart(verb);
            }
        }
    }

    /**
     * @see QueryListener#modelChangeCallback
     */
    public void modelChangeCallback(ModelChangeEvent event) {
        // Any model change rebuilds the whole bar from the where filter tree.
        refresh();
    }

    /**
     * This method handles opening or editing the tile definition (via Edit dialog).
     * It may be up to the appropriate sub-class to implement this if there is no
     * standard dialog

     to capture and change item data.  If the user clicks OK,
     * the control's values show be transferred to the model and property listeners
     * fired to cause an update of the visual display.
     */
    public void onEditBar() {
        // Edit Filter bar
        QueryComponentInterface propertyPanel = new DataFilterSection(m_query);
        // Blocks until the dialog is closed if it is modal; closing() then releases the panel's
        // listeners.
        JDialog editDialog = new QueryComponentDialog(WindowUtil.getParentFrame(this), m_query, propertyPanel, "BUG - need Prefix");
        editDialog.setBounds(200, 100, 550, 335);
        editDialog.setVisible(true);

        propertyPanel.closing();
        displayMessages();
    }

    /**
     * This method handles editing fields within the currently selected tile.
     */
    public void onEdit() {
        // Shows the busy state for the duration of the dialog.
        busyOn();
        try {
            // Show dialog to edit item
            FilterNode item = getSelectedItem();
            JDialog limitDialog = new FilterEditDialog(m_query, WindowUtil.getParentFrame(this), item);
            WindowUtil.centerOver(limitDialog, getParent());
            limitDialog.setVisible(true);
            // Run after editing so that any SQL problems reach the message handler before
            // displayMessages().
            m_query.isValidSql();
        } catch (Throwable t) {
            // On an error the busy state is switched off here and then again just below.
            busyOff();
            m_query.getMessageHandler().addInternalError(t);
        }

        busyOff();
        firePropertyChanges();
        displayMessages();
    }

    /**
     * This method handles inserting a tile into the current query.  This may often be
     * a horizontal ellipsis as an insertion point.

     */
    public void onInsert() {
        firePropertyChanges();
        displayMessages();
    }

    /**
     * This method handles deleting the selected tile from the query model.  Although
     * most of the work will often be done by parent, it is strongly recommended that
     * you at least call super.onDelete()-- or that you understand why not.
     */
    public void onDelete() {
        // - Get user verification
        FilterNode item = getSelectedItem();
        // The confirmation dialog is shown unless the configuration turns it off; by default it is
        // shown.
        if(QueryConfiguration.getConfigurationBoolean("DeleteFilterWarningDialogEnabled.notrans",true))  {
            Object[] options = { bundle.getString("Standard.ButtonLabel.Yes.txt"),
                                 bundle.getString("Standard.ButtonLabel.No.txt") };

            int annoyedUserSays = JOptionPane.showOptionDialog(null,
                                  (bundle.messageString("FilterTree.Label.DeleteFilter.txt")),
                                  (bundle.messageString("Title.Confirm.txt")),
                                  JOptionPane.YES_NO_OPTION,
                                  JOptionPane.QUESTION_MESSAGE,
                                  null,
                                  options,
                                  options[0]);
            // Any answer other than the first option (Yes), including closing the dialog, cancels
            // the delete.
            if (annoyedUserSays != 0) {
                requestFocus();
                return;
            }

        }
        // Removes the node from the model before the superclass updates the bar.
        m_query.getWhereFilterTree().removeNode(item);
        displayMessages();
        firePropertyChanges();
        super.onDelete();
        firePropertyChanges();
    }

    /**
     * This method handles arranging the tiles within the query.
     */
    public void onMovePart(int oldIndex, int newIndex) {
        displayMessages();
        firePropertyChanges();
    }

    /**
     * Returns null when no part is selected; it assumes the selected part carries a FilterNode.
     */
    protected FilterNode getSelectedItem() {
        FilterNode item = null;
        if (getSelectedPart() != null)
            item = (FilterNode)getSelectedPart().getData();

        return item;
    }

}
