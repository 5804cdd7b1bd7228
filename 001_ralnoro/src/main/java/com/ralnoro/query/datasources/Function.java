/*
 * Describes one SQL function or predicate and turns a CompoundExpression, whose operands fill its
 * parameters, into either SQL or display text. Each instance holds a name, a MessageFormat SQL
 * template, a description key resolved through QueryResource bundles, a return type, a category
 * and an array of FunctionParameter definitions with an optional primary index. generateSQL and
 * getDisplayString both prefill one argument per parameter definition with an empty or
 * missing-operand placeholder. They then overwrite those arguments with the operands actually
 * present, let a comma-list parameter absorb all remaining operands, and format the pattern. The
 * static bundle, the two static missing-operand strings and the static standardFunctions table are
 * shared by every instance, and the table is built when the class is initialized.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.visuals.QueryResource;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Definition of a SQL function or predicate: its name, SQL and display templates, return type, category and
 * parameter definitions.  Also holds the table of standard function definitions.
 */

public class Function implements java.lang.Cloneable, Serializable, ExpressionConstants, FunctionConstants {
    /**
     * Keep this value unchanged so that instances serialized earlier can still be read back by
     * Java serialization.
     */
    static final long serialVersionUID = -3228933728488578500L;
    /**
     * Must stay above standardFunctions: Java runs static initializers in textual order, and the
     * BETWEEN, LIKE, COALESCE, NULLIF, IN and ISNULL entries read bundle while the table is built,
     * so it would still be null if it were declared after the table.
     */
    protected static QueryResource bundle = new QueryResource(Function.class);
    /**
     * Shared by all instances; getDisplayString uses it as the placeholder for a required
     * parameter that has no operand.
     */
    protected static String m_shortMissingOperand;
    /**
     * Shared by all instances; generateSQL writes it into the SQL for a required parameter that
     * has no operand.
     */
    protected static String m_longMissingOperand;
    protected String m_strFunctionName;     // The name of the function
    protected String m_strNiceFunctionName; // A nicer display name of the function
    
    /**
     * Set by the constructors and returned by getFunctionType; no other method in this class reads
     * it. The table uses the values 1, 2, 32 and 64.
     */
    protected int m_functionType;  // the type of this function

/**
 * The SQL form of the function.  The string contains MessageFormat tokens
 * (ex. {0}) that are replaced by the parameters when generating SQL.
 */
    protected String m_strSQLTemplate;

/**
 * The display form of the function.  The string contains MessageFormat tokens
 * (ex. {0}) for the parameters.
 */
    protected String m_strDisplayTemplate;

    /**
     * Compared against 32768 by isNOTable and canNullsBeIncluded; in the table, that value belongs
     * to BETWEEN, LIKE, IN, ISNULL and EXISTS.
     */
    protected int m_nReturnType;           // The type of value returned
    /**
     * Null for zero-parameter functions, and getParmDef, getMaxParmDefs, getMinParms and
     * getMaxParms treat null as no parameters. Its length sets how many MessageFormat arguments
     * generateSQL and getDisplayString build.
     */
    protected FunctionParameter[] m_parameters; // The definition of the parameters necessary to this function
    
    /**
     * Index into m_parameters, or -1 for none; getPrimaryParameterIndex maps -1 to 0 when any
     * definitions exist.
     */
    protected int m_nPrimaryParameter; // Default to this position

/**
 * A description of what this function does
 */
    protected String m_strDescription;

/**
 * The category number of this function.
 */
    protected int m_functionCategory;

    /**
     * Leaves every instance field at its Java default (null strings, null parameters, zero ints),
     * so m_nPrimaryParameter is 0 here rather than -1.
     */
    public Function() {
     // The missing-operand texts are static and loaded lazily by the first instance built with
     // this constructor. The parameterized constructors never load them; generateSQL loads the
     // long text and getDisplayString the short one when still null.
     if ( m_shortMissingOperand == null ) {
         m_shortMissingOperand = bundle.getString("shortMissingOperandString.txt");
     }
     if ( m_longMissingOperand == null ) {
         m_longMissingOperand = bundle.getString("missingOperandDisplay.txt");
     }
    }

