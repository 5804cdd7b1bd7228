package com.ralnoro.query.datasources;

/**
 * This is an abstract class which can represent a data source, table, column, or any other
 * vertical hierarchy object in a datasource.
 * In the Query and DataSource objects we access the description of a data source through these virtual base classes.
 * @see com.ralnoro.query.Query
 */
public abstract class DataSourceContainer
{
	/**
	 * This method is used
	 * to gather any information from the actual DBMS data source item.
	 */
	public abstract void initialize();

	/**
	 * @return name of datasource item if that's applicable.
	 */
	public abstract String getName();

	/**
	 * returns the name but overloaded for easier use
	 * @return name object as a string
	 */
	public String toString()
	{
	    // Containers are shown by name; returns null whenever getName does.
	    return getName();
	}

	/**
	 * @return the fully qualified name of the object.
	 */
	public abstract String getQualifiedName();

	/**
	 * this method will return an algorithmic heirarchial parent of this object if it
	 * exists.  With a table this would be a Database if this datasource supports three levels.  With
	 * a column this would be the table object.
	 */
	public abstract DataSourceContainer getParent();

	/**
	 * This returns the number of immediate children items.
	 */
	public abstract int getItemCount();

	/**
	 * This returns the string values representing the immediate children in this object.
	 */
	public abstract String[] getItemNames();

	/**
	 * Get the list of the immediate children items
	 */
	public abstract DataSourceContainerList getItems();

	/**
	 * The default implementation of this function is a no op.  Subclasses can
	 * override it to force an update of underlying data.
	 */
	public void refresh()
	{
	}
}
