/*
 * Checked exception with no message or cause, declared by ValueProducerFactory.combine.
 */
package be.LORVAFEN.server;

final class ConstraintViolationException3 extends Exception {

	private static final long serialVersionUID = 7881433366556594936L;

	ConstraintViolationException3() {
		super();
	}
}
