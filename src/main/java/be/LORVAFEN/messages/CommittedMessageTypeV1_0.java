/*
 * Reads and writes version 1.0 of the commit or rollback answer as one outcome byte, and builds
 * such answers through message(). One instance is created when the class loads and is shared by
 * all callers.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CommittedMessageTypeV1_0 extends CommittedMessageType {
	private static CommittedMessageType instance = new CommittedMessageTypeV1_0();

	static CommittedMessageType getInstance() {
		return instance;
	}

	private CommittedMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// The outcome is one byte; only 1 means commit.
		boolean commit = in.readByte() == 1;
		return new CommittedMessageV1_0(this, commit);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) throws IOException {
		// A null message fails here with NullPointerException from getClass, because instanceof is
		// false for null.
		if (!(message instanceof CommittedMessageV1_0))
			throw new IllegalArgumentException(message.getClass().getName());

		// Writes 1 or 0, so read gives back the same flag; a peer byte such as 2 reads as
		// rollback.
		out.writeByte(((CommittedMessageV1_0) message).isCommit() ? 1 : 0);
	}

	@Override
	public CommittedMessage message(boolean commit) {
		return new CommittedMessageV1_0(this, commit);
	}
}
