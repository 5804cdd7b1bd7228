package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.Function;

import java.util.Vector;

/**
 * The FilterTree model leverages and extends the StandardModel for the purpose of controlling filter specifications 
 * in the form of <code>Expression</code> objects.
 *
 * This object is a tree structure made up of multiple <code>FilterNode</code> objects. Each FilterNode 
 * holds an expression and references to other FilterNode objects through its AND and OR links.
 *
 * In addition to the FilterNode which represents the root of this expression tree, the FilterTree includes a 
 * reference to the selected FilterNode.
 *
 * @see com.ralnoro.query.models.FilterNode
 * @see com.ralnoro.query.models.StandardModel
 */
public class FilterTree extends StandardModel
{
	// The version for object serialization
	static final long serialVersionUID = 7954402014359978201L;

	/** Cached configuration setting for optimization: -1 not yet read, 1 enabled, 0 disabled. */
	static int queryAllowsFilterTreeOptimization = -1;
	
	/** These children types indicate how a parent FilterNode is associated with it's child node. */
	protected static final int AND_CHILD = 1;
	protected static final int OR_CHILD  = 2;
	

	/** This variable references the FilterNode which represents the beginning of the FilterTree. */
    protected FilterNode m_rootNode = null;
    
	/** This variable references the FilterNode currently selected. */
	protected FilterNode m_selectedNode = null;
	

	/** 
	 * Constructor which creates a new FilterTree for the specified query, in an empty state (without a rootNode).
	 *
	 * @param	query	The query object to which this FilterTree belongs.
	 */
	public FilterTree(Query query)
	{
		super(query);
	}

	/** 
	 * Constructor which creates a new FilterTree with another FilterNode as the FilterTree's rootNode. 
	 *
	 * @param	root	The FilterNode to use as the root of this FilterTree.
	 */
	public FilterTree(FilterNode root)
	{
		// The root is passed to the superclass first, then stored through setRoot so the usual
		// root-change event is queued.
		super(root);
		setRoot(root);
	}
	
	/**
	 * SetRoot replaces the root node of this FilterTree. Nothing happens if the new root is the current root.
	 * Clearing the root also clears the selection.
	 *
	 * @param	newRootNode		The FilterNode to use as the new root, or null.
	 */
	public void setRoot(FilterNode newRootNode)
	{
		if (newRootNode != null) 
		{
			// Identity is checked first so an unchanged root returns early without calling equals;
			// a root equal to the current one also fires no event.
			if (newRootNode == m_rootNode || newRootNode.equals(m_rootNode))
			{
				return;
			}
		}
		else if (m_rootNode == null)
		{
			// Clearing an already empty tree returns here, so no structure change is queued for a
			// no-op.
			return;
		}

		m_rootNode = newRootNode;

		if (newRootNode == null)
		{
			// In this case, since we don't have a root, we definitely don't have a selection
			setSelectedNode(newRootNode);
		}		
		// The root change is queued after the selection is cleared, so listeners see the selection
		// event before the root event.
		queueStructureChange(PCA_RECORD_FILTERS, PCT_ADD, newRootNode);
	}

	/**
	 * GetRoot provides a reference to the current FilterNode that represents to the root of the current filter.
	 * The tree can be traversed from it using <code>FilterNode.getAnd</code> and <code>FilterNode.getOr</code>.
	 * 
	 * @return	The FilterNode at the beginning of the current FilterTree.
	 */ 
	public FilterNode getRoot()
	{
		return m_rootNode;
	}

	/**
	 * AddAnd creates a new FilterNode for the passed expression and adds it as described in
	 * {@link #addAnd(FilterNode)}.
	 *
	 * @param expressionToBaseFilterOn  The new expression which defines the conditions, which must also be true to return a row.
	 * @return The newly created FilterNode.
	 */
	public FilterNode addAnd(Expression expressionToBaseFilterOn)
	{
		FilterNode newNode = new FilterNode(getQuery(), expressionToBaseFilterOn);
		addAnd(newNode);
		return newNode; 
	}

