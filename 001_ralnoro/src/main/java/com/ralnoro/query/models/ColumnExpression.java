package com.ralnoro.query.models;

import com.ralnoro.query.QueryConfiguration;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

/**
 * Expression class that wraps a single Column.
 */
public class ColumnExpression extends Expression 
{
	/**
	 * Resource bundle for the error messages reported through MessageHandler.
	 */
	static QueryResource bundle = new QueryResource(ColumnExpression.class);
	
	/**
	 * May be null after the no-argument constructor; most methods check for that and return a
	 * neutral value.
	 */
	protected
	Column m_baseColumn = null;


    /**
    * The clone method
    *
    * @return a Clone of the model.
    */
	@Override
	public Object clone()	throws CloneNotSupportedException
	{
		// Goes through the copy constructor, so the clone shares the same base column object
		// rather than copying it.
		return(new ColumnExpression(this));
	}


	
    /**
	* Null constructor.
	*
    */
    public ColumnExpression() {
    	super();
	}


    /**
	* Normal constructor.
	*
	* @param col
    */
	public ColumnExpression(Column col)
	{
		m_baseColumn = col;
	}


    /**
	* Copy constructor.
	*
	* @param exp
    */
	public ColumnExpression(ColumnExpression exp)
	{
		super(exp);
		// The column reference is shared, not cloned.
		m_baseColumn = exp.getColumn();
	}



    /**
    * Updates this Expression to be consistent with the data source.
    * Function used to update the internal structures when for example the physical names
    * have changed.
    *
    * @param dataSource       The data source.
    * @param mapData          The refresh mapping table.
    */
    public void refresh( DataSource dataSource, RefreshMapTable mapData)
    {
        // Only physical columns carry refresh state; other column kinds are left as they are.
        if ((m_baseColumn != null) && (m_baseColumn instanceof PhysicalColumn))
        {
            ((PhysicalColumn)m_baseColumn).refresh(dataSource, mapData);
        }
        return;
    }


    /**
    * Updates mapData with the default refresh mapping for this object.
    *
    * @param dataSource       The data source.
    * @param mapData          The refresh mapping table to augment.
    */
    public void getDefaultRefreshMapping(DataSource dataSource, RefreshMapTable mapData)
    {
        if ((m_baseColumn != null) && (m_baseColumn instanceof PhysicalColumn))
        {
            ((PhysicalColumn)m_baseColumn).getDefaultRefreshMapping(dataSource, mapData);
        }
		return;
    }


	
	@Override
	public ColumnList getReferencedColumns()
	{
		// Returns null, not an empty list, when there is no base column, so callers adding the
		// result must tolerate null.
		ColumnList list = new ColumnList( 1 );
		if (m_baseColumn != null) 
		{
			list.addElement( m_baseColumn );
			return( list );
		}
		else
		{
			return null;
		}
	}



	@Override
	public int	getDataType()
	{
		// A type of 0 means no type bits set, the same value ColumnStar reports.
		if (m_baseColumn == null)
		{
			return 0;
		}
		return m_baseColumn.getDataType();
	}
	
	
	
	
    /**
     * Expression returns nulls if the base column is nullable.
     * 
     * @return True if nulls can be returned.
     */
    public boolean returnsNulls()
    {
        if (m_baseColumn == null)
       {
            // Reports the uninitialised expression but still answers false instead of throwing.
            MessageHandler.addStaticError(bundle.messageString("model.uninstColExpr.txt")); 
            return false;
        }
        return m_baseColumn.isNullable();
    }


	/**
	* Returns the name of the base column.
    *
    * @return name of the base column.
    */
	@Override
	public String 	toString()
	{
		// No null check here, unlike the other methods: an unset base column throws
		// NullPointerException.
		return m_baseColumn.getName();
	}

	
    /**
	* Translate into SQL. This ColumnExpression converts
	* to the underlying base column.
    *
    * @param sqlLogic SQL Generator
    * @param declareOrReference Phase indicator
    *
    * @return String generated SQL.
    */
	@Override
	public String generateSQL(SqlLogic sqlLogic, int declareOrReference)
	{
		String retString = null;
		if (m_baseColumn == null)
		{
			MessageHandler.addStaticError(bundle.messageString("model.bugColExpr.txt")); 
			// Returns a visible marker string so the broken SQL is obvious rather than silently
			// empty.
			return "BASE COLUMN MISSING!!!";
		}
		else
		{
			// we have a column
			//allow alias substitution in the select phase.
			if (declareOrReference == 2)
			{
				// Phase 2 is the select phase, where a previously declared alias may stand in for
				// the column.
				retString = super.getAlias( sqlLogic );
			}
			if (retString == null)
			{
				// Used in every other phase, and in phase 2 when no alias exists.
				retString = sqlLogic.genColumnName(m_baseColumn);
			}
		   	return retString;
		}
	}




	/**
	* Return a list of the possible distinct values that this ColumnExpression
	* can hold.
    *
    * @return Vector distinct value list.
    */
	public Vector getDistinctValues()
	{
        int maxDistinctValues;
        
        // Configuration decides whether the distinct value list is capped; by default it is not.
        boolean bLimitDistinctValuesReturned = 
                    QueryConfiguration.getConfigurationBoolean(
                                "Queries.DistinctValues.MaximumToReturnSpecified.notrans", false);
        if (bLimitDistinctValuesReturned) {
            // Cap defaults to 250 values when the setting is enabled but no number is configured.
            maxDistinctValues = 
                    QueryConfiguration.getConfigurationInt("Queries.DistinctValues.MaximumReturned.num.notrans", 
                                                            250);
        }
        else {
            // Uncapped path does not check for a null base column.
            return m_baseColumn.getDistinctValues();
        }
        
		return getDistinctValues(maxDistinctValues);
	}


	/**
	* Return a list of possible distinct values that this ColumnExpression
	* can hold.
    *
    * @param nSetSize how many values to return.
    * @return Vector distinct value list.
    */
	public Vector getDistinctValues(int nSetSize)
	{
		if (m_baseColumn != null)
		{
			return( m_baseColumn.getDistinctValueSet(nSetSize) );
		}
		return( null );
	}


	/**
	* Return true if the user can ask for distinct values.
    *
    * @return               indicating whether or not the user can ask for distinct value list.
    */
	public boolean supportsDistinctValues()
	{
		// An unset base column never supports distinct values.
		if (m_baseColumn != null)
		  return m_baseColumn.supportsDistinctValues();

		return ( false );
	}


	/**
	* Function to return a vector of the next set of distinct values after the most recently obtained set.
	* Used for iterating through values with getDistinctValues(int). 
    *
    * @param   nSetSize size of the set
    * @return  distinct value list.
	*
    */
    public Vector getNextValueSet(int nSetSize)
    {
		// Paging continues from the base column's last fetched set, so it must follow
		// getDistinctValues(int).
		if (m_baseColumn != null)
		{
			return( m_baseColumn.getNextValueSet(nSetSize) );
		}
		return( null );
    }


    /**
     * Function to check if there are any remaining column distinct values to obtain.
     * If the method getDistinctValues(int) has been called one (or
     * possibly more) times this method will tell you if there are further values.
     *
     * @return True if there are indeed more values yet to return.
     *
     */
    public boolean isThereAnotherDistinctValue()
    {
		if (m_baseColumn != null)
		{
			return( m_baseColumn.isThereAnotherDistinctValue() );  	
		}
		return( false );
    }


	

	public Column getColumn()
	{
		return m_baseColumn;
	}

	
	public void setColumn(Column col)
	{
		m_baseColumn = col;
	}


}
