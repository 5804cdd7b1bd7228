package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.visuals.QueryResource;

/**
 * A class used to save information about Data items in the SAS Query data
 * model. A DataItem ties together the result, order and group items that
 * share one expression in the query.
 */
public class DataItem extends StandardModel {

    /**
     * At most one of these three may be null-free; any combination, including none, is allowed,
     * and most accessors fall back through them in result, order, group order.
     */
    protected ResultItem m_resultItem;
    protected OrderItem m_orderItem;
    protected GroupItem m_groupItem;
    protected Expression m_expression;
    /**
     * Holds the last alias made by generateUniqueAlias, so a later call can tell a generated alias
     * from one the user typed.
     */
    protected String m_generatedUniqueAlias;
    public static final String expressionProperty = "expression";

    /**
     * Constructor for a DataItem object
     *
     * @param query a valid query
     * @param expression the expression
     */
    public DataItem(Query query, Expression expression) {
        super( query);
        m_resultItem = null;
        m_orderItem = null;
        m_groupItem = null;
        m_expression = expression;
    }

    /**
     * Constructor for a DataItem object
     *
     * @param query a valid query
     * @param resultItem the result item from which to construct this data item
     */
    public DataItem(Query query, ResultItem resultItem) {
        super( query);
        m_resultItem = resultItem;
        m_orderItem = null;
        m_groupItem = null;
        m_expression = resultItem.getExpression();
    }

    /**
     * Constructor for a DataItem object
     *
     * @param query a valid query
     * @param orderItem the order item from which to construct this data item
     */
    public DataItem(Query query, OrderItem orderItem) {
        super( query);
        m_resultItem = null;
        m_orderItem = orderItem;
        m_groupItem = null;
        m_expression = orderItem.getExpression();
    }

    /**
     * Constructor for a DataItem object
     *
     * @param query a valid query
     * @param groupItem the group item from which to construct this data item
     */
    public DataItem(Query query, GroupItem groupItem) {
        super( query);
        m_resultItem = null;
        m_orderItem = null;
        m_groupItem = groupItem;
        m_expression = groupItem.getExpression();
    }

    /**
     * Constructor for a DataItem object
     *
     * @param query a valid query
     * @param resultItem the result item from which to construct this data item
     * @param orderItem the order item from which to construct this data item
     * @param groupItem the group item from which to construct this data item
     */
    public DataItem(Query query, ResultItem resultItem, OrderItem orderItem, GroupItem groupItem) {
        super( query);
        m_resultItem = resultItem;
        m_orderItem = orderItem;
        m_groupItem = groupItem;
        // The expression comes from the result item only, so resultItem must not be null here even
        // when orderItem and groupItem are given.
        m_expression = resultItem.getExpression();
    }

    /**
     * String representation of a DataItem object
     *
     * @return the string representation of this object
     */
    public String toString() {
        return getDisplayString();
    }

    /**
     * Gets the display string for the DataItem object
     *
     * @return the display string
     */
    public String getDisplayString() {
        // Priority is result, then order, then group, then the bare expression; an item with none
        // of these shows as an empty string.
        if (m_resultItem != null) {
            return m_resultItem.getDisplayString();
        }
        else if (m_orderItem != null) {
            return m_orderItem.getDisplayString();
        }
        else if (m_groupItem != null) {
            return m_groupItem.getDisplayString();
        }
        else if (m_expression != null) {
            return m_expression.getDisplayString();
        }
        else
            return "";
    }

    /**
     * Delete this data item from the query selection model.
     */
    public void deleteFromQuery() {
        if (m_resultItem != null) {
            m_query.deleteResultItem(m_resultItem);
        }
        if (m_orderItem != null) {
            m_query.deleteOrderItem(m_orderItem);
        }
        if (m_groupItem != null) {
            m_query.deleteGroupItem(m_groupItem);
        }
    }

    /**
     * Returns the expression property of the query model element associated with this DataItem.
     *
     * @return the expression associated with this DataItem
     */
    public Expression getExpression() {
        return m_expression;
    }