	/**
	 * AddAnd adds the node as an AND child of the selected node. Without a selected node, the node becomes the
	 * root, or is added as an OR to the existing root.
	 * This method will also set the specified FilterNode as the new selected node for the current FilterTree model.
	 *
	 * @param newNode  A new FilterNode which represents the filter conditions and still must be true to return a row.
	 */
	public void addAnd(FilterNode newNode)
	{
		FilterNode parentNode = null;
		if (m_selectedNode == null)
		{
			// There currently isn't a selected node, so newNode becomes the root or is added as an OR to the rootNode.
			if (getRoot() == null)
			{
				setRoot(newNode);
			}
			else
			{
				// Use the root as the parentNode that we're going to add the new OR node to 
				parentNode = getRoot();
				// With no selection, AND and OR behave the same way: the new node hangs off the
				// root's OR link.
				parentNode.addOr(newNode);
			}
		}
		else
		{
			// There currently is a selected node, so newNode can be added as an AND to the selected node.
			parentNode = m_selectedNode;
			// The selected node may exist while the root is null; the new node then becomes the
			// root as well as the selected node's AND child.
			parentNode.addAnd(newNode);

			// But what if we don't have a root node ??
			if (getRoot() == null)
			{
				setRoot(newNode);
			}
		}
		
		// Mark newNode as the new selected node.
		setSelectedNode(newNode);
	}

	/**
	 * AddOr adds the node as an OR child of the selected node. Without a selected node, the node becomes the
	 * root, or is added as an OR to the existing root.
	 * This method will also set the specified FilterNode as the new selected node for the current FilterTree model.
	 *
	 * @param newNode  A new FilterNode which represents an alternative filter condition.
	 */
	public void addOr(FilterNode newNode)
	{
		FilterNode parentNode = null;
		if (m_selectedNode == null)
		{
			if (getRoot() == null)
			{
				setRoot(newNode);
			}
			else
			{
				parentNode = getRoot();
				parentNode.addOr(newNode);
			}
		}
		else
		{
			// Use the selected node as the parentNode that we're going to add the new OR node to 
			parentNode = m_selectedNode;
			// The selected node takes the new OR child; as in addAnd, an empty root is then filled
			// with the new node.
			parentNode.addOr(newNode);

			// But what if we don't have a root node ??
			if (getRoot() == null)
			{
				setRoot(newNode);
			}
		}
		setSelectedNode(newNode);
	}
	
	/**
	 * SetSelectNode marks a specific FilterNode as the current selected node.
	 * This method queues a structure change event, in order to update any screen elements 
	 * that represent the current expression tree.
	 *
	 * @param node The FilterNode which is becoming the selected node.
	 */
	public synchronized void setSelectedNode(FilterNode node)
	{
		// The old selection is cleared first so at most one node carries the selected flag.
		if (m_selectedNode != null)
		{
			m_selectedNode.setSelected(false);
		}
		m_selectedNode = node;
		if (m_selectedNode != null)
		{
			m_selectedNode.setSelected(true);
		}
		// The event is queued even when the same node is selected again, or when the selection is
		// cleared to null.
		queueStructureChange(PCA_RECORD_FILTERS, PCT_SELECTED, m_selectedNode);
	}

	/** 
	 * GetselectedNode provides a reference to the currently selected FilterNode. 
	 * This particular FilterNode is NOT necessarily at the root of the current FilterTree model.  
	 *
	 * @return FilterNode	The FilterNode currently selected.
	 */
	public FilterNode getSelectedNode()
	{
		return m_selectedNode;
	}

