package com.ralnoro.query.wa;

import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceContainerList;

/**
 * Container holding table entries under one name; its child list starts empty and is filled from
 * outside.
 */
class WADataSourceLibrefContainer extends DataSourceContainer 
{
	protected   String                	m_strName;
    protected   DataSourceContainerList m_tables;
	protected	DataSourceContainer		m_parent;	

    public WADataSourceLibrefContainer(String strName, DataSourceContainer container)
    {
        m_strName       = strName;
        m_tables        = new DataSourceContainerList();
		m_parent		= container;
    }

	/**
     * Initialize this object; nothing to do.
	 */
	public void initialize()
	{		
	}

	/**
     * Return the name of this object 
     * @return	Name of the object
	 */
    public String	getName()
	{
		return m_strName;
	}

	/**
     * Return the name of this object qualified by the name of any parent
     * @return	Name of the object
	 */
    public String	getQualifiedName()
	{ 
    	// Not prefixed with the parent's name; the qualified name is the plain name.
    	return getName();
	}

	/**
     * Return the parent object of this object 
     * @return	Parent object of this object or null if no parent object
	 */
    public DataSourceContainer	getParent()
	{ 
		return m_parent;			
	}

	/**
     * Return the list of child objects of this object
     * @return	List of child objects
	 */
    public DataSourceContainerList	getItems()
	{ 
		// Returns the live list, so callers that add to it change this container's children.
		return m_tables;   
	}

	/**
     * Return the count of child objects in this object
     * @return	number of child objects
	 */
	public int getItemCount()
	{
		return m_tables.size();
	}

	/**
     * Return the a list of the names of the child objects of this object
     * @return	List of child objects' names
	 */
	public String[]		getItemNames()
	{ 
		// One entry per child, in list order; empty array when there are no children.
		String[] strList = new String[m_tables.size()];
		for( int index=0; index < m_tables.size(); index++ ) {
			strList[index]  = (m_tables.elementAt(index)).getName();
		}

		return strList;
	}

}
