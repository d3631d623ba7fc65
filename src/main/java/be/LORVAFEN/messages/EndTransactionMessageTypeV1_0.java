/*
 * Version 1.0 encoding of end-transaction messages: one shared instance writes and reads only a
 * commit flag byte, so no transaction ID travels on the wire and every message it builds carries
 * -1.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Version 1.0 Implementation of <code>EndTransactionMessageType</code>.</p>
 *
 */
public final class EndTransactionMessageTypeV1_0
    extends EndTransactionMessageType {
    // Make sure constructor is private for Singleton
    private EndTransactionMessageTypeV1_0() {
	super(Version.ONE_ZERO, Version.ONE_ZERO);
    }

    private static EndTransactionMessageType instance =
	new EndTransactionMessageTypeV1_0();

    /**
     * Used for LorvaFen versions 1.0 and 1.1; from 1.2 on EndTransactionMessageTypeV1_1 is used.
     */
    static EndTransactionMessageType getInstance() {
	return instance;
    }

    @Override
    ServerMessage read(DataInputStream stream) throws IOException {
	// Any byte other than 1 is read as a rollback.
	boolean commit = stream.readByte()==1;
	return new EndTransactionMessageV1_0(this, commit);
    }

    @Override
    void write(ServerMessage m, DataOutputStream stream)
	throws IOException {
	if (!(m instanceof EndTransactionMessageV1_0)) {
	    throw(new IllegalArgumentException());
	}

	EndTransactionMessageV1_0 mess = (EndTransactionMessageV1_0) m;
	// No transaction ID is written, which matches read.
	stream.writeByte(mess.isCommit()?1:0);
    }

    @Override
    public EndTransactionMessage message(boolean commit,
					 long transactionID) {
	// Only negative IDs pass: message(commit) supplies -1 and is accepted, while message(true, 5)
	// throws IllegalArgumentException with a localised text.
	if (transactionID >= 0L) {
	    throw new IllegalArgumentException(Messages.
						getString("EndTransactionMessageTypeV1_0.ServerVersionIncompatibleWithRequest")); //$NON-NLS-1$
	}
	return new EndTransactionMessageV1_0(this, commit);
    }
}
