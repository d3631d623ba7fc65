/*
 * Reads and writes hot restart requests through one shared instance. The wire form holds only the
 * user credentials: a small-UTF user ID, a flag byte, a small-UTF algorithm name, a short
 * signature length and the signature bytes. read and write walk these fields in the same order.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HotRestartMessageTypeV1_0 extends HotRestartMessageType {

	private static HotRestartMessageType instance = new HotRestartMessageTypeV1_0();

	public static HotRestartMessageType getInstance() {
		return instance;
	}

	/**
	 * Message version 1.0, used from LorvaFen version 1.5 on.
	 */
	private HotRestartMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Any byte other than 1 reads as false.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
		short length = in.readShort();

		// A negative short is rejected here, so valid lengths run from 0 to 32767.
		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);

		return new HotRestartMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof HotRestartMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			HotRestartMessageV1_0 hotRestartMessageV1_0 = (HotRestartMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(hotRestartMessageV1_0.getUserID(), out);
			out.write(hotRestartMessageV1_0.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(hotRestartMessageV1_0.getUserAuthenticationAlgorithm(), out);

			byte[] signature = hotRestartMessageV1_0.getSignature();

			// writeShort keeps only the low 16 bits of the length, and read takes them back as a
			// signed short.
			out.writeShort(signature.length);
			out.write(signature);
		} catch (Throwable thrown) {
			// Stream IOExceptions leave through here unchecked, because write declares none.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public HotRestartMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		return new HotRestartMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

//	  Local Variables:
//	  mode: java
//	  c-basic-offset: 4
//	  tab-width: 4
//	  End:
