package com.ralnoro.query.parser;

/**
 * These are the constant definitions for the token types that the
 * code uses. Tokens are of a defined type, and some tokens have
 * additional type indicators (such as a punctuation token being a comma).
 *
 * These are set up in increasing integers, starting at zero, in order to
 * allow us to create reverse-lookup arrays by type.
 */

public interface TokenConstants 
{
    /**
     * The characters treated as SQL special characters.
     */
    public static final String SQL_SPECIAL_CHARACTERS = "\"%&\'()*+,-./:;<=>?|{}^!~";

    /**
     * If not otherwise set, this is UNKNOWN. Initial type.
     */
    public static final int TT_UNKNOWN = 0;

    /**
     * Nonquoted alphanumeric tokens that do not match any of the SQL keywords.
     */
    public static final int TT_IDENTIFIER = 1;

    /**
     * used for alphanumeric tokens that match the SQL keywords.
     */
    public static final int TT_KEY_WORD = 2;

    /**
     * used for numeric literals
     */
    public static final int TT_NUMERIC_LITERAL = 3;

    /**
     * used for "national" character strings
     */
    public static final int TT_NATIONAL_CHAR_STRING_LITERAL = 4;

    /**
     * used for bit strings
     */
    public static final int TT_BIT_STRING_LITERAL = 5;

    /**
     * used for hex strings
     */
    public static final int TT_HEX_STRING_LITERAL = 6;

    /**
     * quoted alphanumeric tokens,
     * used when the word is inside quotes
     */
    public static final int TT_DELIMITED_IDENTIFIER = 7;

    /**
     * used for strings,
     * used for tokens wrapped in quotes
     */
    public static final int TT_CHAR_STRING_LITERAL = 8;

    /**
     * used for dates, SQL-standard. i.e. DATE 'yyyy-mm-dd'
     */
    public static final int TT_DATE_STRING = 9;

    /**
     * used for times, SQL-standard. i.e. TIME 'hh:mm:ss.ss'
     */
    public static final int TT_TIME_STRING = 10;

    /**
     * used for timestamps, SQL-standard. i.e. TIMESTAMP 'yyyy-mm-dd hh:mm:ss.ss'
     */
    public static final int TT_TIMESTAMP_STRING = 11;

    /**
     * used for time-intervals, SQL-standard. i.e. INTERVAL 'yyyy-mm-dd hh:mm:ss.ss'
     */
    public static final int TT_INTERVAL_STRING = 12;

    /**
     * Used for tokens signifying SQL occurrences of various punctuation marks
     * and symbols. These include: "%&'()*+,-./:;<=>?|{}^!~
     */
    public static final int TT_SQL_SPECIAL_CHAR = 13;

    /**
     * Not equals operator. i.e. <>
     */
    public static final int TT_NOT_EQUALS_OPERATOR = 14;

    /**
     * Greater than or equals operator. i.e. >=
     */
    public static final int TT_GT_OR_EQUALS_OPERATOR = 15;

    /**
     * Less than or equals operator. i.e. <=
     */
    public static final int TT_LT_OR_EQUALS_OPERATOR = 16;

    /**
     * Concatenation operator. i.e. ||
     */
    public static final int TT_CONCATENATION_OPERATOR = 17;

    /**
     * Double period. i.e. ..
     */
    public static final int TT_DOUBLE_PERIOD = 18;

    /**
     * Opening square bracket. i.e. [
     */
    public static final int TT_LEFT_BRACKET = 19;

    /**
     * Closing square bracket. i.e. ]
     */
    public static final int TT_RIGHT_BRACKET = 20;


    /**
     * Function name.
     *
     * For TT_FUNCTION_NAME, the m_data of the Token is filled in
     * with the Function for the name.
     */
    public static final int TT_FUNCTION_NAME = 21;

    /**
     * Operator name, such as AND, OR or EXISTS.
     */
    public static final int TT_OPERATOR_NAME = 22;

    /**
     * Subquery uses parens but the continuation is a special case.
     */
    public static final int TT_SUBQUERY = 23;


