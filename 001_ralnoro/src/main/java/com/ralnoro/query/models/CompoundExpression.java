package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.parser.ParserException;
import com.ralnoro.query.visuals.QueryResource;

import java.util.Vector;

/**
 * Expression class that applies a Function to a list of parameter Expressions.
 */
public class CompoundExpression extends Expression 
{
	/**
	 * Resource bundle for error and display messages.
	 */
	static QueryResource bundle = new QueryResource(CompoundExpression.class);
	
	
	/**
	* The Function property refers to the reference Function that calculates the
    * result of this CompoundExpression.
    *
	*/
	protected
	Function m_function = null;


	/**
	* The LogicalNegation property tells whether this CompoundExpression is negated.
    *
	*/
	protected
	boolean m_bLogicalNegation = false;



	/**
	* The Parameter property is a container for a list of parameter expressions used
    * to calculate this Function.
    *
	*/
	protected
	ExpressionList	m_parameters = new ExpressionList();


	
	/**
	* Normal constructor for a function with an expression list
	*
	* @param function
	* @param parameters
	 */
	public CompoundExpression( Function function, ExpressionList parameters )
	{
		// we assume that there is an expression list to start with
		m_function = function;
		// The given list is stored as is, not copied, so later changes by the caller show up here.
		m_parameters = parameters;
	}
	

	
	/**
	* Normal constructor for a function with a single parameter
	*
	* @param function
	* @param parm1
	 */
	public CompoundExpression( Function function, Expression parm1 )
	{
		m_function = function;
		m_parameters = new ExpressionList();
		m_parameters.addElement( parm1 );
	}


	/**
	* Normal constructor for a function with a two parameters
	*
	* @param function
	* @param parm1
	* @param parm2
	 */
	public CompoundExpression( Function function, Expression parm1, Expression parm2 )
	{
		m_function = function;
		m_parameters = new ExpressionList();
		m_parameters.addElement( parm1 );
		m_parameters.addElement( parm2 );
	}


	/**
	 * Picks the operator function from the data source by name, left operand type and return type
	 * 32768.
	 */
	public CompoundExpression( DataSource dataSource, Expression leftExpression, String strOperator, Expression rightExpression )
	{
		m_parameters = new ExpressionList();
		m_parameters.addElement( leftExpression );
		m_parameters.addElement( rightExpression );
		
		FunctionList functionList = dataSource.getProperties().getAllFunctions();
		// The return type 32768 is the same one canNullsBeIncluded tests for; the first match is
		// used.
		functionList = functionList.getSubset(strOperator, leftExpression.getDataType(), 32768 );
		// An empty subset makes elementAt(0) throw.
		m_function = functionList.elementAt(0);
	}


	/**
	* Method to return the return type of the current function.
	*/
	public int	getStaticDataType()
	{
		return getCurrentFunction().getReturnType();
	}


	/**
	* Method to return compound expression data type.
	* If the function return type has more than one type bit set, the type of the
	* primary parameter is returned when that parameter exists.
    *
	*/
	public int	getDataType()
	{
		int returnType = getStaticDataType();
		int bitsSet = 0;
		int register = returnType;
		// Counts the set bits in the return type, e.g. 0b0110 gives 2.
		while( register != 0 )
		{
			if ( (register & 0x01 ) != 0 )
			{
				bitsSet = bitsSet + 1;
			}
			register = register >> 1;
		}
		// With zero or one bit the return type is exact and returned directly.
		if (bitsSet < 2) return( returnType );


		int priparmindex = getCurrentFunction().getPrimaryParameterIndex();
		// An index outside 0..count-1 means no primary parameter; the broad return type is kept.
		if (priparmindex < 0 || priparmindex > getCurrentNumberOfParms()-1) return( returnType );
		
		Expression priparm = getParameter(priparmindex);
		int priparmtype = priparm.getDataType();
		// Taken whenever either value is nonzero; since the return type has two or more bits here,
		// the primary parameter's type is always returned.
		if ((priparmtype | returnType) != 0) 
		{
			return( priparmtype );
		}
		else
		{
			return( returnType );
		}
	}

	
	
    /**
    * The clone constructor
    *
    * @param guyToCopy expression to copy
    */
	public CompoundExpression(CompoundExpression guyToCopy)	throws CloneNotSupportedException
	{
		super( guyToCopy );
		m_bLogicalNegation = guyToCopy.m_bLogicalNegation;
		if (guyToCopy.getParameters() == null)
		{
			m_parameters = null;
		}
		else
		{
			m_parameters = new ExpressionList();
			// Parameters are deep-cloned, while the function object is shared.
			m_parameters.addClone(guyToCopy.getParameters());
		}
		m_function = guyToCopy.m_function;
	}


