package com.ralnoro.query.datasources;

/**
 * Function / expression constants
 *
 */
public interface FunctionConstants {

  /** Function type: aggregate function e.g. AVG, COUNT */
  static public final int FUN_AGGREGATE = 0x1;

  /** Function type: scalar function e.g. ABS, ATN2, COS, SIN, SQR */
  static public final int FUN_SCALAR = 0x2;

  /**
   * Function type: operator, no logic operator e.g. '*', '-', '+', '/', etc.
   */
  static public final int FUN_OPERATOR_NON_LOGICAL = 0x04;

  /**
   * Function type: operator, logic operator.
   */
  static public final int FUN_OPERATOR_LOGICAL = 0x08;

  /** Function type: system 'function' e.g. DBLOOKUP */
  static public final int FUN_SYSTEM = 0x10;

  /** Function type: conditional */
  static public final int FUN_CONDITIONAL = 0x20;

  /** Function type: predicate non-conditional  */
  static public final int FUN_PREDICATE_NON_CONDITIONAL = 0x40;

 /**
   * Function type: any function.  A combination of aggregate, scalar,
   * system, conditional and non-conditional predicate functions.
   */
  static public final int FUN_FUNCTION = FUN_AGGREGATE | FUN_SCALAR | FUN_SYSTEM | FUN_CONDITIONAL | FUN_PREDICATE_NON_CONDITIONAL;

  /**
   * Function type: any operator.  Does not include system.
   */
  static public final int FUN_OPERATOR = FUN_OPERATOR_NON_LOGICAL | FUN_OPERATOR_LOGICAL;

  /**
   * Function flag - any support.  Used with a function type to mean
   * all function types.
   */
  static public final int FUN_ANY = 0xFFFF;

  /** This function's parameter is restricted to this type. */

  static public final int PARM_RESTRICT_NONE = 0x00;
  /**
   * Parameter restriction flags are single bits so several can be OR-ed into one restrictions
   * value.
   */
  static public final int PARM_RESTRICT_COLUMN = 0x01;
  static public final int PARM_RESTRICT_OPERATOR = 0x02;
  static public final int PARM_RESTRICT_FUNCTION = 0x04;
  static public final int PARM_RESTRICT_AGGREGATE_FUNCTION = 0x08;

  /**
   * Union of every restriction bit above, 0x01|0x02|0x04|0x08 = 0x0F.
   */
  static public final int PARM_RESTRICT_ATOMS_ONLY = 
    PARM_RESTRICT_COLUMN |
    PARM_RESTRICT_OPERATOR |
    PARM_RESTRICT_FUNCTION |
    PARM_RESTRICT_AGGREGATE_FUNCTION;

  /** signals that a function takes "infinite" parameters */
  static public final int PARMS_INFINITE = 999;

  // Operator precendence values

  static public final int PREC_PAREN = 0;
  /**
   * Parentheses and function calls share the tightest level; a smaller value binds tighter, so
   * multiply (2) groups before add (3).
   */
  static public final int PREC_FUNCTION = 0;
  static public final int PREC_BOOLEAN = 1;
  static public final int PREC_MULTIPLY = 2;
  static public final int PREC_ADD = 3;

  // These are function categories as they are conventionally known.

  /** All functional groupings. */
  static public final int FUN_CAT_ALL = 0xFFFFFF;
  /**
   * Each category is one distinct bit, so a function can sit in several categories and a filter
   * can test with a bitwise AND.
   */
  static public final int FUN_CAT_ARITHMETIC = 0x00001;
  static public final int FUN_CAT_QUANTILE = 0x00002;
  static public final int FUN_CAT_BITWISE = 0x00004;
  static public final int FUN_CAT_PROBABILITY = 0x00008;
  static public final int FUN_CAT_CHARACTER = 0x00010;
  static public final int FUN_CAT_STRING_MATCH = 0x00020;
  static public final int FUN_CAT_RANDOM = 0x00040;
  static public final int FUN_CAT_SAS_FILE_IO = 0x00080;
  static public final int FUN_CAT_SAMPLE_STATISTIC = 0x00100;
  static public final int FUN_CAT_DATE_TIME = 0x00200;
  static public final int FUN_CAT_LINK = 0x00400;
  static public final int FUN_CAT_SPECIAL = 0x00800;
  static public final int FUN_CAT_EXTERNAL_FILE = 0x01000;
  static public final int FUN_CAT_STATE_ZIP = 0x02000;
  static public final int FUN_CAT_FINANCIAL = 0x04000;
  static public final int FUN_CAT_TRIG = 0x08000;
  static public final int FUN_CAT_LIB_CAT = 0x10000;
  static public final int FUN_CAT_TRUNC = 0x20000;
  static public final int FUN_CAT_MATH = 0x40000;
  static public final int FUN_CAT_DBCS = 0x80000;
  static public final int FUN_CAT_VARIABLE_INFO = 0x100000;
  static public final int FUN_CAT_NONCENTRALITY = 0x200000;
  static public final int FUN_CAT_AGGREGATE = 0x400000;
  /**
   * The highest single category bit, 0x800000; FUN_CAT_ALL (0xFFFFFF) covers every bit up to and
   * including it.
   */
  static public final int FUN_CAT_BOOLEAN = 0x800000;


  /**
   * FUN_CAT_ALL comes first, followed by the single-bit categories in ascending bit order; a
   * category added above must also be added here to be listed.
   */
  static public final int[] FUNCTION_CATEGORIES =  new int[] {
    FUN_CAT_ALL, 
    FUN_CAT_ARITHMETIC, 
    FUN_CAT_QUANTILE, 
    FUN_CAT_BITWISE,
    FUN_CAT_PROBABILITY,
    FUN_CAT_CHARACTER,
    FUN_CAT_STRING_MATCH,
    FUN_CAT_RANDOM,
    FUN_CAT_SAS_FILE_IO,
    FUN_CAT_SAMPLE_STATISTIC,
    FUN_CAT_DATE_TIME,
    FUN_CAT_LINK,
    FUN_CAT_SPECIAL,
    FUN_CAT_EXTERNAL_FILE,
    FUN_CAT_STATE_ZIP,
    FUN_CAT_FINANCIAL,
    FUN_CAT_TRIG,
    FUN_CAT_LIB_CAT,
    FUN_CAT_TRUNC,
    FUN_CAT_MATH,
    FUN_CAT_DBCS,
    FUN_CAT_VARIABLE_INFO,
    FUN_CAT_NONCENTRALITY,
    FUN_CAT_AGGREGATE,
    FUN_CAT_BOOLEAN
  };


}
