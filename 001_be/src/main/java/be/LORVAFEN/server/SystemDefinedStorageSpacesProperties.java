/*
 * Keeps one eagerly created instance behind a private constructor and returns it typed as this
 * class, not as plain Properties.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedStorageSpacesProperties extends MyProperties {
	private static final SystemDefinedStorageSpacesProperties instance = new SystemDefinedStorageSpacesProperties();
	
	static SystemDefinedStorageSpacesProperties getInstance() {
		return instance;
	}
	
	private SystemDefinedStorageSpacesProperties() {
		super();
	}
	
	private static final long serialVersionUID = 5768516942139937779L;
}
