package com.ralnoro.query.datasources;

import com.ralnoro.query.models.ColumnInterface;
import com.ralnoro.query.models.ExpressionConstants;

import java.sql.Types;
import java.util.Vector;

/**
 * This class is used to represent a column of data in a table in a data source.
 * @see com.ralnoro.query.Query
 * @see DataSourceTable
 * @see DataSourceColumnList
 */
public abstract class DataSourceColumn implements ColumnInterface, ExpressionConstants
{
	/**
	 * Get reference to the actual driver-specific column definition object for specialized use
	 */
	public Object getUnderlyingColumn()
	{
		return null;
	}

	/**
	 * Get the qualified name of the column in the datasource
	 * @return TableName.ColumnName
	 */
	public abstract String getQualifiedName();

	/**
	 * Returns the name of the column
	 * @return column name
	 */
	public String toString()
	{
		// Shows the column by name; returns null whenever getName does.
		return getName();
	}

	/**
	 * Get the parent of the column
	 * @return table parent
	 * @see com.ralnoro.query.datasources.DataSourceTable
	 */
	public abstract DataSourceTable getParent();

	/**
	 * Get the type of the column as a Query expression type, mapped from its SQL type.
	 * @return expression type
	 * @see ExpressionConstants
	 * @see #_mapSqlTypeToExpressionType
	 */
	public int getDataType ()
	{
		// Derived from getSqlType on every call; see _mapSqlTypeToExpressionType for the mapping.
		return _mapSqlTypeToExpressionType (getSqlType());
	}

	/**
	 * Get the type of the column as a SQL integer type (INT, CHAR, DECIMAL, DATE)
	 * @return type as a SQL Integer identifier as defined in the JDBC spec and java.sql.Types
	 */
	public abstract int getSqlType();

	/**
	 * Get the property stating whether this columnn allows NULL values
	 * @return true if the column is nullable.
	 */
	public boolean isNullable()
	{
		return true;
	}

	/**
	* Get the property stating whether the column is indexed.
	* Subclasses should override this.
	*/
	public boolean isIndexed()
	{
		return false;
	}

	/**
	 * Get the label
	 * @return the label a column is defined with
	 */
	public String getLabel()
	{
		return null;
	}

	/**
	 * Get the format string for a column.
	 *
	 * @return format string being used in column's underlying table.
	 */
	public String getFormat()
	{
		return null;
	}

	/**
	 * Get the informat string for a column.
	 *
	 * @return informat string being used in column's underlying table.
	 */
	public String getInformat()
	{
		return null;
	}

	/**
	 * @return true if the column supports getting distinct values.  If column doesn't support
	 * distinct values it will return null for all distinct functions.
	 */
	public boolean supportsDistinctValues()
	{
		// When this is false, callers should expect null from every distinct-value method.
		return false;
	}

	/**
	 * Returns a vector of objects representing all of the distinct values in the column
	 */
	public Vector getDistinctValues()
	{
		return null;
	}

	/**
	 * Returns a result set thru readin all the rows in the given column, based on a set size.
	 * If the result set is bigger than the set size, then you must use getNextValueSet() and isThereAnotherDistinctValue()
	 * to manage incremental retrieval of distinct values in the column
	 * @see #getNextValueSet
	 * @see #isThereAnotherDistinctValue
	 */
	public Vector getDistinctValueSet(int nSetSize)
	{
		return null;
	}

	/**
	 * Returns the next result set of distinct values.
	 * @see #isThereAnotherDistinctValue
	 * @see #getDistinctValues
	 * @see #getDistinctValueSet
	 */
	public Vector getNextValueSet(int nSetSize)
	{
		return null;
	}

	/**
	 * Returns whether there are more distinct values of a column
	 * @see #getNextValueSet
	 */
	public boolean isThereAnotherDistinctValue()
	{
		return false;
	}

	/**
	 * Map a SQL datatype to the most appropriate Query datatype
	 */
	public static int _mapSqlTypeToExpressionType(int nSqlType)
	{
		// Each group of SQL types maps to a single bit value: 1, 2, 4, 16, 32 or 64.
		int	retType;

		switch (nSqlType)
		{
			case Types.BIT:
				retType = 1;	// boolean
				break;

			case Types.TINYINT:
			case Types.BIGINT:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				retType = 2;	// numeric
				break;

			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				retType = 4;	// string
				break;

			// 9, 10 and 11 are the older ODBC date, time and timestamp codes
			case 9:
			case Types.DATE:
				retType = 16;	// date
				break;
			case 10:
			case Types.TIME:
				retType = 32;	// time
				break;
			case 11:
			case Types.TIMESTAMP:
				retType = 64;	// datetime
				break;
			// Any SQL type not listed maps to 0, for example Types.OTHER or Types.CLOB.
			default:
				retType = 0;	// unknown
		} // end switch

		return retType;
	}

} // END class
