package com.ralnoro.query.datasources;

import java.io.Serializable;

/**
 *  This class adds methods to SqlProperties to maintain a list of all functions 
 *  that are required for a CustomQueryRun.  Methods are added to this class to 
 *  add functions to this list.
 */
public class CustomSqlProperties extends SqlProperties implements Serializable
{
    static final long serialVersionUID = -2544666711570164575L;

    /**
     * Keeps each function once, in order of its most recent addition.
     */
    protected FunctionList m_storedAllList = new FunctionList();


    public CustomSqlProperties(DataSource source)
    {
        super (source);
    }


//****************************************************************
// Overridden properties.
//****************************************************************

    // override these methods from SqlProperties so they return the correct value.
    // for custom data sources.
    public boolean supportsExecutingStatements()                        {return false;}
    public boolean supportsCreatingTables()                             {return false;}
    public boolean supportsCreatingViews()                              {return false;}


//******************************************************************************************
// Below here are the methods to set all functions included in the DataSource.
//******************************************************************************************

    /** Adds a particular function to the FunctionList.
     */
    protected void addFunction(Function newFunction)
    {
        // Removing before adding moves an existing equal function to the end instead of storing it
        // twice.
        if (m_storedAllList.contains(newFunction))
            m_storedAllList.removeElement(newFunction);

        m_storedAllList.addElement(newFunction);
    }

    /**
     * @param functionList the functionList to set
     */
    protected void addFunctions(FunctionList functionList)
    {
        // Same rule as addFunction applied to each element; a null list throws
        // NullPointerException.
        for (int i=0; i<functionList.size(); i++)
        {
            Function newFunction = functionList.elementAt(i);
            if (m_storedAllList.contains(newFunction))
                m_storedAllList.removeElement(newFunction);

            m_storedAllList.addElement(newFunction);
        }
    }

    /**
     * Returns the live list, so changes by the caller affect this object.
     */
    public FunctionList getAllFunctions(){return m_storedAllList;}
    
}
