package com.ralnoro.query.models;

import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.models.NodeInterface;
import com.ralnoro.models.SimpleNodeInterface;
import com.ralnoro.query.datasources.DataSourceColumn;

/**
 * This is an internal class for the SAS Query graphical model tree.  It is a
 * leaf node that represents a single column of a data source table, adding
 * the field level below the tables of the data source tree.
 */
public class DataSourceTreeColumn implements NodeInterface {

	/**
	 * Parent table node, used only for the owning table's name.
	 */
	protected DataSourceTreeTable m_tableInfo;
	protected DataSourceColumn m_column;
	
	public DataSourceTreeColumn( DataSourceTreeTable tableInfo, 
							     DataSourceColumn column) {
		m_tableInfo = tableInfo;
		m_column = column;
	}
	
	/**
	 * This method is used to return the table name of the table this field
	 * belongs to.
	 * 
	 * @return the name of this fields parent table
	 */
	public String getTableName() {
		return m_tableInfo.getText();
	}
	
	/**
	 * This method is used to return the DataSourceColumn object for this field
	 * 
	 * @return the DataSourceColumn that is being contained
	 */
	public DataSourceColumn getDataSourceColumn() {
		return m_column;
	}
	
	/**
	 * This method returns the name of this field.
	 * 
	 * @return the name of this field
	 */
	public String getName() {
		return m_column.getName();
	}
	
	/**
	 * Use this method to get the label for this field.
	 * 
	 * @return the label of this field
	 */
	public String getLabel() {
		return m_column.getLabel();
	}
	
	/**
	 * Return the data type of the field
	 * 
	 * @return the data type
	 */
	public int getDataType() {
		return m_column.getDataType();
	}
	
	/**
	 * Return the length of the field
	 * 
	 * @return the length of the field
	 */
	public int getLength() {
		return m_column.getLength();
	}
	
	/**
	 * Returns the format of this field
	 * @return the format of the column
	 */
	public String getFormat() {
		return m_column.getFormat();
	}

	/**
	 * Always returns Column using hard-coded values
	 * @return the String "Column"
	 */
	public String getNodeType() {
		return "Column";
	}
	
	public String getNodeExpandedText() {
		return getText();
	}
	
	public String getNodeText() {
		return getText();
	}	
	
	public int countNodeChildren( int maximumChildCount) {
		return 0;	
	}

	public int getNodeChildCount() {
		return 0;
	}

	public boolean isLeafNode() {
		return true;
	}	
	
	public SimpleNodeInterface getNodeChild( int index) {
		return null;
	}
	
	public SimpleNodeInterface[] getNodeChildren( int startIndex, int count) {
		return null;
	}

	public OrderedCollection getChildren() {
		return null;
	}

	/**
	 * Returns the name of this data source tree column
	 * @return name of this data source tree column
	 */
	public String getExpandedText() {
		return getName();
	}
	
	/**
	 * Returns the label of this data source tree column, or 
	 * the name if no label exists.
	 * @return label of this data source tree column
	 */
	public String getText() {
		
		// An empty label is treated like a missing one and the column name is shown instead.
		String text = getLabel();
		if ( text == null || text.length() == 0) {
			text = getName();
		}
		return text;	
	}

	public boolean hasChildren() {
		return false;
	}
	
	/**
	 * Node text is fixed by the column, so setters are deliberately no-ops.
	 */
	public void setExpandedText( String expandedText) {
	}
	
	public void setNodeType( String type) {
	}		

	public void setText( String text) {
	}
	
}
