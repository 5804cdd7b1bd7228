package com.ralnoro.query.models;

/**
 * Provides String comparison for sorting.  The string values are converted to upper-case before
 * comparison.
 *
 *
 * @see Comparison
 **/

public class StringIgnoreCaseComparison implements Comparison
{
    public StringIgnoreCaseComparison()
    {
    }

    public int compare(Object firstObject, Object secondObject)
    {
        // Both arguments must be non-null, since toString is called on each.
        String strFirst = firstObject.toString();
        String strSecond = secondObject.toString();
        // Uppercasing first makes "abc" and "ABC" compare equal (result 0).
        return ( strFirst.toUpperCase().compareTo(strSecond.toUpperCase()) );
    }
}
