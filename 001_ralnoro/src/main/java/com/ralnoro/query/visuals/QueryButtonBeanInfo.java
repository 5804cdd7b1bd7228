/*
 * BeanInfo for QueryButton that a builder tool reads through the Introspector. It names
 * QueryButtonCustomizer as the customizer and exposes four explicit properties. It also supplies
 * the superclass's introspected BeanInfo as additional info, so inherited features still get
 * listed. Introspection failures become an Error, so a getter or setter name that QueryButton
 * lacks stops the tool instead of giving a partial sheet.
 */
package com.ralnoro.query.visuals;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class QueryButtonBeanInfo extends SimpleBeanInfo
{

   	BeanInfo parentBeanInfo;
	// The bean class and its customizer
	private final Class beanClass = QueryButton.class;
	private final Class customizerClass = QueryButtonCustomizer.class;

	public QueryButtonBeanInfo()
	{
		try
		{
			parentBeanInfo = Introspector.getBeanInfo(beanClass.getSuperclass());
		}
		catch (IntrospectionException ex)
		{
			throw new Error(ex.toString());
		}
	}

	public BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			BeanInfo[] bi = new BeanInfo[1];
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		}
		catch (IntrospectionException ex)
		{
			throw new Error(ex.toString());
		}
	}
	
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor(beanClass, customizerClass);
		return bd;
	}

	 public Image getIcon(int nIconKind)
	 {
		 Image img = null;
		 return img;
	 }

	 public int getDefaultPropertyIndex()
	 {
		 // Index into the array from getPropertyDescriptors: 1 selects sql, since model sits at 0.
		 return 1;
	 }

	/** Returns the property descriptions so that the builder can build the property sheet.
	 * @return the property descriptors. */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor model = new PropertyDescriptor("model", beanClass, "getModel","setModel");
			// Bound tells the tool that QueryButton fires a property change when this setter runs;
			// the same holds for sql and remoteHost.
			model.setBound(true);

			PropertyDescriptor sql = new PropertyDescriptor("sql", beanClass, "getSQL","setSQL");
			sql.setBound(true);

			PropertyDescriptor remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost","setRemoteHost");
			remoteHost.setBound(true);

			// Marked hidden so tools can keep this inherited layout property off the property
			// sheet while it stays introspectable.
			PropertyDescriptor Layout = new PropertyDescriptor("Layout", beanClass, "getLayout", "setLayout");
			Layout.setHidden(true);

			PropertyDescriptor[] rv = new PropertyDescriptor[]{model, sql, remoteHost, Layout};
			return rv;
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
			throw new Error(e.toString());
		}
	}

}
