package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

/** This class represents a boolean expression in a query. It is used by filter trees in conjunction
 * with CompoundExpressions to turn a flat list of boolean expressions into a boolean tree. FilterNodes
 * are assembled into a tree structure via AND ({@link #addAnd(FilterNode newNode)}) and OR   ({@link #addOr(FilterNode newNode)})
 * relationships.
 *
 */
public class FilterNode extends StandardModel implements ExpressionConstants, ModelChangeListener {

    static final long serialVersionUID = -5673940694267512034L;

    /** constructor that sets the Query and Expression */
    public FilterNode (Query query, Expression data) {
        super(query);
        setNodeData(data);
        // Every node, clones included, takes the next value from the shared static counter.
        m_id = getId();
    }

    /** clone this FilterNode plus recursively call deepClone on any And or Or kids FilterNodes */
    public Object deepClone() throws CloneNotSupportedException {
        // clone() clears all links, so only the AND and OR children copied here are kept; AND
        // parents are not copied.
        FilterNode shallowClone = (FilterNode) this.clone();

        if (getOr() != null) {
            shallowClone.setOr((FilterNode)getOr().deepClone());
        }

        if (getAnd() != null) {
            shallowClone.setAnd((FilterNode)getAnd().deepClone());
        }

        return shallowClone;
    }

    public Object clone() throws CloneNotSupportedException {
        FilterNode newNode = (FilterNode)super.clone();

        // The column is copied after setNodeData because setNodeData resets m_column.
        newNode.m_column = this.m_column;

        if (m_data != null) {
            newNode.setNodeData((Expression)this.m_data.clone());
        } else {
            newNode.m_data = null;
        }

        newNode.m_limitString = this.m_limitString;

        // Links are cleared so the clone does not share children or parents with the source node.
        newNode.m_andNode = null;
        newNode.m_orNode = null;

        newNode.m_andParents = new Vector();
        newNode.m_orParent = null;

        return newNode;

    }

    private boolean m_markDeleted = false;
    public boolean isDeleted() {  return m_markDeleted; }
    public void markDeleted() {   m_markDeleted = true; }
    public void deleteChain() {
        if (isDeleted()) {
            // Reaching a node that is already deleted means the chain loops back on itself;
            // stopping here ends the recursion.
            m_query.getMessageHandler().addInternalError("cycle in deleted nodes found");
            return;
        } else {
            markDeleted();
            if (m_andNode != null) {
                m_andNode.deleteChain();
            }
            if (m_orNode != null) {
                m_orNode.deleteChain();
            }
        }
    }

    public void deleteCreatedOrphans(FilterNode headOfOlderChain)
    {
        // With no older chain there is nothing to protect, so the whole AND chain goes; OR
        // children are left alone.
        if (headOfOlderChain == null) {
            // no older chain: delete this node and its whole AND chain
            markDeleted();
            if (getAnd() != null) {
                getAnd().deleteChain();
            }
        } else if (headOfOlderChain.isFilterNodeInPath(this)) {
            return;
        } else {
            markDeleted();
            if (m_andNode != null) {
                m_andNode.deleteCreatedOrphans(headOfOlderChain);
            }
            if (m_orNode != null) {
                m_orNode.deleteCreatedOrphans(headOfOlderChain);
            }
        }
    }

    /** get the Column for this node: the LHS column of the node data if one was found, otherwise the
     * column of the node data when it is a ColumnExpression */
    public Column getColumn() {
        if (m_column != null)
        {
            return m_column;
        }
        
        if ((m_data != null) && (m_data instanceof ColumnExpression)) {
            return ((ColumnExpression)m_data).getColumn();
        }

        return null;
    }

    /** Utility method to generate a SQL string for this FilterNode and all of its OR children */
    public String generateSQLThroughThisNodeIncludingItsOrChildren() {

        FilterTree tempTree = new FilterTree(getQuery());

        try {
            // A failed clone gives an empty string rather than an exception.
            tempTree.setRoot( (FilterNode) deepClone() );
        } catch (Exception t) {
            return "";
        }

        String result = m_query.getSqlLogic().genSQLForFilterTree(tempTree);
        return result;
    }
    public String generateSQLforThisNodeOnly() {
        String retval = "";
        Object nodeData = getNodeData();
        if (getSqlLogic() != null && nodeData != null) {
            if (nodeData instanceof Expression) {
                Expression exp = (Expression)nodeData;
                // The null result is turned into an empty string so callers can always concatenate
                // it.
                retval = exp.generateSQL(getSqlLogic(), 2);
                if (retval == null) retval = "";
            } else {
                // Found a Node which has a nodedata which is not an expression.
                // When we hit a case like this, display an error message and return.
                m_query.getMessageHandler().addInternalError(bundle.messageString("model.nodedataNotExpr.txt"));
            }
        }
        return retval;
    }

