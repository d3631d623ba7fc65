package be.LORVAFEN.server;

/**
 * Something that has a string identifier, returned by getIdentifier. No class implements it.
 */
interface Identifiable {
	public String getIdentifier();
}
