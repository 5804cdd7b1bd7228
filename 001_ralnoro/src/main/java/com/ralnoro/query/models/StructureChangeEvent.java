/*
 * Accumulates structure changes by ORing each area and type into running bit masks. For changes in
 * areas 1 then 2, didThisAreaChange(1) is true but didOnlyThisAreaChange(1) is false.
 */
package com.ralnoro.query.models;

public class StructureChangeEvent 
{
    private int m_areasChanged = 0;
    private int m_typesChanged = 0;
    protected Object m_value;

    
    public StructureChangeEvent() 
    {
    }
    public void addChanges( int area, int type, Object value) 
    {
        m_areasChanged |= area;
        m_typesChanged |= type;
        m_value = value;        
    }

    public boolean didThisAreaChange( int area) { return ((m_areasChanged & area)!=0); }
    public boolean didOnlyThisAreaChange( int area) { return (m_areasChanged == area); }
    public boolean didThisTypeChange(int type) {  return ((m_typesChanged & type)!=0);  }
    public boolean didOnlyThisTypeChange(int type) { return (m_typesChanged == type); }
    /**
     * Area and type are ignored; this returns the value from the latest addChanges.
     */
    public Object getObject( int area, int type) { return m_value; }

}
