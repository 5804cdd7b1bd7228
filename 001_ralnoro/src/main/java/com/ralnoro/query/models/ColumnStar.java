package com.ralnoro.query.models;

import com.ralnoro.query.Query;

import java.util.Vector;

/**
 * Stands for "*" in a select list: it has no type, format, nullability or distinct values.
 */
public class ColumnStar extends Column implements ColumnInterface
{
	/**
	* The Parent property refers to the Table, View, or Query that contains this column.
	*
	*/
    protected Table m_parent;


    /**
     * Constructor
     *
     * @param	query			query
     * @param	parentTable		The parent table
     */
    public ColumnStar( Query query, Table parentTable )
    {
        super( query );
        m_parent = parentTable;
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
	public String getName()
	{
		// Name and label are always "*".
		return( "*" );
	}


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
    * Data type of the column; star has none.
    *
    */
	public int getDataType()
	{
		// Type 0 means no type bits, so getSubsetByType never keeps a star unless the filter is 0.
		return( 0 );
	}

    /**
    * Return the sql type; star has none.
    *
    */
    public int getSqlType()
    {
        return( 0 );
    }


    /**
     * Tell if a column can return null values.
     *
     * @return Returns true if the Column can return null.
     */
    public boolean isNullable()
    {
        return( false );
    }


    /**
     * Tell if a column is indexed.
     *
     * @return Returns true if the Column is indexed.
     */
    public boolean isIndexed()
    {
        return( false );
    }


    /**
     * Get the Label.
     *
     * @return  An description for the Column, formated for display.
     */
    public String getLabel()
    {
        String text = getName();
        return( text );
    }



    /**
     * Get the format.
     *
     * @return  A SAS format for the column.
     */
    public String getFormat()
    {
        return( null );
    }


    /**
     * Get the informat.
     *
     * @return  An informat for the column.
     */
    public String getInformat()
    {
       return( null );
    }

    
    /**
     * Get the default character field length.
     *
     * @return  An integer length.
     */
    public int getLength()
    {
        // A fixed length of 1.
        int length = 1;
        return( length );
    }


    /**
     * Tell if a column supports distincts value.
     *
     * @return Returns true if the Column supports distincts values.
     */
    public boolean supportsDistinctValues()
    {
        return( false );
    }


    /**
     * Function to return a vector of column distinct values.
     *
     * @return null for star
     */
    public Vector getDistinctValues()
    {
        // All distinct value methods return null rather than an empty vector.
        return( null );
    }


    /**
     * Function to return a vector of column distinct values.
     *
     * @param   setSize size of the set
     * @return null for star
     */
    public Vector getDistinctValueSet( int setSize )
    {
        return( null );
    }


    /**
     * Function to return a vector of the next set of column values after the most recently obtained set.
     * @param   setSize size of the set
     * @return null for star
     */
    public Vector getNextValueSet( int setSize )
    {
        return( null );
    }


    /**
     * Function to check if there are any remaining column distinct values to obtain.
     *
     * @return false for star
     */
    public boolean isThereAnotherDistinctValue()
    {
        return( false );
    }


} /* end ColumnStar */