	/**
	 * Optimize merges nodes whose generated SQL is identical, either including their OR children (merged as ANDs)
	 * or for their expression and all following nodes (merged as ORs), and then merges matching ISNULL nodes.
	 * Nothing is done when the "Queries.FilterTreeOptimization.Enabled.notrans" configuration setting is false.
	 */
	public void optimize()
	{
		// The setting is read once per class load and cached in a static; later changes to the
		// configuration are not seen until restart.
		if (queryAllowsFilterTreeOptimization == -1)
		{
			if (QueryConfiguration.getConfigurationBoolean("Queries.FilterTreeOptimization.Enabled.notrans", true))
				queryAllowsFilterTreeOptimization = 1;
			else
				queryAllowsFilterTreeOptimization = 0;
		}
		
		if (queryAllowsFilterTreeOptimization != 1)
		{
			return;
		}

		FilterNode currentNode;
		FilterNode innerNode;
		// The node array is taken once, so nodes merged away during the loops stay in it and are
		// skipped through isDeleted.
		FilterNode[] nodes = getNodesArray();
		Vector filterNodes = new Vector();
		Vector nodesSQL = new Vector();
		Vector thisNodeOnSQL = new Vector();

		String olderSQL, newerSQL;
		String olderSQLforOrs, newerSQLforOrs;
		int j;

		for (int i = 0; i < nodes.length; i++)
		{
			// Record each node's generated SQL before any merging changes the tree.
			filterNodes.addElement(nodes[i]);
			// Both SQL forms are recorded before any merge so that every comparison uses the shape
			// the tree had on entry.
			nodesSQL.addElement(nodes[i].generateSQLThroughThisNodeIncludingItsOrChildren());
			thisNodeOnSQL.addElement(nodes[i].generateSQLForThisNodesExpressionAndAllFollowingNodes());
		}

		for (int i = 0, numberOfNodes = nodes.length; i < numberOfNodes; i++)
		{
			olderSQL = (String)nodesSQL.elementAt(i);
			olderSQLforOrs = (String)thisNodeOnSQL.elementAt(i);
			currentNode = (FilterNode)filterNodes.elementAt(i);

			// Nodes deleted by an earlier merge, or whose SQL could not be generated, are never
			// used as merge targets.
			if (currentNode == null || currentNode.isDeleted() || olderSQL == null || olderSQLforOrs == null )
			{
				continue;
			}

			for (j = (i + 1); j < numberOfNodes; j++)
			{
				newerSQL = (String)nodesSQL.elementAt(j);
				newerSQLforOrs = (String)thisNodeOnSQL.elementAt(j);
				innerNode = (FilterNode)filterNodes.elementAt(j);

				if (innerNode == null || innerNode.isDeleted() || newerSQL == null || newerSQLforOrs == null)
				{
					continue;
				}

				// The AND merge takes precedence; the OR merge is tried only when the full SQL
				// including OR children differs.
				if (olderSQL.equals(newerSQL))
				{
					currentNode.mergeInAnds(innerNode);
				}
				else if (olderSQLforOrs.equals(newerSQLforOrs))
				{
					currentNode.mergeInOrs(innerNode);
				}
			}
		}

		// ISNULL pairs are matched only after the AND and OR merges, on the nodes still in the
		// tree.
		mergeBackInTheOrIsNulls();
	}
	