    /** Utility method to generate a SQL string for this FilterNode's Expression concatenated (by AND) to
     * SQL for all following FilterNode expressions from this FilterNode forward, not including this FilterNode's
     * OR successors
     */
    public String generateSQLForThisNodesExpressionAndAllFollowingNodes() {

        FilterTree tempTree = new FilterTree(getQuery());

        try {
            // A shallow clone leaves out this node's OR successors; only the AND chain is
            // deep-cloned and attached.
            FilterNode nodeInQuestion = (FilterNode) clone();
            if (m_andNode != null) {
                 nodeInQuestion.addAnd((FilterNode) m_andNode.deepClone());
            }
            tempTree.setRoot(nodeInQuestion);
        } catch (Exception t) {
            return "";
        }

        String result = m_query.getSqlLogic().genSQLForFilterTree(tempTree);
        return result;
    }

    /** merge AND capable nodes. Return true if mergeAnd succeeds.
     * Do not allow merge of nodes with 'OR parents'.
     * All AND parents of the possiblyRedundantGuy are rehooked to this node
     * and the possiblyRedundantGuy's chain is marked deleted.
     */

    public boolean mergeInAnds(FilterNode possiblyRedundantGuy) {

        if (possiblyRedundantGuy.isDeleted()) return false;

        // The merge is refused when this node hangs under an OR parent or the duplicate has no AND
        // parents to move.
        if ((getOrParent() != null) || (possiblyRedundantGuy.getAndParents().size() == 0)) {
            return false;
        } else {
            Vector andParents = (Vector) possiblyRedundantGuy.getAndParents().clone();
            if (andParents.contains(this)) {
                m_query.getMessageHandler().addInternalError("Illegal cyclical reference detected.");
                return false;
            }
            // hook up 'this' node to all the ands parents of the dupe
            for (int i = 0; i < andParents.size(); i++) {

                FilterNode ancestor = (FilterNode)andParents.elementAt(i);
                if (this == ancestor) {
                    m_query.getMessageHandler().addInternalError("Illegal cyclical reference detected.");
                }
                // setAnd drops the ancestor's old link to the duplicate, so the ancestor then
                // points only at this node.
                ancestor.setAnd(this);

            }
            possiblyRedundantGuy.deleteChain();
            // deleteChain only marks nodes, so the surviving AND child still lists the duplicate
            // as a parent until it is removed here.
            if (possiblyRedundantGuy.getAnd() != null) {
                FilterNode guyWithLint = possiblyRedundantGuy.getAnd();
                guyWithLint.removeAndParent(possiblyRedundantGuy);
            }

            return true;
        }
    }


    /**
     * merge 2 OR chains that share the same oldest OR parent.
     * The possiblyRedundantGuy is cut off from its AND child, the nodes created only
     * through it are marked deleted, and it is unhooked from its OR parent.
     */
    public boolean mergeInOrs(FilterNode possiblyRedundantGuy) {

        if (possiblyRedundantGuy.isDeleted()) return false;

        // Find the two most peripheral parents
        FilterNode olderOldestOrParent = this;
        // Both nodes must end at the same topmost OR node, so that they are alternatives in one OR
        // chain.
        while (olderOldestOrParent.getOrParent() != null) {
            olderOldestOrParent = olderOldestOrParent.getOrParent();
        }
        FilterNode potentiallyRedundantsOldestOrParent = possiblyRedundantGuy;
        while (potentiallyRedundantsOldestOrParent.getOrParent() != null) {
            potentiallyRedundantsOldestOrParent = potentiallyRedundantsOldestOrParent.getOrParent();
        }
        if (!(potentiallyRedundantsOldestOrParent == olderOldestOrParent)) {
            return false;
        }

        // unhook the dupe and it's ands tree from the query tree
        FilterNode andChildOfDupe = possiblyRedundantGuy.getAnd();
        if (andChildOfDupe != null) {
            andChildOfDupe.removeAndParent(possiblyRedundantGuy);
        }
        // Delete the ANDs children that were rooted through the dupe that were not attached to this tree
        possiblyRedundantGuy.deleteCreatedOrphans(getAnd());

        // unhook dupe from it's 'or' parent
        FilterNode orParentOfDupe = possiblyRedundantGuy.getOrParent();
        // Unlink the duplicate by pointing its OR parent at its OR child. A duplicate with no OR
        // parent would throw here.
        orParentOfDupe.setOr(possiblyRedundantGuy.getOr());

        return true;
    }

