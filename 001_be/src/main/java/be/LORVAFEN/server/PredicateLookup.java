/*
 * Resolves a named operation into an expression and supplies a heading.
 */
package be.LORVAFEN.server;

interface PredicateLookup {
	Expression3 resolveOperation(String name) throws EngineException;

	KeyIndex getHeading();
}
