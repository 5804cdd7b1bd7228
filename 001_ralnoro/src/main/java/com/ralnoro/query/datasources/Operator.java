/*
 * Defines two-argument operators as a kind of Function. Each operator holds a symbol, a 'nice'
 * name, SQL and display templates with {0} and {1} slots, a return type, two parameter types, a
 * description and a precedence. Every constructor fills the inherited Function fields in the same
 * order. It builds the two parameters from localized names and tool tips in Function.bundle, then
 * derives m_functionCategory from the return type and first parameter type through categorize. A
 * static table of standard operators is built when the class initializes and is handed out by
 * standardOperatorDefinitions.
 */
package com.ralnoro.query.datasources;

import java.io.Serializable;

/** 

<p>==========================================================================================</p>
<p>This class represents a operator definition.</p>
<p>==========================================================================================</p>
*/ 
public class Operator extends Function implements Serializable {
	/**
	 * Fixed so that serialized Operator instances stay readable across builds; changing it makes
	 * previously serialized instances fail to deserialize with an InvalidClassException.
	 */
	static final long serialVersionUID = -7640634854173954048L;

	/** Order of precedence.
	 */
	protected int m_precedence = 1;

/**
 * Returns the value given to a precedence-taking constructor, or 1 from the field initializer
 * otherwise. In the standard table * and / carry 2, + and - carry 3, and ||, AND, OR and the
 * comparisons keep 1.
 */
public int getPrecedence() {
	return m_precedence;
}

	/** Method to clone this 
	 */ 
	public Object clone() throws CloneNotSupportedException {
		// Relies wholly on Function.clone; nothing Operator-specific, neither m_precedence nor the
		// parameter array, gets any extra copying or resetting here.
		Object newguy = super.clone();
		return newguy;		
	}

	/** Constructor for an operator. Note, all operators are currently limited to two parameters. The return type is set to the operators
	 * various types.
	 */
	public Operator (String strName, String strNiceName, String strSQLTemplate, String strDisplayTemplate, int nReturnType, int nparam1type, int nparam2type, String strDescription) {
		m_strFunctionName = strName;		//Set the name
		m_strNiceFunctionName = strNiceName;		//Set the 'nice' name
		// Operators built through this constructor get function type 4 and keep the default
		// precedence of 1; the standard ||, =, <, <=, >, >= and <> entries come through here.
		m_functionType = 4;		//Set to the operator type.
		// The SQL and display templates are kept separately and may differ, as the standard AND
		// entry shows with "{0} AND {1}" for SQL and "{0} And {1}" for display.
		m_strSQLTemplate = strSQLTemplate;		//Set the SQL template and display template	
		m_strDisplayTemplate = strDisplayTemplate;		
		// categorize at the end is passed this field, so the assignment has to come before that
		// call or the category would be computed from the previous value 0.
		m_nReturnType = nReturnType;		//Set the return type
		// Always two slots whatever the operator, so every Operator from these constructors is
		// binary; only the parameter types differ from operator to operator, while names and tool
		// tips are the same two bundle entries.
		m_parameters = new FunctionParameter [2];		//Set up the two parameters. There can be only two for each operator.
		// The bundle is read during construction, and the static standard table constructs
		// operators while Operator initializes; the superclass Function is initialized first, so
		// its bundle has to be usable by then.
		m_parameters[0] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName1.txt"), Function.bundle.messageString("Operator.parameterToolTip1.txt"), nparam1type);
		// The second parameter type is stored here but never consulted by categorize, so two
		// operators differing only in their second type end up in the same category.
		m_parameters[1] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName2.txt"), Function.bundle.messageString("Operator.parameterToolTip2.txt"), nparam2type);
		// Set to -1 rather than a slot index; getPrimaryParameterType does not read it and goes to
		// slot 0 directly.
		m_nPrimaryParameter = -1;
		m_strDescription = strDescription;
		// Computed last because it depends on the return type and first parameter type set above;
		// for example the standard + with return type 2 and first parameter type 2 gets category
		// 1.
		m_functionCategory = categorize(m_nReturnType, nparam1type);
	}

