/*
 * Describes a column's name, types, nullability, indexing, label and formats, and pages through
 * its distinct values.
 */
package com.ralnoro.query.models;

import java.util.Vector;

public interface ColumnInterface
{
	public String getName();
	public int getDataType();
	public int getSqlType();
    public boolean isNullable();
    public boolean isIndexed();
    public String getLabel();
    public String getFormat();
    public String getInformat();
    public int getLength();

    // distinct value support
    public boolean supportsDistinctValues();
    public Vector getDistinctValues();
    /**
     * Starts a page of distinct values; getNextValueSet continues from the last page.
     */
    public Vector getDistinctValueSet( int setSize );
    public Vector getNextValueSet( int setSize );
    public boolean isThereAnotherDistinctValue();
}