    /**
     * Set the expression property for the query model element associated
     * with this DataItem and queue a data change for the affected element.
     *
     * @param expression the new expression value to associate with this
     * DataItem.
     */
    public void setExpression(Expression expression) {
        // The old value is captured first so the queued change can report what was replaced.
        Expression oldExpression = m_expression;
        m_expression = expression;
        // When a result item exists, only it is updated; the order and group items are left
        // holding their own expressions in that case.
        if (m_resultItem != null) {
            m_resultItem.setExpression(expression);
            // Each element kind is queued with its own change code: 4 for the result item, 256 for
            // the order item, 64 for the group item.
            queueDataChange(PCA_RESULT_ITEMS,
                    expressionProperty, oldExpression);
        }
        else {
            if (m_orderItem != null) {
                m_orderItem.setExpression(expression);
                queueDataChange(PCA_ORDER_ITEMS,
                        expressionProperty, oldExpression);
            }
            // Not an else branch: an unselected item that is both ordered and grouped updates both
            // and queues two changes.
            if (m_groupItem != null) {
                m_groupItem.setExpression(expression);
                queueDataChange(PCA_GROUP_ITEMS,
                        expressionProperty, oldExpression);
            }
        }
    }

    /**
     * Retrieves a string representing the alias of this DataItem, only if this
     * DataItem is selected. Otherwise, null is returned.
     *
     * @return the alias of this DataItem
     */
    public String getAlias() {
        if (m_resultItem != null) {
            return m_resultItem.getAlias();
        }
        return null;
    }

    /**
     * Set the alias for this DataItem, only if this DataItem is selected. The
     * alias is trimmed; if it is then an empty string, the alias is set to null.
     *
     * @param strName the new alias name for this DataItem
     */
    public void setAlias(String strName) {
        // An unselected item ignores the call, so an alias set before result() is lost.
        if (m_resultItem != null) {
            if (strName != null) {
                strName = strName.trim();
                // A blank or all-whitespace alias is stored as null, the same as having no alias.
                if (strName.equals("")) {
                    strName = null;
                }
            }
            m_resultItem.setAlias(strName);
        }
    }

    /**
     * Function for generating default column alias.
     *
     * @return unique alias generated for this DataItem
     */
    public String generateUniqueAlias() {

        String returnString = null;
        ResultItem resultItem = getResultItem();

        // check to see if this DataItem is already selected and fulfills the
        // following conditions:
        //   a) alias has been declared and is not null  AND
        //   b) alias was not auto-generated
        if (resultItem != null &&  resultItem.getAlias() != null &&
            !getAlias().equals(m_generatedUniqueAlias))  {
            returnString = resultItem.getAlias();
        }

        // this DataItem is either unselected or selected without an alias
        else {

            // check to see if an alias needs to be generated
            if (!( getExpression() instanceof ColumnExpression)) {

                // get the expression associated with this DataItem
                Expression expression = getExpression();

                // generate an alias based on this expression string
                String expressionString = expression.toString();
                // For example "sum(a.price)" yields "SumAPrice" plus the suffix, then is made
                // unique in the query.
                returnString = _convertToUniqueIdentifier(expressionString);

                // store the alias so that it can be compared when calculating
                // column  aliases in the future
                m_generatedUniqueAlias = returnString;
            }
        }
        return returnString;
    }// end generateUniqueAlias

    /**
     * Returns the alias that was last auto-generated (as opposed to
     * user-entered) for this DataItem, or null if none was generated.
     *
     * @return the auto-generated unique alias for this DataItem
     */
    public String getGeneratedUniqueAlias() {

            // this field is only set when the alias was auto-generated
            return m_generatedUniqueAlias;
    }


    /**
     * This method accepts an expression in the form of a string and converts
     * it into an identifier. Only letters and digits are kept; each run of
     * them that follows a dropped character starts with a capital letter. If
     * the result begins with a letter, a suffix (a language property variable)
     * is appended; otherwise a prefix (also a language property variable) is
     * put in front. The identifier is then made unique within the query.
     */

