package com.ralnoro.query.models;

/**
 * This class represents the set operations supported by the Sql Query package.
 **/
public interface UnionConstants
{
    /**
     * These values are indexes 0 to 3, not bit flags.
     */
    public static final int UNION = 0;
    public static final int UNION_ALL = 1;
    public static final int INTERSECT = 2;
    public static final int EXCEPT = 3;
}
