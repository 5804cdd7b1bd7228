/*
 * Wraps a column under a new name. getName returns the stored new name, and the overridden type,
 * format, length and distinct-value methods all forward to the wrapped column. The Column copy
 * constructor runs first, and then the parent is set from the wrapped column.
 */
package com.ralnoro.query.models;

import java.util.Vector;

/**
 * Implements a temporary renamed column, which delegates everything
 * but its name to the column being renamed.
 */
public class RenamedColumn extends Column
{
    protected String m_strNewName;
    protected Column m_column;
    
    public RenamedColumn(Column column, String strNewName)
    {
        super(column);
        // Gives the renamed column the same parent as the column it wraps.
        m_parent = column.getParent();
        m_column = column;
        m_strNewName = strNewName;
    }

    /** @return The column being renamed.*/
    public Column getColumnBeingRenamed() {return m_column;}
    
    /**
     * Only the name is served from this object; every other overridden getter reads the wrapped
     * column.
     */
    public String getName()
    {
        return m_strNewName;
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
    /**
     * The distinct-value paging calls go straight to the wrapped column, so any position it keeps
     * is shared with direct use of that column.
     */
    public Vector getDistinctValueSet(int nSetSize)
    {
        return m_column.getDistinctValueSet(nSetSize);
    }
    public Vector getNextValueSet(int nSetSize)
    {
        return m_column.getNextValueSet(nSetSize);
    }
    public boolean isThereAnotherDistinctValue()
    {
        return m_column.isThereAnotherDistinctValue();
    }
}
