/* Stand-in for the outside library type com.ralnoro.metadata.remote.PhysicalTable: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A table or view stored by SAS, with its SAS name and member type (DATA or VIEW). */
public class PhysicalTable extends DataTable
{
    protected String m_sasTableName;
    protected String m_memberType = "DATA";

    public PhysicalTable(String name)
    {
        super(name);
        m_sasTableName = name;
    }

    public String getSASTableName()
    {
        return m_sasTableName;
    }

    public String getMemberType()
    {
        return m_memberType;
    }

    public void setMemberType(String memberType)
    {
        m_memberType = memberType;
    }
}