    protected String _convertToUniqueIdentifier(String expressionString) {

        // Strings are built by concatenation, one new string per kept character; cost grows with
        // the square of the expression length.
        String returnString = "";

        // keep track of whether previous character was dropped or not
        // (initializing this variable as true makes the leading character
        // capital)
        boolean bPreviousWasSpace = true;

        // look at each character and only extract those which are
        // letters or digits
        int index = 0;
        // A character that is not a letter or digit is dropped but marks the next kept one for
        // capitalising, e.g. "a+b" becomes "AB".
        while (index < expressionString.length()) {
            char tempChar = expressionString.charAt(index);
            if (Character.isLetterOrDigit(tempChar)) {
                if (bPreviousWasSpace) {
                    tempChar = Character.toUpperCase(tempChar);
                }
                returnString = returnString + tempChar;

                // pass this information along to the next iteration of
                // the loop
                bPreviousWasSpace = false;
            }
            else {
                // set boolean for next iteration of loop
                bPreviousWasSpace = true;
            }

            // update loop counter variable
            index++;
        }// end while (index < expressionString.length())

        // if the identifier begins with a letter, add a suffix; if it is
        // empty or begins with a digit, add a prefix
        if (returnString.length() != 0
                && Character.isLetter(returnString.charAt(0)))
            returnString = returnString
                    + bundle.getString("DataItem.Suffix.Exp.txt");
        else
            returnString = bundle.getString("DataItem.Prefix.Exp.txt")
                    + returnString;

        // ensure that the alias that was created is unique in the query
        returnString = m_query.getUniqueResultName( returnString);

        // return the alias as a String
        return returnString;
    } // end _convertToUniqueIdentifier


    // The resource bundle for internationalization and localization
    static QueryResource bundle =
            new QueryResource(DataItem.class);

    /**
     * Retrieves a string representing the format of this DataItem, only if this
     * DataItem is selected. Otherwise, null is returned.
     *
     * @return the format of this DataItem
     */
    public String getFormat() {
        if (m_resultItem != null) {
            return m_resultItem.getFormat();
        }
        return null;
    }

    /**
     * Set the label for this DataItem, only if this DataItem is selected.
     *
     * @param strFormat the new label for this DataItem
     */
    public void setLabel(String strFormat) {
        if (m_resultItem != null) {
            m_resultItem.setLabel(strFormat);
        }
    }

    /**
     * Retrieves a string representing the label of this DataItem, only if this
     * DataItem is selected. Otherwise, null is returned.
     *
     * @return the label of this DataItem
     */
    public String getLabel() {
        if (m_resultItem != null) {
            return m_resultItem.getLabel();
        }
        return null;
    }

    /**
     * Set the format for this DataItem, only if this DataItem is selected. The
     * format is trimmed; if it is then an empty string, the format is set to null.
     *
     * @param strFormat the new format for this DataItem
     */
    public void setFormat(String strFormat) {
        if (m_resultItem != null) {
            if (strFormat != null) {
                strFormat = strFormat.trim();
                if (strFormat.equals("")) {
                    strFormat = null;
                }
            }
            m_resultItem.setFormat(strFormat);
        }
    }


    /**
     * Retrieve the InFormat for this DataItem, only if this Data Item is selected.
     * Otherwise, null is returned.
     *
     * @return the format of this DataItem
     */
    public String getInformat() {
        if (m_resultItem != null) {
            return m_resultItem.getInformat();
        }
        return null;
    }


    /**
     * Set the informat for this DataItem, only if this DataItem is selected.
     * The informat is trimmed; if it is then an empty string, it is set to null.
     *
     * @param strFormat the new informat for this DataItem
     */
    public void setInformat(String strFormat) {
        if (m_resultItem != null) {
            if (strFormat != null) {
                strFormat = strFormat.trim();
                if (strFormat.equals("")) {
                    strFormat = null;
                }
            }
            m_resultItem.setInformat(strFormat);
        }
    }


    /**
     * Retrieves the ResultItem field
     *
     * @return the result item stored in this DataItem object
     */
    public ResultItem getResultItem() {
        return m_resultItem;
    }

    /**
     * Sets the result item stored in this DataItem object
     *
     * @param resultItem the result item
     */
    public void setResultItem(ResultItem resultItem) {
        m_resultItem = resultItem;

        // Give the order item its own copy of the result expression
        // when the result item is removed
        if (m_resultItem == null && m_orderItem != null) {
            try {
                // Relies on the order item still pointing at its result item; if that link is null
                // the exception is caught and reported as an internal error.
                m_orderItem.setExpression((Expression)m_orderItem.getResultItem().getExpression().clone());
            }
            catch (Exception e) {
                m_query.getMessageHandler().addInternalError(
                bundle.messageString( "model.unableCopyRsltExpr.txt"));
            }
        }
    }

