/*
 * Builds a QueryButton and its BeanInfo, and prints every property descriptor when the first
 * argument is "print" in any case. It then loads the customizer class by name through reflection
 * and shows it in a frame bound to that button. The customizer gets the bean through setObject
 * before it is sized and shown, and the bean is printed afterwards.
 */
package com.ralnoro.query.app;

import com.ralnoro.query.visuals.QueryButton;
import com.ralnoro.query.visuals.QueryButtonBeanInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.Customizer;
import java.beans.PropertyDescriptor;

/**
 * TestQueryButton Customizer is the test driver for the QueryButtonCustomizer bean.
 */
public class TestQueryButtonCustomizer
{
    QueryButton bean;
    QueryButtonBeanInfo info;

    public TestQueryButtonCustomizer()
    {
        bean = new QueryButton(true);
        info = new QueryButtonBeanInfo();
    }

    public static void main(String [] args)
    {
        TestQueryButtonCustomizer x = new TestQueryButtonCustomizer();

        PropertyDescriptor[] descript = x.info.getPropertyDescriptors();
        // The length check comes first, so running with no arguments skips the printing instead of
        // indexing an empty array.
        if (args.length > 0 && (args[0]).equalsIgnoreCase("print"))
            for (int i = 0; i < descript.length; i++)
                System.out.println(descript[i]);

        try
        {
            // Loading by name means a missing class reaches the ClassNotFoundException handler at
            // run time rather than failing to compile.
            Class customizer = Class.forName("com.ralnoro.query.visuals.QueryButtonCustomizer");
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
     * Quietly returns when the class is not a Customizer. The frame is 16 pixels wider and taller
     * than the customizer's preferred size.
     */
    protected void launchCustomizer(Class cl) throws IllegalAccessException,
            InstantiationException
    {
        // Frame that hosts the customizer under test.
        class DriverFrame extends Frame
        {
        }

        // A class that is not a Component throws ClassCastException here, which main's generic
        // handler prints.
        Component comp = (Component) cl.newInstance();
        if (!(comp instanceof Customizer))
            return;

        Customizer m_custom = (Customizer) comp;
        m_custom.setObject(bean);
        Frame m_frame = new DriverFrame();

        Dimension prefSize = comp.getPreferredSize();
        // For example, a preferred size of 200x100 gives a 216x116 frame.
        m_frame.setSize(prefSize.width + 16, prefSize.height + 16);
        m_frame.add(comp);
        m_frame.setTitle("Test the Bean");
        m_frame.show();
        System.out.println(bean);
    }

}
