/* Stand-in for the outside library type com.ralnoro.table.StaticTableInterface: only the members this project calls. */
package com.ralnoro.table;

/** A read-only table of cells; rows and columns are numbered from 1. */
public interface StaticTableInterface
{
    /** @return the number of rows, counting at most maxCount */
    int countRows( int maxCount ) throws TableException;

    /** @return the number of columns, counting at most maxCount */
    int countColumns( int maxCount ) throws TableException;

    /** @return the cell at the given 1-based row and column */
    Object getCell( int rowIndex, int columnIndex ) throws TableException;
}
