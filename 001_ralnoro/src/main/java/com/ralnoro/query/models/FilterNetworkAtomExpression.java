/*
 * Represents a WHERE-clause fragment as a Vector mixing SQL strings and filter nodes. The and and
 * or methods join two fragments with " AND" or " OR". Before joining, appropriatelyWrappedList
 * puts parentheses around any side that has the other operator at its top level. hasTopLevel
 * decides this by tracking parenthesis depth. For a filter-node element it scans that node's own
 * SQL for the operator word.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.visuals.QueryResource;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  A list of SQL pieces (strings) and filter nodes that forms a WHERE
 *  clause expression.  Combining expressions with AND or OR wraps them
 *  in parentheses where needed.
 */

public class FilterNetworkAtomExpression extends Vector implements FilterNetworkConstants {

	protected static QueryResource bundle = new QueryResource(FilterNetworkAtomExpression.class);

	public FilterNetworkAtomExpression() {
	}
	public FilterNetworkAtomExpression(String initialValue) {
		if(initialValue != null) {
			addElement(initialValue);
		}
	}
	public void dumpout() {
		System.out.println("Result is:");
		for(int i = 0; i < size(); i++) {
			System.out.print(" " + elementAt(i));
		}
		System.out.println(".");
	}
	private boolean isComplex() {
		// a true NetworkAtomExpression should be multiple strings and Nodes
		if(size() > 1) {
			return true;
		}

		return false;
	}
	/**
	 * An empty list gives an empty expression, and a one-atom list returns that atom's own
	 * contents object. Longer lists are folded left, so atoms A, B, C give (A OR B) OR C without
	 * extra parentheses unless a side contains a top-level AND.
	 */
	public static FilterNetworkAtomExpression or(FilterNetworkAtomList atomsToOrIntoExpression) {
		FilterNetworkAtomExpression retVal = new FilterNetworkAtomExpression();

		if(atomsToOrIntoExpression.size() == 0) {
			return retVal;
		}
		FilterNetworkAtomExpression first = atomsToOrIntoExpression.getElement(0).getContents();

		if(atomsToOrIntoExpression.size() == 1) {
			return first;
		} else {
			retVal = first;
			for(int i = 1; i < atomsToOrIntoExpression.size(); i++) {
				FilterNetworkAtomExpression second = atomsToOrIntoExpression.getElement(i).getContents();
				retVal = retVal.or(second);
			}
			return retVal;
		}
	}
	/**
	 * An empty side is dropped, so no dangling " OR" appears. For example, [A, " AND", B] OR [C]
	 * gives ["(", A, " AND", B, ")", " OR", C].
	 */
	public FilterNetworkAtomExpression or(FilterNetworkAtomExpression second) {
		FilterNetworkAtomExpression p1 = this.appropriatelyWrappedList(" OR");
		FilterNetworkAtomExpression p2 = second.appropriatelyWrappedList(" OR");

		if(p1.isEmpty()) {
			return p2;
		}
		if(p2.isEmpty()) {
			return p1;
		}

		FilterNetworkAtomExpression result = new FilterNetworkAtomExpression();
		result.append(p1);
		result.addElement(" OR");
		result.append(p2);

		return result;
	}
	public FilterNetworkAtomExpression and(FilterNetworkAtomExpression second) {
		FilterNetworkAtomExpression p1 = this.appropriatelyWrappedList(" AND");
		FilterNetworkAtomExpression p2 = second.appropriatelyWrappedList(" AND");

		if(p1.isEmpty()) {
			return second;
		}
		if(second.isEmpty()) {
			return this;
		}

		FilterNetworkAtomExpression result = new FilterNetworkAtomExpression();
		result.append(p1);
		result.addElement(" AND");
		result.append(p2);

		return result;
	}
	/**
	 * Checks for empty parts first, so the result never starts, ends or doubles up with " AND".
	 * When all three are non-empty it builds this AND (second AND third).
	 */
	public FilterNetworkAtomExpression and(FilterNetworkAtomExpression second, FilterNetworkAtomExpression third) {

		if(isEmpty()) {
			return second.and(third);
		} else if(third.isEmpty()) {
			return this.and(second);
		} else if(second.isEmpty()) {
			return this.and(third);
		} else {
			FilterNetworkAtomExpression two = second.and(third);
			return this.and(two);
		}
	}
	/**
	 * Only " AND" and " OR" are accepted. Any other verb reports an error through MessageHandler
	 * and returns null.
	 */
	public FilterNetworkAtomExpression appropriatelyWrappedList(String aboutToBeVERBed) {
		if(aboutToBeVERBed.equals(" AND")) {
			if(hasTopLevel(" OR")) {
				return paren();
			} else {
				return this;
			}
		} else {
			if(aboutToBeVERBed.equals(" OR")) {
				if(hasTopLevel(" AND")) {
					return paren();
				} else {
					return this;
				}
			} else {
				MessageHandler.addStaticError(
					bundle.messageString("model.appwrpWithBadParm.txt") + aboutToBeVERBed
				);
			}
		}
		return null;
	}
	private boolean hasTopLevel(String verb) {

		boolean retval = false;
		int parenLevel = 0;

		// Strings "(" and ")" move the depth, and a verb string counts only at depth 0. So ["(",
		// A, " OR", B, ")"] has no top-level OR.
		l1: for(int i = 0; i < size(); i++) {
			Object current = elementAt(i);
			if(current instanceof String) {
				String currentString = (String) current;
				if(currentString.equals("(")) {
					parenLevel++;
				} else if(currentString.equals(")")) {
					parenLevel--;
				} else if(parenLevel == 0) {
					if(currentString.equals(verb)) {
						return true;
					}
				}
			} else if(current instanceof FilterNode) {
				if(parenLevel == 0) {
					FilterNode fn = (FilterNode) current;
					String nodeSQL = fn.generateSQLforThisNodeOnly();

					// The node's SQL is upper-cased and split on spaces, quotes and brackets, so a
					// node whose SQL contains the word or in any case counts as having a top-level
					// OR.
					nodeSQL = nodeSQL.toUpperCase();
					String verbString = verb.trim();

					StringTokenizer st = new StringTokenizer(nodeSQL, " '()\"[]{}|^.");
					while(st.hasMoreTokens()) {
						String currentToken = st.nextToken();
						if(currentToken.equals(verbString)) {
							return true;
						}
					}
				}
			} else {
				// nop - we simply ignore objects we are unhappy with
			}
		}

		return retval;
	}
	private FilterNetworkAtomExpression paren() {
		FilterNetworkAtomExpression ret = new FilterNetworkAtomExpression();

		ret.addElement("(");
		ret.append(this);
		ret.addElement(")");

		return ret;
	}
	/**
	 * Copies element references one by one onto this list, so the filter nodes themselves are
	 * shared with newstuff.
	 */
	public void append(FilterNetworkAtomExpression newstuff) {
		for(int i = 0; i < newstuff.size(); i++) {
			addElement(newstuff.elementAt(i));
		}
	}
}
