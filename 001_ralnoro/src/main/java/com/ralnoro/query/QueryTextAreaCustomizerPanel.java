/*
 * Adds nothing to the query string panel beyond passing its string argument on.
 */
package com.ralnoro.query;

public class QueryTextAreaCustomizerPanel extends QueryStringCustomizerPanel {
	public QueryTextAreaCustomizerPanel(String s) { super(s); }
}
