package com.ralnoro.query.models;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.models.Node;
import com.ralnoro.models.NodeInterface;
import com.ralnoro.models.SimpleNodeInterface;
import com.ralnoro.models.TreeInterface;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSourceColumnList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.visuals.QueryResource;

import java.io.Serializable;

/**
 * This class is meant to wrap the returned
 * data source table in a class that is more suitable for
 * tree rendering. The columns are only shown as child nodes
 * when requested at construction time. There is a pretty tight
 * binding between this class and <tt>MetadataTreeModel</tt>.
 */
public class DataSourceTreeTable implements TreeInterface, NodeInterface, Serializable { 

   /** The data source that initialized this table */
   protected DataSourceTable m_tableDataSource;

   /** The table name */
   protected String m_tableName;
   
   /** The table label */
   protected String m_tableLabel;
   
   /** The column collection */
   protected OrderedCollection m_columnCollection;

   /** Has this table reader the columns yet */
   protected boolean m_bColumnsReadYet = false;

   /** Are the columns shown as child nodes */
   protected boolean m_bDisplayColumns = false;

/**
 * Wraps the given data source table.
 * @param dataSource the data source table
 * @param bDisplayColumns whether the columns are shown as child nodes
 */
public DataSourceTreeTable(DataSourceTable dataSource, boolean bDisplayColumns) {
   super();
   m_tableDataSource = dataSource;
   m_tableName = dataSource.getName();
   m_bDisplayColumns = bDisplayColumns;
}

/**
 * Returns the column collection
 * @return the column collection
 */
public OrderedCollection getColumnCollection() {
   if (m_bColumnsReadYet == false) {
      _readColumnInfo();
   }
   return m_columnCollection;
}

/**
 * This method initializes the column information
 */
protected void _readColumnInfo() {
   // The flag is set before the columns are read, so if reading throws, later calls return a
   // partial or null collection and never retry.
   m_bColumnsReadYet = true;
   m_columnCollection = new OrderedCollection();
   
   // The count comes from the table, not the list, so the list must hold at least that many
   // elements; each column is wrapped with this table as its owner.
   int cColumns = m_tableDataSource.getColumnCount();
   DataSourceColumnList columnList = m_tableDataSource.getColumns();
   for (int columnIndex = 0 ; columnIndex < cColumns ; columnIndex++) {
      DataSourceTreeColumn column = new DataSourceTreeColumn(this, 
         columnList.elementAt(columnIndex));
      m_columnCollection.add(column);
   }
}

/**
 * Returns the encapsulated data source table
 * @return the data source table
 */
public DataSourceTable getDataSourceTable() {
   return m_tableDataSource;
}

/**
 * Given a column name returns the column index 
 * @returns the column index
 */
public int getColumnIndexByName(String columnName) throws QueryException {
   // The match is on the column name, not its label, and is case sensitive. The first match
   // wins, so duplicate names resolve to the lower index.
   for (int index = 0 ; index < getColumnCollection().count() ; index++) {
      DataSourceTreeColumn column = (DataSourceTreeColumn)getColumnCollection().get(index);
      if (columnName.equals(column.getName())) {
         return index;
      }
   }
   // When no column matches, the failure is reported as an exception naming both the column and
   // this table, not as -1.
   throw new QueryException(bundle.messageString(
      "Exception.Metadata.Table.UnknownColumn.fmt.txt",
      columnName, getText()));
}

/**
 * Given a column name returns the tree column object
 * @param columnName the column name
 * @returns the column
 */
public DataSourceTreeColumn getColumnByName(String columnName) throws QueryException {
   // This uses the same case-sensitive, first-match rule as getColumnIndexByName, so both return
   // the same column for a given name.
   for (int index = 0 ; index < getColumnCollection().count() ; index++) {
      DataSourceTreeColumn column = (DataSourceTreeColumn)getColumnCollection().get(index);
      if (columnName.equals(column.getName())) {
         return column;
      }
   }
   throw new QueryException(bundle.messageString(
      "Exception.Metadata.Table.UnknownColumn.fmt.txt",
      columnName, getText()));
}

/**
 * The root of the tree
 * @return the root of the tree
 */
public synchronized NodeInterface getRoot() {
   // A new root node is built on every call and given the full column collection. It ignores
   // m_bDisplayColumns, so a root is built even when the columns are hidden.
   Node rootN = new Node(bundle.getString("metadata.Tree.Title.txt"),
      "MetadataTreeModel");
   rootN.setNodeChildren(getColumnCollection());
   return rootN;
}

/**
 * The expanded text
 * @return the extended text
 */
public String getNodeExpandedText() { return m_tableName; }

/**
 * Node describing the bitmap in the list
 * @return the bitmap name in the template
 */
public String getNodeType() { return "DataSet"; }

/**
 * Text in the node
 * @return the name of the object
 */
public String getNodeText() { return m_tableName; }
/**
 * When there are as many columns as the maximum or more, the maximum is returned as a negative
 * number, and fewer returns the real count. With hidden columns the
 * result is always 0.
 */
public int countNodeChildren(int maximumChildCount) {
    if(m_bDisplayColumns){
        if(getColumnCollection().count() > maximumChildCount )
            return -maximumChildCount;
        else if(getColumnCollection().count() == maximumChildCount)
            return -maximumChildCount;
        else
            return getColumnCollection().count();        
    }
    else
        return 0;
}
public int getNodeChildCount() { 
	if(m_bDisplayColumns)
		return getColumnCollection().count();
	else
		return 0;
}

public boolean isLeafNode() {
	if(m_bDisplayColumns)
		return false;
	else
		return true;
}

/**
 * Returns null when the columns are hidden. When they are shown, an index out of range is handled
 * by the collection.
 */
public SimpleNodeInterface getNodeChild(int index) {
	if(m_bDisplayColumns)
		return (SimpleNodeInterface)getColumnCollection().get(index);
	else
		return null;
}

//Following are methods need to implement for TreeInterface

/**
 * Returns all children nodes
 */
public SimpleNodeInterface[] getNodeChildren(int startIndex, int count){
	// At most count children from the start index are returned. Elements that are not
	// NodeInterface leave null slots in the array.
	if(m_bDisplayColumns){
		OrderedCollection oc = getChildren();
		Object[] array = oc.toArray();
		if(array != null){
			int n = Math.max(0, Math.min(array.length - startIndex, count));
			NodeInterface[] sni = new NodeInterface[n];
			for(int i=0;i<n;i++){
				if(array[startIndex + i] instanceof NodeInterface)
					sni[i] = (NodeInterface)array[startIndex + i];
			}
			return (SimpleNodeInterface[])sni;
		}
	}
	return null;
}

/**
 * Returns all children nodes
 */
public OrderedCollection getChildren(){
	return getColumnCollection();
}

/**
 * Returns Text to be displayed in a tree or "expanded" design.
 */
public String getExpandedText(){
	return m_tableName;
}

/**
 * Returns Text to be displayed in a tree.
 */
public String getText(){
	return m_tableName;
}

/**
 * Sets the expanded Text of the tree or node.
 */
public void setExpandedText(String expandedText){
	
}

/**
 * sets the type of this tree or node
 */
public void setNodeType(String type){
	
}

/**
 * Sets the text of this tree or node
 */
public void setText(String text){
	
}

/**
 * Returns if any children nodes present.
 */
public boolean hasChildren(){
	// This does not look at the column count, so a table with no columns still reports children
	// when display is on.
	if(m_bDisplayColumns)
		return true;
	else
		return false;
}

/**
 * Basic resources for the class
 */
protected static QueryResource bundle = 
   new QueryResource(DataSourceTreeTable.class);

}
