/*
 * Reads and writes version 1.0 DumpDB requests. read parses the user id, the authentication flag,
 * the algorithm name, a length-prefixed signature, the file name and the option name, in that
 * order; write emits the same fields in the same order, so the two must change together. message()
 * builds a request from DumpDBParams plus the caller's user data. One instance is created when the
 * class loads, and failures in write are rethrown unchanged through sneakyThrow.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message version 1.0, used from LorvaFen version 1.5 on.
 */
public final class DumpDBMessageTypeV1_0 extends DumpDBMessageType {
	private static DumpDBMessageTypeV1_0 instance = new DumpDBMessageTypeV1_0();

	public static DumpDBMessageTypeV1_0 getInstance() {
		return instance;
	}

	private DumpDBMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Only the byte 1 sets the flag; any other byte means false.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);

		// A signed 16-bit length; a negative value is rejected before any signature bytes are
		// read.
		short length = in.readShort();

		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);

		// The DumpDBMessage fields come after the signature, in the order write emits them.
		FileNameIdentifier fileName = new FileNameIdentifier(MyDataInputStream.getSmallUTFString(in));
		DumpFileOption dumpFileOption;
		try {
			// getByName ignores case, so "full" and "FULL" both give the full option.
			dumpFileOption = DumpFileOption.getByName(MyDataInputStream.getSmallUTFString(in));
		} catch (NotFoundException e) {
			// An unknown name, such as "PARTIAL", is reported as an IOException, so callers handle
			// it like any other stream error.
			throw new IOException(e);
		}

		return new DumpDBMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, fileName, dumpFileOption);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof DumpDBMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			DumpDBMessageV1_0 dumpDBMessageV1_0 = (DumpDBMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(dumpDBMessageV1_0.getUserID(), out);
			out.write(dumpDBMessageV1_0.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(dumpDBMessageV1_0.getUserAuthenticationAlgorithm(), out);

			byte[] signature = dumpDBMessageV1_0.getSignature();

			// A signature over 32767 bytes would be written as a negative length and rejected by
			// read.
			out.writeShort(signature.length);
			out.write(signature);
			MyDataOutputStream.writeSmallUTF(dumpDBMessageV1_0.getFileName().getString(), out);
			// toString gives "BRIEF" or "FULL", which getByName maps back to the same option on
			// read; a null option fails here with NullPointerException.
			MyDataOutputStream.writeSmallUTF(dumpDBMessageV1_0.getDumpFileOption().toString(), out);
		} catch (Throwable thrown) {
			// The original exception, IOException included, escapes unchanged even though write
			// declares none.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public DumpDBMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// params must be a DumpDBParams; any other subclass fails here with ClassCastException.
		DumpDBParams p = (DumpDBParams) params;
		return new DumpDBMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, p.getFileName(), p.getDumpFileOption());
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
