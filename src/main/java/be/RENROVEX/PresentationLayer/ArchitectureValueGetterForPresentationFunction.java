/*
 * Supplies the function-description architecture field through one shared, stateless instance.
 */
package be.RENROVEX.PresentationLayer;

/**
 * The description of the function in the user's language.
 */
final class ArchitectureValueGetterForPresentationFunction extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForPresentationFunction();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForPresentationFunction() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		// The language code comes from the function's applicable user language and is passed as a
		// plain string to the function's description lookup.
		return userFunction.getPresentationFunctionDescription(userFunction.getApplicableUserLanguage().getString());
	}
}
