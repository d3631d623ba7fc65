package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Carries the name of the relvar to verify.
 */
public class DBVerifyCommandParams extends MessageParams {
	private NameIdentifier relvarName;

	/**
	 * Must not be null if the message is written, since write calls getString on it.
	 */
	public DBVerifyCommandParams(NameIdentifier relvarName) {
		this.relvarName = relvarName;
	}

	public final NameIdentifier getRelvarName() {
		return relvarName;
	}
}
