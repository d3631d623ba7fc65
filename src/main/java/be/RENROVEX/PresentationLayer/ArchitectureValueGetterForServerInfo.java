/*
 * Supplies the server-info architecture field through one shared, stateless instance.
 */
package be.RENROVEX.PresentationLayer;

/**
 * The name and version of the servlet container.
 */
final class ArchitectureValueGetterForServerInfo extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForServerInfo();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForServerInfo() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		// Reached through the calling servlet's context, so the function must have a calling
		// servlet when this value is asked for.
		return userFunction.getCallingServlet().getServletContext().getServerInfo();
	}
}
