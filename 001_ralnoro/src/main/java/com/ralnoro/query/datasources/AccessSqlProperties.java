package com.ralnoro.query.datasources;

/**
 * SQL capabilities and syntax settings for Access connections.
 */
public class AccessSqlProperties extends SqlProperties
{
    public AccessSqlProperties(DataSource dataSource)
    {
        super(dataSource);
    }

    public AccessSqlProperties()
    {
        // default ctor
    }

    
    //**************************************************************************
    // Functionality
    //**************************************************************************

    /** Indicates if the driver supports qualifiying column names.
     */
    public boolean getAlwaysQualifyColumnNames()
    {
        // Column names are always qualified with their table.
        return true;
    }

    /** Indicates if a view can be created at the source.
     */
    public boolean supportsCreatingViews()
    {
        return false;
    }

    
    /** Indicates if result table creation can be made to replace 
     *  DBMS tables.
     */
    public boolean supportsReplacingTables(int count)
    {
        return false;
    }

    
    /** Indicates if result view creation can be made to replace 
     *  DBMS tables.
     */
    public boolean supportsReplacingViews(int count)
    {
        return false;
    }

    /** Indicates the maximum length of a column name.
     */
    public int getMaxColumnNameLength()
    {
        return 64;
    }

    
    /** Indicates the maximum length of a table name.
     */
    public int getMaxTableNameLength()
    {
        return 64;
    }

    
    /** Gets a starting quote character.
     */
    public String getIdentifierQuoteStart()
    {
        // Identifiers are quoted with square brackets, e.g. [Order Details].
        return "[";
    }

    
    /** Gets an ending quote character.
     */
    public String getIdentifierQuoteEnd()
    {
        return "]";
    }

    
    /** Indicates if a particlar connection supports a given join side
     *  based on the current SQL dialect.
     */
    public boolean supportsFullOuterJoins()
    {
        // All three outer-join capability checks report false, although getJoinSideWithTable still
        // names LEFT.
        return false;
    }
 
   
    /** Indicates if a particlar connection supports a given join side
     *  based on the current SQL dialect.
     */
    public boolean supportsLimitedOuterJoins()
    {
        return false;
    }
    
    
    /** Indicates if a particlar connection supports a given join side
     *  based on the current SQL dialect.
     */
    public boolean supportsOuterJoins()
    {
        return false;
    }


    /** Gets the side which the table will be on which supports an outer join.
     */
    public String getJoinSideWithTable()
    {
        return "LEFT";
    }


    /** Method to retrieve the name of the string concatenation
     *  operator for a specific DBMS.
     */
    public String stringConcatenationOperatorName()
    {
        // Strings are concatenated with "+", which is why "||" appears in the excluded list below.
        return "+";
    }

    
    public String[] getExcludedFunctions()
    {
        // Functions listed here are taken out of the available function list for this driver.
        String []removeFunctions = {"||",
                                    "SUM DISTINCT",
                                    "COALESCE",
                                    "NULLIF",
                                    "COUNT DISTINCT",
                                    "SYSTEM_USER"};
        return removeFunctions;
    }
    
    
    /** Method to add extended function definitions to the FunctionList.  This
     *  method is specific to the logic of each driver.
     */
    public FunctionList getExtendedFunctionDefinitions()
    {
        // A new list is built on each call, holding the shared static definitions.
        FunctionList extFuncList = new FunctionList();
        extFuncList.add(extendedFunctions);
        return extFuncList;
    }

    /**
     * Shared by every instance; changing an entry affects all Access properties objects.
     */
    public static Function[] extendedFunctions = 
    {
        new Function(16, "TRIM", "TRIM(argument)", 2, "TRIM({0})",
                     "TRIM({0})", 4, 
                     new FunctionParameter("argument", 4, "Character value to examine."), 
                     "Removes trailing blanks from character expression and returns one blank if the expression is missing.")
    };

}
