package be.LORVAFEN.server;

/**
 * Operator.evaluate treats two OR bounds with equal identifiers as the same binding.
 */
interface Identifiable {
	public String getIdentifier();
}
