package com.ralnoro.query.models;

import com.ralnoro.query.Query;

/**
 * One entry of the FROM chain of the query: a table, the type of the join that brings it in,
 * and whether it starts a new join group.
 * <p>
 * A join that starts a new group is separated from the text before it by a comma. Any other
 * join is joined to the tables before it in its group, with the join relationships between
 * them as its ON condition. The table relationships are the joins whose tables share a join
 * relationship with this join's table; <code>JoinList</code> orders each group by them.
 */
public class Join extends StandardModel implements JoinConstants
{
	// The version for object serialization
	static final long serialVersionUID = 6022417235360416173L;

	/** The table this join brings into the query. */
	protected Table m_table;

	/** One of the JoinConstants join types; INNER_JOIN by default. */
	protected int m_joinType = INNER_JOIN;

	/** True when this join starts a new join group. */
	protected boolean m_bNewJoinGroup = true;

	/**
	 * The join relationships between this join's table and the tables before it in its
	 * group. Null for a join that starts a group once JoinList.setAllRelationships has run.
	 */
	protected JoinRelationshipList m_relationships = new JoinRelationshipList();

	/** The joins whose tables share a join relationship with this join's table. */
	protected JoinList m_tableRelationships = new JoinList();


	/**
	 * Constructor for the join of a table just added to the query. The join starts its own
	 * group, is an inner join and has no relationships yet.
	 *
	 * @param query The query the table belongs to.
	 * @param table The table this join brings in.
	 */
	public Join(Query query, Table table)
	{
		super(query);
		m_table = table;
	}

	/**
	 * Gives the join type for a join written from the other side: when the two tables were
	 * added in the reverse of their order in the SQL text, a LEFT join becomes a RIGHT join and
	 * a RIGHT join a LEFT join. Every other type stays as it is.
	 *
	 * @param joinType The join type as written in the SQL text.
	 * @param flipped  True when the tables were added in reverse order.
	 * @return The join type for the join of the table added last.
	 */
	public static int calculateJoinType(int joinType, boolean flipped)
	{
		// With flipped true, LEFT_JOIN (1) becomes RIGHT_JOIN (2) and RIGHT_JOIN becomes
		// LEFT_JOIN. INNER, FULL, CROSS and UNION keep their type whichever way the tables were
		// added.
		if (flipped)
		{
			if (joinType == LEFT_JOIN)
				return RIGHT_JOIN;
			if (joinType == RIGHT_JOIN)
				return LEFT_JOIN;
		}
		return joinType;
	}

	/** Returns the table of this join. */
	public Table getTable()
	{
		return m_table;
	}

	/** Returns the join type, one of the JoinConstants join types. */
	public int getJoinType()
	{
		return m_joinType;
	}

	/**
	 * Sets the join type. No change is queued: the views that change it redraw themselves.
	 *
	 * @param joinType One of the JoinConstants join types.
	 */
	public void setJoinType(int joinType)
	{
		// The value is not checked against the six JoinConstants types; any int is stored.
		m_joinType = joinType;
	}

	/** Returns true when this join starts a new join group. */
	public boolean getNewJoinGroupValue()
	{
		return m_bNewJoinGroup;
	}

	/** Sets whether this join starts a new join group. */
	public void setNewJoinGroupValue(boolean bNewJoinGroup)
	{
		// Changing the group flag alone leaves m_relationships as it is; it becomes null only
		// through JoinList.setAllRelationships.
		m_bNewJoinGroup = bNewJoinGroup;
	}

	/**
	 * Returns the join relationships between this join's table and the tables before it in its
	 * group; may be null for a join that starts a group.
	 */
	public JoinRelationshipList getRelationships()
	{
		return m_relationships;
	}

	/** Sets the join relationships of this join; null for a join that starts a group. */
	public void setRelationships(JoinRelationshipList relationships)
	{
		// The list is stored, not copied, so later changes the caller makes to it show in this
		// join.
		m_relationships = relationships;
	}

	/** Returns the joins whose tables share a join relationship with this join's table. */
	public JoinList getTableRelationships()
	{
		return m_tableRelationships;
	}

	/** Sets the joins whose tables share a join relationship with this join's table. */
	public void setTableRelationships(JoinList tableRelationships)
	{
		// Stored as given. The copy in clone is the only place this join takes its own list.
		m_tableRelationships = tableRelationships;
	}

	/**
	 * The copy shares the table and the elements of both lists with this join, but holds lists
	 * of its own, so regrouping a copied JoinList empties and refills only the copies' lists.
	 */
	public synchronized Object clone() throws CloneNotSupportedException
	{
		Join newJoin = (Join) super.clone();
		// A null list stays null in the copy, as it is for a group-starting join after
		// setAllRelationships.
		if (m_relationships != null)
			newJoin.m_relationships = (JoinRelationshipList) m_relationships.clone();
		if (m_tableRelationships != null)
			newJoin.m_tableRelationships = (JoinList) m_tableRelationships.clone();
		return newJoin;
	}
}
