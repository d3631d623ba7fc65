/*
 * Reads and writes version 1.0 DBVerify requests. read parses the user id, the authentication
 * flag, the algorithm name, a length-prefixed signature and the relvar name, in that order; write
 * emits the same fields in the same order, so the two must change together. message() turns a
 * DBVerifyCommandParams plus the caller's user data into a request. One instance is created when
 * the class loads. Any failure inside write is rethrown unchanged through sneakyThrow.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message version 1.0, used from LorvaFen version 1.5 on.
 */
public final class DBVerifyMessageTypeV1_0 extends DBVerifyMessageType {
	private static DBVerifyMessageTypeV1_0 instance = new DBVerifyMessageTypeV1_0();

	public static DBVerifyMessageTypeV1_0 getInstance() {
		return instance;
	}

	private DBVerifyMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Only the byte 1 sets the flag; 0 or any other value, such as 2, means false.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);

		// The length is a signed 16-bit value, so a negative length is rejected before any
		// signature bytes are read.
		short length = in.readShort();

		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);

		// The DBVerifyMessage fields come after the signature, in the order write emits them.
		NameIdentifier relvarName = NameIdentifier.get(MyDataInputStream.getSmallUTFString(in));

		return new DBVerifyMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, relvarName);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof DBVerifyMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			DBVerifyMessageV1_0 dBVerifyMessageV1_0 = (DBVerifyMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(dBVerifyMessageV1_0.getUserID(), out);
			out.write(dBVerifyMessageV1_0.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(dBVerifyMessageV1_0.getUserAuthenticationAlgorithm(), out);

			byte[] signature = dBVerifyMessageV1_0.getSignature();

			// writeShort keeps only the low 16 bits, so a signature must stay within 32767 bytes:
			// one of 40000 bytes is written as -25536 and read rejects it.
			out.writeShort(signature.length);
			out.write(signature);
			MyDataOutputStream.writeSmallUTF(dBVerifyMessageV1_0.getRelvarName().getString(), out);
		} catch (Throwable thrown) {
			// sneakyThrow throws the original exception itself, so an IOException from out escapes
			// even though write declares none; the throw keyword here only satisfies the compiler.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public DBVerifyMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// params must be a DBVerifyCommandParams; any other subclass fails here with
		// ClassCastException.
		DBVerifyCommandParams p = (DBVerifyCommandParams) params;
		return new DBVerifyMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, p.getRelvarName());
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast do nothing at run time, so the throwable is rethrown as is,
		// whether checked or not.
		throw (T) thrown;
	}
}
