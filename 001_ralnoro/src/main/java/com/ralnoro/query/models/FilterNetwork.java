/*
 * Turns a filter tree into a directed network in which each filter node becomes an atom placed
 * between connectors, then collapses that network by repeated local rewrites into one expression.
 * generateOptimizedFilterClause is the entry point: it stores the query and tree, builds the
 * network with generateNetworkAndAtomList, and calls simplify only if the build succeeds. The
 * build fills nodesToAtoms and the start and end connectors, then marks the atoms that count.
 * simplify reads that shared state, so it must run after a successful build. It keeps only the
 * marked atoms and applies series AND merges, parallel OR merges and merges into a following atom
 * until the connector count stops falling.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.Query;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a network of atoms from the nodes of a filter tree, connected
 * through FilterNetworkConnectors, and simplifies that network.  When the
 * simplification ends, the result is a FilterNetworkAtomExpression Vector
 * of SQL pieces and filter nodes that forms all or part of a WHERE clause.
 */



public class FilterNetwork implements FilterNetworkConstants {

	// given
	protected transient                 Query           m_query                  = null;
	/**
	 * Set only by generateOptimizedFilterClause; both getNodesVector passes read the tree through
	 * getFilterTree, so it must be set before either method runs.
	 */
	protected transient                 FilterTree      m_filterTree             = null;

	// constructed
	protected transient                 Hashtable       nodesToAtoms             = null;
	/**
	 * Every path through the built network runs from StartOfNetworkConnector to
	 * EndOfNetworkConnector; simplify reads its final result from the start connector.
	 */
	protected transient                 FilterNetworkConnector         StartOfNetworkConnector  = null;
	protected transient                 FilterNetworkConnector         EndOfNetworkConnector    = null;

	public FilterNetwork() {
		_initialize();
	}
	private void _initialize() {
		m_query                  = null;

		nodesToAtoms             = null;
		StartOfNetworkConnector  = null;
		EndOfNetworkConnector    = null;
	}
	public void setQuery(Query query) {
		m_query = query;
	}
	public FilterTree getFilterTree() {
		return m_filterTree;
	}

	/**
	 * Assumes generateNetworkAndAtomList has already returned true, because it dereferences
	 * nodesToAtoms and StartOfNetworkConnector without checks.
	 */
	public FilterNetworkAtomExpression simplify() {

		FilterNetworkAtomList allAtomsInNetwork = new FilterNetworkAtomList();
		{
			Vector nodesVector2 = new Vector();
			getFilterTree().getNodesVector(nodesVector2, getFilterTree().getRoot());
			for(int i = 0; i < nodesVector2.size(); i++) {
				FilterNode aFilterNode = (FilterNode) nodesVector2.elementAt(i);
				// Atoms that are not marked are left out of the list, so none of the three
				// rewrites ever touches them.
				FilterNetworkAtom hisAtom = (FilterNetworkAtom) nodesToAtoms.get(aFilterNode);
				if(hisAtom != null) {
					if(hisAtom.isMarked()) {
						// Inserting at index 0 reverses tree order; the rewrite loops walk from
						// the end, so atoms are still visited in tree order.
						allAtomsInNetwork.insertElementAt(hisAtom, 0);  // backwards
					}
				}
			}
		}

		// The count is the number of connectors reachable from the start; bumping
		// previousNetworkSize one above it (count 5 gives 6) makes the loop body run at least
		// once.
		int previousNetworkSize = NetworkConnectorNodeCount();

		int currentNetworkSize = previousNetworkSize;

		// repeat the reductions until the network stops shrinking
		previousNetworkSize++;
		while(currentNetworkSize < previousNetworkSize) {
			previousNetworkSize = currentNetworkSize;

			// Each rewrite is repeated until it reports no change, and the whole sequence runs
			// twice per pass; the outer loop stops once a full pass leaves the connector count
			// unchanged.
			while(convertedCAC( allAtomsInNetwork )) {
			}

			while(convertedCAAC( allAtomsInNetwork )) {
			}

			while(convertedACA( allAtomsInNetwork )) {
			}

			while(convertedCAC( allAtomsInNetwork )) {
			}

			while(convertedCAAC( allAtomsInNetwork )) {
			}

			while(convertedACA( allAtomsInNetwork )) {
			}

			currentNetworkSize = NetworkConnectorNodeCount();
		}

		// A length of 1 means the start connector has no successors left, so everything has been
		// folded into its own contents.
		if(StartToEndLength() == 1) {
			return 	StartOfNetworkConnector.getContents();
		} else {
			return StartOfNetworkConnector.generateRemaindingNetworkContents();
		}
	}

