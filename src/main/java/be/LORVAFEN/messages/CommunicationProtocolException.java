/*
 * Checked exception for protocol problems, building localized texts from message resources for a
 * mismatched type, an unknown type and version, or a failure with a cause.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.Version;

public class CommunicationProtocolException extends Exception {

	/** @deprecated */
	public CommunicationProtocolException(String requestedMessageTypeName, int messageTypeIDReceived) {
		// The received type ID is shown in hex, so 255 appears as ff.
		super(MyMessageFormat.format(Messages.getString("CommunicationProtocolException.MessageTypeMismatch"), new Object[] {requestedMessageTypeName, Integer.toHexString(messageTypeIDReceived)})); //$NON-NLS-1$
	}

	public CommunicationProtocolException(String requestedMessageTypeName, String messageTypeReceived) {
		super(MyMessageFormat.format(Messages.getString("CommunicationProtocolException.MessageTypeMismatch"), new Object[] {requestedMessageTypeName, messageTypeReceived})); //$NON-NLS-1$
	}

	public CommunicationProtocolException(int messageTypeID, int version) {
		// The ID, in hex, and the raw version int, wrapped in a Version, both go into the
		// not-found text.
		super(MyMessageFormat.format(Messages.getString("CommunicationProtocolException.MessageTypeNotFound"), new Object[] {Integer.toHexString(messageTypeID), new Version(version)})); //$NON-NLS-1$
	}

	public CommunicationProtocolException(String messageText, Exception cause) {
		// A null cause adds nothing, leaving just messageText; otherwise the cause's class name
		// and message are appended.
		super(messageText + ((cause == null)
			? ""	//$NON-NLS-1$
			: MyMessageFormat.format(Messages.getString("CommunicationProtocolException.CausedByException"), new String[]{cause.getClass().getName(), cause.getMessage()})), cause); //$NON-NLS-1$
	}

	private static final long serialVersionUID = -6372944815008744271L;

}
