/*
 * Reads, writes and builds start transaction messages in the 1.1 wire format. The format holds the
 * user ID, a client authentication flag, the authentication algorithm, a length-prefixed
 * signature, and read-only and auto-commit flags. One shared instance from getInstance serves
 * every message of this version. read parses stream bytes into a StartTransactionMessageV1_1,
 * write serializes one back, and message builds one from caller values. read and write must keep
 * the same field order, or every field after the first difference is misparsed.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.client.DDLCapture;
import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Start transaction message type for protocol version 1.1
 */
public final class StartTransactionMessageTypeV1_1 extends
		StartTransactionMessageType {
	private static StartTransactionMessageType instance = new StartTransactionMessageTypeV1_1();

	static StartTransactionMessageType getInstance() {
		return instance;
	}

	private StartTransactionMessageTypeV1_1() {
		// Message version 1.1, used from LorvaFen version 1.2 (the second argument is the lowest
		// version that supports this type, not the top of a range).
		super(Version.ONE_ONE, Version.ONE_TWO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Any byte other than 1 reads as false, which matches write, since write sends only 1 or
		// 0.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream
				.getSmallUTFString(in);
		// The signature length comes as a 16-bit short ahead of the bytes, and readFully waits for
		// all of them or throws at end of stream.
		byte[] signature = new byte[in.readShort()];
		in.readFully(signature);
		boolean readOnlyTransaction = in.readByte() == 1;
		boolean autoCommit = in.readByte() == 1;
		return new StartTransactionMessageV1_1(this, userID,
				userAuthenticatedByClient, userAuthenticationAlgorithm,
				signature, readOnlyTransaction, autoCommit);
	}

	@Override
	void write(ServerMessage m, DataOutputStream out) throws IOException {
		// Only messages built by this type are accepted, so a message of another version is never
		// written in the 1.1 layout.
		if (!(m instanceof StartTransactionMessageV1_1)) {
			throw new IllegalArgumentException();
		}
		StartTransactionMessageV1_1 v1_1 = (StartTransactionMessageV1_1) m;
		MyDataOutputStream.writeSmallUTF(v1_1.getUserID(), out);
		out.writeByte(v1_1.isUserAuthenticatedByClient() ? 1 : 0);
		MyDataOutputStream.writeSmallUTF(v1_1.getUserAuthenticationAlgorithm(),
				out);
		byte[] signature = v1_1.getSignature();
		out.writeShort(signature.length);
		out.write(signature);
		out.writeByte(v1_1.isReadOnlyTransaction() ? 1 : 0);
		out.writeByte(v1_1.isAutoCommit() ? 1 : 0);
	}

	@Override
	public StartTransactionMessage message(String userID,
			boolean userAuthenticatedByClient,
			String userAuthenticationAlgorithm, byte[] signature,
			boolean readOnlyTransaction, boolean autoCommit,
			DDLCapture capture) {
		// The 1.1 layout has no DDL capture field, so a request to capture DDL is refused rather
		// than silently dropped.
		if (capture.isCapturingDDL()) {
			throw new IllegalArgumentException(Messages.getString("StartTransactionMessageTypeV1_1.IncompatibleWithServer")); //$NON-NLS-1$
		}
		return new StartTransactionMessageV1_1(this, userID,
				userAuthenticatedByClient, userAuthenticationAlgorithm,
				signature, readOnlyTransaction, autoCommit);
	}
}
