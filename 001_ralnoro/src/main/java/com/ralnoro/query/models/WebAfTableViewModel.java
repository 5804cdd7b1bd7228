package com.ralnoro.query.models;

import com.ralnoro.ModelInterface;
import com.ralnoro.query.datasources.DataSourceResultSet;
import com.ralnoro.table.StaticColumnLabelInterface;
import com.ralnoro.table.StaticTableInterface;
import com.ralnoro.table.TableException;

public class WebAfTableViewModel implements ModelInterface, StaticTableInterface, StaticColumnLabelInterface 
{
    protected transient DataSourceResultSet m_resultSet;

    public WebAfTableViewModel( DataSourceResultSet resultSet ) 
    {
        m_resultSet = resultSet;
    }
    
    public int countColumns( int maxCount ) throws TableException 
    {
        // A null result set reports 0 columns and 0 rows here, but the other methods call it
        // directly and need it non-null.
        if ( m_resultSet != null )
            return m_resultSet.countColumns( maxCount );
        else
            return 0;
    }

    public int countRows( int maxCount ) throws TableException 
    {
        return m_resultSet.countRows( maxCount );
    }

    public Object getCell( int rowIndex, int columnIndex ) throws TableException 
    {
        return m_resultSet.getCell( rowIndex, columnIndex );
    }

    /**
     * Block access is not supported here: it returns null, and getColumnCount returns -1.
     */
    public Object[][] getCells( int startRowIndex, int startColumnIndex, int rowCount, int columnCount ) throws TableException 
    {
        return null;
    }

    public Class getCellClass( int rowIndex, int columnIndex ) throws TableException 
    {
        return null;
    }

    public Class[][] getCellClasses( int startRowIndex, int startColumnIndex, int rowCount, int columnCount ) throws TableException 
    {
        return null;
    }

    public Object[] getColumn(int index) throws TableException 
    {
        return null;
    }

    public int getColumnCount() throws TableException 
    {
        return -1;
    }

    public Object[] getRow(int index) throws TableException 
    {
        return m_resultSet.getRow( index );
    }

    public int getRowCount() throws TableException 
    {
        if ( m_resultSet != null )
            return m_resultSet.getRowCount();
        else
            return 0;
    }
    public boolean attachView( ) { return true; }
    public void detachView() {}

    /**
     * Returns true if getColumnLabel(i) and getColumnLabels(i, n) 
     * should be used to obtain labels for column i. 
     * Returns false otherwise.
     * 
     * @return Returns whether the result set supports column labels.
     */
    public boolean isColumnLabelsSupported() throws TableException
    {
        return m_resultSet.isColumnLabelsSupported();
    }

    /**
     * Accepts an index i and returns the label 
     * for column i.  If the result set has no label for the
     * column, the name of the column is returned instead.
     * 
     * @param index The index of the column whose label needs to be retrieved.
     * 
     * @return Returns a String representing the column label.
     */
    public Object getColumnLabel(int index) throws TableException
    {
        String returnValue = m_resultSet.getColumnLabel( index );
        // An empty label counts the same as null, and the column name is used instead.
        if ((null == returnValue) || (returnValue.length() == 0)) 
        {
            returnValue = m_resultSet.getColumnName( index );
        }
        return returnValue;
    }  

    /**
     * Accepts a start index and the number of elements needed and returns the
     * column labels in an array.
     * 
     * @param startIndex The index of the first column label.
     * @param count The number of column labels requested.
     * 
     * @return Returns an array of column labels that begins at startIndex.
     */
    public Object[] getColumnLabels(int startIndex, int count) throws TableException
    {
        return m_resultSet.getColumnLabels( startIndex, count );
    }

    /**
     * @return Returns false always.
     */
    public boolean isColumnsLabelSupported() throws TableException { return false;}


}
