/*
 * Version 1.0 commit/rollback message type, one shared instance whose body is a single flag byte.
 * Because this form cannot name a transaction, message() refuses any non-negative transaction id
 * with an IllegalArgumentException; naming a transaction takes the V1_1 type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Version 1.0 carries only the commit flag, so it always acts on the current transaction.
 */
public final class CommitRollbackMessageTypeV1_0 extends CommitRollbackMessageType {
	private static CommitRollbackMessageType instance = new CommitRollbackMessageTypeV1_0();

	static CommitRollbackMessageType getInstance() {
		return instance;
	}

	private CommitRollbackMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// Only a byte of 1 means commit.
		boolean commit = in.readByte() == 1;

		return new CommitRollbackMessageV1_0(this, commit);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) throws IOException {
		// A message of any other class is refused, with its class name as the exception text.
		if (!(message instanceof CommitRollbackMessageV1_0))
			throw new IllegalArgumentException(message.getClass().getName());

		out.writeByte(((CommitRollbackMessageV1_0) message).isCommit() ? 1 : 0);
	}

	@Override
	public CommitRollbackMessage message(boolean commit, long transactionID) {
		// For example, id 7 throws, while -1 yields a message for the current transaction.
		if (transactionID >= 0L) {
			throw new IllegalArgumentException(Messages.getString("CommitRollbackMessageTypeV1_0.ServerVersionIncompatibleWithRequest")); //$NON-NLS-1$
		}
		return new CommitRollbackMessageV1_0(this, commit);
	}
}
