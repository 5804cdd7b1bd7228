package com.ralnoro.query.models;

import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

/** This class represents a basic boolean/term node in the query filter network.
 *  A FilterNetworkConnector marks either the beginning of a boolean network
 *  (marked by parentheses) or a single 'AND' expression.
 *  FilterNetworkConnectors and FilterNetworkAtoms are connected to form
 *  queried filter 'networks.'
 *
 */
public class FilterNetworkConnector implements FilterNetworkConstants {
    /** a list of the predecessor atoms of this connector */
    protected FilterNetworkAtomList m_predAtoms = new FilterNetworkAtomList();

    /** a list of the successor atoms of this connector */
    protected FilterNetworkAtomList m_succAtoms = new FilterNetworkAtomList();

    /** the expression making up this connector */
    protected FilterNetworkAtomExpression m_contents = new FilterNetworkAtomExpression();

    /**
     * Lazily filled by the bundle initializer below; it must be declared before the bundle so it
     * is still null when the bundle is built.
     */

    /**
     * Built once per class load.
     */
    protected static QueryResource bundle =
            new QueryResource(FilterNetworkConnector.class);

    /** constructor */
    public FilterNetworkConnector() {};

    /** constructor
     * @param pred the predecessor atom of this connector
     */
    public FilterNetworkConnector(FilterNetworkAtom pred) {
        this();
        // Linking through the atom lets the atom record this connector as its successor; pred must
        // not be null.
        pred.setSuccessor(this);
    }

    /** get the contents of this connector
     * @return the contents of this connector
     */
    public FilterNetworkAtomExpression getContents() {
        return m_contents;
    }

    /** generate a SQLExpression corresponding to the remainder of the filter network below this connector
     * @return a SQLExpression representing the network below this connector
     */
    public FilterNetworkAtomExpression generateRemaindingNetworkContents() {
        FilterNetworkAtomExpression retVal = null;

        FilterNetworkAtomList succs = getSuccessors();

        // if no successors, return the contents
        if (succs.size() == 0) {
            return getContents();
        } else if (succs.size() == 1) {
            // if one successor, return "<mycontents> AND (successor)
            retVal = new FilterNetworkAtomExpression();
            // Empty contents add nothing, so the result starts with the successor's part and has
            // no leading AND.
            if (!getContents().isEmpty()) {
                retVal.append(getContents().appropriatelyWrappedList(FN_AND));
                retVal.addElement(FN_AND);
            }
            // Recursion through atoms has no visited check, so a cycle in the network would never
            // end.
            FilterNetworkAtomExpression temp2 = succs.getElement(0).generateRemaindingNetworkContents();
            retVal.append(temp2.appropriatelyWrappedList(FN_AND));
            return retVal;

        } else {
            // if multiple successors, return "<mycontents> AND (successors)"
            retVal = new FilterNetworkAtomExpression();

            // With contents A and successors B and C, the result is A AND ( B OR C ), each part
            // wrapped as needed for its operator.
            if (!getContents().isEmpty()) {
                retVal.append(getContents().appropriatelyWrappedList(FN_AND));
                retVal.addElement(FN_AND);
            }

            // add a left paren
            retVal.addElement(FN_LPAREN);

            for (int i = 0; i < succs.size(); i++) {
                FilterNetworkAtomExpression temp = succs.getElement(i).generateRemaindingNetworkContents();
                retVal.append(temp.appropriatelyWrappedList(FN_OR));
                // The OR goes only between elements, so two successors give one OR and one
                // successor would give none.
                if (i < succs.size() -1 ) {
                    retVal.addElement(FN_OR);
                }
            }
            // and add right paren too!
            retVal.addElement(FN_RPAREN);
        }

        return retVal;

    } // generateRemaindingNetworkContents()

