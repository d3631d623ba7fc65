/*
 * Serializes the version 1.0 relvar-pool message body in this order: the user ID, a one-byte
 * authenticated flag, the authentication algorithm name, and a short-prefixed signature. read and
 * write use the same field order, so a change to one must be mirrored in the other. The frame
 * header around these fields is handled by ServerMessage. One eagerly created instance serves as
 * the type, and message builds new messages bound to it.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RelvarPoolMessageTypeV1_0 extends RelvarPoolMessageType {
	private static RelvarPoolMessageType instance = new RelvarPoolMessageTypeV1_0();

	public static RelvarPoolMessageType getInstance () {
		return instance;
	}

	/**
	 * Private so that the eager instance is the only one; RelvarPoolMessageV1_0 tags every message
	 * with it through getInstance.
	 */
	private RelvarPoolMessageTypeV1_0 () {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read (DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Only the byte value 1 counts as authenticated; any other byte reads as false.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
		short bytecount = in.readShort();
		// readBytes returns an empty array for a zero or negative count, and throws a truncation
		// error if the stream ends early.
		byte[] signature = readBytes(in, bytecount);

		return new RelvarPoolMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	void write (ServerMessage message, DataOutputStream out) {
		try {
			// The cast below needs a RelvarPoolMessageV1_0; any other class is refused, with its
			// class name as the exception message.
			if (!(message instanceof RelvarPoolMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			RelvarPoolMessageV1_0 poolMessage = ((RelvarPoolMessageV1_0) message);

			MyDataOutputStream.writeSmallUTF(poolMessage.getUserID(), out);
			// write(int) emits only the low byte, so the flag takes exactly one byte, matching
			// readByte in read.
			out.write(poolMessage.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(poolMessage.getUserAuthenticationAlgorithm(), out);
			byte[] signature = poolMessage.getSignature();
			out.writeShort(signature.length);
			out.write(signature);
		} catch (Throwable e) {
			// Lets an IOException from the stream escape unchanged, even though this override
			// declares no checked exception.
			throw rethrow(e);
		}
	}

	@Override
	public RelvarPoolMessage message (MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// params is not consulted; only the authentication fields reach the new message.
		return new RelvarPoolMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T {
		// At the call site T becomes RuntimeException, so no throws clause is needed while the
		// original throwable is thrown as is.
		throw (T) thrown;
	}
}