	/** 
	 * MergeBackInTheOrIsNulls pairs nodes holding an ISNULL expression with nodes holding another compound
	 * expression whose first parameter generates the same SQL, and merges each such pair using
	 * <code>FilterNode.mergeExpressionAndLHSIsNull</code>.
	 */
	public void mergeBackInTheOrIsNulls()
	{
		FilterNode[] nodes = getNodesArray();
		Vector filterNodesAreISNULL = new Vector();
		Vector filterNodesAreNOTisnull = new Vector();
		Vector filterNodesAreisnullLHSSQL = new Vector();
		Vector filterNodesAreNOTisnullLHSSQL = new Vector();

		// Pass 1: Build distinct stacks
		for (int i = 0; i < nodes.length; i++)
		{
			Expression nodeExp = nodes[i].getNodeData();

			if (nodeExp instanceof CompoundExpression)
			{
				CompoundExpression ce = (CompoundExpression)nodeExp;

				Function cefun = ce.getCurrentFunction();

				// Every CompoundExpression is assumed to have a current function; a null function
				// would throw here.
				if (!"ISNULL".equals(cefun.getFunctionName()))
				{
					if (ce.getParameters().size() > 0)
					{
						filterNodesAreNOTisnull.addElement(nodes[i]);
						// Non-ISNULL expressions are rendered with the tree's SQL logic, while
						// ISNULL ones below use their node's own logic, so both must produce
						// identical text to match.
						filterNodesAreNOTisnullLHSSQL.addElement(ce.getParameter(0).generateSQL(getSqlLogic(), 2));
					}
				}
				else // The expression must be... "ISNULL".
				{
					if (ce.getParameters().size() > 0)
					{
						filterNodesAreISNULL.addElement(nodes[i]);
						filterNodesAreisnullLHSSQL.addElement(ce.getParameter(0).generateSQL(nodes[i].getSqlLogic(), 2));
					}
				}
			}
		}

		// Pass 2, look for ISNULL nodes in the NOTisnull stack
		for (int i = 0; i < filterNodesAreISNULL.size(); i++)
		{
			// Entries are nulled once merged, so each ISNULL node and each partner is merged at
			// most once.
			if ((String)filterNodesAreisnullLHSSQL.elementAt(i) == null)
				continue;
			String isnulledSQL = (String)filterNodesAreisnullLHSSQL.elementAt(i);

			for (int j = 0; j < filterNodesAreNOTisnull.size(); j++)
			{
				if ((String)filterNodesAreNOTisnullLHSSQL.elementAt(j) == null)
					continue;
				String somethingElseSQL = (String)filterNodesAreNOTisnullLHSSQL.elementAt(j);

				if (isnulledSQL.equals(somethingElseSQL))
				{
					// Both nodes test the same left-hand side, e.g.
					//     Handle = 5 AND Handle is null
					// Once merged, both entries are cleared so they are not paired again.
					FilterNode realExpressionNode = (FilterNode)filterNodesAreNOTisnull.elementAt(j);
					FilterNode isNullNode = (FilterNode)filterNodesAreISNULL.elementAt(i);
					if (isNullNode == null)
						continue;

					// The entries are cleared only when the merge reports success; a failed pair
					// can still match a later partner.
					if (FilterNode.mergeExpressionAndLHSIsNull(realExpressionNode, isNullNode, this))
					{
						filterNodesAreNOTisnull.setElementAt(null, j);
						filterNodesAreNOTisnullLHSSQL.setElementAt(null, j);
						filterNodesAreISNULL.setElementAt(null, i);
						filterNodesAreisnullLHSSQL.setElementAt(null, i);
					}
				}
			}
		}
	}
			