    /**
     * Gets the order item stored in this DataItem object
     *
     * @return the order item
     */
    public OrderItem getOrderItem() {
        return m_orderItem;
    }

    /**
     * Sets the order item stored in this DataItem object
     *
     * @param orderItem the order item
     */
    public void setOrderItem(OrderItem orderItem) {
        m_orderItem = orderItem;
    }

    /**
     * Gets the grouping item stored in this DataItem object
     *
     * @return the group item
     */
    public GroupItem getGroupItem() {
        return m_groupItem;
    }

    /**
     * Sets the group item stored in this DataItem object
     *
     * @param groupItem the group item
     */
    public void setGroupItem(GroupItem groupItem) {
        m_groupItem = groupItem;
    }

    /**
     * Add a default group item for this DataItem. This is looking for the closest
     * preceding result item that has a group item.
     */
    public void group() {

        // A selected item is grouped near its position in the SELECT list; an unselected one is
        // appended at the end.
        if (m_groupItem == null && m_resultItem != null) {
            // Finding the right group item position
            int resIndex = m_query.getResultItems().indexOf(m_resultItem);
            // Stays 0 when no earlier selected item is grouped, so the new group item goes first.
            int grpIndex = 0;
            int prevgrpIndex = 0;
            GroupItemList groupList;
            ResultItemList resultItems;
            ResultItem tmpResultItem;

            if (m_query.getGroupItemCount() != 0) {
                groupList = m_query.getGroupItems();
                resultItems = m_query.getResultItems();
                // Walks earlier result items backwards and stops at the nearest one that already
                // has a group item.
                for (int i = resIndex - 1; i != -1; i--) {
                    tmpResultItem = resultItems.elementAt(i);
                    // Empty-bodied loop: leaves prevgrpIndex at the matching group index, or -1
                    // when none matches; compares by identity.
                    for (prevgrpIndex = groupList.size() - 1; prevgrpIndex >= 0 && (tmpResultItem != groupList.elementAt(prevgrpIndex).getResultItem()); prevgrpIndex--);

                    if (prevgrpIndex != -1) {
                         // The new item is inserted just after the matched group item.
                         grpIndex = prevgrpIndex + 1;
                         break;
                    }
                }
            }

            m_groupItem = new GroupItem( m_resultItem );
            m_query.addGroupItem(m_groupItem, grpIndex);
        }
        else if (m_groupItem == null) {
            m_groupItem = new GroupItem(m_query, m_expression);
            m_query.addGroupItem(m_groupItem);
        }
    }

    /**
     * Add a group item for this DataItem at the specified position, or move
     * the existing one there.
     */
    public void group(int pos) {
        if (m_groupItem == null) {
            if (m_resultItem != null) {
                m_groupItem = new GroupItem(m_resultItem);
                m_query.addGroupItem(m_groupItem, pos);
            } else {
                m_groupItem = new GroupItem(m_query, m_expression);
                m_query.addGroupItem(m_groupItem, pos);
            }
        }
        else {
            m_query.moveGroupItem(
                m_query.getPositionForGroupItem(m_groupItem), pos);
        }
    }

    /**
     * Removes the group item for this DataItem
     */
    public void deleteGroupItem() {
        if (m_groupItem != null) {
            m_query.deleteGroupItem(m_groupItem);
            m_groupItem = null;
        }
    }

    /**
     * Returns the aggregation for this DataItem
     *
     * @return a Function if there is one
     */
    public Function getAggregation() {
        // Assumes any aggregated expression is a CompoundExpression; m_expression must not be null
        // here.
        if (m_expression.isAggregation()) {
            return ((CompoundExpression) m_expression).getCurrentFunction();
        }
        return null;
    }

    /**
     * Checks if there is an aggregation for this DataItem.
     *
     * @return true if an aggregation exists on this item
     */
    public boolean isAggregation() {
        return m_expression.isAggregation();
    }