    /**
     * Builds the label key from the number, e.g. category 16 gives
     * "Function.Label.Category16.txt".
     */
    public static String getCatagoryName(int category) {
        return bundle.getString("Function.Label.Category" + category + ".txt");
    }

// Literal choices for parameters of the standard functions.
    static String ltbDef[] = { "BOTH", "LEADING", "TRAILING" };
    static String distinctAllDef[] = { "DISTINCT", "ALL" };
    /**
     * Choice lists in the same form as ltbDef; a trailing empty entry adds a choice that emits no
     * keyword.
     */
    static String optionalDdistinctAllDef[] = { "DISTINCT", "ALL", "" };
    static String optionalDistinctDef[] = { "DISTINCT", "" };
    /**
     * Built once at class initialization and returned by standardFunctionDefinitions. Each entry
     * passes, in order: category, name, nice name, function type, SQL template, display-template
     * key, return type, any parameters, an optional primary index and the description key. The
     * constructor chosen follows the number of parameters. The two TRIM entries share a name and
     * differ by arity: one parameter with "TRIM({0})", or three with "TRIM({0} {1} FROM {2})" and
     * primary index 2. Building the table never runs the no-arg constructor, so the
     * missing-operand strings stay null until first needed.
     */
    static Function[] standardFunctions = {
      new Function( 4194304,
		  	"COUNT*",       
			"Count(*)",                 //SELECT COUNT(*) FROM tablename
			1,
			"COUNT(*)",
			"Function.Short.COUNT*.txt" ,
			2,
			"Function.Long.COUNT*.txt"),

      new Function( 4194304,
		  	"SUM",       
 			"SUM()",        
      			1, 
			"SUM({0})", 
			"Function.Short.SUM.fmt.txt",
 			258,
                        new FunctionParameter("value", 258, "Value to sum"),
			"Function.Long.SUM.txt"),

      new Function( 4194304,
		  	"SUM DISTINCT",   
 			"SUM(Distinct X)",       
			1,
			"SUM(DISTINCT {0} )", 
			"Function.Short.SUMDISTINCT.fmt.txt" ,
			258,  
                        new FunctionParameter("value", 258, "Value to sum"),      
			"Function.Long.SUMDISTINCT.txt"),
      
      new Function( 4194304,
		  	"AVG",       
 			"AVG()",           
      			1,
			"AVG({0})", 
			"Function.Short.AVG.fmt.txt",
 			258,
                        new FunctionParameter("value", 2, "Value to average"),      
			"Function.Long.AVG.txt"),
      
      new Function( 4194304,
		  	"AVG DISTINCT",       
 			"AVG(Distinct X)",         
			1,
			"AVG(DISTINCT {0})", 
			"Function.Short.AVGDISTINCT.fmt.txt" ,
			258,  
                        new FunctionParameter("value", 2, "Value to average"),      
			"Function.Long.AVGDISTINCT.txt"),
      
      new Function( 4194304,
		  	"MAX",       
 			"MAX()",     
      			1,
			"MAX({0})", 
			"Function.Short.MAX.fmt.txt",
 			4095,
                        new FunctionParameter("value", 4095, "Value to search"),      
			"Function.Long.MAX.txt"),

      new Function( 4194304,
		  	"MIN",       
 			"MIN()",         
     			1,
			"MIN({0})", 
			"Function.Short.MIN.fmt.txt",
 			4095,  
                        new FunctionParameter("value", 4095, "Value to search"),      
			"Function.Long.MIN.txt"),
    	
      new Function( 4194304,
		  	"COUNT",       
 			"COUNT()",            
     			1,
			"COUNT({0})",
			"Function.Short.COUNT.fmt.txt" ,
			2,
                        new FunctionParameter("value", 4095, "Values to examine"),      
			"Function.Long.COUNT.txt"),
      
      new Function( 4194304,
		  	"COUNT DISTINCT",       
 			"COUNT(Distinct X)" ,        
     			1,
			"COUNT(DISTINCT {0})",
			"Function.Short.COUNTDISTINCT.fmt.txt" ,
			2,
                        new FunctionParameter("value", 4095, "Values to examine"),      
			"Function.Long.COUNTDISTINCT.txt"),

      new Function( 512,
	  		"CURRENT_TIME",       
            		"Current Time",          
            		2,
			"CURRENT_TIME",         
            		"Function.Short.CURRENTTIME.txt",
            		32, 
			"Function.Long.CURRENTTIME.txt"),
      
      new Function( 512,
	  		"CURRENT_DATE", 
			"Current Date",          
            		2,
			"CURRENT_DATE",         
            		"Function.Short.CURRENTDATE.txt" ,
            		16,  
			"Function.Long.CURRENTDATE.txt"),
      
      new Function( 512,
	  		"CURRENT_TIMESTAMP", 
			"Current Timestamp",    
            		2,
			"CURRENT_TIMESTAMP",         
            		"Function.Short.CURRENTTIMESTAMP.txt",
            		64,  
			"Function.Long.CURRENTTIMESTAMP.txt"),
      
      new Function( 16,
	  		"BIT_LENGTH",
			"Bit length",          
            		2,
            		"BIT_LENGTH({0})" ,        
			"Function.Short.BITLENGTH.fmt.txt",
            		2,
                        new FunctionParameter("str", 4, "String to measure"),
			"Function.Long.BITLENGTH.txt"), 
               
       new Function( 16,
	  		"LENGTH",  
			"Length",
            		2,
            		"CHARACTER_LENGTH({0})" ,     
			"Function.Short.LENGTH.fmt.txt",
            		2,
                        new FunctionParameter("str", 4, "String to measure"),
			"Function.Long.LENGTH.txt"),
       
       new Function( 16,
	  		"CURRENT_USER",     
            		"Current User",
            		2,
            		"CURRENT_USER", 
			"Function.Short.CURRENTUSER.txt" ,
			4,
			"Function.Long.CURRENTUSER.txt"),
       
       new Function( 16,
	  		"UPPER",   
			"Upper",
            		2,
            		"UPPER({0})",
			"Function.Short.UPPER.fmt.txt",
            		4,
                        new FunctionParameter("string", 4, "String to upper case."),
			"Function.Long.UPPER.txt"),
       
       new Function( 16,
	  		"LOWER",     
			"Lower",
            		2,
            		"LOWER({0})",
			"Function.Short.LOWER.fmt.txt",
            		4,
                        new FunctionParameter("string", 4, "String to lower case."),
			"Function.Long.LOWER.txt"),
       
       new Function( 16,
	  		"POSITION",      
			"Position",
            		2,
            		"POSITION ({0} IN {1})",
			"Function.Short.POSITION.fmt.txt",
            		2,
                        new FunctionParameter("string1", 4, "String to search."),
                        new FunctionParameter("string2", 4, "Desired substring."),
			"Function.Long.POSITION.txt"),

       new Function( 16, 
			"SESSION_USER",    
            		"Session User",
            		2,
			"SESSION_USER",  
            		"Function.Short.SESSIONUSER.txt" ,
            		4,  
			"Function.Long.SESSIONUSER.txt"),

       new Function( 16,
	  		"TRIM", 
			"Trim leading and trailing blanks",
            		2,
            		"TRIM({0})",
			"Function.Short.TYPICALTRIM.fmt.txt" ,
            		4,
                        new FunctionParameter("string1", 4, "String to trim."),
    			"Function.Long.TYPICALTRIM.txt"),

       new Function( 16,
	  		"TRIM",  
			"Trim",
            		2,
            		"TRIM({0} {1} FROM {2})",  
			"Function.Short.FULLTRIM.fmt.txt",
            		4,
                        new FunctionParameter("ltb", 8, "One of Leading, Trailing, or BOTH", false, false, 0, ltbDef),
                        new FunctionParameter("charToRemove", 4, "Character to trim from the string.", false, false, 15, null),
                        new FunctionParameter("stringToTrim", 4, "The string from which to remove characters."),
                        2,  // make the 3rd position the default primary position
    			"Function.Long.FULLTRIM.txt"),

       new Function( 16,
	  		"SYSTEM_USER",  
			"System User",
            		2,
            		"SYSTEM_USER",
			"Function.Short.SYSTEMUSER.txt" ,
            		4,
			"Function.Long.SYSTEMUSER.txt"),

      new Function( 8388608,
		    "BETWEEN",
		    bundle.getString("betweenOperatorDescription.txt"), 
            		32,
			"{0} BETWEEN {1} AND {2}",
            		"Function.Short.BETWEEN.fmt.txt",
            		32768,
                        new FunctionParameter("lhs", 4095, "Value to examine."),
                        new FunctionParameter("beginRange", 4095, "Beginning of range of desired values."),
                        new FunctionParameter("endRange", 4095, "End of range of desired values."),
                        1,  // make the 2nd position in the definition the default primary position
			"Function.Long.BETWEEN.txt"),
      
      new Function( 8388608,
		  	"LIKE",
			bundle.getString("like2OperatorDescription.txt"), 
            		32,
            		"{0} LIKE {1}",
			"Function.Short.LIKE.fmt.txt",
            		32768,
                        new FunctionParameter("value", 4, "Value to examine."),
                        new FunctionParameter("pattern", 4, "Pattern to match."),
                        1,  // make 2nd parm default
			"Function.Long.LIKE.txt"),

      new Function( 529,
		  	"COALESCE", 
			bundle.messageString("coalesceDescription.txt"), 
            		2,
            		"COALESCE({0})",
			"Function.Short.COALESCE.fmt.txt",
            		4095,
                        new FunctionParameter("listOfValues", 4095, "Values to examine.", false, true, 0, null),  //COMMA LIST
			"Function.Long.COALESCE.txt"),
      
      new Function( 529,
		  	"NULLIF", 
			bundle.messageString("nullifDescription.txt"), 
            		2,
            		"NULLIF({0},{1})",
			"Function.Short.NULLIF.fmt.txt",
            		4095,
                        new FunctionParameter("value1", 4095, "Value to test and return if non-null."),
                        new FunctionParameter("value2", 4095, "Value to return if first value is null."),
                        0,
			"Function.Long.NULLIF.txt"),
      
      new Function( 8388608,
		    "IN",
		    bundle.messageString("inOperatorDescription.txt"), 
            		32,
            		"{0} IN ({1})",
			"Function.Short.IN.fmt.txt",
   			32768,
                        new FunctionParameter("value", 4, "Value to examine."),
                        new FunctionParameter("listOfValues", 4095, "Value to examine.", false, true, 0, null),  //COMMA LIST
                        1,  // make the 2nd position default
			"Function.Long.IN.txt"),

     new Function( 8388608,
		  	"ISNULL", 
			bundle.messageString("isNullOperatorDescription.txt"), 
            		32, 
            		"{0} IS NULL", 
			"Function.Short.ISNULL.fmt.txt",
            		32768,
                        new FunctionParameter("value", 4095, "Value to test for nullness."),
			"Function.Long.ISNULL.txt"),

     new Function( 8388608,
		  	"EXISTS",   
			"Exists",
           		64, 
			"EXISTS {0}",   
			"Function.Short.EXISTS.fmt.txt",
            		32768,
                        new FunctionParameter("value", 4095, "subquery to test for existant matches."),
			"Function.Long.EXISTS.txt"), 

    };
      
    
    /**
     * super.clone copies every field, and then a new parameter array is made whose slots are
     * filled with each parameter's own clone, so the original and the copy never share the array.
     * A function with no parameters keeps a null array in the copy.
     */
    public Object clone() throws CloneNotSupportedException {
	Object newguy = super.clone();
	((Function)newguy).m_strFunctionName = m_strFunctionName;
	((Function)newguy).m_strNiceFunctionName = m_strNiceFunctionName;
	((Function)newguy).m_functionType = m_functionType;
	((Function)newguy).m_strSQLTemplate = m_strSQLTemplate;
	((Function)newguy).m_strDisplayTemplate = m_strDisplayTemplate;
	((Function)newguy).m_nReturnType = m_nReturnType;
	((Function)newguy).m_nPrimaryParameter = m_nPrimaryParameter;
	((Function)newguy).m_strDescription = m_strDescription;
	((Function)newguy).m_functionCategory = m_functionCategory;
        m_shortMissingOperand = m_shortMissingOperand;
        m_longMissingOperand = m_longMissingOperand;

	if ( m_parameters != null ) {
	    ((Function)newguy).m_parameters = m_parameters.clone();
	    for(int i = 0; i < m_parameters.length; i++) {
		((Function)newguy).m_parameters[i] = (FunctionParameter) m_parameters[i].clone();
	    }
	}
	else {
	    ((Function)newguy).m_parameters = null;
	}
    
	return newguy;
    }

