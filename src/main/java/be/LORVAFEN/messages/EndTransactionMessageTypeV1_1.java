package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wire form for ending a transaction, message version 1.1, used from LorvaFen version 1.2 on.
 * There is one shared instance.
 */
public final class EndTransactionMessageTypeV1_1 extends EndTransactionMessageType {
	private static EndTransactionMessageType instance = new EndTransactionMessageTypeV1_1();

	static EndTransactionMessageType getInstance() {
		return instance;
	}

	private EndTransactionMessageTypeV1_1() {
		super(Version.ONE_ONE, Version.ONE_TWO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// Only a byte of 1 means commit. Any other value reads as rollback, though the writer only
		// ever sends 1 or 0.
		boolean commit = in.readByte() == 1;
		long transactionID = in.readLong();

		return new EndTransactionMessageV1_1(this, commit, transactionID);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof EndTransactionMessageV1_1))
				throw new IllegalArgumentException(message.getClass().getName());

			final EndTransactionMessageV1_1 endTransactionMessageV1_1 = (EndTransactionMessageV1_1) message;

			// Nine bytes in all: the flag byte, then the eight-byte transaction ID, in the same
			// order read reads them.
			out.writeByte(endTransactionMessageV1_1.isCommit() ? 1 : 0);
			out.writeLong(endTransactionMessageV1_1.getTransactionID());
		} catch (Throwable thrown) {
			// Rethrows I/O and argument errors unchanged. The throw keyword only tells the
			// compiler that this path ends.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public EndTransactionMessage message(boolean commit, long transactionID) {
		return new EndTransactionMessageV1_1(this, commit, transactionID);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
