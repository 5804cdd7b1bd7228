package com.ralnoro.query.datasources;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnList;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.visuals.QueryResource;

import java.io.Serializable;

/**
 *  This class contains that factory methods for creating instances of CustomDataSourceTable.
 *
 *  <pre>
 *    The following example shows how to create a CustomDataSource containing two tables:
 *
 *      CustomDataSource customSource = new CustomDataSource();
 *      customSource.addTable("STOCKDET", "stock.stockdet");
 *      customSource.addColumn("stock.stockdet", "stockcode", "Stock Code", 1, 20, "", false);
 *      customSource.addColumn("stock.stockdet", "price", "Price", 1, 10, "", false);
 *      customSource.addColumn("stock.stockdet", "price_dt", "Price date", 93, 10, "", false);
 *      customSource.addColumn("stock.stockdet", "descript", "Description", 1, 200, "", false);
 *      customSource.addTable("CUSTOMER", "customer.customer");
 *      customSource.addColumn("customer.customer", "id", "Customer Id", 4, 4, "", false);
 *      customSource.addColumn("customer.customer", "name", "Customer Name", 1, 30, "", false);
 *      customSource.addColumn("customer.customer", "address", "Address", 1, 30, "", true);
 *      customSource.addColumn("customer.customer", "city", "City", 1, 30, "", true);
 *      customSource.addColumn("customer.customer", "state", "State", 1, 20, "", true);
 *      customSource.addColumn("customer.customer", "zip", "Zip", 1, 15, "", true);
 *      customSource.addColumn("customer.customer", "contact", "Contact", 1, 30, "", true);
 *      customSource.addColumn("customer.customer", "rep_id", "Rep Id", 4, 4, "", true);
 *      customSource.addColumn("customer.customer", "fax", "Fax", 1, 14, "", true);
 *
 *  </pre>
 *
 */
public class CustomDataSource extends DataSource implements Serializable
{
	static final long serialVersionUID = 8910352929448790660L;
    /**
     * Holds CustomDataSourceTable entries in the order they were added.
     */
    protected DataSourceContainerList m_tables;         // a vector of CustomDataSourceTable objects
    /**
     * Transient, so after deserialization this is null until set again.
     */
    protected transient SqlProperties m_properties;
    /**
     * The message bundle for this class.
     */
    protected static QueryResource bundle = new QueryResource(CustomDataSource.class);

    /** Initializes the custom table
     *   
     */
    public CustomDataSource() throws com.ralnoro.query.QueryException
    {
        super(new MessageHandler());
        m_tables = new DataSourceContainerList();
        m_properties = new SqlProperties(this);
    }



    /**
     * Builds a data source describing only the tables, functions and columns a query references.
     */
    public CustomDataSource(Query query, DataSource dso, MessageHandler messages) throws com.ralnoro.query.QueryException
    {
        super(messages);

        int i, j;
        DataSourceTable table;
        DataSourceColumn column;
        m_tables = new DataSourceContainerList();
        m_messages = messages;

        DataSourceTableList tables = query.getDataSourceTables();

        for (i=0; i<tables.size(); ++i)
        {
            table = tables.elementAt(i);

            // Duplicate qualified names are rejected by addTable with an error message rather than
            // an exception.
            addTable(table.getName(), table.getQualifiedName());
        }

	CustomSqlProperties properties = new CustomSqlProperties(this);
        m_properties = properties;

        ExpressionList exprList = query.getExpressions();

        for (i=0; i<exprList.size(); i++)
        {
            // Get all functions from expressions
            FunctionList funcs = exprList.elementAt(i).getReferencedFunctions();
            // Records every referenced function so the properties can report the full set later.
            properties.addFunctions(funcs);

            // Copy the necessary column information
            ColumnList colList = exprList.elementAt(i).getReferencedColumns();

            // A null column list is treated as empty.
            for (j=0; (colList!=null && j<colList.size()); j++)
            {
                Column col = colList.elementAt(j);
                // Every referenced column is assumed to be a PhysicalColumn; any other kind throws
                // ClassCastException.
                PhysicalColumn pcol = (PhysicalColumn)col;
                column = pcol.getDataSourceColumn();
                // The table was added above under the same qualified name, so this lookup should
                // find it; a column used by several expressions is added once per use.
                addColumn(column.getParent().getQualifiedName(),
                          column.getName(),
                          column.getLabel(),
                          column.getSqlType(),
                          column.getLength(),
                          column.getFormat(),
                          column.isNullable());
            }
        }
    }

    


    /**
     * After close, browsing methods such as getItemCount throw NullPointerException.
     */
    public void close(){m_tables = null; m_properties = null; }
    public void initialize(){}
    public String getQualifiedName(){return getName();}
    public DataSourceContainer getParent(){return null;}
    public String getName(){return "Custom DataSource";}