    public boolean isNOTable () { return getReturnType() == 32768; }
    /**
     * Both branches return 0, so every function reports precedence 0 whatever its name.
     */
    public int getPrecedence() { 
        if ((getName()) == "()") {
            return 0; 
        }
        else {
            return 0;   
        }
    }

    /**
     * True only for return type 32768 and never for ISNULL. The name test is exact and
     * case-sensitive, so a name such as "isnull" would still give true.
     */
    public boolean canNullsBeIncluded() {
        return ( (getReturnType() == 32768) && ! (getName()).equals("ISNULL"));
    }
    
    /**
     * Counts the definitions not marked optional; with no parameters the result is 0.
     */
    public int getMinParms() {
        int minParms = 0;
        if ( m_parameters != null ) {
            for ( int i = 0; i < m_parameters.length; i++ ) {
                    if ( ! getParmDef(i).isOptional() ) {
                        minParms++;
                    }
                }
            }
        return minParms;
    }
    
    /**
     * Counts the definitions, but a comma-list definition jumps the count to 999, and the result
     * is capped at 999. For a plain value followed by a comma list, as IN declares, the count goes
     * 1 and then 999. A definition after a comma list would push the count past 999, and the cap
     * then brings it back.
     */
    public int getMaxParms() {
        int maxParms = 0;
        if ( m_parameters != null ) {
            for ( int i = 0; i < m_parameters.length; i++ ) {
                // A null slot is counted as a plain parameter.
                if ( getParmDef(i) != null && getParmDef(i).isCommaList() ) {
                    maxParms = 999; // assume every list is comma list is the last one...
                }
                else {
                    maxParms++;
                }
            }
            if ( maxParms > 999 ) {
                maxParms = 999;
            }
        }
        return maxParms;
    }

