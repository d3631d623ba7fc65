package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.util.Set;

/**
 * One type id serves every client hello version. message() builds an instance in the subclass's
 * own format.
 */
public abstract class ClientHelloMessageType extends ServerInputMessageType {
	public final static int MESSAGETYPEID = -1413809458;	// = 0xABBAFACE

	/**
	 * Subclasses pass their own message version, while the type id stays the same for all.
	 */
	ClientHelloMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * A hello without a client id; the server then continues without client authentication.
	 */
	public final ClientHelloMessage message(Set clientSignatureNames, Set clientCipherNames, long idleTime, Version clientLorvaFenVersion) {
		// The empty string marks a missing client id, matching what the reader supplies for
		// versions without the id field.
		return message(clientSignatureNames, clientCipherNames, idleTime, clientLorvaFenVersion, ""); //$NON-NLS-1$
	}

	public abstract ClientHelloMessage message(Set clientSignatureNames, Set clientCipherNames, long idleTime, Version clientLorvaFenVersion, String clientID);
}
