/*
 * Reads and writes the version 1.0 backup request: user id, a flag for client-side authentication,
 * the authentication algorithm name and a signature, in the same order on both sides. One shared
 * instance serves as the type of every BackupMessageV1_0, and message() builds one from the given
 * values without using params.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message version 1.0, used from LorvaFen version 1.5 on.
 */
public final class BackupMessageTypeV1_0 extends BackupMessageType {
	private static BackupMessageTypeV1_0 instance = new BackupMessageTypeV1_0();

	public static BackupMessageTypeV1_0 getInstance() {
		return instance;
	}

	private BackupMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Only a byte of 1 counts as authenticated; write sends 1 or 0.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);

		// The length is a signed 16-bit count, so a value whose top bit is set reads as negative
		// and is rejected before any signature bytes are read.
		short length = in.readShort();

		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);


		return new BackupMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof BackupMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			BackupMessageV1_0 backupMessageV1_0 = (BackupMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(backupMessageV1_0.getUserID(), out);
			out.write(backupMessageV1_0.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(backupMessageV1_0.getUserAuthenticationAlgorithm(), out);

			byte[] signature = backupMessageV1_0.getSignature();

			// writeShort keeps only the low 16 bits of the length, the form read expects just
			// before the signature bytes.
			out.writeShort(signature.length);
			out.write(signature);
		} catch (Throwable thrown) {
			// An IOException from the stream passes up unchanged even though write declares no
			// checked exception.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public BackupMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		return new BackupMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
