/*
 * Exposes one shared instance of this MyProperties subclass through getInstance; the private
 * constructor prevents any other instance, and the shared one is built when the class loads.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

final class RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties extends MyProperties {

	private static final long serialVersionUID = 6920485299897581468L;

	private static final Properties INSTANCE = new RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties();

	private RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties() {}

	static Properties getInstance() {
		return INSTANCE;
	}

}
