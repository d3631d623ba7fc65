/*
 * Message-less exception that can wrap another exception as its cause, or be thrown bare.
 */
package be.RENROVEX.PresentationLayer;

class NotAPresentationAttributeTypeException extends Exception {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1428512478340831984L;

	NotAPresentationAttributeTypeException() {
		super();
	}
	NotAPresentationAttributeTypeException(Exception e) {
		super(e);
	}
}
