/*
 * Holds one eagerly created, shared OperatorSet built from a DefaultOperatorSet and a
 * DefaultFactory, returned by getInstance.
 */
package be.LORVAFEN.server;

final class DefaultHandler extends OperatorSet {
	private static DefaultHandler instance = new DefaultHandler();

	static DefaultHandler getInstance() {
		return instance;
	}

	private DefaultHandler() {
		super(new DefaultOperatorSet(), new DefaultFactory());
	}
}
