/*
 * Encodes and decodes the 1.0 transaction ended message, whose only payload is a single commit
 * flag byte. One shared instance from getInstance serves every message of this version.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transaction ended message type for protocol version 1.0.
 */
public final class TransactionEndedMessageTypeV1_0 extends
		TransactionEndedMessageType {

	private static ServerMessageType instance = new TransactionEndedMessageTypeV1_0();

	static ServerMessageType getInstance() {
		return instance;
	}

	private TransactionEndedMessageTypeV1_0() {
		// Message version 1.0, used from LorvaFen version 1.0 on.
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// A byte of 1 means commit, and any other value reads as false, including the 0 that write
		// sends.
		boolean commit = in.readByte() == 1;
		return new TransactionEndedMessageV1_0(this, commit);
	}

	@Override
	void write(ServerMessage m, DataOutputStream out) throws IOException {
		// Messages not built by this type are rejected, so they are never written in this layout.
		if (!(m instanceof TransactionEndedMessageV1_0)) {
			throw new IllegalArgumentException();
		}
		TransactionEndedMessageV1_0 v1_0 = (TransactionEndedMessageV1_0) m;
		out.writeByte(v1_0.isCommit() ? 1 : 0);
	}

	@Override
	public TransactionEndedMessage message(boolean commit) {
		return new TransactionEndedMessageV1_0(this, commit);
	}
}
