/*
 * Handles the 1.1 transaction started message, whose payload is the transaction ID as one 8-byte
 * long. A shared instance from getInstance serves every message of this version.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transaction started message type for protocol version 1.1.
 */
public final class TransactionStartedMessageTypeV1_1 extends
		TransactionStartedMessageType {

	private static ServerMessageType instance = new TransactionStartedMessageTypeV1_1();

	static ServerMessageType getInstance() {
		return instance;
	}

	private TransactionStartedMessageTypeV1_1() {
		// Message version 1.1, used from LorvaFen version 1.2 on.
		super(Version.ONE_ONE, Version.ONE_TWO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// readLong takes the eight bytes big-endian, the same order writeLong uses. For example,
		// an ID of 42 round-trips as seven zero bytes followed by 0x2A.
		long transactionID = in.readLong();
		return new TransactionStartedMessageV1_1(this, transactionID);
	}

	@Override
	void write(ServerMessage m, DataOutputStream out) throws IOException {
		// A 1.0 message is refused here, since it has no transaction ID of its own to write.
		if (!(m instanceof TransactionStartedMessageV1_1)) {
			throw new IllegalArgumentException();
		}
		TransactionStartedMessageV1_1 v1_1 = (TransactionStartedMessageV1_1) m;
		out.writeLong(v1_1.getTransactionID());
	}

	@Override
	public TransactionStartedMessage message(long transactionID) {
		return new TransactionStartedMessageV1_1(this, transactionID);
	}

}
