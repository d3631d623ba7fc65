/*
 * Exposes one properties instance, created when the class loads and shared by every caller of
 * getInstance; no other instance can be built.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

final class DbmsFileSystemDefinedQueriesProperties extends MyProperties
{	
	private final static Properties queries = new DbmsFileSystemDefinedQueriesProperties();
	
	static Properties getInstance()
	{
		return queries;
	}

	private DbmsFileSystemDefinedQueriesProperties()
	{
		
	}
	
	private final static long serialVersionUID = -5369005563932889907L;
	
}