	/**
	 * RemoveNode removes the referenced node and reconnects its AND and OR children to the node's parents
	 * (or makes one of them the new root when the removed node was the root).
	 *
	 * @param  nodeToRemove	The node to be removed from the tree
	 * @return The node which took the place of the removed node, or a parent node if none did.
	 */
	public FilterNode removeNode(FilterNode nodeToRemove)
	{
		FilterNode replacementNode = null;

		// Parents, children and the oldest AND child are all read before the links are cut, since
		// the later rewiring needs them.
		FilterNode[] parentNodes = nodeToRemove.getParentNodes();
		FilterNode childAndNode = nodeToRemove.getAnd();
		FilterNode childOrNode = nodeToRemove.getOr();
		FilterNode oldestAndChild = nodeToRemove.getOldestAndChild();

		// Detach this node from its children.      
		nodeToRemove.setAnd(null);
		nodeToRemove.setOr(null);			
		
		// A node without parents is taken to be the root, and one of its children is promoted to
		// replace it.
		if (parentNodes.length == 0)
		{
			// In this case, the user is removing the root node from this FilterTree model.
			if (childAndNode == null && childOrNode == null)
			{
				// Nothing left.  we're done.
				setRoot(null);
			}
			else if (childAndNode != null && childOrNode == null)
			{
				// We inherit the AND node as the root
				setRoot(childAndNode);
			}
			else if (childAndNode == null && childOrNode != null)
			{
				// There was no AND node, so we inherit the OR node
				setRoot(childOrNode);
			}
			else  // We have BOTH.
			{
				// It's possible for two nodes to 'converge' in some way.
				boolean childOrNodeConvergesBeforeChildAndNode = false;

				// If the AND child can be reached through the OR chain, promoting the OR child
				// keeps both without linking the AND child twice.
				childOrNodeConvergesBeforeChildAndNode = childOrNode.isFilterNodeInPath(childAndNode);

				// If the AND node can be reached from the OR node, the OR node already covers it
				// and becomes the root.
				if (childOrNodeConvergesBeforeChildAndNode)
				{
					setRoot(childOrNode);
				}
				else	// The children don't converge.
				{
					// We inherit the AND node; it isn't part of the OR tree.
					setRoot(childAndNode);
					// and re-add the OR's...
					childAndNode.addOr(childOrNode);
				}
			}

			// Stake out the current root.			
			replacementNode = getRoot();
		}
		
		// Connect each parent to the childAndNode and childOrNode as necessary.
		int index;
		FilterNode parent, parentAndNode;
		int parentRelationship;
		
		for (index = 0; index < parentNodes.length; index++)
		{
			parent = parentNodes[index];
			parentAndNode = parent.getAnd();
			
			// A parent whose AND link is not this node is treated as an OR parent.
			if (nodeToRemove.equals(parentAndNode))
			{
				parentRelationship = AND_CHILD;
			}
			else
			{
				parentRelationship = OR_CHILD;
			}

			if (childAndNode == null && childOrNode == null)
			{
				// No children exist, so nothing is promoted.
				if (parentRelationship == OR_CHILD)
				{
					parent.setOr(null);
				}
				else 
				{
					// The and child.
					parent.setAnd(null);
				}
				// Just unhook.
			}
			else	// either or both are promoting to be children of parent.
			{
				if (parentRelationship == OR_CHILD)
				{
					// If the childAndNode can be reached from the parent's AND node,
					// there is no need to attach the childAndNode to our parent's OR link.
					boolean childAndNodeConvergesWithParentAndNode = false;
					if (parentAndNode != null)
					{
						// If the parent's own AND branch already reaches the AND child, linking it
						// again through the OR link would duplicate it.
						childAndNodeConvergesWithParentAndNode = parentAndNode.isFilterNodeInPath(childAndNode);
					}	
										
					// If the childAndNode can be reached from the childOrNode, promoting the childOrNode
					// already covers it.
					boolean childOrNodeConvergesWithChildAndNode = false;
					if (childOrNode != null)
					{
						childOrNodeConvergesWithChildAndNode = childOrNode.isFilterNodeInPath(childAndNode);
					}

					if (childAndNodeConvergesWithParentAndNode || childOrNodeConvergesWithChildAndNode)
					{
						// Ignore the whole AND logic and instead just promote the childOrNode 
						parent.setOr(childOrNode);
						replacementNode = childOrNode;
					}
					else if (oldestAndChild != null)
					{
						// Try to work the oldestAndChild in there...
						oldestAndChild.setOr(childOrNode);
						parent.setOr(childAndNode);
						replacementNode = childAndNode;
					}
					else // Promote the childOrNode (no conflict leading to a duplicate)
					{
						parent.setOr(childOrNode);
						replacementNode = childOrNode;
					}
				}
				else 
				{
					// the parent was not an OR.

					// If the childAndNode can be reached from the childOrNode, promoting the childOrNode
					// already covers it.
					boolean childOrNodeConvergesBeforeChildAndNode = false;
					if (childOrNode != null)
					{
						childOrNodeConvergesBeforeChildAndNode = childOrNode.isFilterNodeInPath(childAndNode);
					}
					
					if ((childAndNode == null) || (childOrNodeConvergesBeforeChildAndNode))
					{
						// promote the childOrNode instead.
						parent.setAnd(childOrNode);
						replacementNode = childOrNode;
					}
					else
					{
						// promote the childAndNode
						parent.setAnd(childAndNode);
						replacementNode = childAndNode;
						if (childOrNode != null)
						{
							// The OR chain is attached to the promoted AND child only when it is
							// not already that child's OR link.
							if (!childOrNode.equals(childAndNode.getOr()))
							{
								// Attach the OR chain to the promoted AND child unless it is already there.
								childAndNode.addOr(childOrNode);
							}
						}
					}
				}
			}

			// With no child promoted, the last parent visited is returned, so the caller always
			// gets a node for a non-root removal.
			if (replacementNode == null)
			{
				replacementNode = parent;
			}
		}

		queueStructureChange(PCA_RECORD_FILTERS, PCT_DELETE, nodeToRemove);
		return replacementNode;
	}

