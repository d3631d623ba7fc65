/*
 * Supplies the application-name architecture field through one shared, stateless instance.
 */
package be.RENROVEX.PresentationLayer;

/**
 * The application name, taken from the context path.
 */
final class ArchitectureValueGetterForApplicationName extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForApplicationName();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForApplicationName() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		// The name is fetched from the function on every call, so no value is kept here.
		return userFunction.getApplicationName();
	}
}