    /**
     * Counts definition slots, not operands; a comma list takes one slot however many operands it
     * absorbs.
     */
    public int getMaxParmDefs() {
        if ( m_parameters == null ) {
            return 0;
        }
        return m_parameters.length;
    }

    /**
     * Builds a blank expression with one template operand per definition, in order, optional ones
     * included; with no parameters the operand list is empty.
     */
    public CompoundExpression generateTemplate() {
        ExpressionList parms = new ExpressionList();
        if ( this.m_parameters != null ) {
            for ( int i = 0; i < getMaxParmDefs(); i++ ) {
                FunctionParameter p = getParmDef(i);
                parms.addElement(p.generateTemplate());
            }
        }
        CompoundExpression retExp = new CompoundExpression(this, parms);
        return retExp;
    }

    /**
     * Formats m_strSQLTemplate with one argument per definition. With no definitions the template
     * is returned unformatted, e.g. "CURRENT_DATE" or "COUNT(*)". sqlLogic and declareOrReference
     * are passed unchanged to each operand's generateSQL.
     */
    public String generateSQL(CompoundExpression exp, SqlLogic sqlLogic, int declareOrReference) {
        String sqlString = "";
        // The operands actually present. There may be fewer than the definitions, and then the
        // later arguments keep their placeholders.
        int nProvidedParms = exp.getCurrentNumberOfOperands();
        int nMaximumParms = getMaxParmDefs();
        sqlString = m_strSQLTemplate;
        if (nMaximumParms > 0) {
            String[] args = new String[nMaximumParms];
            if ( m_longMissingOperand == null ) {
                m_longMissingOperand = bundle.getString("missingOperandDisplay.txt");
            }
            // massage into an array for the MessageFormat.format method
            for (int i = 0; i < nMaximumParms; i++ ) {
                // First pass: an optional definition contributes nothing and a required one shows
                // the missing-operand text. E.g. BETWEEN with only its first operand x renders "x
                // BETWEEN M AND M", where M is that text.
                if ( getParmDef(i).isOptional() ) {
                    args[i] = "";
                }
                else {
                    args[i] = m_longMissingOperand; // placeholder for a missing operand
                }
            }
            // Second pass: overwrites the prefilled arguments with operand SQL, only for indices
            // below the operand count.
            for (int i = 0; i < nMaximumParms; i++ ) {
                if ( i < nProvidedParms ) {
                    // A comma-list definition takes every operand from here to the end, joined
                    // with ", ". For IN with operands a, b, c and template "{0} IN ({1})": index 0
                    // gives "a", and index 1 absorbs 3 - 1 = 2 operands to give "b, c", so the
                    // result is "a IN (b, c)".
                    if ( getParmDef(i).isCommaList() ) {
                        String commaListString = "";
                        // HERE:  We need to substitute in the REMAINING NUMBER of actuals into THIS position
                        int numberOfActualsToSuckIntoCommaList = (nProvidedParms - i);
                        for ( int j = 0; j < (numberOfActualsToSuckIntoCommaList); j++ ) {
                            Expression nextOne = exp.getParameter(i + j);
                            if ( nextOne != null ) {
                                commaListString += nextOne.generateSQL(sqlLogic, declareOrReference);
                                // The separator follows each non-null operand except the one in
                                // the last slot; a null operand adds neither text nor a separator.
                                if ( ((j+1)) < (numberOfActualsToSuckIntoCommaList) ) {
                                    commaListString += ", ";
                                }
                            }
                        }
                        args[i] = commaListString;
                        // Ends the pass because all remaining operands are already consumed; any
                        // definitions after the comma list keep their placeholders.
                        break;
                    }
                    else {
                        // A single operand fills only its own slot. A null operand, or one whose
                        // SQL is null, becomes "<???>", and the null-SQL case also adds a warning
                        // through the query's message handler.
                        Expression theOnlyOne = exp.getParameter(i);
                        if ( theOnlyOne != null ) {
                            args[i] = theOnlyOne.generateSQL(sqlLogic, declareOrReference);
                            if ( args[i] == null ) {
                                sqlLogic.getQuery().getMessageHandler().addWarning("Substituted parameter generated null!");
                                args[i] = "<???>";
                            }
                        }
                        else {
                            args[i] = "<???>";
                        }
                    }
                }
            }
            // MessageFormat replaces each {n} with args[n] and inserts argument strings as they
            // are. A literal apostrophe or brace in the template itself would need MessageFormat
            // quoting.
            sqlString = MessageFormat.format(sqlString, args);
	}
        return sqlString;
    }

