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
	static Class queryTextAreaBeanInfoClass;
	/**
	 * Loaded by name on first class initialization and cached in the static field.
	 */
	static QueryResource bundle = new QueryResource( queryTextAreaBeanInfoClass == null ? ( queryTextAreaBeanInfoClass = loadClass( "com.ralnoro.query.QueryTextAreaBeanInfo" ) ) : queryTextAreaBeanInfoClass);

	/**
	 * These instance initializers run after static init, so the static fields declared below are
	 * already usable here.
	 */
	private final Class beanClass = queryTextAreaClass == null ? ( queryTextAreaClass = loadClass( "com.ralnoro.query.QueryTextArea" ) ) : queryTextAreaClass;
	private final Class customizerClass = queryTextAreaCustomizerClass == null ? ( queryTextAreaCustomizerClass = loadClass( "com.ralnoro.query.QueryTextAreaCustomizer" ) ) : queryTextAreaCustomizerClass;

	static Class queryTextAreaCustomizerClass;
	static Class queryTextAreaClass;

	public BeanDescriptor getBeanDescriptor()
	{
		// Pairs the bean with its customizer so builder tools open QueryTextAreaCustomizer for
		// this bean.
		BeanDescriptor bd = new BeanDescriptor( beanClass, customizerClass );
		bd.setDisplayName( bundle.getString(RB_KEY + "DisplayName.txt" ) );
		return( bd );
	}

	/** 
    Return the ExtendedBeanInfo.
	 */
	public static ExtendedBeanInfo getExtendedBeanInfo()
	{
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

		// Starts from the TextArea bean info and replaces its property list with just "text" and
		// "model".
		ExtendedBeanInfo ebi = com.ralnoro.awt.TextArea.getExtendedBeanInfo();
		ebi.propertyMetadata = propertyMetadata;
		// The bound "text" property serves as both the default input and output for property
		// linking.
		ebi.defaultInputPropertyName = "text";
		ebi.defaultOutputPropertyName = "text";
		ebi.shortDescription = bundle.getString(RB_KEY + "ShortDesc.txt" );
		return( ebi );
	}

	static Class loadClass( String className ) {
		try {
			return( Class.forName( className ) );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}


}
