/*
 * Reads, writes and builds start transaction messages in the 1.2 wire format, which is the 1.1
 * layout plus one byte after the auto-commit flag for DDL capture. One shared instance from
 * getInstance handles every message of this version. read parses stream bytes into a
 * StartTransactionMessageV1_2, write serializes one back, and message builds one from caller
 * values. read and write must list the fields in the same order.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.DDLCapture;
import be.LORVAFEN.util.Version;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Start transaction message type for protocol version 1.2
 */
public final class StartTransactionMessageTypeV1_2 extends
		StartTransactionMessageType {
	private static StartTransactionMessageType instance = new StartTransactionMessageTypeV1_2();

	static StartTransactionMessageType getInstance() {
		return instance;
	}

	private StartTransactionMessageTypeV1_2() {
		// Message version 1.2, used for LorvaFen versions 1.3 and 1.4.
		super(Version.ONE_TWO, Version.ONE_THREE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream
				.getSmallUTFString(in);
		byte[] signature = new byte[in.readShort()];
		in.readFully(signature);
		boolean readOnlyTransaction = in.readByte() == 1;
		boolean autoCommit = in.readByte() == 1;
		// The DDL capture flag is the last byte, and as with the other flags only a value of 1
		// means true.
		boolean captureDDL = in.readByte() == 1;
		return new StartTransactionMessageV1_2(this, userID,
				userAuthenticatedByClient, userAuthenticationAlgorithm,
				signature, readOnlyTransaction, autoCommit, captureDDL);
	}

	@Override
	void write(ServerMessage m, DataOutputStream out) throws IOException {
		// Messages of other versions are refused, since their fields would not line up with this
		// layout.
		if (!(m instanceof StartTransactionMessageV1_2)) {
			throw new IllegalArgumentException();
		}
		StartTransactionMessageV1_2 v1_2 = (StartTransactionMessageV1_2) m;
		MyDataOutputStream.writeSmallUTF(v1_2.getUserID(), out);
		out.writeByte(v1_2.isUserAuthenticatedByClient() ? 1 : 0);
		MyDataOutputStream.writeSmallUTF(v1_2.getUserAuthenticationAlgorithm(),
				out);
		byte[] signature = v1_2.getSignature();
		out.writeShort(signature.length);
		out.write(signature);
		out.writeByte(v1_2.isReadOnlyTransaction() ? 1 : 0);
		out.writeByte(v1_2.isAutoCommit() ? 1 : 0);
		out.writeByte(v1_2.isCaptureDDL() ? 1 : 0);
	}

	@Override
	public StartTransactionMessage message(String userID,
			boolean userAuthenticatedByClient,
			String userAuthenticationAlgorithm, byte[] signature,
			boolean readOnlyTransaction, boolean autoCommit,
			DDLCapture ddlCapture, SnapShotIsolationMode snapShotIsolationMode) {
		// From ddlCapture only whether DDL is being captured is kept. The snapshot isolation mode
		// has no field in this layout and is not passed on.
		return new StartTransactionMessageV1_2(this, userID,
				userAuthenticatedByClient, userAuthenticationAlgorithm,
				signature, readOnlyTransaction, autoCommit,
				ddlCapture.isCapturingDDL());
	}
}