    /**
     * merge a (Expression AND (Expression Is Null) ) into just (Expression Or IsNull)
     * when both nodes share the same first OR parent and the same AND child.
     */
    public static boolean mergeExpressionAndLHSIsNull(FilterNode expression,
                                                      FilterNode orIsNull,
                                                      FilterTree containingTree)
    {
        // The nodes must be alternatives in one OR chain and lead to the same AND child, or the
        // merge would change the filter.
        if ( expression.getFirstOrParent() != orIsNull.getFirstOrParent() ) {
            return false;
        }
        FilterNode expressionAndChild = expression.getAnd();
        FilterNode orIsNullAndChild = orIsNull.getAnd();
        if ( expressionAndChild != orIsNullAndChild ) {
            return false;
        }
        Expression tmp = expression.getNodeData();
        // create a ORISNULL CompoundExpression... no shared references
        tmp = Expression.wrapWithOrIsNull(tmp, expression.getQuery());
        // keep the node that has AND parents and replace its contents
        FilterNode Keep = expression;
        FilterNode Kill = orIsNull;
        // The node that has AND parents is kept, since those parents point at it and it must stay
        // in place.
        if (orIsNull.getAndParents().size() > 0) {
            Kill = expression;
            Keep = orIsNull;
        }
        Keep.setNodeData(tmp);

        if (Kill.getAnd() != null) {
            Kill.getAnd().removeAndParent(Kill);
        }
        FilterNode KillOrChild = Kill.getOr();
        if (KillOrChild != null) {
            // Splice the killed node out of its OR chain by joining its OR child to its OR parent
            // directly.
            KillOrChild.m_orParent = Kill.m_orParent;
        }
        if (Kill.m_orParent != null) {
            Kill.m_orParent.m_orNode = KillOrChild;
        }
        // If the killed node was the root, its OR child becomes the new root, which may be null.
        if (containingTree.getRoot() == Kill) {
            containingTree.setRoot(Kill.getOr());
        }
        return true;
    } // mergeExpressionAndLHSIsNull(ex, null, qTree)


    /**
     * Get the string that represents this FilterNode in the query
     * @return string representation of this <code>FilterNode</code>
     */
    public String getLimitString() {
        return m_limitString;
    }

    /**
     * Set the Expression for this FilterNode
     * @param expression The new Expression
     */
    public void setNodeData(Expression expression) {
        Expression oldExpression = getNodeData();
        // m_data is cleared before sharing, so the query does not see the old expression while it
        // shares the new one.
        m_data = null;

        Expression newExpression = m_query.shareExpressionWithResultItem(expression,this);

        m_data = newExpression;
        // The limit string is worked out again from the new data, and is null when there is no
        // data.
        m_limitString = null;
        if (m_data != null) {
            m_limitString = m_data.generateSQL(getSqlLogic(), 2);
        }

        m_column = null;

        newExpression = getNodeData();
        if (newExpression instanceof CompoundExpression) {

            CompoundExpression ce = (CompoundExpression)newExpression;

            // a non-boolean "<>" is replaced by the data source's logical not-equals function
            if( ce.getCurrentFunction().getName().equals("<>") && ce.getCurrentFunction().getReturnType() != 32768 ){
                Function neFun = m_query.getDataSourceFunction(12,
                                                                            m_query.getDataSource().getProperties().logicalNotEqualsConditionalName(),
                                                                            4095,
                                                                            32768, 2);

                if( neFun != null ){
                    ce.setCurrentFunction( neFun);
                }
            }

            // Any OR-IS-NULL wrapper is taken off first, so m_column is the left-side column of
            // the inner comparison.
            Expression insideGuy = CompoundExpression.unwrapIfHasOrIsNull((CompoundExpression)newExpression, m_query);
            if (insideGuy instanceof CompoundExpression &&
                ((CompoundExpression) insideGuy).getParameters().size() > 0 &&
                ((CompoundExpression) insideGuy).getParameters().elementAt(0) instanceof ColumnExpression)
            {
                m_column = ((ColumnExpression)((CompoundExpression) insideGuy).getParameters().elementAt(0)).getColumn();
            }
        }
        // Listeners get the previous expression as the old value of the data change.
        queueDataChange(PCA_RECORD_FILTERS,dataPropertyChange, oldExpression);
    }
    /** Get the Expression of this FilterNode */
    public Expression getNodeData() {
        return m_data;
    }
    /**
     * Set whether or not the node is selected
     * @param selected True if the node is selected; false otherwise
     */
    public void setSelected(boolean selected) {
        if (m_fIsSelected != selected) {
            m_fIsSelected = selected;
        }
    }
    /**
     * Returns whether or not the node is selected
     */
    public boolean isSelected() {
        return m_fIsSelected;
    }
    /** ToString method for this FilterNode- delegates to getLimitString */
    public String toString() {
        return getLimitString();
    }

