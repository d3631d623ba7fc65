/*
 * Holds a single eagerly created instance behind a private constructor; getInstance returns it as
 * this concrete class, so callers need no cast.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class StorageSpaceSystemDefinedQueriesProperties extends MyProperties {
	private static final StorageSpaceSystemDefinedQueriesProperties instance = new StorageSpaceSystemDefinedQueriesProperties();
	
	private static final long serialVersionUID = 4857582060856805534L;

	static StorageSpaceSystemDefinedQueriesProperties getInstance() {
		return instance;
	}
	
	private StorageSpaceSystemDefinedQueriesProperties() {
		super();
	}
}
