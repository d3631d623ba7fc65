/*
 * Version 1.1 of the commit/rollback message type, one shared instance whose body is a flag byte
 * followed by an eight-byte transaction id. Unlike V1_0, message() accepts any id, a negative one
 * still meaning the current transaction. It records 1.1 as its version and 1.2 as the lowest
 * version supporting it.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Adds the transaction id after the commit flag.
 */
public final class CommitRollbackMessageTypeV1_1 extends CommitRollbackMessageType {
	private static CommitRollbackMessageType instance = new CommitRollbackMessageTypeV1_1();

	static CommitRollbackMessageType getInstance() {
		return instance;
	}

	private CommitRollbackMessageTypeV1_1() {
		super(Version.ONE_ONE, Version.ONE_TWO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// Any byte other than 1 reads as rollback.
		boolean commit = in.readByte() == 1;
		long transactionID = in.readLong();

		return new CommitRollbackMessageV1_1(this, commit, transactionID);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) throws IOException {
		// A V1_0 or other message is refused, its class name becoming the exception text.
		if (!(message instanceof CommitRollbackMessageV1_1))
			throw new IllegalArgumentException(message.getClass().getName());

		CommitRollbackMessageV1_1 commitRollbackMessageV1_1 = (CommitRollbackMessageV1_1) message;
		// The flag byte, then the eight-byte transaction id, in the order read reads them.
		out.writeByte(commitRollbackMessageV1_1.isCommit() ? 1 : 0);
		out.writeLong(commitRollbackMessageV1_1.getTransactionID());
	}

	@Override
	public CommitRollbackMessage message(boolean commit, long transactionID) {
		return new CommitRollbackMessageV1_1(this, commit, transactionID);
	}
}