    /**
     * Splits a template into literal text and parameter positions: "(", ")", "{" and "}" come back
     * as tokens, and each "{n}" becomes an Integer n. For "POSITION ({0} IN {1})" the result is
     * "POSITION ", "(", 0, " IN ", 1, ")".
     */
    public Vector getFormatTokens(int viewType) {
        Vector retVector = new Vector();
        StringTokenizer st = new StringTokenizer(getFormatString(viewType), "(){}", true);
        while ( st.hasMoreTokens() ) {
            String currentToken = st.nextToken();
            if ( currentToken.equals("{") ) {
                // Expects a bare integer after "{" and then "}". A pattern such as "{0,number}"
                // makes new Integer throw NumberFormatException, and a "{" at the very end makes
                // nextToken throw NoSuchElementException.
                Integer parmFound = new Integer(st.nextToken());
                st.nextToken();  // fetch off the trailing "}"
                retVector.addElement(parmFound);
            }
            else {
                retVector.addElement(currentToken);
            }
        }
        return retVector;
    }

    /**
     * View type 2 selects the SQL template; every other value selects m_strDisplayTemplate.
     */
    private String getFormatString(int viewType) {
        if (viewType == 2) 
            return m_strSQLTemplate;
        else 
            return m_strDisplayTemplate;
    }