    /**
     * Sets an aggregation on this DataItem. If one exists, it removes it first.
     *
     * @param newAgg the function to apply to this DataItem
     */
    public void setAggregation(Function newAgg) {
        // Remove the existing function if the expression has one
        if (m_expression.isAggregation()) {
            // Removing the old aggregation through setExpression also updates the linked items.
            setExpression(m_expression.deleteAggregation());
        }
        // If the specified new function is not null,
        if (newAgg != null) {
            // Delete the group item from this DataItem (no need for group by)
            deleteGroupItem();
            // Update the expression to include the new function.
            m_expression = m_expression.addAggregation(newAgg);
            // setExpression sees m_expression already changed, so the queued old value is the new
            // expression, not the previous one.
            setExpression(m_expression);
        }
    }

    /**
     * Deletes an aggregation on this DataItem
     */
    public void deleteAggregation() {
        // If an aggregation function exists, retrieve the
        // expression without the function
        if (m_expression.isAggregation()) {
            m_expression = m_expression.deleteAggregation();
        }
        // Update the expression of the associated query elements
        setExpression(m_expression);
    }

    /**
     * Add a default order item for this DataItem
     */
    public void order() {
        if (m_orderItem == null) {
            if (m_resultItem != null) {
                m_orderItem = new OrderItem(m_resultItem);
            }
            else {
                m_orderItem = new OrderItem(m_query, m_expression);
            }
            m_query.addOrderItem(m_orderItem);
        }
    }

    /**
     * Add an order item for this DataItem with the specified sorting direction
     * and at the specified position in the OrderTree
     */
    public void order(int dir, int pos) {
        if (m_orderItem == null) {
            if (m_resultItem != null) {
                m_orderItem = new OrderItem(m_resultItem);
            }
            else {
                m_orderItem = new OrderItem(m_query, m_expression);
            }
            // -1 in either argument means keep the default: no direction set, or append at the
            // end.
            if (dir != -1) {
                m_orderItem.setSortingDirection(dir);
            }
            if (pos != -1) {
                    m_query.addOrderItem(m_orderItem, pos);
            }
            else {
                    m_query.addOrderItem(m_orderItem);
            }
        }
        else {
            if (dir != -1) {
                m_orderItem.setSortingDirection(dir);
            }
            // Move the existing order item to the requested position
            if (pos != -1) {
                m_query.moveOrderItem(
                    m_query.getPositionForOrderItem(m_orderItem), pos);
            }
        }
    }

    /**
     * Removes the order item for this DataItem
     */
    public void deleteOrderItem() {
        if (m_orderItem != null) {
            m_query.deleteOrderItem(m_orderItem);
            m_orderItem = null;
        }
    }

    /**
     * Add a default result item for this DataItem
     */
    public void result() {
        if (m_resultItem == null) {
            // Create the result item from the current expression
            m_resultItem = new ResultItem(m_query, m_expression);
            // A new result item is always appended to the end of the SELECT list.
            m_query.addResultItem( m_resultItem, m_query.getResultItems().size());
        }
        else if (m_resultItem.getExpression() != m_expression) {
            // If the ResultItem and DataItem expressions are out of synch
            m_resultItem.setExpression(m_expression);
        }
    }

    /**
     * Add a result item for this DataItem at a specified position in the ResultTree
     */
    public void result(int pos) {
        if (m_resultItem == null) {
            m_resultItem = new ResultItem(m_query, m_expression);
            m_query.addResultItem(m_resultItem, pos);
        }
        else {
            // An existing result item is moved rather than duplicated.
            m_query.moveResultItem(
                m_query.getPositionForResultItem(m_resultItem), pos);
        }
    }

    /**
     * Removes the result item for this DataItem
     */
    public void deleteResultItem() {
        if (m_resultItem != null) {
            m_query.deleteResultItem(m_resultItem);
            m_resultItem = null;
        }
    }

    /** Constant used to indicate missing ordering direction for data items. */
    public static final int OC_MISSING = -1;
    /** Constant used to indicate default ordering direction for data items. */
    public static final int OC_DEFAULT = 0;
    /** Constant used to indicate increasing ordering direction for data items. */
    public static final int OC_ASC = 1;
    /** Constant used to indicate decreasing ordering direction for data items. */
    public static final int OC_DESC = 2;
}