	/**
	 * Collapses a series chain of connector, atom and connector into the first connector. It
	 * applies only when the atom is the sole link between the two connectors. For example, with
	 * empty connector contents and atom [A], the predecessor connector ends up holding [A] and
	 * taking over the successor connector's successors.
	 */
	public boolean convertedCAC(FilterNetworkAtomList allAtomsInNetwork) {
		boolean ret = false;

		for(int i = allAtomsInNetwork.size(); i > 0; i--) {
			FilterNetworkAtom current = allAtomsInNetwork.getElement(i-1);

			FilterNetworkConnector pred = current.getPredecessor();
			FilterNetworkConnector succ = current.getSuccessor();

			if(
				(succ.getPredecessors().size() == 1)
				&&
				(pred.getSuccessors().size() == 1)
			) {
				ret = true;
				// reroute the pred
				pred.setSuccessors((FilterNetworkAtomList)succ.getSuccessors().clone());

				// merge the contents into the pred
				pred.setContents(
					pred.getContents().and(current.getContents(), succ.getContents())
				);

				// The atom is detached from both connectors before it leaves the list, so no
				// connector list still refers to it.
				current.setPredecessor(null);
				current.setSuccessor(null);
				allAtomsInNetwork.removeElement(current);
			}
		}

		return ret;
	}

	/**
	 * Merges parallel atoms, meaning atoms that share both their predecessor and their successor
	 * connector, into one atom whose contents are the OR of them all. It returns after the first
	 * group it merges, so simplify's while loop calls it again until nothing is left to merge.
	 */
	public boolean convertedCAAC(FilterNetworkAtomList allAtomsInNetwork) {
		boolean ret = false;

		for(int i = allAtomsInNetwork.size(); i > 0; i--) {
			FilterNetworkAtomList mergeList = new FilterNetworkAtomList();

			FilterNetworkAtom current = allAtomsInNetwork.getElement(i-1);

			FilterNetworkConnector currentpred = current.getPredecessor();
			FilterNetworkConnector currentsucc = current.getSuccessor();

			// current goes in first, so the OR starts with its contents. For example, [A] and [B]
			// become [A, " OR", B] on current.
			mergeList.addElement(current);
			for(int j = allAtomsInNetwork.size(); j > 0; j--) {
				FilterNetworkAtom undertest = allAtomsInNetwork.getElement(j-1);

				FilterNetworkConnector undertestpred = undertest.getPredecessor();
				FilterNetworkConnector undertestsucc = undertest.getSuccessor();

				if(
					(currentpred == undertestpred)
					&&
					(currentsucc == undertestsucc)
					&&
					(undertest != current)
				) {
					ret = true;
					mergeList.addElement(undertest);
					// Matched atoms are detached right away, so later checks in the same scan see
					// their connectors as null and never match them again.
					undertest.setPredecessor(null);
					undertest.setSuccessor(null);
				}
			}

			if(ret) {
				current.setContents(
					FilterNetworkAtomExpression.or(mergeList)
				);

				// throw out the rest of mergeList
				for(int j1 = mergeList.size(); j1 > 0; j1--) {
					if(mergeList.getElement(j1-1) != current) {
						allAtomsInNetwork.removeElement(mergeList.getElement(j1-1));
					}
				}
				return ret;
			}
		}

		return ret;
	}

	/**
	 * Folds an atom forward into the single atom that follows it, when the connector after the
	 * atom has exactly one predecessor and one successor. The follower's contents become current
	 * AND connector AND follower, and the follower is linked to current's predecessor connector.
	 */
	public boolean convertedACA(FilterNetworkAtomList allAtomsInNetwork) {

		boolean ret = false;

		for(int i = allAtomsInNetwork.size(); i > 0; i--) {
			FilterNetworkAtom current = allAtomsInNetwork.getElement(i-1);

			FilterNetworkConnector succ = current.getSuccessor();
			FilterNetworkConnector pred = current.getPredecessor();
			FilterNetworkAtom follower = null;

			if(
				(succ.getPredecessors().size() == 1)
				&&
				(succ.getSuccessors().size() == 1)
			) {
				follower = succ.getSuccessors().getElement(0);
				ret = true;

				// merge the contents into the follower
				follower.setContents(
					current.getContents().and(
						succ.getContents(),
						follower.getContents()
					)
				);

				// Takes current off its predecessor connector before the follower is attached
				// there, so that connector lists the follower in current's place.
				pred.getSuccessors().removeIfFound(current);
				follower.setPredecessor(pred);

				// Removal by index is safe because the loop runs downward, so indices still to be
				// visited do not shift.
				allAtomsInNetwork.removeElementAt(i-1);
			}
		}

		return ret;
	}

