/*
 * Holds three shared results that tell how one constraint relates to another. The constructor is
 * private, so callers can compare results by identity.
 */
package be.LORVAFEN.server;

final class ImplicationResult {

	private static String COMPATIBLE_TEXT = "Compatible";
	private static final String IMPLIED_TRIVIALLY_TEXT = "Implied trivially";
	private static final String IMPLIES_TRIVIALLY_TEXT = "Implies trivially";
	static final ImplicationResult COMPATIBLE = new ImplicationResult(COMPATIBLE_TEXT);
	static final ImplicationResult IMPLIED_TRIVIALLY = new ImplicationResult(IMPLIED_TRIVIALLY_TEXT);
	static final ImplicationResult IMPLIES_TRIVIALLY = new ImplicationResult(IMPLIES_TRIVIALLY_TEXT);

	private String text;

	private ImplicationResult(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Swaps the two trivial directions, so the result is read from the other constraint's side.
	 * COMPATIBLE maps to itself.
	 */
	ImplicationResult invert() {
		if (text.equals(IMPLIED_TRIVIALLY_TEXT)) {
			return IMPLIES_TRIVIALLY;
		} else if (text.equals(IMPLIES_TRIVIALLY_TEXT)) {
			return IMPLIED_TRIVIALLY;
		} else {
			return COMPATIBLE;
		}
	}
}
