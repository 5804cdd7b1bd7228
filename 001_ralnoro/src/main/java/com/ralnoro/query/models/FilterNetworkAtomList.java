/*
 * A Vector of atoms whose helpers cast elements, skip duplicates already present, and mark each
 * atom, which also marks the atoms behind it.
 */
package com.ralnoro.query.models;

import java.util.Vector;

/**
 *  A list of FilterNetworkAtoms with helpers used by the network
 *  simplification.
 */

public class FilterNetworkAtomList extends Vector implements FilterNetworkConstants {
	public FilterNetworkAtom getElement(int i) {
		return (FilterNetworkAtom) elementAt(i);
	}
	public void addNoDupe(FilterNetworkAtom atom) {
		if(!contains(atom)) {
			addElement(atom);
		}
	}
	/**
	 * Removes only the first equal element and does nothing if the atom is absent.
	 */
	public void removeIfFound(FilterNetworkAtom atom) {
		removeElement(atom);
	}
	public void setMark() {
		for(int i = 0; i < size(); i++) {
			((FilterNetworkAtom) elementAt(i)).setMark();
		}
	}
}
