/*
 * Error message for LorvaFen errors; unlike the constraint-violated variant, the caller decides
 * whether it is fatal. Its client text formats the error number and the original message from a
 * resource pattern.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyMessageFormat;

public abstract class LorvaFenErrorMessage extends ServerErrorMessage {

	LorvaFenErrorMessage(LorvaFenErrorMessageType messageType, long errorNumber, String originalExceptionMessage, boolean fatal) {
		super(messageType,
			errorNumber,
			MyMessageFormat.format(Messages.getString("LorvaFenErrorMessage.DBExceptionMessage"), new String[]{Long.toString(errorNumber), originalExceptionMessage}), //$NON-NLS-1$
			originalExceptionMessage,
			fatal);
	}

	public final String getErrorClass() {
		return errorClass;
	}

	/**
	 * Resolved once, when the class loads.
	 */
	private static final String errorClass = Messages.getString("LorvaFenErrorMessage.ErrorClassDescription"); //$NON-NLS-1$

}