    /**
     * Works like generateSQL, but the pattern is the resolved description from
     * getFunctionDescription rather than a template field. Operands supply getDisplayString text,
     * and the prefill uses the short missing-operand text.
     */
    public String getDisplayString(CompoundExpression exp) {
        String sqlString = "";
        int nProvidedParms = exp.getCurrentNumberOfOperands();
        int nMaximumParms = getMaxParmDefs();

        // For the standard entries this is the bundle text for keys such as
        // "Function.Long.SUM.txt", so that text must carry the {n} positions. When no bundle has
        // the key, the key itself becomes the pattern.
        sqlString = getFunctionDescription();
        if (nMaximumParms > 0) {
            String[] args = new String[nMaximumParms];
            if ( m_shortMissingOperand == null ) {
                m_shortMissingOperand = bundle.getString("shortMissingOperandString.txt");
            }
            // massage into an array for the MessageFormat.format method
            for (int i = 0; i < nMaximumParms; i++ ) {
                if ( getParmDef(i).isOptional() ) {
                    args[i] = "";
                }
                else {
                    args[i] = m_shortMissingOperand;
                }
            }

            for (int i = 0; i < nMaximumParms; i++ ) {
                if ( i < nProvidedParms ) {
                    // Same comma-list rule as generateSQL, except that the ", " separator is added
                    // whether or not the operand is null, so operands a, null, c read "a, , c".
                    if ( getParmDef(i).isCommaList() ) {
                        String commaListString = "";
                        // HERE:  We need to substitute in the REMAINING NUMBER of actuals into THIS position
                        int numberOfActualsToSuckIntoCommaList = (nProvidedParms - i);
                        for ( int j = 0; j < (numberOfActualsToSuckIntoCommaList); j++ ) {
                            // A null operand inside a comma list contributes no text.
                            Expression nextOne = exp.getParameter(i + j);
                            if ( nextOne != null ) {
                                commaListString += nextOne.getDisplayString();
                            }
                            if ( ((j+1)) < (numberOfActualsToSuckIntoCommaList) ) {
                                commaListString += ", ";
                            }
                        }
                        args[i] = commaListString;
                        break;
                    }
                    else {
                        // Unlike generateSQL, a null single operand leaves its placeholder in
                        // place instead of "<???>". A null display string from a non-null operand
                        // is handed to MessageFormat unchanged.
                        Expression thisOne = exp.getParameter(i);
                        if ( thisOne != null ) {
                            args[i] = thisOne.getDisplayString();
                        }
                    }
                }
            }
            sqlString = MessageFormat.format(sqlString, args);
	}
        return sqlString;
    }
  
    /**
     * Delegates to getName, so a null name prints as an empty string.
     */
    public String toString() {
        return getName();
    }
    