	// determine category based on return type or first parameter
	private int categorize(int m_nReturnType, int nparam1type) {
		// The return type is checked first: any operator returning 32768, such as AND, OR or the
		// comparisons, gets 8388608 whatever its parameters are, even though the comparisons take
		// 4095 on both sides.
		if (m_nReturnType == 32768) {
			return 8388608;
		} else {
			// Only when the return type is not 32768 does the first parameter decide: 4 gives 16,
			// as for || with types 4, 4, 4, and 2 gives 1, as for + on 2 and 2.
			if (nparam1type == 4) {
				return 16;
			} else if (nparam1type == 2) {
				// Every other first parameter type falls through to 512, e.g. the - entry
				// returning 256 from two 64s; the * entry returning 256 from 2 and 256 instead
				// lands in 1 because only the first parameter counts.
				return 1;
			} else
				return 512;
		}
	}

	/** Constructor for an operator. Note, all operators are currently limited to two parameters. The return type is set to the operators
	 * various types. This one adds the precedence.
	 */
	public Operator (String strName, String strNiceName, String strSQLTemplate, String strDisplayTemplate, int nReturnType, int nparam1type, int nparam2type, int precedence, String strDescription) {
		// Same steps as the first constructor plus an explicit precedence; every standard
		// arithmetic entry for +, -, * and / is built through this overload.
		m_strFunctionName = strName;		//Set the name
		m_strNiceFunctionName = strNiceName;		//Set the 'nice' name
		m_functionType = 4;		//Set to the operator type.
		m_strSQLTemplate = strSQLTemplate;		//Set the SQL template and display template	
		m_strDisplayTemplate = strDisplayTemplate;		
		m_nReturnType = nReturnType;		//Set the return type
		m_parameters = new FunctionParameter [2];		//Set up the two parameters. There can be only two for each operator.
		m_parameters[0] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName1.txt"), Function.bundle.messageString("Operator.parameterToolTip1.txt"), nparam1type);
		m_parameters[1] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName2.txt"), Function.bundle.messageString("Operator.parameterToolTip2.txt"), nparam2type);
		m_nPrimaryParameter = -1;
		m_strDescription = strDescription;
		// Any int is accepted without a range check; within this class only getPrecedence reads it
		// back.
		m_precedence = precedence;
		m_functionCategory = categorize(m_nReturnType, nparam1type);
	}

	/** Constructor for an operator. Note, all operators are currently limited to two parameters. The return type is set to the operators
	 * various types. This one includes the function type.
	 */
	public Operator (String strName, String strNiceName, String strSQLTemplate, String strDisplayTemplate, int nReturnType, int nparam1type, int nparam2type, String strDescription, int nfunType) {
		// Same steps as the first constructor, but the caller supplies the function type and the
		// precedence stays at 1; the standard AND and OR entries come through here with type 8.
		m_strFunctionName = strName;		//Set the name
		m_strNiceFunctionName = strNiceName;		//Set the 'nice' name
		// Replaces the fixed 4 used by the first two constructors, so the type no longer tells a
		// caller-built operator apart by itself.
		m_functionType = nfunType;		//Set the given function type.
		m_strSQLTemplate = strSQLTemplate;		//Set the SQL template and display template	
		m_strDisplayTemplate = strDisplayTemplate;		
		m_nReturnType = nReturnType;		//Set the return type
		m_parameters = new FunctionParameter [2];		//Set up the two parameters. There can be only two for each operator.
		m_parameters[0] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName1.txt"), Function.bundle.messageString("Operator.parameterToolTip1.txt"), nparam1type);
		m_parameters[1] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName2.txt"), Function.bundle.messageString("Operator.parameterToolTip2.txt"), nparam2type);
		m_nPrimaryParameter = -1;
		m_strDescription = strDescription;
		m_functionCategory = categorize(m_nReturnType, nparam1type);
	}

