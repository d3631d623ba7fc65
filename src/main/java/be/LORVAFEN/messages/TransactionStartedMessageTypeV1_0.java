/*
 * Handles the 1.0 transaction started message, which has no payload. read consumes no bytes and
 * write sends nothing. Any transaction ID given to message is dropped, so the resulting message
 * reports -1.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Transaction started message type for protocol version 1.0.
 */
public final class TransactionStartedMessageTypeV1_0 extends
		TransactionStartedMessageType {

	private static ServerMessageType instance = new TransactionStartedMessageTypeV1_0();

	static ServerMessageType getInstance() {
		return instance;
	}

	private TransactionStartedMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) {
		return new TransactionStartedMessageV1_0(this);
	}

	@Override
	void write(ServerMessage m, DataOutputStream out) {}

	@Override
	public TransactionStartedMessage message(long transactionID) {
		return new TransactionStartedMessageV1_0(this);
	}
}