  /**
   * Resolves the description key to text. A missing description falls back to m_strFunctionName,
   * read directly rather than through getName, so the result can be null.
   */
  public String getFunctionDescription() {
      String returnString = m_strDescription;
      if ((m_strDescription == "") || (m_strDescription == null)) {
          returnString = m_strFunctionName;
      }
      else {
          // The description may be a key into a PropertyBundle; a product-specific bundle is tried first
          // when the key carries a product prefix before "Function.".
          QueryResource specificBundle = null;
          // A prefix before "Function." names a product bundle, e.g. "XFunction.Long.SUM.txt"
          // tries "com.ralnoro.query.datasources.XFunctionPropertyBundle". The index must be greater
          // than 0, so keys that begin with "Function." go straight to the shared bundle.
          int index = m_strDescription.indexOf("Function.");
          if ( index > 0 ) {
              String productName = m_strDescription.substring(0, index);
              specificBundle = new QueryResource("com.ralnoro.query.datasources." + productName + "FunctionPropertyBundle");
          }
          String temp = null;
          if ( specificBundle != null ) {
              temp = specificBundle.getRawString(m_strDescription);
          }
          // The shared bundle is the fallback both when no product bundle applies and when that
          // bundle lacks the key.
          if (temp == null) {
              temp = bundle.getRawString(m_strDescription);
          }
          // If neither bundle has the key, the key string itself is returned, e.g.
          // "Function.Long.SUM.txt".
          if ( (temp!= null) ) {
              returnString = temp;
          }
      }
      return returnString;
  }
  
  public int getCategory() {
      return m_functionCategory;
  }
  
  public String getFunctionName() {
    return getName();
  }
  
  public String getNiceFunctionName() {
    return m_strNiceFunctionName;
  }
  
    /**
     * Returns 0 when there are no parameters or the index is -1, and does not fall back to slot 0.
     * So with index -1 this gives 0 even when getPrimaryParameterIndex reports slot 0. It indexes
     * the array directly, so a stored index at or beyond its length throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPrimaryParameterType() {
      if ( m_parameters == null ) {
        return 0;
      }
      else if (m_nPrimaryParameter < 0) {
        return 0;     
      }
      else {
        return m_parameters[m_nPrimaryParameter].getType();
      }
    }

    /**
     * E.g. CURRENT_DATE (no parameters, index -1) gives -1, the array constructor with -1 and two
     * definitions gives 0, and BETWEEN gives its stored 1.
     */
    public int getPrimaryParameterIndex() {
	if ( m_nPrimaryParameter >= 0 ) return m_nPrimaryParameter;
	if ( getMaxParmDefs() > 0 ) return 0;
	return -1;
    }

    /**
     * Returns null instead of throwing for a negative or too-large index, or when there are no
     * parameters. Every method here other than getMaxParms dereferences the result directly, so
     * they rely on in-range indices and non-null slots.
     */
    public FunctionParameter getParmDef(int i) {
      if ( m_parameters == null ) return null;
      else if ( (i > -1) && (i < m_parameters.length) ) {
        return m_parameters[i];
      }
      else {
	return null;
      }
    }

    /**
     * Zero-parameter form, used by COUNT*, CURRENT_TIME and the user functions; index -1 marks no
     * default parameter.
     */
    public Function(int cat, String strName, String strNiceName, int functionType,String strSQLTemplate, String strDisplayTemplate, int nReturnType, String strDescription) {
      m_functionCategory = cat;
      m_strFunctionName = strName;
      m_strNiceFunctionName = strNiceName;
      m_functionType = functionType;
      m_strSQLTemplate = strSQLTemplate;
      m_strDisplayTemplate = strDisplayTemplate;
      m_nReturnType = nReturnType;
      m_parameters = null;             // Zero parameters
      m_nPrimaryParameter = -1;        // No default parameter
      m_strDescription = strDescription;
    }

    /**
     * One-parameter form; the single parameter is always the primary.
     */
    public Function(int cat, String strName, String strNiceName, int functionType,
		    String strSQLTemplate,
		    String strDisplayTemplate,
		    int nReturnType,
		    FunctionParameter parameter,
		    String strDescription) {
      m_functionCategory = cat;
      m_strFunctionName = strName;
      m_strNiceFunctionName = strNiceName;
      m_functionType = functionType;
      m_strSQLTemplate = strSQLTemplate;
      m_strDisplayTemplate = strDisplayTemplate;
      m_nReturnType = nReturnType;
      m_parameters = new FunctionParameter[1];  // One parameter
      m_parameters[0] = parameter;
      m_nPrimaryParameter = 0; // Default to the first parameter (there is only one parameter)
      m_strDescription = strDescription;
    }

