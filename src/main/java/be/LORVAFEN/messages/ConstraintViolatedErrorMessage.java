/*
 * Error message for constraint violations that is never fatal; its client text is formatted from
 * the error number and the original message.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyMessageFormat;

public abstract class ConstraintViolatedErrorMessage extends ServerErrorMessage {

	ConstraintViolatedErrorMessage(ConstraintViolatedErrorMessageType messageType, String originalExceptionMessage, long errorNumber) {
		super(messageType,
			errorNumber,
			MyMessageFormat.format(Messages.getString("ConstraintViolatedErrorMessage.DBExceptionMessage"), new String[]{Long.toString(errorNumber), originalExceptionMessage}), //$NON-NLS-1$
			originalExceptionMessage,
			false);
	}

	public final String getErrorClass() {
		return errorClass;
	}

	/**
	 * Looked up once at class load and shared by all instances.
	 */
	private static final String errorClass = Messages.getString("ConstraintViolatedErrorMessage.ErrorClassDescription"); //$NON-NLS-1$

}
