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
	/**
	 * The resource bundle for this class.
	 */
	static QueryResource bundle = new QueryResource( QueryTextAreaCustomizer.class);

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

}
