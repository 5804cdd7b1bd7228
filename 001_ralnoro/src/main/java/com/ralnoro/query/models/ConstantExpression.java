package com.ralnoro.query.models;

import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.SqlLogic;

public class ConstantExpression extends Expression
{
	protected String m_strConstantValue = null;
	protected boolean m_isLiteralString = false;

	public Object clone()
		   throws CloneNotSupportedException
	{
		return new ConstantExpression(this);
	}

	/**
	* construct an empty constant
	*/
	public ConstantExpression()
	{
	}
	/**
	 * Copies the value string and literal flag after the base state, so the clone does not share
	 * the value reference.
	 */
	public ConstantExpression(ConstantExpression guyToCopy)
			  throws CloneNotSupportedException
	{
		super(guyToCopy);
		//do the extra constant stuff
		if (guyToCopy.m_strConstantValue != null)
			m_strConstantValue = new String(guyToCopy.m_strConstantValue);
		else
			m_strConstantValue = null;
		m_isLiteralString = guyToCopy.m_isLiteralString;
	}

	/**
	* constuct a constant with the specified string
	*/
	public ConstantExpression(String strExpression, int type)
	{
		setValue(strExpression, type);
	}

	/**
	* constuct a constant with the specified string and optional literal marker isLiteral
	*/
	public ConstantExpression(String strExpression, int type, boolean isLiteral)
	{
		m_isLiteralString = isLiteral;
		setValue(strExpression, type);
	}

	public String toString()
	{
		return m_strConstantValue;
	}

	/**
	* return an instance of a placeholder of the specified type
	*/
	public static ConstantExpression newPlaceHolder(int ofType)
	{
		boolean isLiteral = true;

		// Placeholders are marked literal so generateSQL emits the marker text without added
		// quotes.
		return new ConstantExpression("<-" + placeHolderString(ofType) + "->", ofType, isLiteral);
	}

	/**
	* return the proper localized string for the different data types
	*/
	private static String placeHolderString(int ofType)
	{
		if (ofType == 2)
			return bundle.getString("model.placeholder.number.txt");
		if (ofType == 4)
			return bundle.getString("model.placeholder.characterValue.txt");
		if (ofType == 16)
			return bundle.getString("model.placeholder.date.txt");
		if (ofType == 32)
			return bundle.getString("model.placeholder.time.txt");
		if (ofType == 64)
			return bundle.getString("model.placeholder.timestamp.txt");
		//fallthrough case
		return bundle.getString("model.placeholder.error.txt");
	}

	/**
	* generate the SQL
	*/
	public String generateSQL(SqlLogic sqlLogic, int declareOrReference)
	{
		String sqlString = null;
		if (declareOrReference == 2)
		{
			sqlString = super.getAlias(sqlLogic);
			if (sqlString != null)
				return sqlString;
		}
		switch (getDataType())
		{
		case 4:
			if (m_isLiteralString)
				sqlString = m_strConstantValue;
			else
				sqlString = " \'" + QueryUtils.stripAndDouble(m_strConstantValue) + "\'";
			break;
		case 16:
			sqlString = sqlLogic.genDateValue(m_strConstantValue);
			break;
		case 32:
			sqlString = sqlLogic.genTimeValue(m_strConstantValue);
			break;
		case 64:
			sqlString = sqlLogic.genTimestampValue(m_strConstantValue);
			break;
		case 128:
			// Types 128 and 256 produce the same braced form.
			sqlString = " {I\'" + QueryUtils.stripAndDouble(m_strConstantValue) + "\'}";
			break;
		case 256:
			sqlString = " {I\'" + QueryUtils.stripAndDouble(m_strConstantValue) + "\'}";
			break;
		default:
			sqlString = this.toString();
			break;
		}
		return sqlString;
	}

	/**
	* override for setting strings
	*/
	public void setValue(String value, int dataType)
	{
		m_strConstantValue = value;
		m_dataType = dataType;
		if (dataType == 4 && m_isLiteralString)
		{
			//if there are quotes on the outside, assume that the user
			//intended a CHARACTER datatype. Don't bother to match quotes
			//on the inside of the constant
			String temp = value.trim();
			// Literal text wrapped in single quotes is unquoted and turned into a normal quoted
			// string, e.g. "'abc'" stores abc; length over 1 keeps a lone "'" as it is.
			if (temp.length() > 1 && temp.charAt(0) == '\'' && temp.charAt(temp.length() - 1) == '\'')
			{
				if (temp.length() > 0)
					m_strConstantValue = temp.substring(1, temp.length() - 1);
				m_isLiteralString = false;
			}
		}
	}

	/**
	* save the type
	*/
	public void setType(int dataType)
	{
		m_dataType = dataType;
	}
}
