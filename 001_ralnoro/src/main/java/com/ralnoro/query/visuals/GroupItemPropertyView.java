package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.GroupItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Property editor for one group item's expression, shown in the edit dialog.
 */
public class GroupItemPropertyView 
        extends StandardView 
        implements QueryComponentInterface,
                   SqlTextHelperConstants {

    // Properties of the GroupItem.

    /**
     * The GroupItem.
     */    
    protected GroupItem m_GroupItem;
    
    protected SqlTextPanel m_expressionText;

    /*
     * The resource bundle to use for this property view.
     */
    protected static QueryResource bundle = new QueryResource(GroupItemPropertyView.class);

    public GroupItemPropertyView(Query query, GroupItem GroupItem) {
    
        // The base class must set m_query first, because _initialize passes it to the text panel.
        super(query);

        // Set the original object
        m_GroupItem = GroupItem;

        _initialize();
        _layoutWidgets();
        _setState();
    }
        
    /**
     * Saves the old item's edits before switching, then loads the new one; null disables the whole
     * view.
     */
    public void setGroupItem(GroupItem GroupItem) {

            // Update the current object first.
            doDataExchange(true);
        
            m_GroupItem = GroupItem;        

            // Read data into the property editor widgets
            doDataExchange(false);

            // Enable/disable the entire view based on whether a valid item is
            //   specified
            if (m_GroupItem == null) {
                setEnabled(false);
            }
            else {
                setEnabled(true);
            }

    }

    /**
     * closing() - Free resources and perform other clean up activities.
     */
    public void closing() {
    }
    
    /**
     * validateInput() - Verify input
     */
    public boolean validateInput() {
        
        boolean bZoomLevelOK = true;
        
        return (bZoomLevelOK);
    }
    
    /**
     * doDataExchange() - Read data into object or write data out
     */
    public void doDataExchange(boolean bSaveToModel) {

        // With no item, nothing is exchanged in either direction.
        if (m_GroupItem == null) {
            return;
        }

        if (bSaveToModel) {
            // Written back only when the panel holds a different expression object, so an
            // unchanged expression is not set again.
            if (m_expressionText.getExpression() != m_GroupItem.getExpression()) {
                m_GroupItem.setExpression(m_expressionText.getExpression());
            }
        }
        else {
            m_expressionText.setExpression(m_GroupItem.getExpression());
        }
    }
    
    protected void _initialize() {
        // The argument 2 and the behavior value 16 are passed to SqlTextPanelPlus as they stand.
        m_expressionText = new SqlTextPanelPlus(2);
        m_expressionText.setQuery(m_query);
        // Must run before doDataExchange, which uses m_expressionText.
        m_expressionText.setBehavior(16);
    }

    /**
     * _layoutWidgets() - Add and layout Swing widgets; this is called by the
     * constructor.
     */
    protected void _layoutWidgets() {

        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        JPanel borderPanel = new JPanel();
        borderPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(8,8,8,8),
                bundle.getString("CommonUI.BorderTitle.Expression.txt"))
        );
    
        borderPanel.setLayout(new BorderLayout());
        borderPanel.add(BorderLayout.CENTER, m_expressionText);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(6, 0, 0, 0);
        gridBagLayout.setConstraints(borderPanel, gbc);

        add(borderPanel);
    }

    /**
     * _setState() - Toggle object state based on current data; this is called
     * by the constructor.
     */
    protected void _setState() {
    }


    // Property editor panel should be a fixed size
    public Dimension getPreferredSize() { 
        // A fixed preferred size keeps the dialog from resizing to fit the expression text.
        return new Dimension(260,280); 
    }
}
