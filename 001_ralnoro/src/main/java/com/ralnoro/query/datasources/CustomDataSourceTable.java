package com.ralnoro.query.datasources;

import java.io.Serializable;

/**
 * Table in a CustomDataSource; it holds columns but no child containers.
 */
class CustomDataSourceTable extends DataSourceTable implements Serializable
{
    protected CustomDataSource m_parent;
    protected String m_name;
    protected String m_qualifiedName;
    protected DataSourceColumnList m_columns;

    public CustomDataSourceTable(CustomDataSource parent, String name, String qualifiedName)
    {
        m_columns = new DataSourceColumnList();
        m_parent = parent;
        m_name = name;
        m_qualifiedName = qualifiedName;
    }


    //**********************************************************************
    // Abstract methods
    //**********************************************************************
    public void initialize(){} // no-op
    
    public String getName(){return m_name;}
    public String getQualifiedName(){return m_qualifiedName;}
    public DataSourceContainer getParent(){return (DataSourceContainer)m_parent;}
    /**
     * Custom tables carry no relationships, so callers must handle null.
     */
    public RelationshipList getRelationships(){return null;} // custom types just return null

    /**
     * Adds CustomDataSourceColumn to the table with the settings pass in as arguments.
     *
     * @param name the name of the column in the table.
     * @param label the label for the column.
     * @param type the SQL type of the column.
     * @param length the max length of the column.
     * @param format the format of the column, if any.
     * @param nullable determines if the column can support value of NULL.
     */
    public void addColumn(String name, String label, int type, int length, String format, boolean nullable)
    {
        // Duplicate column names are not checked; getColumn returns the first match.
        m_columns.addElement(new CustomDataSourceColumn(this, name, label, type, length, format, nullable));
    }

    public int getItemCount(){return 0;} // custom types have no children
    /**
     * Returns null rather than an empty array, so callers must check.
     */
    public String[] getItemNames(){return null;} // custom types have no children
    public DataSourceContainerList getItems(){return null;}// custom types have no children

    public int getColumnCount(){return m_columns.size();}
    public DataSourceColumnList getColumns(){return m_columns;}

}