	@Override
	public FunctionList getReferencedFunctions()
	{
		FunctionList functionList = super.getReferencedFunctions();
		
		if (m_function != null) 
		{
			functionList.addElement( m_function );
		}
		
		// Null parameters are skipped, but a null parameter list would throw.
		for( int index=0;index < m_parameters.size();index++)
		{
			Expression temp = m_parameters.elementAt(index);
			if (temp != null )
			{
				FunctionList newList = temp.getReferencedFunctions();
				functionList.add( newList );
			}
			
		}
		return functionList;
	}
	
	
	
	@Override
	public ColumnList getReferencedColumns()
	{
		ColumnList columnList = new ColumnList();
		
		for( int index=0;index < m_parameters.size();index++)
		{
			Expression temp = m_parameters.elementAt(index);
			if (temp != null )
			{
				ColumnList newList = temp.getReferencedColumns();
				columnList.add( newList );
			}
		}
		return columnList;
	}



	/**
	* Updates this Expression and its parameters using the refresh mapping table.
	* Function used to update the internal structures when for example the physical names
	* have changed.
	*
	* @param dataSource       The data source.
	* @param mapData          The refresh mapping table.
	*/
	public void refresh(DataSource dataSource, RefreshMapTable mapData)
	{
		if (m_function != null) 
		{
			// Only functions with an entry in the map are replaced; others keep their current
			// object.
			if ( mapData.containsKey(m_function) )
			{
				m_function = (Function)mapData.get( m_function );
			}
		}
		for( int index=0;index < m_parameters.size();index++)
		{
			Expression temp = m_parameters.elementAt(index);
			if (temp != null )
			{
				temp.refresh(dataSource, mapData);
				
			}
		}
	}


	/**
	* Updates mapData with the default refresh mapping for this object and its parameters.
	*
	* @param dataSource       The data source.
	* @param mapData          The refresh mapping table to augment.
	*/
    @Override
	public void getDefaultRefreshMapping(DataSource dataSource, RefreshMapTable mapData)
	{		
		// Records the closest matching function in the new data source, keyed by the current one.
		if (m_function != null)
		{
			// find plausible replacement
			mapData.put( m_function, dataSource.getProperties().getAllFunctions().findFunction(m_function.getFunctionType(), 
					                                     m_function.getFunctionName(), 
														 m_function.getPrimaryParameterType(), 
														 m_function.getReturnType(), 
														 getCurrentNumberOfParms() ) );

		}		
		
		for( int index=0;index < m_parameters.size();index++)
		{
			Expression temp = m_parameters.elementAt(index);

			if (temp != null)
			{
				temp.getDefaultRefreshMapping(dataSource, mapData);				
			}
		}
	}



	/**
	* Define whether the expression can return nulls.
	* A CompoundExpression is treated as never returning nulls.
    *
    */
	public boolean returnsNulls()
	{
		// Always false whatever the parameters are.
		return( false );
	}


    /**
     * Replace a child expression with another expression.
     * 
     * @param fromExp - the expression to replace
     * @param toExp - the expression to replace the "from" expression with.
     */
	public void replaceChildExpression(Expression fromExp, Expression toExp)
	{
		// Replaces direct children by identity; otherwise recurses, so a null parameter would
		// throw here.
		for (int i=0;i<getCurrentNumberOfParms();i++)
		{
			if (getParameter(i) == fromExp)
			{
				m_parameters.setElementAt(toExp, i);
			}
			else
			{
                getParameter(i).replaceChildExpression(fromExp, toExp);
			}
		}
	}


	/**
	* Method to return the current number of parameters this function has.
	*
	*/
	public int getCurrentNumberOfParms()
	{
		return( m_parameters.size() );
	}
	
	/**
	* Method to return the current number of parameters which would be generated,
    * i.e. excluding null parameters and parameters that generate empty SQL.
	*
	*/
	private int getCurrentNumberOfNonNullParms(Query query)
	{
		// Generates SQL for each parameter just to count it, so empty-SQL parameters do not count
		// against the parameter limits.
		int totalSetParms = 0;
		for (int i=0;i<m_parameters.size();i++)
		{
			if (m_parameters.elementAt(i) != null)
			{
				Expression parm = m_parameters.elementAt(i);
				if (parm.generateSQL(query.getSqlLogic(),2).trim().length() > 0)
				{
					totalSetParms += 1;
				}
			}
		}
		return( totalSetParms );
	}

    public void addParameter(Expression newParm)
    {
        m_parameters.addElement( newParm );
		return;
    }


    public void clearParms()
	{
		m_parameters.removeAllElements();
		return;
	}

