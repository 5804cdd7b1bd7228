package com.ralnoro.query.models;

import com.ralnoro.Component;
import com.ralnoro.collection.OrderedCollection;
import com.ralnoro.models.Node;
import com.ralnoro.models.NodeInterface;
import com.ralnoro.models.SimpleNodeInterface;
import com.ralnoro.models.TreeInterface;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceContainerList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.visuals.QueryResource;

/**
 * This class implements a component within the query model that is specifically
 * designed for a TreeModel implementation.
 */
public class DataSourceTree extends Component 
   implements ModelChangeListener, TreeInterface, NodeInterface {
    
    /**
     * constant to define the root node
     */
    public static final String RootPropertyChange = "root";

    /**DataSource that holds the list of the data sources for this model*/
    protected DataSource m_dataSource;

    /**
     * Rebuilt as a new collection on every refresh, so references taken from getChildren go stale
     * after a model change.
     */
    protected OrderedCollection m_tableCollection;
    
    // flag to indicate whether this tree will display columns in addition 
    // to tables
    protected boolean m_bDisplayColumns = false;
    
    /**
     * Bundle to store internationalization information
     */
    protected static QueryResource bundle =
           new QueryResource(DataSourceTree.class);
    
    /**
     * Title is replaced in the constructor when columns are shown.
     */
    protected String m_name = bundle.getString("dataSourceTree.Title.txt");

    /**
     * Construct a new data source tree from a query model object
     */
    public DataSourceTree( StandardModel source,
    		               DataSource dataSource,
    		               boolean bDisplayColumns) {
    	super();
        m_dataSource = dataSource;
        
        // If the user specified to display columns, change the title of the tree
        m_bDisplayColumns = bDisplayColumns;
        if ( m_bDisplayColumns) {
        	m_name = bundle.getString( "dataSourceTree.WithColumns.Title.txt");
        }
        
        // Register this object to listen to query model changes
        source.addPropertyListener(this);
        // Listener registration comes before the first build, so the collection exists before any
        // callback can run.
        refresh();
    }
    
    /**
     * Implementation of the getRoot method that is necessary to comply with
     * the TreeInterface interface.  Creates a new Node instance for the root
     * and gives it the table collection as its children.
     * 
     * @return the NodeInterface representation of the root of the 
     *         tree
     */
    public NodeInterface getRoot() {
        // Use a hard-coded value for the node type of the root node
        Node rootN = new Node( m_name, "SASSystem");
        rootN.setNodeChildren( m_tableCollection);
        return rootN;
    }

    /**
     * Implementation of the getTableByName method which fetches the table by 
     * the given name
     * @param tableName String value of the table to get
     * @return the table that is found by this name
     */
    public DataSourceTreeTable getTableByName( String tableName) {
    	
    	for (int index = 0; index < m_tableCollection.count(); index++) {
    		DataSourceTreeTable table = (DataSourceTreeTable) m_tableCollection.get( index);
    		// Matches on display text; tableName must not be null. Returns the first match only.
    		if ( tableName.equals( table.getText())) {
    			return table;
    		}
    	}
    	return null;
    }
    
    /** 
     * Creates the tree model from the data source for this query
     */
    public void refresh() {

    	// get the number of tables from the data source
        int cTables = m_dataSource.getItemCount();

        // create a new collection to hold the tables
        m_tableCollection = new OrderedCollection();

        // now, add each table as a data source tree table object so that it 
        // may be added as a child to the root table collection
        int tableIndex;
        DataSourceContainerList containerList = m_dataSource.getItems();
        for( tableIndex = 0; tableIndex < cTables; tableIndex++) {
        	// if this is a table, add it and deal appropriately with checking columns
        	if ( containerList.elementAt(tableIndex) instanceof DataSourceTable) {

   	           // create the new data source tree table object
   	           DataSourceTreeTable table =
   			        new DataSourceTreeTable(
   			            ( DataSourceTable) containerList.elementAt( tableIndex),
   			            m_bDisplayColumns);
   	           
   	           // now, add this child to the table collection
   	           m_tableCollection.add( table);
        	}
            
        }

        // fire a change to the tree model given that we've now performed
        // refresh on the data source list
        firePropertyChange( RootPropertyChange, null, null);
    }


    public String getNodeType() {
        return "DataSource";
    }

    public String getNodeExpandedText() {
    	return getText();
    }
    
    public String getNodeText() {
    	return getText();
    }

    public int getNodeChildCount() {
    	return m_tableCollection.count();
    }


    /**
     * Returns the table collection of this tree, if it has one.
     * @return the table collection of this tree
     */
    public OrderedCollection getChildren() {
    	return m_tableCollection;
    }
    
    /**
     * Retrieves the expanded text value of this node
     * @return expanded text of this node
     */    
    public String getExpandedText() {
        return m_name;
    }
    
    /**
     * Retrieves the text value of this node
     * @return text of this node
     */    
    public String getText() {
        return m_name;
    }

    /**
     * Returns whether this tree contains any children at all
     * @return whether this tree contains children
     */
    public boolean hasChildren() {
    	if ( m_tableCollection.count() > 0) {
    		return true;
    	}
    	return false;
    }

    public void setExpandedText( String expandedText) {
    }

    public void setNodeType( String type) {
    }

    public void setText( String text) {
    }

    public boolean isLeafNode() {
        return false;
    }

    // returns the table at the given index
    public SimpleNodeInterface getNodeChild( int index) {
       return (SimpleNodeInterface) m_tableCollection.get( index);
    }
    
    public SimpleNodeInterface[] getNodeChildren( int startIndex, int count) {
		OrderedCollection oc = getChildren();
		// Entries that are not NodeInterface stay null in the returned array; at most count
		// children from startIndex are returned.
		Object[] array = oc.toArray();
		if (array != null) {
			int n = Math.max(0, Math.min(array.length - startIndex, count));
			NodeInterface[] sni = new NodeInterface[ n];
			for (int i = 0; i < n; i++) {
				if (array[startIndex + i] instanceof NodeInterface) {
					sni[ i] = (NodeInterface)array[startIndex + i];
				}
			}	
			return (SimpleNodeInterface[]) sni;
		}
		else {
			return null;
		}
    }    
    
    public int countNodeChildren( int maximumChildCount) {

    	// if the number of children is greater than the max, return the negative max
    	if ( m_tableCollection.count() > maximumChildCount) {
    		return -maximumChildCount;
    	}
    	else if ( m_tableCollection.count() == maximumChildCount ) {
    		return -maximumChildCount;
    	}

    	// return the actual number of children    	
        return m_tableCollection.count();
    }
    
    /**
     * A model change event was detected.  Refresh this tree's data. 
     */
    public void modelChangeCallback(ModelChangeEvent event) {

        // refresh already fires a root change, so a structure change fires it a second time.
        refresh();

        if (event.isStructureChange()) {
            firePropertyChange(RootPropertyChange, null, null);
        }
        
    }

}
