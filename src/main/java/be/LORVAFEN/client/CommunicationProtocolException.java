package be.LORVAFEN.client;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.Version;

/**
 * Exception that gets thrown when the communication protocol is violated, or more correctly, when a received message does not
 * correspond to the expected message. This occurs if messages are received in invalid order or if the received message has an
 * incorrect message type code.
 */
public class CommunicationProtocolException extends Exception {

    /**
     * Kept fixed so that serialized instances of this class stay readable.
     */
    private static final long serialVersionUID = -6372944815008744271L;

    /**
     * Constructs the exception that gets thrown when the expected message name does not match the received message name.
     * @param expectedMessageName the expected message's name
     * @param receivedMessageTypeName the received message's name
     */
    public CommunicationProtocolException(String expectedMessageName, String receivedMessageTypeName) {
        super(MyMessageFormat.format(Messages.getString("CommunicationProtocolException.MessageTypeMismatch"), //$NON-NLS-1$
                                     new Object[] {expectedMessageName, receivedMessageTypeName }));
    }

    /**
     * Constructs and exception that gets thrown when the expected message name does not match the received message type code's
     * name.
     * @param expectedMessageName The expected message's name
     * @param receivedMessageTypeCode The received message's type code
     */
    public CommunicationProtocolException(String expectedMessageName, int receivedMessageTypeCode) {
        // The type code is shown in hex, so 255 appears as "ff".
        super(MyMessageFormat.format(Messages.getString("CommunicationProtocolException.MessageTypeMismatch"), //$NON-NLS-1$
                                     new Object[] {expectedMessageName, Integer.toHexString(receivedMessageTypeCode) }));
    }

    /**
     * Constructs and exception that gets thrown when the intended message with message type code does not have the expected
     * messageName and type code.
     * @param receivedMessageTypeCode The message's type code
     * @param receivedVersionCode The message's version number code
     */
    public CommunicationProtocolException(int receivedMessageTypeCode, int receivedVersionCode) {
        // The type code is again shown in hex. The version code is shown through a Version built
        // from it.
        super(MyMessageFormat.format(Messages.getString("CommunicationProtocolException.MessageTypeNotFound"), //$NON-NLS-1$
                                     new Object[] { Integer.toHexString(receivedMessageTypeCode), new Version(receivedVersionCode) }));
    }

    /**
     * Constructs and exception when the exception describes a communication protocol exception that was caused by another
     * exception.
     * @param s A short description of the original exception.
     * @param causedByException The original exception that caused the Communication ProtocolException
     */
    public CommunicationProtocolException(String s, Exception causedByException) {
        // With a null cause the message is s alone. Otherwise the cause's class name and message
        // are appended through the CausedByException pattern, and the cause is chained.
        super(s + (causedByException == null ? "" : MyMessageFormat.format(Messages.getString("CommunicationProtocolException.CausedByException"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                            new String[] { causedByException.getClass().getName(), causedByException.getMessage() })),
                causedByException);
    }
}