	/** Constructor for an operator. Note, all operators are currently limited to two parameters. The return type is set to the operators
	 * various types. This one sets the function type and precedence.
	 */
	public Operator (String strName, String strNiceName, String strSQLTemplate, String strDisplayTemplate, int nReturnType, int nparam1type, int nparam2type, int precedence, String strDescription, int nfunType) {
		// Combines both options, caller-supplied function type and precedence; none of the
		// standard table entries use this overload.
		m_strFunctionName = strName;		//Set the name
		m_strNiceFunctionName = strNiceName;		//Set the 'nice' name
		m_functionType = nfunType;		//Set the given function type.
		m_strSQLTemplate = strSQLTemplate;		//Set the SQL template and display template	
		m_strDisplayTemplate = strDisplayTemplate;		
		m_nReturnType = nReturnType;		//Set the return type
		m_parameters = new FunctionParameter [2];		//Set up the two parameters. There can be only two for each operator.
		m_parameters[0] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName1.txt"), Function.bundle.messageString("Operator.parameterToolTip1.txt"), nparam1type);
		m_parameters[1] = new FunctionParameter (Function.bundle.messageString("Operator.parameterName2.txt"), Function.bundle.messageString("Operator.parameterToolTip2.txt"), nparam2type);
		m_nPrimaryParameter = -1;
		m_strDescription = strDescription;
		// Set before categorize runs, though categorize does not depend on it, so the two
		// statements could be swapped without changing the result.
		m_precedence = precedence;
		m_functionCategory = categorize(m_nReturnType, nparam1type);
	}

	/** Returns the operator first parameter type.
 */
	public int getPrimaryParameterType() {
		// Every constructor above creates two parameters, so for them the guard never fires and
		// the first parameter's type is returned, e.g. 4 for ||; the 0 result covers only an empty
		// array, and a null array would throw a NullPointerException.
		if (m_parameters.length < 1)
			return 0;
		else
			return m_parameters[0].getType(); 
	}
	
	/** Returns the 'nice' name of the operator.
	 */
	public String getNiceFunctionName() {
			// Returns the value the constructor took from strNiceName, which for the standard
			// table is a localized short description read from the bundle.
			return m_strNiceFunctionName;
	}

	/** Method to return the standard operator definitions
	 */
	public static Operator[] standardOperatorDefinitions() {
		// Hands back the one shared static array, not a copy, so a change to any slot is seen by
		// every caller. A symbol such as + or - appears many times, once per combination of return
		// and parameter types (e.g. - on 2 and 2 returning 2 and - on 64 and 64 returning 256), so
		// an entry is told apart by its types as well as its name.
		return standardOperators;
	}