	/**
	 * Removes every node other than the requested node whose AND child does not lead to the requested node.
	 *
	 * @param requestedNode  The FilterNode which should have only AND connections to the most root node in the tree.
	 */
	public void removeNodesNotInPath(FilterNode requestedNode)
	{
		Vector nodesInTree = new Vector();
		// The node list is built once before any removal, so nodes removed along with a parent may
		// still be visited and removed again.
		getNodesVector(nodesInTree, getRoot());
		FilterNode currentNode;

		for (int index = 0; index < nodesInTree.size(); index++)
		{
			currentNode = (FilterNode)nodesInTree.elementAt(index);

			if (currentNode == requestedNode)
			{
				continue;
			}
	
			// Any node whose AND link leads to the requested node is kept, together with the
			// requested node itself.
			if (currentNode.getAnd() != null && currentNode.getAnd().isFilterNodeInPath(requestedNode))
			{
				continue;
			}
	
			// If we got here, we're a branch in the tree which is not important to this requested node.
	
			removeNode(currentNode);
		}
	}

	/** 
	 * Returns an array of all nodes in the tree.
	 *
	 * @return An array of FilterNodes which make up the FilterTree.
	 */
	public FilterNode[] getNodesArray()
	{
		Vector nodesInTree = new Vector();
		getNodesVector(nodesInTree, getRoot());
		FilterNode[] nodeArray = new FilterNode[nodesInTree.size()];
		for (int index = 0; index < nodesInTree.size(); index++)
		{
			nodeArray[index] = (FilterNode)nodesInTree.elementAt(index);
		}
		return nodeArray;
	}

	/** 
	 * Returns a vector of all nodes currently in the tree.
	 *
	 * @return A Vector of FilterNodes which make up the FilterTree.
 	 */
	public Vector getNodesVector()
	{
		Vector nodesInTree = new Vector();
		getNodesVector(nodesInTree, getRoot());
		return nodesInTree;
	}

	/**
	 * Recursive routine for adding a node and all of its children, each only once.
	 * 
	 * @param list  The Vector of FilterNodes which are part of this FilterTree.
	 * @param node  The FilterNode whose members should be added to the Vector list. 
	 *
	 */
	public void getNodesVector(Vector list, FilterNode node)
	{
		// The contains check stops revisiting nodes reached through more than one path; it relies
		// on FilterNode.equals.
		if (node == null || list.contains(node))
		{
			return;
		}
		list.addElement(node);
		getNodesVector(list, node.getAnd());
		getNodesVector(list, node.getOr());
	}

	/**
	 * GetExpressions returns an ExpressionList of all the non-null expressions contained in the FilterTree.  
	 * Each FilterNode has a single expression represented by the FilterNode.
	 * 
	 * @return An ExpressionList of the expressions that are applied in this FilterTree model.
	 */
	public ExpressionList getExpressions()
	{
		ExpressionList expressionList = new ExpressionList();
		FilterNode[] nodeArray = getNodesArray();
		for (int index = 0; index < nodeArray.length; index++)
		{
			if (nodeArray[index].getNodeData() != null)
			{
				expressionList.addElement(nodeArray[index].getNodeData());
			}
		}

		return expressionList;
	}

	/**
	 * GetUsedColumns returns a ColumnList of all columns referenced by the expressions that are a part of the FilterTree.  
	 *
	 * @return The ColumnList of columns used for an associated FilterTree.
	 */
	public ColumnList getUsedColumns()
	{
		ExpressionList el = getExpressions();
		ColumnList result = new ColumnList();

		for (int i = 0; i < el.size(); i++)
		{
			ColumnList newList = el.elementAt(i).getReferencedColumns();

			result.add(newList);
		}

		return result;
	}	
}
