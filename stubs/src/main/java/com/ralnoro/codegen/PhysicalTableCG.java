/* Stand-in for the outside library type com.ralnoro.codegen.PhysicalTableCG: only the members this project calls. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.TransformationStep;

/** Code generation facts about a physical table. */
public class PhysicalTableCG
{
    protected PhysicalTable m_table;

    public PhysicalTableCG(PhysicalTable table)
    {
        m_table = table;
    }

    /** True if the step writes the table as a view (member type VIEW). */
    public boolean isView(TransformationStep step)
    {
        return "VIEW".equalsIgnoreCase(m_table.getMemberType());
    }

    /** libref.name of the table; WORK when the table is not in a SAS library. */
    public String getDataLocation(CodegenRequest codegen)
    {
        String libref = m_table.getTablePackage() instanceof SASLibrary
            ? ((SASLibrary) m_table.getTablePackage()).getLibref() : "WORK";
        return libref + "." + m_table.getSASTableName();
    }
}
