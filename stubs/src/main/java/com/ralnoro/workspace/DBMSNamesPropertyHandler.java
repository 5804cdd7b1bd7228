/* Stand-in for the outside library type com.ralnoro.workspace.DBMSNamesPropertyHandler: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;

/** Tells whether a table's names must be written as name literals ("my col"n). */
public class DBMSNamesPropertyHandler
{
    private static final String PLAIN_NAME = "[A-Za-z_][A-Za-z0-9_]{0,31}";

    /** True if the table name or a column name is not a plain SAS name. */
    public static boolean needQuotes(DataTable table) throws RemoteException
    {
        String name = table instanceof PhysicalTable ? ((PhysicalTable) table).getSASTableName() : table.getName();
        boolean quotes = !name.matches(PLAIN_NAME);
        for (Object column : table.getColumns())
            quotes |= !((Column) column).getSASColumnName().matches(PLAIN_NAME);
        return quotes;
    }
}
