/*
 * One instance is built at class initialisation behind a private constructor, and a
 * package-private getter returns it typed as Properties.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
 * Properties getter.
 */
final class UpdateLuwSystemDefinedQueriesProperties extends MyProperties {
	private static final Properties instance = new UpdateLuwSystemDefinedQueriesProperties();
	
	private static final long serialVersionUID = -5369005563932889907L;

	static Properties getInstance() {
		return instance;
	}
	
	private UpdateLuwSystemDefinedQueriesProperties() {
		super();
	}
}
