/*
 * Describes a join between a table and a foreign table by their qualified names, parallel arrays
 * of qualified column names on each side, a join type, a mapping kind and an enforced flag. The
 * constructors set only the names and flags; the column arrays stay null until setColumnNames and
 * setForeignColumnNames are called. The two getComparisonDetails methods then turn the column
 * pairs into a join condition, either as a tree of CompoundExpressions over PhysicalColumns or as
 * unparsed text.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.JoinConstants;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;

/** 

<p>==========================================================================================</p>
<p>Base class for any table to table relationship defined between two tables.</p>
<p>==========================================================================================</p>
*/ 
public class Relationship implements JoinConstants{

	/**
	 * Mapping kinds are distinct single bits (1, 2, 4, 8, 16); setMapping stores whatever int it
	 * is given without checking it against these.
	 */
	static public final int REL_UNKNOWN = 0x00000001;
	static public final int REL_ONE_TO_ONE = 0x00000002;
	static public final int REL_ONE_TO_MANY = 0x00000004;
	static public final int REL_MANY_TO_MANY = 0x00000008;
	static public final int REL_MANY_TO_ONE = 0x00000010;

	protected String m_strQualifiedTable;
	protected String[] m_strQualifiedColumns;
	protected String m_strQualifiedForeignTable;
	protected String[] m_strQualifiedForeignColumns;
	protected int m_joinType;
	protected int m_mapping;
	protected boolean m_fRelationshipEnforced;




public Relationship (String strQualifiedTable, 
					 String strQualifiedForeignTable) {
	 m_strQualifiedTable = strQualifiedTable;
	 m_strQualifiedForeignTable = strQualifiedForeignTable;
	 // The two-name constructor starts with join type 0, mapping REL_UNKNOWN and enforcement on;
	 // the other constructor takes all three from the caller.
	 m_joinType = 0;
	 m_mapping = REL_UNKNOWN;
	 m_fRelationshipEnforced = true;
}

public Relationship (String strQualifiedTable, 
					String strQualifiedForeignTable,
					int joinType,
					int mapping,
					 boolean fRelationshipEnforced) {
	 m_strQualifiedTable = strQualifiedTable;
	 m_strQualifiedForeignTable = strQualifiedForeignTable;
	 m_joinType = joinType;
	 m_mapping = mapping;
	 m_fRelationshipEnforced = fRelationshipEnforced;
}

public String getTableName() {
	return m_strQualifiedTable;
}

public void setTablename (String strQualifiedTable) {
	m_strQualifiedTable = strQualifiedTable;
}

public String[] getColumnNames() {
	return m_strQualifiedColumns;
}

public void setColumnNames (String[] strQualifiedColumns) {
	m_strQualifiedColumns = strQualifiedColumns;
}

public String getForeignTableName() {
	return m_strQualifiedForeignTable;
}

public void setForeignTablename (String strQualifiedForeignTable) {
	m_strQualifiedForeignTable = strQualifiedForeignTable;
}

public String[] getForeignColumnNames() {
	return m_strQualifiedForeignColumns;
}

public void setForeignColumnNames(String[] strQualifiedForeignColumns) {
	m_strQualifiedForeignColumns = strQualifiedForeignColumns;
}

public int getRelationshipType() {
	return m_joinType;
}

public void setjoinType (int joinType) {
	m_joinType = joinType;
}


public int getMapping() {
	return m_mapping;
}


public void setMapping (int mapping) {
	m_mapping = mapping;
}

public boolean isRelationshipEnforced() {
	return m_fRelationshipEnforced;
}

public void setIsRelationshipEnforced(boolean fRelationshipEnforced) {
	m_fRelationshipEnforced = fRelationshipEnforced;
}

/**
 * Always 4, whatever the join type, mapping or columns are.
 */
public int getComparisonType () {
	return 4;
}

public Expression getComparisonDetails(DataSource dataSource, Table table, Table foreignTable) {
	Expression completeExpression = null;

	// Walks the local columns and reads the foreign array at the same position, so both arrays
	// must be set and the foreign one at least as long; names are resolved through
	// dataSource.getColumn and bound to the given table objects.
	for (int index = 0; index < m_strQualifiedColumns.length; index++) {
		Column leftColumn = new PhysicalColumn( table, dataSource.getColumn(m_strQualifiedColumns[index]));
		Column rightColumn = new PhysicalColumn( foreignTable, dataSource.getColumn(m_strQualifiedForeignColumns[index]));
		Expression leftExpression = new ColumnExpression(leftColumn);
		Expression rightExpression = new ColumnExpression(rightColumn);
		Expression newExpression = new CompoundExpression (dataSource, leftExpression, "=", rightExpression);
		// The first pair becomes the expression itself and each later pair is ANDed onto the left,
		// so pairs (A, X), (B, Y), (C, Z) give ((A = X AND B = Y) AND C = Z); with no pairs null
		// is returned.
		if (completeExpression == null)
			completeExpression = newExpression;
		else
			completeExpression = new CompoundExpression (dataSource, completeExpression, "AND", newExpression);
	}
	
	return  completeExpression;
}

public Expression getComparisonDetails() {
String strOnCondition = "";
	// Builds the join condition as text from the column name pairs, joined by AND.
	for (int index = 0; index < m_strQualifiedColumns.length; index++) {
		// The separator goes in only once text exists, so pairs (A, X) and (B, Y) yield "A = X AND
		// B = Y"; no DataSource lookup happens here, and with no pairs the UnparsedExpression
		// carries no condition text.
		if ( strOnCondition.length() > 0 )
			strOnCondition += " AND ";
		strOnCondition += m_strQualifiedColumns[index] + " = " + m_strQualifiedForeignColumns[index];
	}
	
	return  new UnparsedExpression(strOnCondition);
}


	
}
