/*
 * Holds one expression between a predecessor and a successor connector. The setters keep the
 * connector's own link lists in step with the atom. setMark spreads a mark backward through the
 * network.
 */
package com.ralnoro.query.models;

/**
 *  An Exceedingly simple structure that forms only the
 *  contents of a FilterNetwork connected list.
 */

public class FilterNetworkAtom implements FilterNetworkConstants {

	protected          FilterNetworkConnector      m_pred;
	protected          FilterNetworkConnector      m_succ;

	protected          boolean              m_mark     = false;
	protected          FilterNetworkAtomExpression  m_contents;

	public FilterNetworkAtom(FilterNode fn) {
		m_pred     = null;
		m_succ     = null;
		m_contents = new FilterNetworkAtomExpression();
		// A new atom's contents start as a one-element expression holding only its filter node.
		m_contents.addElement(fn);
	}
	public String toString() {
		return "FNAtom wrapping" + m_contents.toString();
	}
	/**
	 * The m_mark check stops the recursion at atoms already marked, so shared connectors and
	 * cycles still end. The mark then spreads to every atom feeding this atom's predecessor
	 * connector.
	 */
	public void setMark() {
		if(!m_mark) {
			m_mark = true;
			if(m_pred != null) {
				m_pred.getPredecessors().setMark();
			}
		}
	}
	public boolean isMarked() {
		return m_mark;
	}
	public FilterNetworkConnector getSuccessor() {
		return m_succ;
	}
	public FilterNetworkConnector getPredecessor() {
		return m_pred;
	}
	/**
	 * Unlinks from the old connector before linking to the new one, and passing null only
	 * detaches. setPredecessor below does the same on the other side.
	 */
	public void setSuccessor(FilterNetworkConnector succ) {
		if(m_succ != null) {
			m_succ.removePredecessor(this);
		}
		m_succ = succ;
		if(m_succ != null) {
			m_succ.addPredecessor(this);
		}
	}
	public void setPredecessor(FilterNetworkConnector pred) {
		if(m_pred != null) {
			m_pred.removeSuccessor(this);
		}
		m_pred = pred;
		if(m_pred != null) {
			m_pred.addSuccessor(this);
		}
	}
	public FilterNetworkAtomExpression getContents() {
		return m_contents;
	}
	public FilterNetworkAtomExpression generateRemaindingNetworkContents() {
		FilterNetworkAtomExpression retVal = new FilterNetworkAtomExpression();

		retVal.append(getContents());

		if(getSuccessor() == null) {
			return retVal;
		}
		FilterNetworkAtomExpression followon = getSuccessor().generateRemaindingNetworkContents();
		if(!followon.isEmpty()) {
			// Own contents get parentheses when they have a top-level OR before the AND is added.
			// For example, [A, " OR", B] followed by [C] becomes ["(", A, " OR", B, ")", " AND",
			// C].
			retVal = retVal.appropriatelyWrappedList(" AND");
			retVal.addElement(" AND");
			retVal.append(followon);
		}
		return retVal;
	}
	public void setContents(FilterNetworkAtomExpression newcontent) {
		m_contents = newcontent;
	}
}
