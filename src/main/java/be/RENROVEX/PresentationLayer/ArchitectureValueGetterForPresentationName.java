/*
 * Supplies the presentation-name architecture field through one shared, stateless instance.
 */
package be.RENROVEX.PresentationLayer;

/**
 * The name of the presentation being shown.
 */
final class ArchitectureValueGetterForPresentationName extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForPresentationName();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForPresentationName() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		// Reads the name from whichever presentation the function holds at call time, so it
		// follows the page being rendered.
		return userFunction.getPresentation().getName();
	}
}
