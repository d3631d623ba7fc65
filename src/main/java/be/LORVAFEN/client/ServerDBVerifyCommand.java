/*
 * A DBVERIFY monitor command naming one relvar. It keeps the name as a NameIdentifier, renders it
 * as "DBVERIFY RELVARNAME(name)" and passes the identifier to DBVerifyCommandParams.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.DBVerifyCommandParams;
import be.LORVAFEN.messages.DBVerifyMessageType;
import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;

public final class ServerDBVerifyCommand extends ServerMonitorCommand {
	private NameIdentifier relvarIdentifier;

	public ServerDBVerifyCommand(NameIdentifier relvarIdentifier) {
		this.relvarIdentifier = relvarIdentifier;
	}

	/**
	 * Both the String and ValueBuffer constructors convert the name with NameIdentifier.get, so
	 * the three constructors store the same kind of value.
	 */
	@Deprecated
	public ServerDBVerifyCommand(String relvarName) {
		this(NameIdentifier.get(relvarName));
	}

	public ServerDBVerifyCommand(ValueBuffer relvarName) {
		this.relvarIdentifier = NameIdentifier.get(relvarName);
	}

	@Override
	public String getCommandParametersText() {
			// The identifier is inserted through its toString form.
			return "RELVARNAME("+relvarIdentifier+')';
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return DBVerifyMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
			return "DBVERIFY "+getCommandParametersText();
	}

	@Override
	public MessageParams getMessageParms() {
		return new DBVerifyCommandParams(relvarIdentifier);
	}

	/**
	 * These three accessors expose the same stored identifier as a String, as a ValueBuffer, or
	 * unchanged.
	 */
	public final String getRelvarName() {
		return relvarIdentifier.getString();
	}

	public final ValueBuffer getRelvarNameBuffer() {

		return relvarIdentifier.getValueBuffer();
	}

	public final NameIdentifier getRelvarNameIdentifier() {
		return relvarIdentifier;
	}
}
