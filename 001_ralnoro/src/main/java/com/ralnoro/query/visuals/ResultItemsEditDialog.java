package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.ResultItem;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This component is used to edit the ResultItems in the Result page.
 */

public class ResultItemsEditDialog extends QueryComponentDialog {

    ResultItemListPanel m_listPanel;

    /**
     * create a new ResultItemsEditDialog for the referenced query and the referenced data item (may be null)
     */

    public ResultItemsEditDialog(Frame frame, Query query, ResultItem resultItem) {
        // The property view is built first with the initial item, and the base dialog holds it as
        // m_propertyPanel.
        super(frame, query, new ResultItemPropertyView(query, resultItem), "BUG need prefix");
    }

    /**
     * Layout the actual widgets (swing components) in the panel.
     */

    public void _layoutWidgets() {
        super._layoutWidgets();

        // The OK button is relabelled Close and the separate close button is hidden, so the dialog
        // has one way out.
        m_okButton.setText("Close");
        m_closeButton.setVisible(false);

        // The list starts from the same item the property view was built with.
        m_listPanel = new ResultItemListPanel(m_query, ((ResultItemPropertyView) m_propertyPanel).m_resultItem);

        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridheight = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(8, 8, 8, 12);
        m_gridBagLayout.setConstraints(m_listPanel, gbc);
        getContentPane().add(m_listPanel);

        // Each list selection saves the current item through setResultItem before showing the
        // chosen one.
        m_listPanel.getList().addItemListener(new ListHandler());
    }

    class ListHandler implements ItemListener {
        /**
         * The list's selected index is used directly as the result item index, so list order must
         * match the query's result item order.
         */
        public void itemStateChanged(ItemEvent e) {
            ((ResultItemPropertyView) m_propertyPanel)
                    .setResultItem(m_query.getResultItem(m_listPanel.getList().getSelectedIndex()));
        }
    }

}
