/*
 * Exposes tables from the metadata server as a query data source organised in two levels: one
 * container per libref, each holding table wrappers. addTable works out a table's libref through
 * _getLibref, which uses the server, so setServer must come first. It then files a wrapper in the
 * matching WADataSourceLibrefContainer, creating that container on first use. The two getTable
 * overloads find a wrapper again, one by comparing FQIDs of the underlying metadata tables and the
 * other by a "libref.table" name. getSqlLogic reuses a single WAdminSqlLogic and retargets it at
 * each query it is given.
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.query.Query;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.datasources.DataSourceContainer;
import com.ralnoro.query.datasources.DataSourceContainerList;
import com.ralnoro.query.datasources.DataSourceTable;
import com.ralnoro.query.datasources.SasFormatUtil;
import com.ralnoro.query.datasources.SqlLogic;
import com.ralnoro.query.datasources.SqlProperties;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Types;

public class WAdminDataSource extends DataSource implements Serializable
{
    public WAdminDataSource() throws QueryException
    {
        super(new MessageHandler());
        m_librefList = new DataSourceContainerList();
        m_properties = new SqlProperties(this);
        m_databaseProductName = "";
    }

    public void close()
    {
        // close must be the last call on this object. The libref list and properties become null,
        // and methods such as getItemCount and getItemNames dereference the list.
        m_librefList = null;
        m_properties = null;
    }

    public void initialize()
    {
    }

    public String getQualifiedName()
    {
        return this.getName();
    }

    public DataSourceContainer getParent()
    {
        return null;
    }

    public String getName()
    {
        return m_BundleResource.getString("WAdminDataSource.MetadataName.txt");
    }

    public SqlLogic getSqlLogic(Query query)
    {
        // The logic object is created once and then only retargeted. So every caller shares the
        // same WAdminSqlLogic, and the query it holds is the one passed last.
        if (m_sqlLogicQuery == null)
        {
            m_sqlLogicQuery = new WAdminSqlLogic(query, m_passwordList);
        }
        m_sqlLogicQuery.setQuery(query);
        return m_sqlLogicQuery;
    }

    public SqlProperties getProperties()
    {
        return m_properties;
    }

    public void setServer(ServerContext iServer)
    {
        m_Server = iServer;
    }

    public ServerContext getServer()
    {
        return m_Server;
    }

    public void execute(String executeStr)
    {
        return;
    }


    public DataSourceTable getTable(DataTable wTable)
    {
        try
        {
            String tbl2FQID;
            // FQIDs are compared ignoring case, and the libref found here decides where the search
            // looks.
            String tblFQID = wTable.getFQID();
            String libref = _getLibref(wTable);

            tbl2FQID = "";
            DataSourceContainerList children = getItems();
            for (int index = 0; index < children.size(); index++)
            {
                DataSourceContainer child = children.elementAt(index);

                // With a libref, only containers whose name matches it ignoring case are searched,
                // and inside them only DataSourceTable entries are compared. With an empty libref,
                // top-level items that are tables are compared directly. The loop goes on past a
                // matching container, so the first match in list order wins.
                if (libref.length() > 0)
                {
                    if (child.getName().equalsIgnoreCase(libref))
                    {
                        DataSourceContainerList tableList = child.getItems();

                        for (int tableIndex = 0; tableIndex < tableList.size(); tableIndex++)
                        {
                            DataSourceTable table;
                            DataSourceContainer dsc = tableList.elementAt(tableIndex);

                            if (dsc instanceof DataSourceTable)
                            {
                                DataTable table2;
                                table = (DataSourceTable) dsc;
                                // The cast relies on each wrapped table holding a DataTable, which
                                // WAdminDataSourceTable.getUnderlyingTable returns.
                                table2 = (DataTable) (table.getUnderlyingTable());
                                tbl2FQID = table2.getFQID();
                                if (tblFQID.compareToIgnoreCase(tbl2FQID) == 0)
                                    return (DataSourceTable) dsc;
                            }
                        }
                    }
                } else
                {
                    if (child instanceof DataSourceTable)
                    {
                        DataTable table2;
                        DataSourceTable table = (DataSourceTable) child;
                        table2 = (DataTable) table.getUnderlyingTable();

                        tbl2FQID = table2.getFQID();

                        if (tblFQID.compareToIgnoreCase(tbl2FQID) == 0)
                        {
                            return (DataSourceTable) child;
                        }
                    }
                }
            }
        } catch (RemoteException ex)
        {
            // A RemoteException while reading an FQID goes to the workspace handler, and the
            // method falls through to null, the same result as no match.
            Workspace.handleRemoteException(ex);
        }
        return null;
    }

    public DataSourceTable getTable(String strQualifiedTableName)
    {
        // The last dot splits the name, so "SALES.Q1.ORDERS" gives container "SALES.Q1" and table
        // "ORDERS". A name without a dot is matched only against top-level tables.
        int pos = strQualifiedTableName.lastIndexOf(".");

        if (pos == -1)
        {
            DataSourceContainerList children = getItems();
            for (int index = 0; index < children.size(); index++)
            {
                DataSourceContainer child = children.elementAt(index);
                if (child instanceof DataSourceTable)
                    if (child.getName().equalsIgnoreCase(strQualifiedTableName))
                        return (DataSourceTable) child;
            }
        } else
        {
            try
            {
                DataSourceContainerList children = getItems();
                for (int index = 0; index < children.size(); index++)
                {
                    DataSourceContainer child = children.elementAt(index);
                    if (child.getName().equalsIgnoreCase(strQualifiedTableName.substring(0, pos)))
                    {
                        DataSourceContainerList tableList = child.getItems();
                        for (int tableIndex = 0; tableIndex < tableList.size(); tableIndex++)
                        {
                            DataSourceContainer table = tableList.elementAt(tableIndex);
                            if (table instanceof DataSourceTable)
                                if (table.getName().equalsIgnoreCase(strQualifiedTableName.substring(pos + 1)))
                                    return (DataSourceTable) table;
                        }
                        // The search stops at the first container whose name matches, so a later
                        // container with the same name is never searched.
                        return null;
                    }
                }

                return null;
            } catch (Exception e)
            {
            }
        }
        return null;
    }

    public boolean getHasMultipleLayers()
    {
        // Reports that tables sit one level down, under libref containers.
        return true;
    }

    public int getItemCount()
    {
        // Counts libref containers, not tables.
        return m_librefList.size();
    }

    public String[] getItemNames()
    {
        String tableList[] = new String[m_librefList.size()];

        for (int index = 0; index < m_librefList.size(); index++)
        {
            DataSourceContainer dsc = m_librefList.elementAt(index);

            tableList[index] = dsc.getName();
        }
        return tableList;
    }

    public DataSourceContainerList getItems()
    {
        return m_librefList;
    }

    public void addTable(DataTable wTable)
    {
        WADataSourceLibrefContainer wadsc = null;
        String libref = _getLibref(wTable);

        // A table whose libref comes back empty is not added at all.
        if (libref.length() > 0)
        {
            for (int i = 0; (i < m_librefList.size()) && (wadsc == null); i++)
            {
                DataSourceContainer dsc = this.m_librefList.elementAt(i);
                // Container names are compared case-sensitively here, while both getTable
                // overloads compare ignoring case.
                if (libref.equals(dsc.getName()))
                    wadsc = (WADataSourceLibrefContainer) dsc;
            }


            if (wadsc == null)
            {
                // New containers are appended, so containers appear in the order their first table
                // was added.
                wadsc = new WADataSourceLibrefContainer(libref, this);
                m_librefList.addElement(wadsc);
            }
            // Tables are appended without a duplicate check, so adding the same table twice gives
            // two wrappers.
            wadsc.m_tables.addElement(new WAdminDataSourceTable(wadsc, wTable));
        }
    }

    public static int mapSasToSqlType(String strType, String strFormat)
    {
        // Starts at 0, the value of Types.NULL, but each of the three branches below overwrites
        // it.
        int retType = 0; // Types.NULL
        // Type codes are compared ignoring case. "N" or "n" takes its SQL type from the format
        // through SasFormatUtil, "C" maps to Types.CHAR, and anything else, including an empty
        // string, maps to Types.OTHER.
        if (strType.equalsIgnoreCase("N"))
            retType = SasFormatUtil.getNumericSqlType(strFormat);
        else if (strType.equalsIgnoreCase("C"))
            retType = Types.CHAR;
        else
            retType = Types.OTHER;
        return retType;
    }

    protected String _getLibref(DataTable table)
    {
        String libref = "";

        try
        {
            RelationalSchema lib = table.getTablePackage();
            // A SAS library is first mapped to its client library through m_Server before its
            // libref is read. Any package that is neither a SAS library nor a database schema gets
            // "WORK".
            if (lib instanceof SASLibrary)
            {
                SASLibrary tempLib = LibraryUtil.getClientLibrary((SASLibrary) lib, m_Server);
                libref = tempLib.getLibref();
            } else if (lib instanceof DatabaseSchema)
            {
                // A database schema takes the libref of the first package that uses it, cast to
                // SASLibrary. A schema used by no package leaves the libref empty.
                AssociationList list = ((DatabaseSchema) lib).getUsedByPackages();

                if (list.size() > 0)
                {
                    SASLibrary slib = (SASLibrary) list.get(0);
                    slib = LibraryUtil.getClientLibrary(slib, m_Server);
                    libref = slib.getLibref();
                }
            } else
                libref = "WORK";
        } catch (Exception e)
        {
            // Any failure is printed and the libref stays empty, which makes addTable skip the
            // table.
            System.err.println("Error getting libref: " + e.getMessage());
            e.printStackTrace();
        }
        return libref;
    }

    protected String _getTableName(DataTable table)
    {
        String name = "";

        try
        {
            // Physical tables use their SAS table name and others their table name. An unnamed
            // work table gets a name made from its FQID, so "A5.B$1" becomes "A5_BA1".
            if (table instanceof PhysicalTable)
                name = ((PhysicalTable) table).getSASTableName();
            else
                name = table.getTableName();

            if ((name.length() == 0) && (table instanceof WorkTable))
            {
                name = table.getFQID().replace('.', '_');
                name = name.replace('$', 'A');
            }
        } catch (Exception e)
        {
            System.err.println("Error getting table name: " + e.getMessage());
            e.printStackTrace();
        }
        return name;
    }

    /**
     * One entry per libref, each a WADataSourceLibrefContainer built by addTable.
     */
    protected DataSourceContainerList m_librefList;
    protected transient SqlProperties m_properties;
    /**
     * Used by _getLibref to resolve client libraries, and set through setServer.
     */
    protected ServerContext m_Server;
    private WAdminResource m_BundleResource =
        WAdminResource.getBundle(WAdminDataSource.class);
}