	/** The operators that are available by default.
 */
	static Operator [] standardOperators = {
												new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"), 
               										"{0} + {1}", "{0} + {1}", 
                       								2, 2, 2, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
                       								2, 2, 2, 3, 
		               								Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("||", Function.bundle.messageString("combineOperatorDescription.txt"),
	               									"{0} || {1}", "{0} || {1}",
													4, 4, 4, 
               										Function.bundle.messageString("combineOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}",
			              							256, 64, 64, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}",
			              							256, 32, 32, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
			              							256, 16, 16, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								64, 64, 256, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								64, 64, 128, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								32, 32, 256, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								16, 16, 256, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								16, 16, 128, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
                       								64, 64, 256, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
                       								64, 64, 128, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
                       								32, 32, 256, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
                       								16, 16, 256, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
                       								16, 16, 128, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								64, 256, 64, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								64, 128, 64, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
                       								32, 256, 32, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
               										16, 256, 16, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
               										16, 128, 16, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
													256, 256, 256, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("+", Function.bundle.messageString("sumOperatorDescription.txt"),
               										"{0} + {1}", "{0} + {1}", 
													128, 128, 128, 3, 
               										Function.bundle.messageString("sumOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
	               									256, 256, 256, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("-", Function.bundle.messageString("subtractOperatorDescription.txt"),
               										"{0} - {1}", "{0} - {1}", 
	               									128, 128, 128, 3, 
               										Function.bundle.messageString("subtractOperatorLongDescription.txt")), 
               									new Operator ("*", Function.bundle.messageString("multiplyOperatorDescription.txt"),
               										"{0} * {1}", "{0} * {1}", 
	               									256, 256, 2, 2, 
               										Function.bundle.messageString("multiplyOperatorLongDescription.txt")), 
               									new Operator ("*", Function.bundle.messageString("multiplyOperatorDescription.txt"),
               										"{0} * {1}", "{0} * {1}", 
	               									128, 128, 2, 2, 
               										Function.bundle.messageString("multiplyOperatorLongDescription.txt")), 
               									new Operator ("/", Function.bundle.messageString("divideOperatorDescription.txt"),
               										"{0} / {1}", "{0} / {1}", 
	               									256, 256, 2, 2,
	               									Function.bundle.messageString("divideOperatorLongDescription.txt")), 
               									new Operator ("/", Function.bundle.messageString("divideOperatorDescription.txt"),
               										"{0} / {1}", "{0} / {1}", 
	               									128, 128, 2, 2, 
               										Function.bundle.messageString("divideOperatorLongDescription.txt")), 
               									new Operator ("*", Function.bundle.messageString("multiplyOperatorDescription.txt"),
               										"{0} * {1}", "{0} * {1}", 
	               									256, 2, 256, 2, 
               										Function.bundle.messageString("multiplyOperatorLongDescription.txt")), 
               									new Operator ("*", Function.bundle.messageString("multiplyOperatorDescription.txt"),
               										"{0} * {1}", "{0} * {1}", 
	               									128, 2, 128, 2, 
               										Function.bundle.messageString("multiplyOperatorLongDescription.txt")), 
               									new Operator ("/", Function.bundle.messageString("divideOperatorDescription.txt"),
               										"{0} / {1}", "{0} / {1}", 
	               									2, 2, 2, 2, 
               										Function.bundle.messageString("divideOperatorLongDescription.txt")), 
               									new Operator ("*", Function.bundle.messageString("multiplyOperatorDescription.txt"),
               										"{0} * {1}", "{0} * {1}", 
	               									2, 2, 2, 2, 
               										Function.bundle.messageString("multiplyOperatorLongDescription.txt")), 
               									new Operator ("AND", Function.bundle.messageString("andOperatorDescription.txt"),
               										"{0} AND {1}", "{0} And {1}",
	               									32768, 32768, 32768, 
               										Function.bundle.messageString("andOperatorLongDescription.txt"),
               										8), 
               									new Operator ("OR", Function.bundle.messageString("orOperatorDescription.txt"),
               										"{0} OR {1}", "{0} Or {1}",
	               									32768, 32768, 32768, 
               										Function.bundle.messageString("orOperatorLongDescription.txt"),
               										8), 
               									new Operator ("=", Function.bundle.messageString("equalOperatorDescription.txt"),
               										"{0} = {1}", "{0} = {1}", 
	               									32768, 4095, 4095, 
               										Function.bundle.messageString("equalOperatorLongDescription.txt")), 
               									new Operator ("<", Function.bundle.messageString("lessThanOperatorDescription.txt"),
               										"{0} < {1}", "{0} < {1}",
	               									32768, 4095, 4095, 
               										Function.bundle.messageString("lessThanOperatorLongDescription.txt")), 
               									new Operator ("<=", Function.bundle.messageString("lessThanEqualOperatorDescription.txt"),
               										"{0} <= {1}", "{0} <= {1}",
	               									32768, 4095, 4095, 
               										Function.bundle.messageString("lessThanEqualOperatorLongDescription.txt")), 
               									new Operator (">", Function.bundle.messageString("greaterThanOperatorDescription.txt"),
               										"{0} > {1}", "{0} > {1}", 
	               									32768, 4095, 4095, 
               										Function.bundle.messageString("greaterThanOperatorLongDescription.txt")), 
               									new Operator (">=", Function.bundle.messageString("greaterThanEqualOperatorDescription.txt"),
               										"{0} >= {1}", "{0} >= {1}", 
	               									32768, 4095, 4095, 
               										Function.bundle.messageString("greaterThanEqualOperatorLongDescription.txt")), 
               									new Operator ("<>", Function.bundle.messageString("notEqualOperatorDescription.txt"),
               										"{0} <> {1}", "{0} <> {1}", 
	               									32768, 4095, 4095, 
               										Function.bundle.messageString("notEqualOperatorLongDescription.txt")), 
                 								};



}
