/*
 * Command-line driver that connects through the remote object layer and collects the data set
 * names of every library the server lists. It then builds a Query on a fixed table name, adds that
 * table as result items, and exits.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.models.Table;
import com.ralnoro.rmi.Connection;
import com.ralnoro.rmi.Rocf;
import com.ralnoro.sasserver.librarylist.LibraryListInterface;
import com.ralnoro.sasserver.sasfilelist.DataSetListInterface;

import java.util.Enumeration;
import java.util.Vector;

public class RocfDriver
{
 Rocf m_rocf;
 Connection m_connection;
 /**
  * Filled by loadLibrary with the names from every library; never cleared.
  */
 Vector dataSetVector = new Vector();
 public RocfDriver()
 {
 }
 public void run()
 {
    try
    {
       // doConnect must run first, because chooseDatasetName needs m_rocf and m_connection.
       doConnect();
       String dataSetName = chooseDatasetName();
       MessageHandler messages = new MessageHandler();
       WebAfDataSource dso = new WebAfDataSource(m_connection, messages);
       Query query = new Query(dso);

       Table table = query.addTable(dataSetName);
       query.addResultItems(table);
    
    } catch (Exception e)
    {
       e.printStackTrace();
    }
       // Reached after success or after a printed failure, so the process ends with status 0
       // either way.
       System.exit(0);
 }

 public String chooseDatasetName() throws Exception
 {
    Class dli = com.ralnoro.sasserver.sasfilelist.DataSetListInterface.class;
    Class lli = LibraryListInterface.class;
    // Both list objects are created remotely through m_rocf on the open connection.
    DataSetListInterface dsList = (DataSetListInterface) m_rocf.newInstance(dli, m_connection);
    LibraryListInterface libList = (LibraryListInterface) m_rocf.newInstance(lli, m_connection);

    Enumeration libs = libList.getItems();
    while (libs.hasMoreElements())
    {
       String curLib = (String)libs.nextElement();
       loadLibrary(dsList, curLib);
    }
    // Loads every library's data set names into dataSetVector, then returns a fixed table name.
    return "SASHELP.VTABLE";
 }

 private void loadLibrary(DataSetListInterface dsi, String librefName)
 {
    Enumeration dataSets;

    // The library must be set before getItems so that the enumeration covers that library's data
    // sets.
    dsi.setLibrary(librefName);
    for (dataSets = dsi.getItems(); dataSets.hasMoreElements();)
    {
       dataSetVector.addElement((String)dataSets.nextElement());
    }
 }

 private void doConnect() throws Exception
 {
    m_rocf = new Rocf();
    m_connection = new Connection();
    m_connection.setLogTrap(true);
    m_connection.setHost("dbhost.example");
    // The connection opens before m_rocf attaches to it.
    m_connection.connect();
    m_rocf.connect(m_connection);
 }


 public static void main(String args[])
 {
    RocfDriver r = new RocfDriver();
    r.run();
 }
}
