package com.ralnoro.query.models;

/** standard string values used by the filter networks.
 */
public interface FilterNetworkConstants {

    /**
     * The leading space lets the operators be appended right after an operand.
     */
    public static final String FN_AND = " AND";
    public static final String FN_OR = " OR";
    public static final String FN_LPAREN = "(";
    public static final String FN_RPAREN = ")";

}