	public ExpressionList getParameters()
	{
		return( m_parameters );
	}

    public Expression getParameter(int i)
    {
        return m_parameters.elementAt(i);
    }

    /**
     * Inserts rather than overwrites; later parameters shift up by one.
     */
    public void setParameter(Expression exp, int i)
	{
		// Insert the Expression at the index passed.
		m_parameters.addElementAt(exp, i);
	}
	

    public void removeParameter(int i)
    {
        m_parameters.removeElementAt(i);
    }

   	
   	
    /**
	* The clone method
    *
    * @return a Clone of the model.
    */
	@Override
	public Object clone()	throws CloneNotSupportedException
	{
		return(new CompoundExpression(this));
	}


    	
	/**
	* Function to validate that the number of parameters are consistent with the function.
	*/
	@Override
	public boolean isValid(Query query)
	{
		boolean retValue = false;
        // Starts valid and is cleared by either parameter-count limit.
        retValue = true;

		// The count is computed twice, generating the SQL of each parameter both times.
		if (getCurrentNumberOfNonNullParms(query) > getCurrentFunction().getMaxParms()) retValue = false;		
		if (getCurrentNumberOfNonNullParms(query) < getCurrentFunction().getMinParms()) retValue = false;		
		return retValue;		
	}
	

	
	
	
	public boolean isNOTable()
	{
		return(getCurrentFunction().isNOTable());
	}
	
	
	
	/**
	* Calls the getCurrentFunction, getCurrentNumberOfOperands and getParameter(0) methods.
	*
	*/
	public boolean canNullsBeIncluded()
	{
		// Only boolean-returning (32768) functions can include nulls.
		if (getCurrentFunction().getReturnType() != 32768) return( false );
		if (!getCurrentFunction().canNullsBeIncluded()) return( false );

		// at this point we know that the function return is boolean
		// we can now determine if nulls are included by assessing whether the left hand operand
		// can contain nulls.

		// no operands includes no nulls either implicitly or explicitly.
		if (getCurrentNumberOfOperands() <= 0) return( true );

		// The left operand decides whether nulls are included.
		Expression exp = getParameter(0);
		return(exp.returnsNulls());
	}
	

   	/**
    * Return the LogicalNegation property
    *
    */
	public boolean isLogicalNegation()
	{
		return( m_bLogicalNegation );
	}
	
   	/**
    * Set the LogicalNegation property
    *
    */
	public void setLogicalNegation( boolean notvalue )
	{
		m_bLogicalNegation = notvalue;
	}
	
	
	/**
	* Make this expression and subexpressions consistent for the logical not function.
    *
    * and (minimum two operands)
    * or  (minimum two operands)
    * not (single operand)
    *
	* rules: T1 and T2 and T3 = not (not T1 or not T2 or not T3)
    *        T1 or T2 or T3 = not (not T1 and not T2 and not T3)
    *
	*/
	public void toggleLogicalNegation(Function andFunction, Function orFunction) throws ParserException
	{
		// De Morgan: and becomes or with both operands negated, and or becomes and; only the first
		// two operands are visited.
		if ( getCurrentFunction().equals(andFunction) )   // change to the converse
		{
			setCurrentFunction( orFunction );
			Expression parm1 = this.getParameter(0);
			Expression parm2 = this.getParameter(1);
			if ((parm1 == null) || (parm2 == null) )
			{
				throw new ParserException( "unable to distribute logical not" );
			}
			parm1.toggleLogicalNegation(andFunction, orFunction);
			parm2.toggleLogicalNegation(andFunction, orFunction);
		}
		else if ( getCurrentFunction().equals(orFunction) )   // change to the converse
		{
			setCurrentFunction( andFunction );
			Expression parm1 = this.getParameter(0);
			Expression parm2 = this.getParameter(1);
			if ((parm1 == null) || (parm2 == null) )
			{
				throw new ParserException( "unable to distribute logical not" );
			}
			parm1.toggleLogicalNegation(andFunction, orFunction);
			parm2.toggleLogicalNegation(andFunction, orFunction);
		}
		else
		{
			// Any other function just flips its own NOT flag.
			m_bLogicalNegation = !m_bLogicalNegation;
		}
	}
	
	
    /**
	* Calls the getCurrentFunction method.
    *
    */
	public int getMinNumberOfOperands()
	{
		return(getCurrentFunction().getMinParms());
	}


    /**
	* Calls the getCurrentFunction method.
    *
    */
	public int getMaxNumberOfOperands()
	{
		return(getCurrentFunction().getMaxParms());
	}


