/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.ParametersModel: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.PhysicalTable;

/** The parameters of a table: a table whose name uses a macro variable (&name) is parameterized. */
public class ParametersModel
{
    protected DataTable m_table;

    public ParametersModel(DataTable table)
    {
        m_table = table;
    }

    public boolean isParameterizedObject()
    {
        String name = m_table instanceof PhysicalTable ? ((PhysicalTable) m_table).getSASTableName() : m_table.getName();
        return name.indexOf('&') >= 0;
    }
}