    /** get the AND child node */
    public FilterNode getAnd() {
        return m_andNode;
    }

    /** Insert a node as the AND child of this node; the previous AND child
     * becomes the AND child of the inserted node.
     */
    public void addAnd(FilterNode newNode) {

        if (m_andNode != null) {
            // The new node takes over the old AND child, so the node is inserted into the chain
            // rather than replacing it.
            newNode.addAnd(m_andNode);
        }
        setAnd(newNode);
        queueStructureChange(PCA_RECORD_FILTERS,PCT_ADD, newNode);
        return;
    }

    /** Explicitly set the AND sibling node */
    public void setAnd(FilterNode newNode) {
        if (m_andNode != null) {
            m_andNode.removeAndParent(this);
        }
        m_andNode = newNode;
        if (newNode != null) {
            // A node with an OR parent refuses AND parents; the link is then dropped and an error
            // is already reported.
            if (newNode.addAndParent(this) != true) {
                m_andNode = null;
            }
        }
        queueStructureChange(PCA_RECORD_FILTERS);
        return;
    }

    /** get the OR child node */
    public FilterNode getOr() {
        return m_orNode;
    }

    /** add an OR node */
    public void addOr(FilterNode newNode) {

        if (m_orNode != null) {
            // The old OR child goes after the new node, which inserts the new node into the OR
            // chain.
            newNode.addOr(m_orNode);
        }
        setOr(newNode);
        queueStructureChange(PCA_RECORD_FILTERS,PCT_ADD, newNode);
        return;
    }

    /** set an OR node */
    public void setOr(FilterNode newNode) {

        if (m_orNode != null) {
            m_orNode.removeOrParent(this);
        }
        m_orNode = newNode ;
        if (newNode != null) {
            // A node with AND parents refuses an OR parent; the link is then dropped and m_orNode
            // is left null.
            if (newNode.addOrParent(this) != true) {
                m_orNode = null;
            }
        }
        queueStructureChange(PCA_RECORD_FILTERS);
        return;
    }

    /** get the oldest 'and' child */
    public FilterNode getOldestAndChild() {
        FilterNode oldestChild = getAnd();
        while (oldestChild != null) {
            // This returns the last node of the AND child's OR chain, or null when there is no AND
            // child.
            if (oldestChild.getOr() == null) { return oldestChild;
            } else oldestChild = oldestChild.getOr();
        }
        return oldestChild;
    }

    /** check whether a <code>FilterNode</code> is in the path from this <code>FilterNode</code> */
    public boolean isFilterNodeInPath(FilterNode searchNode) {
        // This follows AND and OR links with no visited set, so a cycle would recurse without end.
        if (searchNode == null )
            return false;
        if (searchNode.equals(this) ) { return true; }
        if (searchNode.equals(m_andNode) ) { return true; }
        if (searchNode.equals(m_orNode) ) { return true; }
        if (m_andNode != null && m_andNode.isFilterNodeInPath(searchNode) ) { return true; }
        if (m_orNode != null && m_orNode.isFilterNodeInPath(searchNode)) { return true; }
        return false;
    }

    /** return this <code>FilterNode</code>'s AND parent(s) */
    public Vector getAndParents() {
        return m_andParents;
    }
    public FilterNode getOrParent() {
        return m_orParent;
    }
    protected boolean addAndParent(FilterNode newParent) {
        // A node may have one OR parent or any number of AND parents, never both.
        if (m_orParent != null) {
            m_query.getMessageHandler().addError(bundle.messageString("model.addORandAND.fmt.txt", toString()));
            return false;
        } else if (!m_andParents.contains(newParent)) {
            m_andParents.addElement(newParent);
        }
        return true;
    }

