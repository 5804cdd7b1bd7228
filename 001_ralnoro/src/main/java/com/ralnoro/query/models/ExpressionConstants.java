package com.ralnoro.query.models;

/**
 * Data types are single-bit flags, so a set of allowed types can be expressed as a mask.
 */
public interface ExpressionConstants
{
    /**
     * expression data type flags
     */
    static public final int EXP_TYPE_UNKNOWN       =   0x0000;
    static public final int EXP_TYPE_BITSTRING     =   0x0001;
    static public final int EXP_TYPE_NUMERIC       =   0x0002;
    static public final int EXP_TYPE_CHARACTER     =   0x0004;
    static public final int EXP_TYPE_CHOICE        =   0x0008;
    static public final int EXP_TYPE_DATE          =   0x0010;
    static public final int EXP_TYPE_TIME          =   0x0020;
    static public final int EXP_TYPE_TIMESTAMP     =   0x0040;
    static public final int EXP_TYPE_INTERVAL_YM   =   0x0080;
    static public final int EXP_TYPE_INTERVAL_DT   =   0x0100;
    static public final int EXP_TYPE_BOOLEAN       =   0x8000;

    /**
     * Masks every non-boolean type bit, 0x0001 through 0x0800. The boolean bit 0x8000 is outside
     * it and is added only by the next mask.
     */
    static public final int EXP_TYPE_ANY =  0x0fff;
    static public final int EXP_TYPE_ANY_INCLUDING_BOOLEAN = 0xffff;


	 /**
     * statement generation type flags, used in generateSQL to indicate 
     * generate with references or generate with declaration 
     */
    static public final int EXP_GEN_DECLARATION = 0x0001;
    /**
     * Generation and view flags share values with each other, so they are only meaningful in their
     * own parameter.
     */
    static public final int EXP_GEN_REFERENCE =   0x0002;
    /**
     * View/display generation type flags, used in getDisplayString 
     * indicate view expression in display mode or view expression in SQL mode
     */
    static public final int EXP_VIEW_DISPLAY =   0x0001;
    static public final int EXP_VIEW_SQL = 0x0002;
}
