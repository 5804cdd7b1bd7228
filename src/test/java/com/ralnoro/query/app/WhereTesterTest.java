package com.ralnoro.query.app;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.awt.WindowInitThread;
import com.ralnoro.util.AppletHost;

import org.junit.jupiter.api.Test;

/**
 * WhereTester as its applet host runs it: components from WhereTester.ser, the "remhost"
 * parameter, and the data set following the table and where fields.
 */
class WhereTesterTest
{
    @Test
    void loadsItsComponentsAndShowsTheRowsOfTheWhereClause() throws Exception
    {
        AppletHost host = new AppletHost("WhereTester", 900, 400, new String[] { "remhost=otherhost.example" });
        try
        {
            WhereTester applet = (WhereTester) host.getComponent(0);
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t instanceof WindowInitThread)
                    t.join(20000);
            assertEquals("otherhost.example", applet.getConnection1().getHost());
            assertTrue(applet.getConnection1().isConnected());

            applet.selectedTable.setText("SAMPLE.CUSTOMERS");
            assertEquals("SAMPLE.CUSTOMERS", applet.dataSet.getDataSetName());
            assertEquals(3, applet.dataSet.countRows(100));
            applet.whereClause.setText("CITY = 'Lyon'");
            assertEquals(1, applet.dataSet.countRows(100));
        }
        finally
        {
            host.dispose();
        }
    }
}
