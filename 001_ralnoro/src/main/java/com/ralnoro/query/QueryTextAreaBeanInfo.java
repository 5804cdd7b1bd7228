/*
 * Describes QueryTextArea to bean tools. getBeanDescriptor pairs the bean with its customizer
 * under a localized display name. The static getExtendedBeanInfo starts from the base text area's
 * extended info, then overrides its property metadata, its default input and output property and
 * its short description. Both methods read labels from one shared resource bundle, using keys
 * prefixed with the class name.
 */
package com.ralnoro.query;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.query.visuals.QueryResource;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/** <p>Information about the QueryTextArea bean.
@see com.ralnoro.beans.ExtendedBean
     */
public class QueryTextAreaBeanInfo extends SimpleBeanInfo
{
	// utility vars
	final static String RB_KEY = "QueryTextAreaBeanInfo.";
	/**
	 * The resource bundle for this class.
	 */
	static QueryResource bundle = new QueryResource( QueryTextAreaBeanInfo.class);

	/**
	 * The bean class and its customizer.
	 */
	private final Class beanClass = QueryTextArea.class;
	private final Class customizerClass = QueryTextAreaCustomizer.class;


	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor( beanClass, customizerClass );
		// The key resolves to "QueryTextAreaBeanInfo.DisplayName.txt".
		bd.setDisplayName( bundle.getString(RB_KEY + "DisplayName.txt" ) );
		return( bd );
	}

	/** 
    Return the ExtendedBeanInfo.
	 */
	public static ExtendedBeanInfo getExtendedBeanInfo()
	{
		// Each outer entry is one property, written as name/value pairs; both properties are
		// flagged bound.
		String[][][] propertyMetadata = {
				{
					{"Name", "text"},
					{"Bound", "true"},
					{ "Description", bundle.getString(RB_KEY + "SqlTextDesc.txt" ) }
				},
				{
					{"Name", "model"},
					{"Expert", "true"},
					{"Bound", "true"},
					{ "Description", bundle.getString(RB_KEY + "QueryStringDesc.txt" ) }
				}
		};

		ExtendedBeanInfo ebi = com.ralnoro.awt.TextArea.getExtendedBeanInfo();
		// This assignment replaces the base info's property metadata rather than merging with it.
		ebi.propertyMetadata = propertyMetadata;
		ebi.defaultInputPropertyName = "text";
		ebi.defaultOutputPropertyName = "text";
		ebi.shortDescription = bundle.getString(RB_KEY + "ShortDesc.txt" );
		return( ebi );
	}

}
