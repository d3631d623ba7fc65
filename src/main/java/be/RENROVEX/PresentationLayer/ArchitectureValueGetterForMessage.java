package be.RENROVEX.PresentationLayer;

/**
 * The message of the presentation, e.g. the text of the last exception.
 */
final class ArchitectureValueGetterForMessage extends ArchitectureValueGetter {

	/**
	 * One shared instance serves every caller; the getter has no fields, so concurrent requests
	 * can use it.
	 */
	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForMessage();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForMessage() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		// The message is read each time the value is asked for, so it shows the presentation's
		// current message.
		return userFunction.getPresentation().getMessage();
	}
}
