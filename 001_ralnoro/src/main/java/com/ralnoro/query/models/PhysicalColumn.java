/*
 * Represents a table column backed by a data-source column. Almost every getter forwards to
 * m_column, and the alias starts as that column's label. For a refresh, getDefaultRefreshMapping
 * maps the current column to the column with the same qualified name in a data source, and refresh
 * then swaps m_column for its mapped entry.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceColumn;

import java.util.Vector;

public class PhysicalColumn extends Column implements RefreshInterface
{
	protected DataSourceColumn m_column;

	public PhysicalColumn( Table parent, DataSourceColumn column )
	{
		super( parent );
		m_parent = parent;
		m_column = column;
		m_strAlias = column.getLabel();
	}
	
	public void refresh( DataSource dataSource, RefreshMapTable mapTable )
	{
		// A null column, or one with no entry in the map, is left unchanged.
		if ( m_column != null )
			if ( mapTable.containsKey( m_column ) )
				m_column = (DataSourceColumn)mapTable.get( m_column );
	}
	
	public void getDefaultRefreshMapping( DataSource dataSource, RefreshMapTable mapTable )
	{
		// Keyed by the current column object, with the value looked up by qualified name; this
		// requires m_column to be non-null.
		mapTable.put( m_column, dataSource.getColumn( m_column.getQualifiedName() ) );
	}
	
	public DataSourceColumn getDataSourceColumn()
	{
		return m_column;
	}

	public void setDataSourceColumn( DataSourceColumn column )
	{
		m_column = column;
	}

	public String getName()
	{
		// This and the following forwarding getters all need a non-null m_column.
		return m_column.getName();
	}

	public int getDataType()
	{
		return m_column.getDataType();
	}

	public int getSqlType()
	{
		return m_column.getSqlType();
	}

	public boolean isNullable()
	{
		return m_column.isNullable();
	}

	public boolean isIndexed()
	{
		return m_column.isIndexed();
	}

	public String getFormat()
	{
		return m_column.getFormat();
	}

	public String getInformat()
	{
		return m_column.getInformat();
	}

	public int getLength()
	{
		return m_column.getLength();
	}

	public boolean supportsDistinctValues()
	{
		return m_column.supportsDistinctValues();
	}

 	public Vector getDistinctValues()
 	{
 		return m_column.getDistinctValues();
 	}

  	public Vector getDistinctValueSet( int nSetSize )
    {
        // The set size is passed through unchanged to the data-source column.
        return m_column.getDistinctValueSet( nSetSize );
    }

    public Vector getNextValueSet( int nSetSize )
    {
        return m_column.getNextValueSet( nSetSize );
    }

  	public boolean isThereAnotherDistinctValue()
  	{
  		return m_column.isThereAnotherDistinctValue();
  	}
}
