package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;

/**
 * A JoinRelationship is an ordered pair of Table objects from a JoinList object.
 * One Table is designated as a "left" Table and the other as a "right" 
 * Table. A JoinRelationship can be assigned a comparisonType for the comparison
 * between the left and right Table
 */
public class JoinRelationship extends StandardModel implements JoinConstants
{
	public static final String comparsionTypeProperty = "comparisonType";
	public static final String comparsionDetailsProperty = "comparisonDetails";

	public static final String leftTableProperty = "leftTable";
	public static final String rightTableProperty = "rightTable";
	
	protected Table m_leftTable;
   protected Table m_rightTable;
   
   protected String m_strCorrelationName;
   protected int  m_nComparisonType;

   protected Expression m_onCondition;

   protected ColumnList m_columnList;
	
    // when set and not empty, returned instead of the columns of both tables
    protected ColumnList m_aliasedColumnList = null;
    
    protected boolean m_flipOuterJoin = false;
		    
	/**
	* Constructor, builds an "=" comparison between two columns.
	*/
    public JoinRelationship(Query query, Column left, Column right)
	{
		super(query);
		// Builds an "=" function for the data type of the left column; the right column's type is
		// not checked.
		Function fun = query.getDataSourceFunction(12, "=", left.getDataType(), 32768, 2);
		ExpressionList eList = new ExpressionList(2);
		eList.addElement(new ColumnExpression(left));
		eList.addElement(new ColumnExpression(right));
		Expression detail = new CompoundExpression(fun, eList);
		// comparison type 4 takes the expression as its condition
		initialize(left.getParent(), right.getParent(), 4, detail);
	}
	/**
	* Constructor, specify two Table's, a comparsionType and detail.
	*/
	public JoinRelationship(Query query, Table left, Table right, int comparisonType, String detail)
	{
		super(query);
		Expression exp = Expression.createInstance(query, detail);		
		initialize(left, right, comparisonType, exp);
	}
	/**
	* Constructor, specify two Table's, a comparsionType and detail.
	*/
	public JoinRelationship(Query query, Table left, Table right, int comparisonType, Object detail)
	{
		super(query);
		initialize(left, right, comparisonType, detail);
	}
	protected void initialize(Table left, Table right, int comparisonType, Object detail)
	{	
		setLeftTable(left);
		setRightTable(right);
		modifyJoinRelationship(comparisonType, detail);
	}


	/**
	* Get the JoinRelationship's correlation name.
	*/
	public String getName()
	{
		return m_strCorrelationName;
	}
	/**
	* Always returns null, explicit tables are not allowed in a JoinRelationship
	*/
	public Table[] getTables()
	{
		return null;
	}


	public int getColumnCount()
	{
    	int c = 0;
    	// A null or empty alias list means the columns of both tables are used. Example: tables
    	// with 3 and 4 columns give a count of 7.
    	if(m_aliasedColumnList == null || m_aliasedColumnList.size() == 0)
    		c = m_leftTable.getColumnCount() + m_rightTable.getColumnCount();
    	else
    		c = m_aliasedColumnList.size();
    	return c;
    }
	
    public ColumnList getColumns()
    {
        ColumnList list = null;
        if(m_aliasedColumnList == null || m_aliasedColumnList.size() == 0)
        {
        	// A new list is built on each call when no aliases are set. The alias list, when
        	// present, is returned itself and not copied.
        	list = new ColumnList();
            ColumnList listLeft = m_leftTable.getColumns();
            for (int i = 0; i < m_leftTable.getColumnCount(); i++)
            {
                list.addElement(listLeft.elementAt(i));
            }
            ColumnList listRight = m_rightTable.getColumns();
            for (int i = 0; i < m_rightTable.getColumnCount(); i++)
            {
                list.addElement(listRight.elementAt(i));
            }
        }
        else
        	list = m_aliasedColumnList;
        return list;
    }
    
	/**
	* Modify the join relationship based on comparsionType and any details.
	*/
	public void modifyJoinRelationship(int comparisonType, Object comparisonDetails)
	{
		// set the m_nComparisonType and fire a change event
		int oldType = m_nComparisonType;
		m_nComparisonType = comparisonType;
		// Types 1 and 2 keep any earlier m_onCondition. getComparisonDetails returns null for
		// them, so the stored value is ignored.
		if(m_nComparisonType == 1 || m_nComparisonType == 2)
		{
			// types 1 and 2 carry no comparison details
		}
		else if(m_nComparisonType == 4)
		{
			if((comparisonDetails instanceof Expression) == false)
			{
			}
			// The cast throws ClassCastException when the detail is not an Expression; a null
			// detail is stored as null.
			m_onCondition = (Expression)comparisonDetails;
		}
		else if(m_nComparisonType == 5)
		{
			m_onCondition = (Expression)comparisonDetails;

		}
		// The event carries the old type; the new type has already been stored by the time it is
		// queued.
		queueDataChange(PCA_JOINS, "comparisonType", new Integer(oldType));
	}
	

		
	/**
	* Get the left Table of the join relationship.
	*/
	public Table getLeftTable()
	{
		return m_leftTable;
	}
	/**
	* Set the left Table of the join relationship.
	*/
	public void setLeftTable(Table newLeftTable)
	{
		// The change is queued with the old table before the field is assigned.
		queueDataChange(PCA_JOINS, "leftTable", m_leftTable);		
		m_leftTable = newLeftTable;
	}
	
	/**
	* Get the right Table of the join relationship.
	*/
	public Table getRightTable()
	{
		return m_rightTable;
	}
/**
* Set the right Table of the join relationship.
*/
	public void setRightTable(Table newRightTable)
	{
		queueDataChange(PCA_JOINS, "rightTable", m_rightTable);		
		m_rightTable = newRightTable;
	}
	
	/**
	* Get the JoinRelationship's comparsionType value.
	*/
	public int getComparisonType()
	{
		return m_nComparisonType;
	}
	/**
	* Get the JoinRelationship's comparsionDetails Object.
	*/
	public Expression getComparisonDetails()
	{
		if(m_nComparisonType == 1 || m_nComparisonType == 2)
		{
			return null;
		}
		else if(m_nComparisonType == 4)
		{
			return m_onCondition;
		}
		else if(m_nComparisonType == 5)
		{
			return m_onCondition;
		}		
		return null;
	}		
	public void setComparisonDetails(Expression onOrColumnList)
	{
		queueDataChange(PCA_JOINS, "comparisonDetails", m_onCondition);		
		m_onCondition = onOrColumnList;
	}
	public String toString()
	{
		// Types other than 4 and 5 give null details, so toString returns an empty string for
		// them.
		Expression details = getComparisonDetails();
		if(details == null)
			return "";
		return details.generateSQL(getSqlLogic(), 1);
	}
}
