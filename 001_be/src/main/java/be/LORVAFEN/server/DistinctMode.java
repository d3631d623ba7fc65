/*
 * Shared singleton duplicate mode whose isDistinct always reports true.
 */
package be.LORVAFEN.server;

final class DistinctMode extends AbstractDuplicateMode {
	private static DuplicateMode INSTANCE = new DistinctMode();

	static DuplicateMode getInstance() {
		return INSTANCE;
	}

	private DistinctMode() {
	}

	@Override
	boolean isDistinct() {
		return true;
	}
}
