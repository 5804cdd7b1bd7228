package com.ralnoro.query.datasources;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * SQL capabilities and syntax settings for a JDBC connection that has no SqlProperties class of
 * its own. The answers come from the driver's DatabaseMetaData; where the driver reports no
 * limit (0), no value, or fails, the SqlProperties default is used.
 */
public class JdbcSqlProperties extends SqlProperties
{
    /** The metadata of the connection these properties describe. */
    protected DatabaseMetaData m_metaData;

    /**
     * Constructor.
     * @param dataSource The JDBC data source.
     * @param metaData   The metadata of the data source's connection.
     */
    public JdbcSqlProperties(DataSource dataSource, DatabaseMetaData metaData)
    {
        // Fields set below override whatever the SqlProperties constructor assigned, so they must
        // come after this call.
        super(dataSource);
        m_metaData = metaData;
        // Dates are written in the JDBC escape form, as for every JDBC connection.
        m_dateStringFormat = JDBC_DATE_STRING_FORMAT;
    }

    /**
     * A driver reports 0 for a limit that is unknown or absent; the default is used then.
     */
    protected int _limit(int value, int defaultValue)
    {
        // Negative values are treated like 0. For example, a driver reporting 0 for column name
        // length gives the SqlProperties default.
        if (value > 0)
            return value;
        return defaultValue;
    }


    //**************************************************************************
    // Limits
    //**************************************************************************

    /** Indicates the maximum length of a column name.
     */
    public int getMaxColumnNameLength()
    {
        try
        {
            // The driver is asked again on every call and nothing is cached, so a driver that
            // fails falls back each time.
            return _limit(m_metaData.getMaxColumnNameLength(), super.getMaxColumnNameLength());
        }
        catch (SQLException e)
        {
            return super.getMaxColumnNameLength();
        }
    }

    /** Indicates the maximum length of a table name.
     */
    public int getMaxTableNameLength()
    {
        try
        {
            return _limit(m_metaData.getMaxTableNameLength(), super.getMaxTableNameLength());
        }
        catch (SQLException e)
        {
            return super.getMaxTableNameLength();
        }
    }

    /** Indicates the maximum number of tables in a select.
     */
    public int getMaxTablesInSelect()
    {
        try
        {
            return _limit(m_metaData.getMaxTablesInSelect(), super.getMaxTablesInSelect());
        }
        catch (SQLException e)
        {
            return super.getMaxTablesInSelect();
        }
    }

    /** Indicates the maximum number of columns in a group by clause.
     */
    public int getMaxColumnsInGroupBy()
    {
        try
        {
            return _limit(m_metaData.getMaxColumnsInGroupBy(), super.getMaxColumnsInGroupBy());
        }
        catch (SQLException e)
        {
            return super.getMaxColumnsInGroupBy();
        }
    }

    /** Indicates the maximum number of columns in an order by clause.
     */
    public int getMaxColumnsInOrderBy()
    {
        try
        {
            return _limit(m_metaData.getMaxColumnsInOrderBy(), super.getMaxColumnsInOrderBy());
        }
        catch (SQLException e)
        {
            return super.getMaxColumnsInOrderBy();
        }
    }


    //**************************************************************************
    // Syntax
    //**************************************************************************

    /** Gets the separator between a catalog and a table name.
     */
    public String getCatalogSeparator()
    {
        try
        {
            String separator = m_metaData.getCatalogSeparator();
            // An empty separator falls back to the default, the same as a null one.
            if (separator != null && separator.length() > 0)
                return separator;
        }
        catch (SQLException e)
        {
        }
        return super.getCatalogSeparator();
    }

    /** Gets a starting quote character.
     */
    public String getIdentifierQuoteStart()
    {
        // Start and end come from the same driver string; only their fallbacks differ.
        return _getIdentifierQuote(super.getIdentifierQuoteStart());
    }

    /** Gets an ending quote character.
     */
    public String getIdentifierQuoteEnd()
    {
        return _getIdentifierQuote(super.getIdentifierQuoteEnd());
    }

    /**
     * JDBC has one quote string for both ends; a driver that cannot quote identifiers reports
     * a space.
     */
    protected String _getIdentifierQuote(String defaultQuote)
    {
        try
        {
            String quote = m_metaData.getIdentifierQuoteString();
            // Trimming turns the single space of a driver without identifier quoting into an empty
            // string, so the default is used. A quote with surrounding spaces is returned trimmed.
            if (quote != null && quote.trim().length() > 0)
                return quote.trim();
        }
        catch (SQLException e)
        {
        }
        return defaultQuote;
    }

    /** Gets the characters allowed in unquoted names: the default ones and the driver's extra
     *  name characters.
     */
    public String getUnquotedNameCharacters()
    {
        try
        {
            String extra = m_metaData.getExtraNameCharacters();
            // The driver's characters are appended to the defaults, never replacing them; an empty
            // string adds nothing.
            if (extra != null)
                return super.getUnquotedNameCharacters() + extra;
        }
        catch (SQLException e)
        {
        }
        return super.getUnquotedNameCharacters();
    }

    /** Gets the driver's comma-separated keywords that are not SQL:2003 keywords.
     */
    public String getSqlKeywords()
    {
        try
        {
            String keywords = m_metaData.getSQLKeywords();
            // An empty keyword string is returned as it is, unlike the catalog separator. The
            // default keywords are used only on null or failure.
            if (keywords != null)
                return keywords;
        }
        catch (SQLException e)
        {
        }
        return super.getSqlKeywords();
    }


    //**************************************************************************
    // Functionality
    //**************************************************************************

    /** Indicates if GROUP BY can use columns that are not in the select list.
     */
    public boolean supportsGroupByUnrelated()
    {
        try
        {
            // The driver's answer, true or false, is used as given; the default is used only when
            // the call fails.
            return m_metaData.supportsGroupByUnrelated();
        }
        catch (SQLException e)
        {
            return super.supportsGroupByUnrelated();
        }
    }

    /** Indicates if result table creation can replace an existing table: the generic SQL logic
     *  sends a plain CREATE, which a JDBC database refuses for a name that exists.
     */
    public boolean supportsReplacingTables(int count)
    {
        // The count argument is not used: every count gives false.
        return false;
    }

    /** Indicates if result view creation can replace an existing view; as for tables.
     */
    public boolean supportsReplacingViews(int count)
    {
        return false;
    }

    /** Indicates if ORDER BY can use columns that are not in the select list.
     */
    public boolean supportsOrderByUnrelated()
    {
        try
        {
            return m_metaData.supportsOrderByUnrelated();
        }
        catch (SQLException e)
        {
            return super.supportsOrderByUnrelated();
        }
    }
}
