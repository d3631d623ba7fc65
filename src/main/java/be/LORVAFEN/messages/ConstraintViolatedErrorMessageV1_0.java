/*
 * Version 1.0 constraint-violation error; it takes the number before the text but passes the text
 * first to its base.
 */
package be.LORVAFEN.messages;

final class ConstraintViolatedErrorMessageV1_0 extends ConstraintViolatedErrorMessage {
	ConstraintViolatedErrorMessageV1_0(ConstraintViolatedErrorMessageTypeV1_0 messageType, long errorNumber, String originalExceptionMessage) {
		super(messageType, originalExceptionMessage, errorNumber);
	}
}
