/*
 * Server side type implementation lookup. loadTypeImplementation searches the class path with the
 * configured search path names first, and asks ServerEngine only when nothing is found there;
 * findInClassPathOnly stops after the class path. getInstance returns the same singleton, typed as
 * the base manager.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.NotFoundException;

public final class ServerSideTypeImplementationsManager extends
		TypeImplementationsManager {

	private static final ServerSideTypeImplementationsManager instance =
		new ServerSideTypeImplementationsManager();
	
	public static ServerSideTypeImplementationsManager
		getServerSideInstance() {return instance;}
	
	private ServerSideTypeImplementationsManager() {}

	AbstractTypeImplementation_V0105 findInClassPathOnly(NameIdentifier typeName)
			throws NotFoundException {
		return findTypeImplementationInCP(typeName, getSearchPathNames());
	}

	@Override
	protected AbstractTypeImplementation_V0105 loadTypeImplementation(
			NameIdentifier typeName) throws NotFoundException {
		try {
			return findTypeImplementationInCP(typeName, getSearchPathNames());
		} catch (NotFoundException e) {
			return ServerEngine.findTypeImplementation(typeName, false, false);
		}
	}
	
	public static TypeImplementationsManager getInstance() {
		return getServerSideInstance();
	}
}
