/*
 * Reads and writes version 1.0 statistics messages through one shared instance. write emits the
 * user id, a one-byte authentication flag, the algorithm, a short-prefixed signature and the
 * relvar name, and read takes them back in that order to rebuild the message. message builds one
 * from StatisticsParams without any stream.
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
public final class StatisticsMessageTypeV1_0 extends StatisticsMessageType {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every
	 * StatisticsMessageV1_0 gets this same type.
	 */
	private static StatisticsMessageTypeV1_0 instance = new StatisticsMessageTypeV1_0();

	public static StatisticsMessageTypeV1_0 getInstance() {
		return instance;
	}

	private StatisticsMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		// Only a byte of exactly 1 reads as true; write emits 1 or 0, and any other byte reads as
		// false.
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);

		short length = in.readShort();

		// A negative count is rejected before readBytes runs, so a length of -1 fails here with an
		// IOException.
		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);

		// The StatisticsMessage fields come after the signature, in the order write emits them.
		NameIdentifier relvarName = NameIdentifier.get(MyDataInputStream.getSmallUTFString(in));

		return new StatisticsMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, relvarName);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			// A message of any other class is refused, and its IllegalArgumentException passes
			// through the catch below unchanged.
			if (!(message instanceof StatisticsMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			StatisticsMessageV1_0 statisticsMessageV1_0 = (StatisticsMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(statisticsMessageV1_0.getUserID(), out);
			out.write(statisticsMessageV1_0.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(statisticsMessageV1_0.getUserAuthenticationAlgorithm(), out);

			byte[] signature = statisticsMessageV1_0.getSignature();

			out.writeShort(signature.length);
			out.write(signature);
			MyDataOutputStream.writeSmallUTF(statisticsMessageV1_0.getRelvarName().getString(), out);
		} catch (Throwable thrown) {
			// IOExceptions from the stream leave write unchanged, even though write declares no
			// checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public StatisticsMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// Params of any other class make this cast throw ClassCastException.
		StatisticsParams p = (StatisticsParams) params;
		return new StatisticsMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, p.getRelvarName());
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