	/**
	* Calls the getParameters method.
    *
    */
	public int getCurrentNumberOfOperands()
	{
		return( getParameters().size() );
	}


	
	/**
	 * Translate into SQL.
    */
	public String generateSQL(SqlLogic sqlLogic, int declareOrReference)
	{
		String returnSQL = null;
		String alias = null;  
		// Alias substitution only in the select phase, and only for Sas (CALCULATED alias); other
		// products repeat the function.
		if (declareOrReference == 2 && "Sas".equals(sqlLogic.getQuery().getDataSource().getDatabaseProductName()))
		{
			//allow alias substitution in the select phase.
			alias = super.getAlias( sqlLogic );
		}

		if (alias == null) 
		{
			returnSQL = getCurrentFunction().generateSQL(this, sqlLogic, declareOrReference);
			if (isLogicalNegation()) returnSQL = "NOT (" + returnSQL + ")";
		}
		else
		{
		   	String prodname = sqlLogic.getQuery().getDataSource().getDatabaseProductName();
           	if (prodname.equals("Sas")) {
			   	returnSQL = "CALCULATED " + alias;
			}
		}
		return( returnSQL );
    }


	/**
    * Return the display description of the Expression.
	* We also catch any line feeds and remove them.
	*
	*/
	@Override
	public String toString ()
	{
		String returnLimit = getCurrentFunction().getDisplayString(this);
		if (isLogicalNegation()) returnLimit = bundle.messageString("Message.LimitString.NegateExpression.fmt.txt", returnLimit);
		//remove /n and /r from string
		char[] ca = returnLimit.toCharArray();
		// Rebuilds the string without line feeds so the description stays on one line.
		returnLimit = "";
			
		for (int i = 0 ; i < ca.length; i++)
		{
			if (ca[i] != '\n' && ca[i] != '\r')
			{
				returnLimit = 
					returnLimit + new Character(ca[i]);
			}
		}
		return( returnLimit );
	}




	/**
	* Method to return the current function.
	*
	*/
	public Function getCurrentFunction()
	{
		return( m_function );
	}
	
	public void setCurrentFunction(Function newCurrent)
	{
		m_function =  newCurrent;
	}

	
	public boolean isAggregation()
	{
		if (this.getCurrentFunction() == null) return( false );
		// Bit 1 of the function type marks an aggregation.
		return( (this.getCurrentFunction().getFunctionType() & 1) != 0 );
	}


	public String getAggregationType()
	{
		if (this.getCurrentFunction() == null) return( "" );
		return( this.getCurrentFunction().toString() );
	}


	public boolean hasAggregation()
	{
		// True if this function or any nested parameter aggregates.
		if (isAggregation())  return( true );
		for (int i=0;i<getParameters().size();i++)
		{
			if (this.getParameter(i) != null)
			{
				if (this.getParameter(i).hasAggregation() == true)
				{
					return( true );
				}
			}
		}
		return( false );
	}



	/**
	* Delete the aggregation: returns the first parameter, or an empty UnparsedExpression
	* when there are no parameters. Non-aggregations report an error and return this.
	* 
	*/
	public Expression deleteAggregation()
	{
		if (this.isAggregation())
		{
			// Removing the aggregation keeps only its argument; extra parameters are dropped.
			if (this.getParameters().size() < 1) 
				return (new UnparsedExpression("")); 
			else
				return (this.getParameter(0));
		}
		MessageHandler.addStaticError(bundle.messageString("model.nonAggrExpr.txt")); 
		return( this );
	}


	/**
	 * Return the formatTokens associated with the function.
	 * 
	 * @param viewType view type
	 */
	public Vector getFormatTokens(int viewType)
	{
		Vector retTokens = m_function.getFormatTokens(viewType);
		return( retTokens );
	}


	public FilterNodeWrapper generateFilterNodes(Query query, Function andFunction, Function orFunction)
	{
		// Identity checks: only these exact function objects split into AND/OR nodes, using the
		// first two operands.
		if (m_function == andFunction)
		{
			Expression left = m_parameters.elementAt(0);
			Expression right = m_parameters.elementAt(1);
			return( FilterNodeWrapper.AND( left.generateFilterNodes(query, andFunction, orFunction), 
									       right.generateFilterNodes(query, andFunction, orFunction) ) );
		}
		else if (m_function == orFunction)
		{
			Expression left = m_parameters.elementAt(0);
			Expression right = m_parameters.elementAt(1);
			return( FilterNodeWrapper.OR( left.generateFilterNodes(query, andFunction, orFunction), 
									      right.generateFilterNodes(query, andFunction, orFunction) ) );
		}
		// Any other function becomes a single leaf node.
		return( super.generateFilterNodes(query, andFunction, orFunction) );
	}
	

	
}
