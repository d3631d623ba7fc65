/*
 * Singleton value lookup that ignores the name and session it is given and always answers with the
 * engine's default relation.
 */
package be.LORVAFEN.server;

final class DefaultEngineFactory extends AbstractValueLookup {

	private static AbstractValueLookup instance = new DefaultEngineFactory();

	static AbstractValueLookup getInstance() {
		return instance;
	}

	private DefaultEngineFactory() {
	}

	@Override
	Relation lookupValue(String valueName, Session session) {
		return ServerEngine.getDefaultRelation();
	}
}
