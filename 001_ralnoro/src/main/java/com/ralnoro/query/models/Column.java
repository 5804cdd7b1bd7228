package com.ralnoro.query.models;

import com.ralnoro.query.Query;

import java.util.Vector;

/**
 * Base for all column kinds; subclasses supply name, type, format and the distinct value paging.
 */
public abstract class Column extends StandardModel implements ColumnInterface
{
    ////////// Static Variables //////////
    static final long serialVersionUID = -5854638253299040998L;


    ////////// Class members //////////
 	/**
	* The Parent property refers to the Table, View, or Query that contains this column.
	*
	*/
    protected Table m_parent;


 	/**
	* The Format property refers to the Format applied to the core column itself - not a visible column.
	*
	*/
    protected String m_strFormat;

 	/**
	* The Alias property refers to Alias property of the core column itself - not a visible column.
	*
	*/
    protected String m_strAlias;


    /**
     * Constructor with query
     *
     * @param   query    parent of the column
     */
    public Column( Query query )
    {
        // Every column is bound to the query that owns it; the parent table is left for subclasses
        // to set.
        super( query );
    }


    /**
     * Constructor from another model
     *
     * @param   column  model from which to extract the query
     */
    public Column( StandardModel column )
    {
        // Copies only the query from the other model; parent, format and alias stay null.
        this( column.getQuery() );
    }


	/**
    * Object for the table that contains this column.
    *
    */
    public Table getParent()
	{
		return( m_parent );
	}


	/**
    * Name of the column.
    *
    */
	public abstract String getName();


	/**
    * String value of the column,
    * same as getName().
    *
    */
	public String toString()
	{
		return( getName() );
	}

    
	/**
    * Data type of the column.
    *
    */
	public abstract int getDataType();




    /**
     * Tell if a column can return null values.
     *
     * @return Returns true if the Column can return null.
     */
    public abstract boolean isNullable();


    /**
     * Tell if a column is indexed.
     *
     * @return Returns true if the Column is indexed.
     */
    public abstract boolean isIndexed();


    /**
     * Get the Label.
     *
     * @return  The alias of the Column, or its name when no alias is set.
     */
    public String getLabel()
    {
        // Alias wins over the name; an empty alias counts as unset, so "" falls back to getName().
        String text = m_strAlias;
        if( text == null || text.length() == 0 )
            text = getName();
        return( text );
    }



    /**
     * Get the format.
     *
     * @return  A SAS format for the column.
     */
    public abstract String getFormat();


    /**
     * Get the informat.
     *
     * @return  An informat for the column.
     */
    public abstract String getInformat();

    
    /**
     * Get the default character field length.
     *
     * @return  An integer length.
     */
    public abstract int getLength();


    /**
     * Tell if a column supports distincts value.
     *
     * @return Returns true if the Column supports distincts values.
     */
    public abstract boolean supportsDistinctValues();


    /**
     * Function to return a vector of column distinct values.
     *
     * @return A vector of all possible values of the column
     */
    public abstract Vector getDistinctValues();


    /**
     * Function to return a vector of column distinct values.
     *
     * @param   setSize size of the set
     * @return A vector of possible values of the column
     */
    public abstract Vector getDistinctValueSet( int setSize );


    /**
     * Function to return a vector of column distinct values.
     *
     * @param   nSetInt size of the set
     * @return A vector of possible values of the column
     */
    public Vector getDistinctValueSet( Integer nSetInt )
    {
        // Unboxing convenience; a null Integer throws NullPointerException here.
        return( getDistinctValueSet( nSetInt.intValue() ) );
    }


    /**
     * Function to return a vector of the next set of column values after the most recently obtained set.
     * Used for iterating through values with getDistinctValueSet(int)
     * @param   setSize size of the set
     * @return A vector of possible values of the column
     */
    public abstract Vector getNextValueSet( int setSize );


    /**
     * Function to return a vector of the next set of column values after the most recently obtained set.
     * Used for iterating through values with getDistinctValueSet(int)
     * @param   nSetInt size of the set
     * @return A vector of possible values of the column
     */
    public Vector getNextValueSet( Integer nSetInt )
    {
        // Same unboxing as above; a null Integer throws before the subclass is called.
        return( getNextValueSet( nSetInt.intValue() ) );
    }


    /**
     * Function to check if there are any remaining column distinct values to obtain.
     * If the method getDistinctValueSet(int) has been called one (or
     * possibly more) times this method will tell you if there are further values.  
     *
     * @return True if there are indeed more values yet to return.
     */
    public abstract boolean isThereAnotherDistinctValue();

} /* end Column */
