package com.ralnoro.query.models;

/**
 * The join types of a <code>Join</code>.
 * <p>
 * The numbers are the ones the parser stores on a JOIN token, the SQL logic turns into
 * "INNER JOIN", "LEFT JOIN", "RIGHT JOIN" and "FULL JOIN", and the join views use for their
 * radio buttons and join lines (0 to 3 in that order). Cross and union joins carry no join
 * relationships.
 */
public interface JoinConstants
{
	/** [INNER] JOIN: only the matching rows of both tables. */
	static public final int INNER_JOIN = 0;

	/** LEFT [OUTER] JOIN: all the rows of the left table. */
	static public final int LEFT_JOIN = 1;

	/** RIGHT [OUTER] JOIN: all the rows of the right table. */
	static public final int RIGHT_JOIN = 2;

	/** FULL [OUTER] JOIN: all the rows of both tables. */
	static public final int FULL_JOIN = 3;

	/** CROSS JOIN: every row of one table with every row of the other. */
	static public final int CROSS_JOIN = 4;

	/** UNION JOIN. */
	static public final int UNION_JOIN = 5;
}
