/*
 * Reads and writes file pool messages through one shared instance. Each message holds only user
 * credentials, laid out as a small-UTF user ID, a flag byte, a small-UTF algorithm name, then a
 * short signature length and the signature bytes. read and write must keep this order in step.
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
public final class FilePoolMessageTypeV1_0 extends FilePoolMessageType {
	private static FilePoolMessageType instance = new FilePoolMessageTypeV1_0();

	public static FilePoolMessageType getInstance() {
		return instance;
	}

	private FilePoolMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);

		// The length is read as a signed short, so lengths run from 0 to 32767; a negative value
		// is rejected before any bytes are read.
		short length = in.readShort();

		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);

		return new FilePoolMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof FilePoolMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			FilePoolMessageV1_0 filePoolMessageV1_0 = (FilePoolMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(filePoolMessageV1_0.getUserID(), out);
			// out.write writes the low eight bits of the int, so this is one byte, 1 or 0,
			// matching readByte in read.
			out.write(filePoolMessageV1_0.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(filePoolMessageV1_0.getUserAuthenticationAlgorithm(), out);

			byte[] signature = filePoolMessageV1_0.getSignature();

			out.writeShort(signature.length);
			out.write(signature);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * params is not used; the message is built from the credentials alone.
	 */
	@Override
	public FilePoolMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		return new FilePoolMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
