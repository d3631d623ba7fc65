/*
 * Version 1.1 encoding of end-transaction messages: one shared instance reads and writes a commit
 * flag byte followed by an eight-byte transaction ID, and builds EndTransactionMessageV1_1 objects
 * that keep both values.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.client.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Version 1.1 Implementation of <code>EndTransactionMessageType</code>.</p>
 *
 */
public final class EndTransactionMessageTypeV1_1
    extends EndTransactionMessageType {
    // Make sure constructor is private for Singleton
    private EndTransactionMessageTypeV1_1() {
	super(Version.ONE_ONE, Version.ONE_TWO);
    }

    /**
     * Created when the class is initialised, so getInstance never returns null.
     */
    private static EndTransactionMessageType instance =
	new EndTransactionMessageTypeV1_1();

    static EndTransactionMessageType getInstance() {
	return instance;
    }

    @Override
    ServerMessage readMessage(DataInputStream stream) throws IOException {
	// Any byte other than 1, including 0, is read as a rollback, and this byte must be read before
	// the long because writeMessage emits them in that order.
	boolean commit = stream.readByte()==1;
	long transactionID = stream.readLong();
	return new EndTransactionMessageV1_1(this, commit, transactionID);
    }

    @Override
    void writeMessage(ServerMessage m, DataOutputStream stream)
	throws IOException {
	if (!(m instanceof EndTransactionMessageV1_1)) {
	    throw(new IllegalArgumentException());
	}

	EndTransactionMessageV1_1 mess = (EndTransactionMessageV1_1) m;
	stream.writeByte(mess.isCommit()?1:0);
	stream.writeLong(mess.getTransactionID());
    }

    @Override
    public EndTransactionMessage message(boolean commit,
					 long transactionID) {
	return new EndTransactionMessageV1_1(this, commit, transactionID);
    }
}