    public SqlLogic getSqlLogic(Query query)
    {
	// Uses the generic SqlLogic, not one specific to a dialect.
	return new SqlLogic(query, m_passwordList);
    }


    public SqlProperties getProperties(){return m_properties;}

    /**
     *  No-op; a custom data source does not execute SQL.
     */
    public void execute(String strSQL) {}
    
    /**
     * Retrieves a DataSourceTable corresponding to the fully qualified name
     * passed in.
     */
    public DataSourceTable getTable(String strQualifiedTableName)
    {
        DataSourceContainerList tables = getItems();
        
        for (int i = 0; i < tables.size(); i++)
        {
            DataSourceTable table = (DataSourceTable)tables.elementAt(i);
            if (table.getQualifiedName().equals(strQualifiedTableName))
                return table;
        }
        
        return null;
    }

    
    /**
     * Retrieves a DataSourceColumn corresponding to the fully qualified name
     * passed in.
     */
    public DataSourceColumn getColumn(String strQualifiedColumnName)
    {
        // Splits on the last separator, so "lib.tab.col" gives table "lib.tab" and column "col".
        // The column part skips one character, so the separator is assumed to be one character
        // long.
        String separatorString = getProperties().getCatalogSeparator();
        int pos = strQualifiedColumnName.lastIndexOf(separatorString);

        // Names with no separator cannot be resolved.
        if (pos == -1)
            return null;

        DataSourceTable table = getTable(strQualifiedColumnName.substring(0, pos));

        if (table == null)
            return null;

        String strColumnName = strQualifiedColumnName.substring(pos + 1);
        DataSourceColumnList columnList = table.getColumns();

        for (int i = 0; i < columnList.size(); i++)
        {
            DataSourceColumn column = columnList.elementAt(i);

            if (column.getName().equals(strColumnName))
                return column;
        }

        return null;
    }

    // Methods to browse the DataSource hierarchically.

    public int getItemCount(){return m_tables.size();}
    public String[] getItemNames()
    {
        String[] names = new String[m_tables.size()];

        for (int i=0; i<m_tables.size(); i++)
        {
            CustomDataSourceTable table = (CustomDataSourceTable)m_tables.elementAt(i);
            names[i] = table.getName();
        }

        return names;
    }

    public DataSourceContainerList getItems()
    {
        return m_tables;
    }


    //*************************************************************************
    // DDL commands to create and populate CustomDataSourceTables and columns.
    //*************************************************************************

    /** Adds a table to the CustomDataSource.
        Both a name and qualified name for the table are specified.  Many database systems
        store a user name as part of the table name, so this information must be present
        along with the table name.  Other database systems may separate the user name
        from the table name within the string.  In either case, both strings must be supplied.
    */
    public void addTable(String tableName, String qualifiedName)
    {
        // Qualified names must be unique; a repeat is reported through the message handler and
        // ignored.
        CustomDataSourceTable ds = _tableForName(qualifiedName);

        if (ds != null)
        {
            m_messages.addError(
                bundle.messageString(
                "Message.DataSource.tableExists.fmt.txt",
                tableName));
            return;
        }

        m_tables.addElement(new CustomDataSourceTable(this, tableName, qualifiedName));
    }

    /** Adds a column to the specified table of CustomDataSource.   The qualifiedTableName is
      * based on the value passed in to the addTable method.
      */
    public void addColumn(String qualifiedTableName,    // must match what was provided in addTable
                          String columnName,            // name of the column
                          String label,                 // label for the column
                          int sqlType,                  // the SQL type of the column
                          int length,
                          String format,                // optional format
                          boolean nullable)             // is the column NULLable?
    {
        // find the matching table
        CustomDataSourceTable table = _tableForName(qualifiedTableName);

        // A column for a table not yet added is reported and dropped, so addTable must be called
        // first.
        if (table == null)
        {
            m_messages.addError(
                    bundle.messageString("Message.DataSource.noTable.txt") +
                    qualifiedTableName);
            return;
        }

        table.addColumn(columnName,
                        label,
                        sqlType,
                        length,
                        format,
                        nullable);
    }



    //*********************************************************************
    // Protected methods
    //*********************************************************************

    /** returns the specific table that was added to this factory
        based on the name passed in 
     */
    protected CustomDataSourceTable _tableForName(String qualifiedName)
    {
        // Linear search with an exact, case-sensitive match; a null name throws
        // NullPointerException.
        for (int i=0; i<m_tables.size(); i++)
        {
            CustomDataSourceTable table = 
		(CustomDataSourceTable)m_tables.elementAt(i);

            if (qualifiedName.equals(table.getQualifiedName()))
	    {
                return table;
	    }
        }

        return null;
    }
    
 }
