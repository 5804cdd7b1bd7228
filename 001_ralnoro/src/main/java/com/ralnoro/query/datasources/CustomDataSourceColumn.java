/*
 * Holds the metadata of one column of a CustomDataSourceTable, fixed at construction, and maps
 * between lowercase SQL type names and integer type codes. _mapStringToSqlType and
 * _mapSqlTypeToString cover the same nineteen names with matching codes, so a recognised name
 * survives a round trip; for example, "VARCHAR" becomes 12 and then "varchar".
 */
package com.ralnoro.query.datasources;

import java.io.Serializable;

class CustomDataSourceColumn extends DataSourceColumn implements Serializable
{
    /**
     * Back-reference to the owning table; getQualifiedName calls through it, so it must not be
     * null.
     */
    protected CustomDataSourceTable m_parent;
    protected int m_length;
    protected String m_name;
    protected String m_label;
    protected int m_type;
    protected String m_format;
    protected boolean m_nullable;


    /**
     * Keeps instances from being created outside this class without a parent and name.
     */
    private CustomDataSourceColumn(){}

    public CustomDataSourceColumn(CustomDataSourceTable parent,
                                  String columnName,
                                  String label,
                                  int type,
                                  int length,
                                  String format,
                                  boolean nullable)
    {
        // Values are stored as given, with no checks, so type and length may be any int and label
        // or format may be null.
        m_parent = parent;
        m_length = length;
        m_name = columnName;
        m_label = label;
        m_type = type;
        m_format = format;
        m_nullable = nullable;
    }

    public String getQualifiedName()
    {
        // Joins the table's qualified name and the column name with a fixed "."; for example,
        // table "customer.customer" and column "id" give "customer.customer.id".
        return new StringBuffer().append(getParent().getQualifiedName()).append(".").append(getName()).toString();
    }
    public DataSourceTable getParent(){return m_parent;}
    public int getLength(){return m_length;}
    public String getName(){return m_name;}
    public int getSqlType(){return m_type;}
    public String getLabel(){return m_label;}
    public String getFormat(){return m_format;}
    public boolean isNullable(){return m_nullable;}
    
    /**
     * Compares the name case-insensitively against each known type in turn. The name must not be
     * null, since equalsIgnoreCase is called on it.
     */
    protected static int _mapStringToSqlType(String strType)
    {
        // Starts at 0, but every branch of the chain below assigns it, so 0 is never returned.
        int retType = 0;

        if (strType.equalsIgnoreCase("bit"))
            retType = -7;
        else
        if (strType.equalsIgnoreCase("char"))
            retType = 1;
        else
        if (strType.equalsIgnoreCase("longvarchar"))
            retType = -1;
        else
        if (strType.equalsIgnoreCase("varchar"))
            retType = 12;
        else
        if (strType.equalsIgnoreCase("date"))
            retType = 91;
        else
        if (strType.equalsIgnoreCase("bigint"))
            retType = -5;
        else
        if (strType.equalsIgnoreCase("binary"))
            retType = -2;
        else
        if (strType.equalsIgnoreCase("decimal"))
            retType = 3;
        else
        if (strType.equalsIgnoreCase("double"))
            retType = 8;
        else
        if (strType.equalsIgnoreCase("float"))
            retType = 6;
        else
        if (strType.equalsIgnoreCase("integer"))
            retType = 4;
        else
        if (strType.equalsIgnoreCase("longvarbinary"))
            retType = -4;
        else
        if (strType.equalsIgnoreCase("tinyint"))
            retType = -6;
        else
        if (strType.equalsIgnoreCase("varbinary"))
            retType = -3;
        else
        if (strType.equalsIgnoreCase("numeric"))
            retType = 2;
        else
        if (strType.equalsIgnoreCase("real"))
            retType = 7;
        else
        if (strType.equalsIgnoreCase("smallint"))
            retType = 5;
        else
        if (strType.equalsIgnoreCase("time"))
            retType = 92;
        else
        if (strType.equalsIgnoreCase("timestamp"))
            retType = 93;
        else
            retType = 1111;

        // Any unrecognised name falls through to 1111, which _mapSqlTypeToString does not list, so
        // it turns into "unknown".
        return retType;
    }

    /**
     * Reverse of _mapStringToSqlType. The names returned are always lowercase, whatever case was
     * passed to the forward mapping.
     */
    protected static String _mapSqlTypeToString(int sqlType)
    {
        String retType = null;

        switch (sqlType)
        {
            case -7:
                retType = "bit";
                break;
            case 1:
                retType = "char";
                break;
            case -1:
                retType = "longvarchar";
                break;
            case 12:
                retType = "varchar";
                break;
            case 91:
                retType = "date";
                break;
            case -5:
                retType = "bigint";
                break;
            case -2:
                retType = "binary";
                break;
            case 3:
                retType = "decimal";
                break;
            case 8:
                retType = "double";
                break;
            case 6:
                retType = "float";
                break;
            case 4:
                retType = "integer";
                break;
            case -4:
                retType = "longvarbinary";
                break;
            case -6:
                retType = "tinyint";
                break;
            case -3:
                retType = "varbinary";
                break;
            case 2:
                retType = "numeric";
                break;
            case 7:
                retType = "real";
                break;
            case 5:
                retType = "smallint";
                break;
            case 92:
                retType = "time";
                break;
            case 93:
                retType = "timestamp";
                break;
            // Codes outside the nineteen listed, including 1111, give "unknown" rather than null,
            // so callers always get a string.
            default:
                retType = "unknown";
                break;
        }

        return retType;
    }
}
