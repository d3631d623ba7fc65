package be.RENROVEX.PresentationLayer;

// the table row html belonging to a presentation field is not found.
final class ResourceNotFoundException extends Exception {
	/**
	 * Signals that a resource such as a table row template could not be found.
	 */
	private static final long serialVersionUID = -5493405421320954141L;
}
