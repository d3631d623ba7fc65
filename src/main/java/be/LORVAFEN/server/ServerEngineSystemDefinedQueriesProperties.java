/*
 * Holds the system defined query properties in one eagerly created instance; getInstance exposes
 * it only as a plain Properties, and the private constructor prevents any other instance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
 * Java properties for the system defined queries.
 */
final class ServerEngineSystemDefinedQueriesProperties extends MyProperties {
	private static final long serialVersionUID = -5369005563932889907L;
	
	private static final Properties instance = new ServerEngineSystemDefinedQueriesProperties();
	
	static Properties getInstance() {return instance;}
	
	private ServerEngineSystemDefinedQueriesProperties() {}
}