    /** remove old parent */
    protected void removeAndParent(FilterNode oldParent) {
        m_andParents.removeElement(oldParent);
        return;
    }

    /** add a parent link */
    protected boolean addOrParent(FilterNode newParent) {
        if (m_andParents.size() > 0) {
            m_query.getMessageHandler().addError(bundle.messageString("model.addORandAND.fmt.txt", toString()));
            return false;
        }

        m_orParent = newParent;
        return true;
    }

    /** remove old parent */
    protected void removeOrParent(FilterNode oldParent) {
        // Only the current parent is cleared, so a stale removal does not detach a node that has
        // since been re-parented.
        if ((m_orParent != null) && (m_orParent.equals(oldParent)) ) {
           m_orParent = null;
        }
        return;
    }

    /**
     * follows the 'or' parents up to the topmost one; returns this node if it has no 'or' parent
     */
    private FilterNode getFirstOrParent() {
        if (getOrParent() == null) {
            return this;
        }
        return getOrParent().getFirstOrParent();
    }

    /**
     * A node can have only one 'or' parent or possibly many 'and' parents.
     * Return the array of parents appropriately
     */
    public FilterNode[] getParentNodes(){
        FilterNode[] parentNodes = new FilterNode[0];
        // if the node has 1 or more and parents.
        if(m_andParents.size()>0){
            parentNodes = new FilterNode[m_andParents.size()];
            for(int index = 0; index < m_andParents.size(); index ++){
                parentNodes[index] = (FilterNode)m_andParents.elementAt(index);
            }
            return parentNodes;
        }
        // if the node has an or parent.
        if(m_orParent != null){
            parentNodes = new FilterNode[1];
            parentNodes[0] = m_orParent;
        }
        return parentNodes;
    } // getParentNodes

    public void modelChangeCallback(ModelChangeEvent event) {

        if (event.didThisDataAreaChange(PCA_RESULT_ITEMS) ) {
            ResultItemList resultList = m_query.getResultItems();
            for (int index=0; index < resultList.size(); index++) {
                ResultItem resultItem = resultList.elementAt(index);
                Object oldValue = event.getOldValueForDataChangeObject(resultItem);
                // if a result item's expression changed, update this node's
                // expression to reflect the result item's new expression
                if (oldValue != null && oldValue instanceof Expression) {
                    Expression newExpression = resultItem.getExpression();
                    // If the result item's expression is aggregated and this node is in the WHERE
                    // tree, the update is skipped.
                    if (!newExpression.isAggregation() && !newExpression.hasAggregation()
                        || !m_query.getWhereFilterTree().getNodesVector().contains(this) ) {
                        // The old expression is either this node's whole data or is replaced
                        // inside a compound expression, found by identity.
                        if (oldValue == m_data) {
                            m_data = resultItem.getExpression();
                        } else if (m_data instanceof CompoundExpression) {
                            CompoundExpression compound = (CompoundExpression)m_data;
                            compound.replaceChildExpression((Expression)oldValue,
                                                           resultItem.getExpression());
                        }
                        // Calling setNodeData again reshares the expression and rebuilds the limit
                        // string, the column and the change event.
                        setNodeData(m_data);
                   }
                }
            } // for: foreach resultcolumn
        } // has resultdata change

    } // modelchangecallback()

    private static long idcount=1;


    protected long getId(){
        // The counter is static and unsynchronized, so ids are unique only when nodes are created
        // on one thread.
        FilterNode.idcount = FilterNode.idcount + 1;
        return FilterNode.idcount - 1;    // post-increment
    }//getId()


    //=========================================================================
    // Instance fields
    //=========================================================================

    /** The unique identifier of this node */
    protected long m_id;

    protected FilterNode m_andNode = null;
    protected FilterNode m_orNode = null;

    protected Vector  m_andParents = new Vector();
    protected FilterNode m_orParent = null;

    protected Expression m_data = null;
    protected String m_limitString;


    public static final String dataPropertyChange = "data";
    public static final String andPropertyChange = "and";
    public static final String orPropertyChange = "or";



    static QueryResource bundle = new QueryResource(FilterNode.class);

    /** the column associated with this expression's LHS column */
    protected Column m_column = null;


    /** a flag indicating if this node is selected */
    protected boolean m_fIsSelected;
} // FilterNode
