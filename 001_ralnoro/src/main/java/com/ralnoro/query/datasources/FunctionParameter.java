package com.ralnoro.query.datasources;

import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.ExpressionConstants;

import java.io.Serializable;

/**
 * Function parameter. This is a parameter to be 
 * passed into an expression (left or right).
 */
public class FunctionParameter 
implements Cloneable, Serializable, FunctionConstants, ExpressionConstants {

  static final long serialVersionUID = -4544969794546441031L;

  /** Official parameter name for display */
  protected String m_strName;

  /** Description of what the parameter means for long tooltips and documentation */
  protected String m_strTooltip;

  /** The parameter's data type as given by the ExpressionConstants static defs. */
  protected int m_nType;

  /** Does this parameter really need to be filled out? */
  protected boolean m_isOptional;

  /** Is this a comma - delimited list of values of a given type that we can accept? */
  protected boolean m_commalist;

  /** How is this parameter's value restricted? */
  protected int m_restrictions;

  /**
   * A list of choices this parameter can hold.
   */
  protected String[] m_choiceList;

  /**
   * Create a function parameter.
   * @param strName Official name of this parameter.
   * @param descript Description of this parameter.
   * @param nType Data type of this parameter.
   */
  public FunctionParameter(String strName, String descript, int nType) {

    // This constructor and the next take the same three values in a different argument order; both
    // leave the remaining fields at their defaults.
    m_strName = strName;
    m_strTooltip = descript;
    m_nType = nType;

    // set these to default values - the usual case for many functions
    m_isOptional = false;
    m_commalist = false;
    m_restrictions = 0;
    m_choiceList = null;
  }

  /**
   * Create a function parameter with a name, data type and description.
   * @param strName Official name of this parameter.
   * @param nType Data type of this parameter.
   * @param descript Description of this parameter.
   */
  public FunctionParameter(String strName, int nType, String descript) {
    m_strName = strName;
    m_strTooltip = descript;

    m_nType = nType;

    // set these to default values - the usual case for many functions
    m_isOptional = false;
    m_commalist = false;
    m_restrictions = 0;
    m_choiceList = null;
  }

  /**
   * Create a function parameter with a name, description, and data type,
   * and signal that it is optional.
   * @param strName Official name of this parameter.
   * @param nType Data type of this parameter.
   * @param descript Description of this parameter.
   * @param opt Is this parmater optional?
   */
  public FunctionParameter(String strName, int nType, String descript, boolean opt) {
    m_strName = strName;
    m_strTooltip = descript;
    m_nType = nType;
    m_isOptional = opt;

    // set these to default values - the usual case for many functions
    m_commalist = false;
    m_restrictions = 0;
    m_choiceList = null;
  }

  /**
   * Create a function parameter.
   * @param strName Official name of this parameter.
   * @param nType Data type of this parameter.
   * @param descript Description of this parameter.
   * @param isopt Is this optional?
   * @param iscommalist Is this a comma-delimited list?
   * @param nRestrict Is this restricted?
   * @param choicelist What is the allowable list of choices?
   */
  public FunctionParameter(String strName, int nType, String descript, boolean isopt, boolean iscommalist, int nRestrict, String[] choicelist) {

    m_strName = strName;
    m_strTooltip = descript;
    m_nType = nType;
    m_isOptional = isopt;
    m_commalist = iscommalist;
    m_restrictions = nRestrict;
    m_choiceList = choicelist;
  }

  /**
   * Create and return a copy of this object.
   * The choice list array is copied as well.
   */
  public Object clone() throws CloneNotSupportedException { 
    Object oNewGuy = super.clone();

    FunctionParameter newguy = (FunctionParameter) oNewGuy;
    newguy.m_strName = m_strName;
    newguy.m_strTooltip = m_strTooltip;
    newguy.m_nType = m_nType;
    newguy.m_isOptional = m_isOptional;
    newguy.m_commalist = m_commalist;
    newguy.m_restrictions = m_restrictions;
    // The choice array is cloned so that a copy does not share its array with the original; the
    // strings themselves remain shared.
    newguy.m_choiceList = (m_choiceList == null) ? null : m_choiceList.clone();

    return newguy;
  }

  /**
   * Generate a Constant Expression that is a 'placeholder' for a specific
   * function parameter. These are useful for describing a cycling or variable-length
   * function but must be filled in with usable values before the query can actually
   * run.
   */
  public ConstantExpression generateTemplate() {

    ConstantExpression retValue = null;
    // Each type code maps to a placeholder text; the optional form is chosen only when the
    // parameter is optional.
    if (getType() == 0 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalValue>", 0, true);
      }
      else {
        retValue = new ConstantExpression("<value>", 0, true);
      }
    }
    else if (getType() == 1) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalBitValue>", 1, true);
      }
      else {
        retValue = new ConstantExpression("<bitValue>", 1, true);
      }
    }
    else if (getType() == 2 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalNumValue>", 2, true);
      }
      else {
        retValue = new ConstantExpression("<numValue>", 2, true);
      }
    }
    else if (getType() == 4 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalCharValue>", 4, true);
      }
      else {
        retValue = new ConstantExpression("<charValue>", 4, true);
      }
    }
    else if (getType() == 8 ) {
      // list the allowed choices as <{a|b|c}>
      String tempVal = "<{";
      // A type-8 parameter must have a choice list, or this loop throws; optional is ignored here.
      // For example, choices {"A","B"} give "<{A|B}>".
      for (int i = 0; i < getChoiceList().length; i++) {
        tempVal = tempVal + getChoiceList()[i];
        if (i != getChoiceList().length - 1) {
          tempVal = tempVal + "|";
        }
      }
      tempVal = tempVal + "}>";
      retValue = new ConstantExpression(tempVal, 8, true);
    }
    else if (getType() == 16 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalDateValue>", 16, true);
      }
      else {
        retValue = new ConstantExpression("<dateValue>", 16, true);
      }
    }
    else if (getType() == 32 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalTimeValue>", 32, true);
      }
      else {
        retValue = new ConstantExpression("<timeValue>", 32, true);
      }
    }
    else if (getType() == 64 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalTimestampValue>", 64, true);
      }
      else {
        retValue = new ConstantExpression("<timestampValue>", 64, true);
      }
    }
    else if (getType() == 128 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalIntervalValue[ym]>", 128, true);
      }
      else {
        retValue = new ConstantExpression("<intervalValue[ym]>", 128, true);
      }
    }
    else if (getType() == 256 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalIntervalValue[dt]>", 256, true);
      }
      else {
        retValue = new ConstantExpression("<intervalValue[dt]>", 256, true);
      }
    }
    else if (getType() == 32768 ) {
      if (isOptional()) {
        retValue = new ConstantExpression("<optionalBooleanValue>", 32768, true);
      }
      else {
        retValue = new ConstantExpression("<booleanValue>", 32768, true);
      }
    }
    else {
      if (isOptional()) {
        // Unknown types use the two-argument constructor, unlike the typed branches above.
        retValue = new ConstantExpression("<optionalVal>", 0);
      }
      else {
        retValue = new ConstantExpression("<val>", 0);
      }
    }

    // Whichever type the template was built with, its type is reset to 0 before it is returned.
    retValue.setType(0);
    return retValue;
  }

  /**
   * Gets the type
   */
  public int getType() {
    return m_nType;
  }

  /**
   * Is this parameter optional?
   */
  public boolean isOptional() {
    return m_isOptional;
  }

  /**
   * Is this variable a comma list of values?
   */
  public boolean isCommaList() {
    return m_commalist;
  }

  /**
   * Gets the name
   */
  public String getName() {
    return m_strName;
  }

  /**
   * Gets the description
   */
  public String getDescription() {
    return m_strTooltip;
  }

  /**
   * Get my choice list array.
   */
  public String[] getChoiceList() {
    return m_choiceList;
  }

  public int getRestrictions() {
    return m_restrictions;
  }

  public boolean hasRestrictions() {
    // Returns true when any restriction bits are set.
    return m_restrictions != 0;
  }

  /**
   * Does the field have a given range of choices?
   */
  public boolean hasChoiceList() {
    return getChoiceList() != null;
  }
}
