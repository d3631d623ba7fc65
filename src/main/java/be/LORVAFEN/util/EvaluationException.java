/*
 * Signals a failed evaluation, wrapping either a causing exception or a plain message.
 */
package be.LORVAFEN.util;

public final class EvaluationException
extends Exception {

	private static final long serialVersionUID = 1019630163433021112L;
	
	public EvaluationException(Exception e) {
		super(e);
	}
	
	public EvaluationException(String msg) {
		super(msg);
	}
}
