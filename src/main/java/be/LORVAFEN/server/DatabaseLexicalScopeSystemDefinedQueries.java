/*
 * Gives access to a single shared properties instance created at class load; the private
 * constructor allows no other instances.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

final class DatabaseLexicalScopeSystemDefinedQueries extends MyProperties
{
	private final static Properties queries = new DatabaseLexicalScopeSystemDefinedQueries();
	
	static Properties getInstance()
	{
		return queries;
	}

	private DatabaseLexicalScopeSystemDefinedQueries()
	{
		
	}
	
	private final static long serialVersionUID = 4184424898774015432L;
}
