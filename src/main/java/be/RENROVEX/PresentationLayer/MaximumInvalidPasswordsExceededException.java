/*
 * Carries no message or state; only its type signals the condition.
 */
package be.RENROVEX.PresentationLayer;

class MaximumInvalidPasswordsExceededException extends Exception {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 2224570863461459289L;
}