    /**
     * For TT_SQL_SPECIAL_CHAR, the following defines which ones these are.
     *
     */
    public static final int SCT_SPACE = 31;
    /**
     * Sub-types start at 31 so they share TOKEN_TYPE_NAMES with the main types without clashing.
     */
    public static final int SCT_DOUBLE_QUOTE = 32;
    public static final int SCT_PERCENT = 33;
    public static final int SCT_AMPERSAND = 34;
    public static final int SCT_QUOTE = 35;
    public static final int SCT_LEFT_PAREN = 36;
    public static final int SCT_RIGHT_PAREN = 37;
    public static final int SCT_ASTERISK = 38;
    public static final int SCT_PLUS_SIGN = 39;
    public static final int SCT_COMMA = 40;
    public static final int SCT_MINUS_SIGN = 41;
    public static final int SCT_PERIOD = 42;
    public static final int SCT_SOLIDUS = 43;
    public static final int SCT_COLON = 44;
    public static final int SCT_SEMI_COLON = 45;
    public static final int SCT_LESS_THAN_OPERATOR = 46;
    public static final int SCT_EQUALS = 47;
    public static final int SCT_GREATER_THAN_OPERATOR = 48;
    public static final int SCT_QUESTION_MARK = 49;
    public static final int SCT_VERTICAL_BAR = 50;
    public static final int SCT_LEFT_CURLEY_BRACE = 51;
    public static final int SCT_RIGHT_CURLEY_BRACE = 52;
    public static final int SCT_HAT = 53;
    public static final int SCT_BANG = 54;
    public static final int SCT_TILDE = 55;

    /**
     * The following Instance Types are used for a Token that references
     * some sort of SAS thing.
     */
    public static final int IT_LOGICAL_COLUMN = 70;
    /**
     * Instance types start at 70, after the gap the name table fills with empty names.
     */
    public static final int IT_LOGICAL_TABLE = 71;
    public static final int IT_DATASOURCE_TABLE = 72;
    public static final int IT_CONTAINER = 73;
    public static final int IT_DATASOURCE = 74;

    /**
     * Must stay in step with every constant above: the entry at index n is the name of the
     * constant with value n. Entries 23 to 30 and 56 to 69 are blank, so TT_SUBQUERY gets an empty
     * name, and the table ends at 74.
     */
    public static final String[] TOKEN_TYPE_NAMES = {
            "TT_UNKNOWN",
            "TT_IDENTIFIER",
            "TT_KEY_WORD",
            "TT_NUMERIC_LITERAL",
            "TT_NATIONAL_CHAR_STRING_LITERAL",
            "TT_BIT_STRING_LITERAL",
            "TT_HEX_STRING_LITERAL",
            "TT_DELIMITED_IDENTIFIER",
            "TT_CHAR_STRING_LITERAL",
            "TT_DATE_STRING",
            "TT_TIME_STRING",
            "TT_TIMESTAMP_STRING",
            "TT_INTERVAL_STRING",
            "TT_SQL_SPECIAL_CHAR",
            "TT_NOT_EQUALS_OPERATOR",
            "TT_GT_OR_EQUALS_OPERATOR",
            "TT_LT_OR_EQUALS_OPERATOR",
            "TT_CONCATENATION_OPERATOR",
            "TT_DOUBLE_PERIOD",
            "TT_LEFT_BRACKET",
            "TT_RIGHT_BRACKET",
            "TT_FUNCTION_NAME",
            "TT_OPERATOR_NAME",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "SCT_SPACE",
            "SCT_DOUBLE_QUOTE",
            "SCT_PERCENT",
            "SCT_AMPERSAND",
            "SCT_QUOTE",
            "SCT_LEFT_PAREN",
            "SCT_RIGHT_PAREN",
            "SCT_ASTERISK",
            "SCT_PLUS_SIGN",
            "SCT_COMMA",
            "SCT_MINUS_SIGN",
            "SCT_PERIOD",
            "SCT_SOLIDUS",
            "SCT_COLON",
            "SCT_SEMI_COLON",
            "SCT_LESS_THAN_OPERATOR",
            "SCT_EQUALS",
            "SCT_GREATER_THAN_OPERATOR",
            "SCT_QUESTION_MARK",
            "SCT_VERTICAL_BAR",
            "SCT_LEFT_CURLEY_BRACE",
            "SCT_RIGHT_CURLEY_BRACE",
            "SCT_HAT",
            "SCT_BANG",
            "SCT_TILDE",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "IT_LOGICAL_COLUMN",
            "IT_LOGICAL_TABLE",
            "IT_DATASOURCE_TABLE",
            "IT_CONTAINER",
            "IT_DATASOURCE"
        };

}
