package com.ralnoro.query;

import com.ralnoro.query.visuals.QueryResource;

import java.awt.Dimension;

/** <p>
    QueryTextAreaCustomizer provides a customizer for the QueryTextArea
    bean.
@see QueryTextArea
        */
public class QueryTextAreaCustomizer extends com.ralnoro.awt.TextAreaCustomizer
{
	// utility vars
	final static String RB_KEY = "QueryTextAreaCustomizer.";
	static Class queryTextAreaCustomizerClass;
	/**
	 * Resolved by name during static initialization; a missing class raises NoClassDefFoundError.
	 */
	static QueryResource bundle = new QueryResource( queryTextAreaCustomizerClass == null ? ( queryTextAreaCustomizerClass = loadClass( "com.ralnoro.query.QueryTextAreaCustomizer" ) ) : queryTextAreaCustomizerClass);

	public QueryTextAreaCustomizer()
	{
	}

	public void setObject(Object bean){
		super.setObject(bean);
	}

	/** Returns the size of the customizing dialog. By default, sets a size of
    580 x 300. Override to get a different size.
            @return a dimension for the preferred size
	 */
	public Dimension getPreferredSize() {
		// A fixed size of 580 by 300, independent of the bean or screen.
		return( new Dimension( 580, 300 ) );
	}

	static Class loadClass( String className ) {
		try {
			return( Class.forName( className ) );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
