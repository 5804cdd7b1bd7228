package com.ralnoro.query.app;

import com.ralnoro.query.QueryString;
import com.ralnoro.query.QueryStringBeanInfo;
import com.ralnoro.rmi.Connection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.Customizer;

/**
 * TestQueryString Customizer is the test driver for the QueryStringCustomizer bean.
 */
public class TestQueryStringCustomizer
{
    QueryString bean;
    QueryStringBeanInfo info;

    /**
     * The Connection is only given a host and never connected before it goes to the QueryString.
     */
    public TestQueryStringCustomizer()
    {
        // Just build a query to test the customizer on.
        Connection conn = new Connection();
        conn.setHost("queryhost.example");
        bean = new QueryString(conn,
                               "SELECT MSGID, MNEMONIC, LINENO, LEVEL, TEXT, PBUTTONS FROM SASHELP.ADSMSG");
        info = new QueryStringBeanInfo();
    }

    public static void main(String [] args)
    {
        TestQueryStringCustomizer x = new TestQueryStringCustomizer();

        try
        {
            // Looked up by name, so a missing class shows up as "Class not found." at run time and
            // not at compile time.
            Class customizer = Class.forName("com.ralnoro.query.QueryStringCustomizer");
            x.launchCustomizer(customizer);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("Class not found.");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Quietly returns when the class is not a Customizer. Like the button driver, it makes the
     * frame 16 pixels wider and taller than the customizer's preferred size.
     */
    protected void launchCustomizer(Class cl) throws IllegalAccessException,
            InstantiationException
    {
        // Frame that hosts the customizer under test.
        class DriverFrame extends Frame
        {
        }

        Component comp = (Component) cl.newInstance();
        if (!(comp instanceof Customizer))
            return;

        Customizer m_custom = (Customizer) comp;
        m_custom.setObject(bean);
        Frame m_frame = new DriverFrame();

        Dimension prefSize = comp.getPreferredSize();
        m_frame.setSize(prefSize.width + 16, prefSize.height + 16);
        m_frame.add(comp);
        m_frame.setTitle("Test the Bean");
        m_frame.show();
        System.out.println(bean);
    }

}