    /**
     * Two-parameter form with an explicit primary index, used by LIKE and IN (1) and NULLIF (0).
     */
    public Function(int cat, String strName, String strNiceName, int functionType,
		    String strSQLTemplate, 
		    String strDisplayTemplate, 
		    int nReturnType,
		    FunctionParameter parameter1,
		    FunctionParameter parameter2,
		    int nPrimaryParameter,
		    String strDescription) {
      m_functionCategory = cat;
      m_strFunctionName = strName;
      m_strNiceFunctionName = strNiceName;
      m_functionType = functionType;
      m_strSQLTemplate = strSQLTemplate;
      m_strDisplayTemplate = strDisplayTemplate;
      m_nReturnType = nReturnType;
      m_parameters = new FunctionParameter[2];  // Two parameters
      m_parameters[0] = parameter1;
      m_parameters[1] = parameter2;
      m_nPrimaryParameter = nPrimaryParameter;
      m_strDescription = strDescription;
    }

    /**
     * Two-parameter form whose primary index is always 0.
     */
    public Function(int cat, String strName, String strNiceName, int functionType, String strSQLTemplate,
	    String strDisplayTemplate,
	    int nReturnType,
	    FunctionParameter parameter1,
	    FunctionParameter parameter2, String strDescription) {
      m_functionCategory = cat;
      m_strFunctionName = strName;
      m_strNiceFunctionName = strNiceName;
      m_functionType = functionType;
      m_strSQLTemplate = strSQLTemplate;
      m_strDisplayTemplate = strDisplayTemplate;
      m_nReturnType = nReturnType;
      m_parameters = new FunctionParameter[2];  // Two parameters
      m_parameters[0] = parameter1;    
      m_parameters[1] = parameter2;   
      m_nPrimaryParameter = 0;    // Default to the first parameter
      m_strDescription = strDescription;
    }

    /**
     * Three-parameter form with an explicit primary index, used by BETWEEN (1) and the full TRIM
     * (2). The index is not checked against the array length.
     */
    public Function(int cat, String strName, String strNiceName, int functionType, String strSQLTemplate,
	    String strDisplayTemplate,
	    int nReturnType,
	    FunctionParameter parameter1,
	    FunctionParameter parameter2,
	    FunctionParameter parameter3,
	    int nPrimaryParameter, String strDescription) {
      m_functionCategory = cat;
      m_strFunctionName = strName;
      m_strNiceFunctionName = strNiceName;
      m_functionType = functionType;
      m_strSQLTemplate = strSQLTemplate;
      m_strDisplayTemplate = strDisplayTemplate;
      m_nReturnType = nReturnType;
      m_parameters = new FunctionParameter[3];  // Three parameters
      m_parameters[0] = parameter1;
      m_parameters[1] = parameter2;
      m_parameters[2] = parameter3;
      m_nPrimaryParameter = nPrimaryParameter;
      m_strDescription = strDescription;
    }

    /**
     * Stores the caller's array itself, so later changes to that array change this definition too.
     * The accessors treat a null array as no parameters, and the primary index is not checked.
     */
    public Function(int cat, String strName, String strNiceName, int functionType,
	    String strSQLTemplate,
	    String strDisplayTemplate,
	    int nReturnType,
	    FunctionParameter[] parmArray,
	    int nPrimaryParameter,
						String strDescription) {
      m_functionCategory = cat;
      m_strFunctionName = strName;
      m_strNiceFunctionName = strNiceName;
      m_functionType = functionType;
      m_strSQLTemplate = strSQLTemplate;
      m_strDisplayTemplate = strDisplayTemplate;
      m_nReturnType = nReturnType;
      m_parameters = parmArray;   
      m_nPrimaryParameter = nPrimaryParameter;
      m_strDescription = strDescription;
    }

    // Accessors for Function properties
    public int getReturnType() { return m_nReturnType; }
    /**
     * Never returns null, so toString, hasShortCut and the name tests can use the result directly.
     */
    public String getName() {  return (m_strFunctionName == null? "" : m_strFunctionName );  }
    public int getFunctionType() { return m_functionType; }
  
    /**
     * Compares the first letter without regard to case, so "SUM" matches both 's' and 'S'; an
     * empty name never matches.
     */
    public boolean hasShortCut(char charToMatch) {
	if ( getName().length() == 0 ) return false;
	return (Character.toUpperCase(getName().charAt(0)) == Character.toUpperCase(charToMatch));
    }

    /**
     * Returns the static array itself, not a copy, so changes made through the result affect every
     * later caller.
     */
    public static Function[] standardFunctionDefinitions() { return standardFunctions; }
}
