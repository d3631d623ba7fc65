/*
 * Holds one shared properties instance, created when the class loads, from which
 * AddVirtualRelvarAction reads its IMPACTEDCONSTRAINTS query text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

final class AddVirtualRelvarActionSystemDefinedQueriesProperties extends MyProperties
{
	private final static Properties queries = new AddVirtualRelvarActionSystemDefinedQueriesProperties();
	static Properties getInstance()
	{
		return queries;
	}
	
	private AddVirtualRelvarActionSystemDefinedQueriesProperties()
	{
		
	}
	
	private final static long serialVersionUID = 6920485299897581468L;
}
