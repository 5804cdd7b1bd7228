/*
 * Builds a query over the SASHELP.VTABLE table on a WebAfDataSource, adds the table's result
 * items, prints the generated SQL and executes it on that same data source. main dumps the
 * environment first. Any exception is printed, and the run then ends.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.datasources.WebAfDataSource;
import com.ralnoro.query.models.Table;

import java.util.Vector;

public class WebAfDriver
{          
	Vector dataSetVector = new Vector();
	
	public void run()
	{
		try
		{
			WebAfDataSource dso = new WebAfDataSource();
			
		    String dataSetName = "SASHELP.VTABLE";
			
			Query query = new Query( dso);
			Table table = query.addTable(dataSetName);
			query.addResultItems(table);	
			String sql = query.getSql();
			System.out.println("SQL for table " + dataSetName + " : \n" + sql );
			dso.execute(sql);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

   public static void main(String args[])
   {
	  QueryUtils.dumpEnvironment();
      WebAfDriver r = new WebAfDriver();
      r.run();
   }
}
