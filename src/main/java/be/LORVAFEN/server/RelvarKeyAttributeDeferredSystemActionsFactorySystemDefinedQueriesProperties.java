package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
 * Singleton properties holder for the system-defined queries of the relvar key attribute deferred system actions
 * factory.
 */

final class RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties extends MyProperties {

	/**
	 * Fixed value keeps serialized instances compatible across changes to this class.
	 */
	private static final long serialVersionUID = 6920485299897581468L;

	/**
	 * @return The only instance.
	 */
	static Properties getInstance() {
		// Always the same object, created once when the class is initialized; the private
		// constructor stops any other instance.
		return INSTANCE;
	}

	/**
	 * Solitary constructor.
	 */
	private RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties() {
	}

	/**
	 * The only instance.
	 */
	private static final Properties INSTANCE = new RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties();
}