	/**
	 * Counts connectors along the first-successor chain from the start connector, the start
	 * included. It returns 0 as soon as a connector repeats, so a cycle cannot loop forever.
	 */
	public int StartToEndLength() {
		Vector traversedList = new Vector();

		FilterNetworkConnector current = StartOfNetworkConnector;
		traversedList.addElement(current);

		int currentCount = 1;
		while(current.getSuccessors().size() != 0) {
			current = current.getFirstSuccessorConnector();
			if(traversedList.contains(current)) {
				return 0;
			}
			traversedList.addElement(current);
			currentCount++;
		}
		return currentCount;
	}

	/**
	 * Returns 0 before any network is built. Otherwise it hands a fresh visited list to the start
	 * connector's own recursive count.
	 */
	public int NetworkConnectorNodeCount() {
		int currentCount = 0;
		Vector traversedList = new Vector();
		if(StartOfNetworkConnector == null) {
			return currentCount;
		} else {
			return StartOfNetworkConnector.NetworkConnectorNodeCount(traversedList);
		}
	}

	public FilterNetworkAtomExpression generateOptimizedFilterClause(Query query, FilterTree filterTree) {
		return generateOptimizedFilterClause(query, filterTree, null);
	}

	/**
	 * Returns null when the network cannot be built, for example when the tree has no root or a
	 * node has no atom. Otherwise it returns the simplified expression. When finalNode is given,
	 * only the part of the network leading to that node is kept.
	 */
	public FilterNetworkAtomExpression generateOptimizedFilterClause(Query query, FilterTree filterTree, FilterNode finalNode)
		{
		setQuery(query);
		m_filterTree = filterTree;

		if(generateNetworkAndAtomList(finalNode)) {
			FilterNetworkAtomExpression ret = simplify();

			return ret;
		}
		return null;
	}

