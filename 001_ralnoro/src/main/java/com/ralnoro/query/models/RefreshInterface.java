package com.ralnoro.query.models;

import com.ralnoro.query.datasources.DataSource;

/**
 * Model objects that can be refreshed from a data source using a refresh mapping.
 */
public interface RefreshInterface 
{
	/** 
	 * Using the refresh mapping, refresh the contained values.
	 * @param dataSource The dataSource with metadata lined up.
	 * @param mapping A mapping of metadata to data.
	 */
	public void refresh(DataSource dataSource, RefreshMapTable mapping);
	
	/**
	 * Fills the given mapping with the default mapping for the data source.
	 */
	public void getDefaultRefreshMapping(DataSource dataSource, RefreshMapTable mapping);

}