    /** count the number of nodes from this connector forward, not counting nodes already traversed */
    public int NetworkConnectorNodeCount(Vector traversedList) {
        int currentCount = 0;
        // The shared traversedList stops a connector reached by several paths from being counted
        // twice and ends cycles.
        if (traversedList.contains(this))
        {
            return currentCount;
        }
        traversedList.addElement(this);
        currentCount = 1; // this node
        // Only connectors are counted; the atoms between them add nothing, and atoms with no
        // successor end that branch.
        for (int i=0;i<getSuccessors().size();i++) {
            FilterNetworkAtom childAtom = getSuccessors().getElement(i);
            FilterNetworkConnector child = childAtom.getSuccessor();
            if(child != null) {
                currentCount += child.NetworkConnectorNodeCount(traversedList);
            }
        } //for
        return currentCount;
    }

    /** set the contents of this connector */
    public void setContents(FilterNetworkAtomExpression newcontent) {
        m_contents = newcontent;
    }


    /** get the list of successor atoms of this connector */
    public FilterNetworkAtomList getSuccessors() {
        return m_succAtoms;
    }

    /** get the list of predecessor atoms of this connector */
    public FilterNetworkAtomList getPredecessors() {
        return m_predAtoms;
    }


    /** set the list of successor atoms of this connector */
    public void setSuccessors(FilterNetworkAtomList newlist) {
        m_succAtoms = newlist;

        // The list is adopted as given, not copied, and every atom in it is pointed back at this
        // connector.
        FilterNetworkAtomList atoms = (FilterNetworkAtomList) newlist.clone();
        for (int i = 0; i < atoms.size(); i++) {
            atoms.getElement(i).setPredecessor(this);
        }
    }

    /** set the list of predecessor atoms of this connector */
    public void setPredecessors(FilterNetworkAtomList newlist) {
        m_predAtoms = newlist;

        // Each atom in the new list gets this connector as its successor; the previous atoms are
        // not unlinked.
        FilterNetworkAtom[] atoms = new FilterNetworkAtom[newlist.size()];
        for (int i = 0; i < atoms.length; i++) {
            atoms[i] = newlist.getElement(i);
        }
        for (int i = 0; i < atoms.length; i++) {
            atoms[i].setSuccessor(this);
        }
    }

    /** get the first successor in the list */
    public FilterNetworkConnector getFirstSuccessorConnector()
    {
        // An empty successor list is reported as an error and null is returned, so callers must
        // check for null.
        if (getSuccessors().size() < 1)
        {
            // no successors available, something wrong in the network.
            // Show Error
            MessageHandler.addStaticError(bundle.messageString("model.getFSCTermNode.txt"));
            return null;
        }
        return getSuccessors().getElement(0).getSuccessor();
    }

    /** remove a predecessor atom from this connector */
    public void removePredecessor(FilterNetworkAtom atom) {
        m_predAtoms.removeIfFound(atom);
    }

    /** remove a successor atom from this connector */
    public void removeSuccessor(FilterNetworkAtom atom) {
        m_succAtoms.removeIfFound(atom);
    }

    /** add a predecessor atom */
    public void addPredecessor(FilterNetworkAtom atom) {
        // addNoDupe and the identity check keep repeated calls from adding the atom twice or
        // relinking it.
        m_predAtoms.addNoDupe(atom);
        if(atom.getSuccessor() != this) atom.setSuccessor(this);
    }

    /** add a successor atom */
    public void addSuccessor(FilterNetworkAtom atom) {
        m_succAtoms.addNoDupe(atom);
        // Checking before setting avoids a redundant call when the atom already points here.
        if(atom.getPredecessor() != this) atom.setPredecessor(this);
    }

    /** sweeps the filter network forward from this connector, removing unmarked successor atoms */
    public void sweepForward() {
        if(getSuccessors() == null) return;

        // Walking backwards keeps the remaining indexes valid while unmarked atoms are removed.
        for(int i=getSuccessors().size()-1;i >= 0; i--) {
            if (getSuccessors().getElement(i).isMarked() == false) {
                removeSuccessor(getSuccessors().getElement(i));
            } else if(getSuccessors().getElement(i).getSuccessor() != null) {
                // Only marked atoms are followed, so a removed atom's downstream part is not swept
                // from here.
                getSuccessors().getElement(i).getSuccessor().sweepForward();
            }
        }

    } // sweepForward()
} // FilterNetworkConnector
