/* Stand-in for the outside library type com.ralnoro.sasserver.dataset.DataSetInterface: only the members this project calls. */
package com.ralnoro.sasserver.dataset;

import com.ralnoro.table.StaticColumnLabelInterface;
import com.ralnoro.table.StaticTableInterface;
import com.ralnoro.table.TableException;

/**
 * A data set on the server seen as a table. Rows and columns are numbered from 1; only the
 * displayed columns of the rows that pass the where clause are seen.
 */
public interface DataSetInterface extends StaticTableInterface, StaticColumnLabelInterface
{
    /** Opens the named data set ("lib.member"); null closes the current one. */
    void setDataSet( String dataSetName );

    String getDataSetName();

    /** Limits the columns seen to these names. */
    void setDisplayedColumns( String[] columnNames );

    /** Limits the rows seen to those matching this where clause. */
    void setWhere( String whereClause );

    /** Reads the data set again. */
    void refresh();

    void close();

    /** @return the number of rows, counting at most maxCount */
    int countRows( int maxCount ) throws TableException;

    /** Like countRows, without reporting a failure: it then gives 0. */
    int _countRows( int maxCount );

    int getColumnCount() throws TableException;

    /** @return the 1-based index of the named column */
    int getColumnIndex( String columnName ) throws TableException;

    /** @return the named attribute ("NAME", "LABEL", ...) of the 1-based column */
    Object getColumnInfo( int columnIndex, String attribute );

    /** @return the labels of count columns from the 1-based startColumn */
    Object[] getColumnLabels( int startColumn, int count ) throws TableException;

    /** @return the cells of the 1-based row */
    Object[] getRow( int rowIndex ) throws TableException;

    /** @return the cell, formatted with its column's format */
    Object getFormattedCell( int rowIndex, int columnIndex ) throws TableException;

    /** From now on, each change of source's sourceProperty is copied into this model's property. */
    void addLink( String property, java.awt.Component source, String sourceProperty );
}
