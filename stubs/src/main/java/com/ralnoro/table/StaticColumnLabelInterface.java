/* Stand-in for the outside library type com.ralnoro.table.StaticColumnLabelInterface: only the members this project calls. */
package com.ralnoro.table;

/** A table that can give labels for its columns; columns are numbered from 1. */
public interface StaticColumnLabelInterface
{
    /** @return true if getColumnLabel gives the column labels */
    boolean isColumnLabelsSupported() throws TableException;

    /** @return the label of the given 1-based column */
    Object getColumnLabel( int index ) throws TableException;
}
