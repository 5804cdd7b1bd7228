package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.OrderItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Property sheet for one OrderItem: the expression is edited in an SQL text panel and the
 * direction in a combo box. Values pass between widgets and the model only through doDataExchange.
 */
public class OrderItemPropertyView extends StandardView implements QueryComponentInterface, SqlTextHelperConstants {
    protected OrderItem m_OrderItem;

    protected SqlTextPanel m_expressionText;
    protected JComboBox m_sortDirectionChoice;

    protected static QueryResource bundle = new QueryResource(
            OrderItemPropertyView.class);

    /**
     * The constructor runs a load exchange, so the widgets start with the given OrderItem's
     * values.
     */
    public OrderItemPropertyView(final Query query, final OrderItem OrderItem) {
        super(query);

        // save off source model
        //
        m_OrderItem = OrderItem;

        // initialize members and layout widgets
        _initialize();
        _layoutWidgets();
        doDataExchange(false);

        // Set the state of the property sheet widgets based on
        // the current state of the OrderItem.
        //
        _setState();
    }

    /**
     * The current widget contents are saved into the old item before the sheet switches to the new
     * one, so pending edits are kept. A null item leaves the sheet disabled.
     */
    public void setOrderItem(final OrderItem OrderItem) {
        // Pull all the data from the old widget content back
        // into the model
        //
        doDataExchange(true);

        // Set the model to the new source
        //
        m_OrderItem = OrderItem;

        // Set the new data into the widgets
        //
        doDataExchange(false);

        // Disable the sheet if the OrderItem is null
        //
        if (m_OrderItem == null)
            setEnabled(false);
        else
            setEnabled(true);

    }

    @Override
	public void closing() {
    }

    @Override
	public boolean validateInput() {
        return true;
    }

    /**
     * bSaveToModel true copies the widgets into m_OrderItem; false loads the widgets from it. With
     * a null item nothing happens in either direction.
     */
    @Override
	public void doDataExchange(final boolean bSaveToModel) {
        // If the the OrderItem is null,
        // then there isn't anything to do
        //
        if (m_OrderItem == null)
            return;

        final String defStr = OrderItemPropertyView.bundle.getString("Common.defaultinBrackets.txt");
        final String ascStr = OrderItemPropertyView.bundle.getString("Common.Ascending.txt");
        final String descStr = OrderItemPropertyView.bundle.getString("Common.Descending.txt");

        // Switch is true, so save it to the OrderItem
        //
        if (bSaveToModel) {
            // Refresh the parts
            //
            if (m_expressionText.getExpression() != m_OrderItem.getExpression())
                m_OrderItem.setExpression(m_expressionText.getExpression());

            // The direction codes 0 (default), 1 (ascending) and 2 (descending) match the ones
            // used by OrderItemListView's table model. A selection matching none of the texts
            // leaves the direction unchanged.
            if (m_sortDirectionChoice.getSelectedItem().equals(ascStr))
                m_OrderItem.setSortingDirection(1);
            else if (m_sortDirectionChoice.getSelectedItem().equals(descStr))
                m_OrderItem.setSortingDirection(2);
            else if (m_sortDirectionChoice.getSelectedItem().equals(defStr))
                m_OrderItem.setSortingDirection(0);

            // switch is false, so refresh the display from the model
            //
        } else {
            m_expressionText.setExpression(m_OrderItem.getExpression());

            // A direction outside 0 to 2 leaves the combo box selection as it was.
            if (m_OrderItem.getSortingDirection() == 1)
                m_sortDirectionChoice.setSelectedItem(ascStr);
            else if (m_OrderItem.getSortingDirection() == 2)
                m_sortDirectionChoice.setSelectedItem(descStr);
            else if (m_OrderItem.getSortingDirection() == 0)
                m_sortDirectionChoice.setSelectedItem(defStr);

        }
    }

    protected void _initialize() {
        // This simple case is handled by putting the
        // sql text pieces together without help from
        // anyone.
        //
        m_expressionText = new SqlTextPanelPlus(2);
        m_expressionText.setQuery(m_query);
        m_expressionText.setBehavior(16);

        m_sortDirectionChoice = new JComboBox();
        // Entries must keep the same bundle keys as doDataExchange, which compares the selected
        // text against them.
        m_sortDirectionChoice.addItem(OrderItemPropertyView.bundle.getString("Common.defaultinBrackets.txt"));
        m_sortDirectionChoice.addItem(OrderItemPropertyView.bundle.getString("Common.Ascending.txt"));
        m_sortDirectionChoice.addItem(OrderItemPropertyView.bundle.getString("Common.Descending.txt"));

    }

    protected void _layoutWidgets() {
        final GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        final JLabel label = new JLabel(OrderItemPropertyView.bundle.getString("OrderItemListView.Direction2.txt"));

        // Sort Direction
        //
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(4, 0, 0, 8);
        gridBagLayout.setConstraints(label, gbc);
        this.add(label);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 0, 0, 0);
        gridBagLayout.setConstraints(m_sortDirectionChoice, gbc);
        this.add(m_sortDirectionChoice);

        // Expression property border panel
        //
        final JPanel borderPanel = new JPanel();
        borderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8), OrderItemPropertyView.bundle.getString("CommonUI.BorderTitle.Expression.txt")));
        borderPanel.setLayout(new BorderLayout());
        borderPanel.add("Center", m_expressionText);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(6, 0, 0, 0);
        gridBagLayout.setConstraints(borderPanel, gbc);
        add(borderPanel);
    }

    protected void _setState() {
    }

    // Return preferred size to Dialog container
    //
    @Override
	public Dimension getPreferredSize() {
        // Fixed size that the dialog uses when it packs this panel.
        return new Dimension(260, 280);
    }

}
