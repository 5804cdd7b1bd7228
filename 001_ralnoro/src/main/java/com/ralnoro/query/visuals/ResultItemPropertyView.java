package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.ResultItem;
import com.ralnoro.query.models.ResultItemList;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ResultItemPropertyView extends JPanel implements QueryComponentInterface, SqlTextHelperConstants {

    protected Query          m_query;

    protected boolean        m_bSortBy     = false;

    // our primary data object
    protected ResultItem     m_resultItem;

    protected OrderItem      m_orderItem   = null;

    protected JTextField     m_nameText;

    protected SqlTextPanel   m_expressionText;

    protected Checkbox       m_sortCheckbox;

    protected JComboBox      m_sortDirectionChoice;

    protected JComboBox      m_sortOrderChoice;

    protected JComboBox      m_aggregationChoice;

    // Message resources
    static QueryResource     bundle        = new QueryResource(ResultItemPropertyView.class);

    // for displaying 1st, 2nd, 3rd, etc instead of 1,2,3,etc
    public static String[]   m_priorityNames;

    /**
     * constructor taking a ResultItem object and the controller
     * 
     * @param resultItem
     *            the ResultItem we're exposing for editing. may be null
     */

    public ResultItemPropertyView(Query query, ResultItem resultItem) {

        // initialize priority names
        if (m_priorityNames == null) {
            // Shared by every instance: filled once by whichever view is built first, so the
            // ordinal labels come from that first bundle lookup. Sixteen entries cover priorities
            // 1 to 16; higher positions fall back to plain numbers when the sort order combo is
            // filled.
            m_priorityNames = new String[16];
            m_priorityNames[0] = new String(bundle.getString("Common.First.txt"));
            m_priorityNames[1] = new String(bundle.getString("Common.Second.txt"));
            m_priorityNames[2] = new String(bundle.getString("Common.Third.txt"));
            m_priorityNames[3] = new String(bundle.getString("Common.Fourth.txt"));
            m_priorityNames[4] = new String(bundle.getString("Common.Fifth.txt"));
            m_priorityNames[5] = new String(bundle.getString("Common.Sixth.txt"));
            m_priorityNames[6] = new String(bundle.getString("Common.Seventh.txt"));
            m_priorityNames[7] = new String(bundle.getString("Common.Eight.txt"));
            m_priorityNames[8] = new String(bundle.getString("Common.Ninth.txt"));
            m_priorityNames[9] = new String(bundle.getString("Common.Tenth.txt"));
            m_priorityNames[10] = new String(bundle.getString("Common.Eleventh.txt"));
            m_priorityNames[11] = new String(bundle.getString("Common.Twelfth.txt"));
            m_priorityNames[12] = new String(bundle.getString("Common.Thirteenth.txt"));
            m_priorityNames[13] = new String(bundle.getString("Common.Fourteenth.txt"));
            m_priorityNames[14] = new String(bundle.getString("Common.Fifteenth.txt"));
            m_priorityNames[15] = new String(bundle.getString("Common.Sixteenth.txt"));
        }

        // save for later
        m_query = query;
        // Stored before _initialize(), which looks up the matching order item by identity against
        // this reference and builds the aggregation list from its expression type.
        m_resultItem = resultItem;

        // finish initializing any data required by our views
        _initialize();

        // layout the actual widgets
        _layoutWidgets();

        // and set their initial state
        _setState();
    }

    public void setResultItem(ResultItem resultItem) {
        // perform whatever saving we need to do before setting a new result item
        doDataExchange(true);
        // The save must run against the old item before this reassignment, otherwise the widgets'
        // edits would be written into the newly selected item. m_orderItem and m_bSortBy are then
        // recomputed for the newly selected item.
        m_resultItem = resultItem;
        m_orderItem = null;
        m_bSortBy = false;
        OrderItemList orderItems = m_query.getOrderItems();
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem item = orderItems.elementAt(i);
            if (item.getResultItem() == m_resultItem) {
                m_orderItem = item;
                m_bSortBy = true;
                break;
            }
        }
        doDataExchange(false);
        _setState();

        // if there's no data item to display, disable the panel. otherwise enable
        if (m_resultItem == null) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }

        // create an agg function from each queries' DS
        FunctionList functions = m_query.getDataSourceFunctions();
        // Keeps only functions of type 1, the kind listed as aggregations. With an item present
        // the list narrows further to functions whose primary parameter takes the expression's
        // data type.
        functions = functions.getSubsetByFunctionType(1);
        if (m_resultItem != null)
            functions = functions.getSubsetByPrimaryParmType(m_resultItem.getExpression().getDataType());

        // add the items to the aggregation combo
        m_aggregationChoice.removeAllItems();

        // Index 0 is a blank entry and index 1 the group marker; neither is a Function, so
        // choosing either adds no aggregation on save. Real functions start at index 2.
        m_aggregationChoice.addItem(" ");
        m_aggregationChoice.addItem(bundle.getString("Common.groupinBrackets.txt"));
        for (int i = 0; i < functions.size(); i++) {
            m_aggregationChoice.addItem(functions.elementAt(i));
        }

    }

    /**
     * Called when the view is about to go away. anything that needs doing but not covered
     * through "validateInput()" and "doDataExchange()" should be done here
     */

    public void closing() {
    }

    /**
     * Is the user's input valid? If so return true, if not return false. In the case of false,
     * this method should display a message and do anything else required to allow the user to fix
     * the problem.
     */

    public boolean validateInput() {
        // TODO: validate contents. ensure sort priority is unique.
        return true;
    }

    /**
     * Synchronize the GUI with the data, transferring data to or from the GUI per
     * "bSaveToModel": if bSaveToModel == true then save the GUI data to the model else set
     * the GUI from the model
     */

    public void doDataExchange(boolean bSaveToModel) {
        // exit if no result item to show
        if (m_resultItem == null) {
            // With no item, neither direction does anything, so a disabled panel never writes to
            // or reads from the query.
            return;
        }

        // proceed depending on transfer direction
        if (bSaveToModel) {

            // save name
            String strAlias = m_nameText.getText();
            // An empty field is saved as a null alias, so clearing the name removes the alias
            // instead of setting it to an empty string.
            if (strAlias != null && strAlias.length() == 0) {
                strAlias = null;
            }
            if (!QueryUtils.equals(strAlias, m_resultItem.getAlias())) {
                m_resultItem.setAlias(strAlias);
            }

            // save the expression, if different
            if (m_expressionText.getExpression() != m_resultItem.getExpression()) {
                // Compared by reference: the expression is written back only when the panel holds
                // a different object from the one in the model.
                m_resultItem.setExpression(m_expressionText.getExpression());
            }

            // save whether or not to sort
            m_bSortBy = m_sortCheckbox.getState();
            if (m_bSortBy) {
                // do we need to create a sort manually
                if (m_orderItem == null) {
                    // The order item is created lazily when sorting is saved, and is then
                    // reused on later saves until a save with sorting off deletes it.
                    m_orderItem = m_query.addOrderItem(m_resultItem);
                }

                // update the model
                int newPosition = m_sortOrderChoice.getSelectedIndex();
                // The combo index is taken as the order position; it lines up because the combo
                // lists one slot per existing order item plus one more.
                int oldPosition = m_query.getPositionForOrderItem(m_orderItem);
                if (newPosition != oldPosition)
                    m_query.moveOrderItem(oldPosition, newPosition);
                // The direction is found by comparing the displayed localized text; codes are 0
                // for default, 1 for ascending and 2 for descending. Any other text leaves the
                // direction unchanged.
                if (m_sortDirectionChoice.getSelectedItem().equals(bundle.getString("Common.Ascending.txt"))) {
                    m_orderItem.setSortingDirection(1);
                } else if (m_sortDirectionChoice.getSelectedItem().equals(bundle.getString("Common.Descending.txt"))) {
                    m_orderItem.setSortingDirection(2);
                } else if (m_sortDirectionChoice.getSelectedItem()
                        .equals(bundle.getString("Common.defaultinBrackets.txt"))) {
                    m_orderItem.setSortingDirection(0);
                }

            } else if (m_orderItem != null) {
                m_query.deleteOrderItem(m_orderItem);
                m_orderItem = null;
            }

            // is it an agg?
            Expression exp = m_resultItem.getExpression();
            // An existing aggregation is always removed first, so choosing the blank or group
            // entry leaves a plain expression in the local variable, which is only written back
            // when a function is chosen.
            Object choice = m_aggregationChoice.getSelectedItem();

            // remove any existing aggregation before applying the chosen one
            if (exp.isAggregation())
                exp = exp.deleteAggregation();

            // the user can choose the 'choice' or 'group', this indicates that an agg did not
            // occure
            if (choice instanceof Function) {
                Function f = (Function) choice;
                exp = exp.addAggregation(f);
                m_resultItem.setExpression(exp);
                // do the 'Group By' stuff
                GroupItemList items = m_query.getGroupItems();
                ResultItemList resultItemsTemp = m_query.getResultItems();

                // Once any item is aggregated, every result item that is not aggregated is added
                // as a group item unless one already refers to it by identity. Items that are
                // already grouped are never added twice.
                for (int i = 0; i < resultItemsTemp.size(); i++) {
                    // is the actual exp an agg?
                    if (!resultItemsTemp.elementAt(i).getExpression().isAggregation()) {
                        // check if this item is alredy in the groups
                        boolean found = false;
                        for (int j = 0; j < items.size(); j++) {
                            if (resultItemsTemp.elementAt(i) == items.elementAt(j).getResultItem())
                                found = true;
                        }
                        if (!found) {
                            // we can add it
                            m_query.addGroupItem(resultItemsTemp.elementAt(i));
                        }
                    }
                }
            }
        } else {
            // set name
            m_nameText.setText(m_resultItem.getAlias());

            // set expression
            m_expressionText.setExpression(m_resultItem.getExpression());
            // set whether or mot to sortit
            m_sortCheckbox.setState(m_bSortBy);
            // With no order item the direction and priority combos keep their previous selections.
            if (m_orderItem != null) {
                if (m_orderItem.getSortingDirection() == 1) {
                    m_sortDirectionChoice.setSelectedItem(bundle.getString("Common.Ascending.txt"));
                } else if (m_orderItem.getSortingDirection() == 2) {
                    m_sortDirectionChoice.setSelectedItem(bundle.getString("Common.Descending.txt"));
                } else if (m_orderItem.getSortingDirection() == 0) {
                    m_sortDirectionChoice.setSelectedItem(bundle.getString("Common.defaultinBrackets.txt"));
                }

                // set order priorities
                m_sortOrderChoice.setSelectedIndex(m_query.getPositionForOrderItem(m_orderItem));
            }
            // set aggregation choices
            if (m_resultItem.getExpression().isAggregation()) {
                // Selects by the aggregation type; this only matches if that value equals one of
                // the Function entries in the combo.
                m_aggregationChoice.setSelectedItem(m_resultItem.getExpression().getAggregationType());
            }
        }
    }

    /**
     * Initialize any data that we need, like model objects, listeners, local vars, etc. All
     * local variables that need initializing should be initialized in this method
     */

    protected void _initialize() {
        // locate our order item
        OrderItemList items = m_query.getOrderItems();
        // The first order item that points at this result item by identity becomes ours and turns
        // sorting on. If there is none, m_orderItem stays null and sorting starts off.
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = items.elementAt(i);
            if (item.getResultItem() == m_resultItem) {
                m_orderItem = item;
                m_bSortBy = true;
                break;
            }
        }

        // create the controls
        m_nameText = new JTextField();
        // The checkbox is created with the current sort state, and the handler keeps m_bSortBy and
        // the enabled state of the sort combos in step with it.
        m_expressionText = new SqlTextPanelPlus(2);
        m_expressionText.setBehavior(16);
        m_expressionText.setQuery(m_query);
        m_sortCheckbox = new Checkbox(bundle.getString("Common.OrderBy.txt"), m_bSortBy);
        m_sortCheckbox.addItemListener(new SortHandler());
        m_sortDirectionChoice = new JComboBox();
        m_sortDirectionChoice.addItem(bundle.getString("Common.defaultinBrackets.txt"));
        m_sortDirectionChoice.addItem(bundle.getString("Common.Ascending.txt"));
        m_sortDirectionChoice.addItem(bundle.getString("Common.Descending.txt"));

        // create the sort order choice and initialize its contents
        m_sortOrderChoice = new JComboBox();
        int nCount = m_query.getOrderItemCount();
        // Loops up to and including nCount, giving one position more than there are order items,
        // so a newly added sort can be placed last. For example, 2 existing items give 3 choices:
        // First, Second, Third.
        for (int i = 0; i <= nCount; i++) {
            if (i > m_priorityNames.length - 1)
                m_sortOrderChoice.addItem(i + "");
            else
                m_sortOrderChoice.addItem(m_priorityNames[i]);
        }

        // create an agg function from each queries' DS
        FunctionList functions = m_query.getDataSourceFunctions();
        // Same filtering as in setResultItem; with a null item every type-1 function is listed.
        functions = functions.getSubsetByFunctionType(1);
        if (m_resultItem != null)
            functions = functions.getSubsetByPrimaryParmType(m_resultItem.getExpression().getDataType());

        // add the (agg choice) list to the aggregation combo
        m_aggregationChoice = new JComboBox();
        m_aggregationChoice.addItem(" ");
        m_aggregationChoice.addItem(bundle.getString("Common.groupinBrackets.txt"));

        for (int i = 0; i < functions.size(); i++) {
            m_aggregationChoice.addItem(functions.elementAt(i));
        }

        // if the ResultItem is null disable the panel
        if (m_resultItem == null) {
            setEnabled(false);
        }
    }

    /**
     * Layout the actual widgets (swing components) in the panel.
     */

    protected void _layoutWidgets() {
        // set the layout manager fot the panel
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        // temp variables reused for each widget
        int y = 0;
        JLabel label;
        GridBagConstraints gbc;

        // create the name label and constrain
        label = new JLabel(bundle.getString("ResultItemPropertyView.NameLabel.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        // With gridheight 0 (REMAINDER) the label becomes the last cell in its column.
        gbc.gridheight = 0; // end row
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(label, gbc);
        add(label);

        // create the name edit and constrain
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 8, 0, 0);
        gbl.setConstraints(m_nameText, gbc);
        add(m_nameText);

        // increment
        y += 1;

        // create the aggregation label and constrain
        label = new JLabel(bundle.getString("ResultItemPropertyView.AggregationLabel.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(8, 0, 0, 0);
        gbl.setConstraints(label, gbc);
        add(label);

        // create the aggregate choice
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(6, 8, 0, 0);
        gbl.setConstraints(m_aggregationChoice, gbc);
        add(m_aggregationChoice);

        // increment
        y += 1;

        // create expression panel
        JPanel expressionPanel = new JPanel();
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle
                .getString("CommonUI.BorderTitle.Expression.txt")), BorderFactory.createEmptyBorder(8, 8, 8, 8));
        expressionPanel.setBorder(border);
        expressionPanel.setLayout(new BorderLayout(12, 10));

        // add the expression
        expressionPanel.add("Center", m_expressionText);

        // constrain the expression panel
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(6, 0, 0, 0);
        gbl.setConstraints(expressionPanel, gbc);
        add(expressionPanel);

        // increment
        y += 1;

        // Add the sort check box
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(4, 4, 0, 0);
        gbl.setConstraints(m_sortCheckbox, gbc);
        add(m_sortCheckbox);

        // create the sortinfo panel
        JPanel sortinfoPanel = new JPanel();
        // This BorderLayout is replaced at once by the GridBagLayout set below, which the sort
        // rows rely on.
        border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 8, 8, 8));
        sortinfoPanel.setBorder(border);
        sortinfoPanel.setLayout(new BorderLayout());
        GridBagLayout sortLayout = new GridBagLayout();
        sortinfoPanel.setLayout(sortLayout);

        // constrain the sort info panel
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Shares its row index with the sort checkbox, because y is not advanced after the
        // checkbox; both sit in the same grid cell.
        gbc.gridy = y;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(16, 0, 2, 0);
        gbl.setConstraints(sortinfoPanel, gbc);
        add(sortinfoPanel);

        // create the sort direction label and constrain
        label = new JLabel(bundle.getString("ResultItemPropertyView.DirectionLabel.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // These row and column indexes belong to the inner sortLayout grid, not to the panel's
        // outer grid.
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(6, 0, 0, 0);
        sortLayout.setConstraints(label, gbc);
        sortinfoPanel.add(label);

        // create the sort direction choice and constrain
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 8, 0, 0);
        sortLayout.setConstraints(m_sortDirectionChoice, gbc);
        sortinfoPanel.add(m_sortDirectionChoice);

        // create the sort priority label and constrain
        label = new JLabel(bundle.getString("ResultItemPropertyView.PriorityLabel.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(6, 0, 2, 0);
        sortLayout.setConstraints(label, gbc);
        sortinfoPanel.add(label);

        // create the sort order choice and constrain
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(6, 8, 6, 0);
        sortLayout.setConstraints(m_sortOrderChoice, gbc);
        sortinfoPanel.add(m_sortOrderChoice);
    }

    /**
     * Called to make UI widgets match the current state of some item. This usually involves
     * enabling or disabling items, and rarely involves changing data values. In general, this
     * method should make no assumptions about which state the GUI is in and should set every
     * component every time
     */

    protected void _setState() {
        // The direction and priority combos are usable only while sorting is on; they are set on
        // every call, whatever their previous state.
        m_sortDirectionChoice.setEnabled(m_bSortBy);
        m_sortOrderChoice.setEnabled(m_bSortBy);
    }

    public Dimension getPreferredSize() {
        // Fixed preferred size of 260 by 280, whatever the content.
        return new Dimension(260, 280);
    }

    // handles the sort checkbox
    class SortHandler implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // m_bSortBy follows the checkbox right away, but the query itself only changes on the
            // next save in doDataExchange.
            m_bSortBy = m_sortCheckbox.getState();
            _setState();
        }
    }

    // each subclass that needs its own resource bundle should have its own "bundle" var

}