	public boolean generateNetworkAndAtomList(FilterNode finalNode)
		{
		// Each call builds a new network and map, so calling it again discards any earlier build.
		StartOfNetworkConnector  = new FilterNetworkConnector();
		EndOfNetworkConnector    = new FilterNetworkConnector();

		nodesToAtoms = new Hashtable();
		Vector nodesVector = new Vector();
		{
			getFilterTree().getNodesVector(nodesVector, getFilterTree().getRoot());

			for(int i = 0; i < nodesVector.size(); i++) {
				FilterNode aFilterNode = (FilterNode) nodesVector.elementAt(i);

				FilterNetworkAtom anewAtom = new FilterNetworkAtom(aFilterNode);
				nodesToAtoms.put(aFilterNode, anewAtom);

				// construct a connector for the new atom; the instance is not kept here
				new FilterNetworkConnector(anewAtom);
			}
		}

		{
			FilterNode root = getFilterTree().getRoot();
			if(root == null) {
				return false;
			}
			FilterNetworkAtom rootAtom = (FilterNetworkAtom) nodesToAtoms.get(root);
			if(rootAtom == null) {
				return false;
			}
			// The root atom is hung directly after the start connector.
			rootAtom.setPredecessor(StartOfNetworkConnector);
		}

		// connect every node without an AND node to the end of the network
		for(int i = 0; i < nodesVector.size(); i++) {
			FilterNode aFilterNode = (FilterNode) nodesVector.elementAt(i);
			if(aFilterNode.getAnd() == null) {
				FilterNetworkAtom hisAtom = (FilterNetworkAtom) nodesToAtoms.get(aFilterNode);
				if(hisAtom == null) {
					return false;
				}
				hisAtom.setSuccessor(EndOfNetworkConnector);
			}
		}

		// attach each node after its first AND parent
		for(int i = 0; i < nodesVector.size(); i++) {
			FilterNode aFilterNode = (FilterNode) nodesVector.elementAt(i);
			if(aFilterNode.getAndParents().size() > 0) {

				FilterNetworkAtom hisAtom = (FilterNetworkAtom) nodesToAtoms.get(aFilterNode);
				if(hisAtom == null) {
					return false;
				}

				FilterNode firstParent = (FilterNode) aFilterNode.getAndParents().elementAt(0);

				FilterNetworkAtom parentAtom = (FilterNetworkAtom) nodesToAtoms.get(firstParent);
				if(parentAtom == null) {
					return false;
				}

				FilterNetworkConnector postParent = parentAtom.getSuccessor();
				// Each child atom is placed after its first AND parent, by becoming a successor of
				// the connector that follows that parent.
				postParent.addSuccessor(hisAtom);
			}
		}

		// additional AND parents lead into the node's predecessor connector
		for(int i = 0; i < nodesVector.size(); i++) {
			FilterNode aFilterNode = (FilterNode) nodesVector.elementAt(i);
			if(aFilterNode.getAndParents().size() > 1) {

				FilterNetworkAtom hisAtom = (FilterNetworkAtom) nodesToAtoms.get(aFilterNode);
				if(hisAtom == null) {
					return false;
				}

				FilterNetworkConnector preMe = hisAtom.getPredecessor();

				for(int j = 1; j < aFilterNode.getAndParents().size(); j++) {

					FilterNode anotherParent = (FilterNode) aFilterNode.getAndParents().elementAt(j);

					FilterNetworkAtom anotherParentAtom = (FilterNetworkAtom) nodesToAtoms.get(anotherParent);
					if(anotherParentAtom == null) {
						return false;
					}

					// Each further AND parent now leads into the same connector that precedes the
					// child, so the child comes after every one of its AND parents.
					anotherParentAtom.setSuccessor(preMe);
				}
			}
		}

		// or children
		Vector deferredOrChildren = new Vector();
		for(int i = 0; i < nodesVector.size(); i++) {
			FilterNode aFilterNode = (FilterNode) nodesVector.elementAt(i);
			if(aFilterNode.getOrParent() != null) {
				FilterNetworkAtom hisAtom = (FilterNetworkAtom) nodesToAtoms.get(aFilterNode);
				if(hisAtom == null) {
					return false;
				}

				FilterNode orParent = aFilterNode.getOrParent();

				FilterNetworkAtom orParentAtom = (FilterNetworkAtom) nodesToAtoms.get(orParent);
				if(orParentAtom == null) {
					return false;
				}

				FilterNetworkConnector preOrParent = orParentAtom.getPredecessor();
				if(preOrParent != null) {
					// An OR child joins the connector in front of its OR parent, which puts the
					// two side by side as parallel branches.
					preOrParent.addSuccessor(hisAtom);
				} else {
					deferredOrChildren.addElement(aFilterNode);
				}
			}
		}
		// subsequent passes connect the or children whose or parent
		// had no predecessor yet
		while(deferredOrChildren.size() > 0) {
			Vector deferredAgainOrChildren = new Vector();
			for(int i = 0; i < deferredOrChildren.size(); i++) {
				FilterNode aFilterNode = (FilterNode) deferredOrChildren.elementAt(i);

				if(aFilterNode.getOrParent() != null) {
					FilterNetworkAtom hisAtom = (FilterNetworkAtom) nodesToAtoms.get(aFilterNode);
					if(hisAtom == null) {
						return false;
					}

					FilterNode orParent = aFilterNode.getOrParent();

					FilterNetworkAtom orParentAtom = (FilterNetworkAtom) nodesToAtoms.get(orParent);
					if(orParentAtom == null) {
						return false;
					}

					FilterNetworkConnector preOrParent = orParentAtom.getPredecessor();
					if(preOrParent != null) {
						preOrParent.addSuccessor(hisAtom);
					} else {
						deferredAgainOrChildren.addElement(aFilterNode);
					}
				}
			}
			deferredOrChildren = deferredAgainOrChildren;
		}

		if(finalNode != null) {
			FilterNetworkAtom finalNodeAtom = (FilterNetworkAtom) nodesToAtoms.get(finalNode);
			if(finalNodeAtom == null) {
				return false;
			}
			// Marking spreads backward from the final node, so only that node and the atoms that
			// lead to it are marked.
			finalNodeAtom.setMark();

			StartOfNetworkConnector.sweepForward();

			FilterNetworkAtomList newPreTerm = new FilterNetworkAtomList();
			newPreTerm.addElement(finalNodeAtom);
			// The end connector's predecessors are replaced with just the final atom, so the
			// network ends there.
			EndOfNetworkConnector.setPredecessors(newPreTerm);
		} else {
			// Without a final node, every atom that can reach the end connector is marked.
			EndOfNetworkConnector.getPredecessors().setMark();
		}

		return true;
	}



}
