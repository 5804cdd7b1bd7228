/*
 * Models one table of the query as a wrapper over a data source table, adding an optional
 * correlation name and a lazily built list of column models. Name, relationships and column count
 * come from the wrapped table, while the display name prefers the correlation name. Refreshing
 * takes two steps: getDefaultRefreshMapping records an old-to-new table pair in a map, and refresh
 * later swaps in the mapped table.
 */
package com.ralnoro.query.models;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceColumnList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.RelationshipList;

/**
  Class which represents a logical table in the SQL query.

 * @see Query
 **/
public class Table extends StandardModel
{
    static final long serialVersionUID = 8226636137491971574L;
            
    public static final String correlationNamePropertyChange = "correlationName";

    protected String m_strCorrelationName = null;
    protected DataSourceTable m_datasourceTable;

    /**
     * Built on the first getColumns call and reused by later calls.
     */
    protected transient ColumnList m_physicalColumns = null;
    
    public Table(Query query, DataSourceTable datasourceTable)
    {
        super(query);
        m_datasourceTable = datasourceTable;        
        // The wrapped table is initialized at once, so a null data source table throws here.
        m_datasourceTable.initialize();        
    }

    /**
     * Returns the as-it-will-be-displayed name, which is the correlation name, if
     * one exists, or the JDBC table name if not.
     **/
    public String getDisplayName()
    {
        if (m_strCorrelationName != null)
            return m_strCorrelationName;
        return getName();
    }

    public String toString()
    {
        return getDisplayName();
    }

    /**
        Returns the database table name.
     **/
    public String getName()
    {
        return m_datasourceTable.getName();    
    }

    /**
        Returns the correlation name.
     **/
    public String getCorrelationName()
    {
        return m_strCorrelationName;
    }

    /**
        Sets the correlation name and queues a data change for it.
     **/
    public void setCorrelationName(String strCorrelationName)
    {
        // The previous name is kept so the queued change carries it; passing null removes the
        // correlation name and the display name falls back to the table name.
        String strOldName = m_strCorrelationName;
        m_strCorrelationName = strCorrelationName;
        queueDataChange(PCA_TABLES, correlationNamePropertyChange, strOldName);
    }

    public void refresh( DataSource dataSource, RefreshMapTable mapTable ) 
    {
        // The table is replaced only when the map has an entry keyed by the current one; otherwise
        // it stays as it was.
        if ( m_datasourceTable != null )
            if ( mapTable.containsKey( m_datasourceTable ) )
                m_datasourceTable = (DataSourceTable) mapTable.get( m_datasourceTable );
    }

    public void getDefaultRefreshMapping( DataSource dataSource, RefreshMapTable mapTable ) 
    {
        try 
        {
            // Looks the table up again in the given data source by qualified name; if that throws,
            // no entry is added and a later refresh keeps the old table.
            mapTable.put( m_datasourceTable, dataSource.getTable( m_datasourceTable.getQualifiedName() ) );
        }
        catch( Exception e ) 
        {
            // ignore exceptions here, the table will not be added to the map
        }
    }


    /** Method getTables
     *
     * returns an array containing this table.
     **/
    public Table [] getTables()
    {
        Table [] tableList = new Table[1];
        tableList[0] = this;
        return tableList;
    }

    public RelationshipList getRelationships()
    {
        return m_datasourceTable.getRelationships();
    }

    public int getColumnCount()
    {
        return m_datasourceTable.getColumnCount();
    }

    public ColumnList getColumns()
    {
        // For a table with 3 columns, the list gets capacity 3 and one PhysicalColumn per data
        // source column, in order; the count comes from the wrapped table.
        if ( m_physicalColumns == null ) 
        {
            int numCols = getColumnCount();
            DataSourceColumnList datasourceColumnList = m_datasourceTable.getColumns();
            m_physicalColumns = new ColumnList(numCols);
            for ( int index = 0; index < numCols; index++ )
                m_physicalColumns.addElement( new PhysicalColumn(this, datasourceColumnList.elementAt(index)));
        }
        
        return m_physicalColumns;
    }
        
    public DataSourceTable getDataSourceTable()
    {
        return m_datasourceTable;
    }
        
    /**
     * Linear search over the cached columns using the SQL logic's identifierEquals rule instead of
     * plain string equality; returns the first match, or null when none matches.
     */
    public Column getColumn(String strColumnName)
    {
        ColumnList columnList = getColumns();
        for ( int index = 0; index < columnList.size(); index++ )
        {
            Column column = columnList.elementAt(index);
            if (getSqlLogic().identifierEquals(column.getName(), strColumnName))
                return column;
        }
        return null;
    }

}
