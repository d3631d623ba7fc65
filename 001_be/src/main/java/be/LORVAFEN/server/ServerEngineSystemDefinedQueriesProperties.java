/*
 * Keeps one instance built at class initialisation behind a private constructor and hands it to
 * package code typed as plain Properties.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
 * Properties getter.
 */
final class ServerEngineSystemDefinedQueriesProperties extends MyProperties {
	private static final Properties instance = new ServerEngineSystemDefinedQueriesProperties();
	
	private static final long serialVersionUID = -5369005563932889907L;

	static Properties getInstance() {
		return instance;
	}
	
	private ServerEngineSystemDefinedQueriesProperties() {
		super();
	}
}
