/*
 * Reads and writes requests for a type's implementation through one shared instance. The user
 * credentials come first: a small-UTF user ID, a flag byte, a small-UTF algorithm name and a
 * short-length signature. The type name follows as a small-UTF string. The factory takes the type
 * name from the params object it is given.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GetTypeImplementationMessageTypeV1_0 extends GetTypeImplementationMessageType {
	private static GetTypeImplementationMessageType instance = new GetTypeImplementationMessageTypeV1_0();

	public static GetTypeImplementationMessageType getInstance() {
		return instance;
	}

	private GetTypeImplementationMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(in);
		boolean userAuthenticatedByClient = in.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(in);
		short length = in.readShort();

		// A negative length is refused before any signature bytes are read.
		if (length < 0)
			throw new IOException("Invalid signature length: " + length);

		byte[] signature = readBytes(in, length);

		// The raw string goes through NameIdentifier.get; write sends it back with getString.
		NameIdentifier typeName = NameIdentifier.get(MyDataInputStream.getSmallUTFString(in));

		return new GetTypeImplementationMessageV1_0(typeName, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof GetTypeImplementationMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			// The cast is to the base class, but only V1_0 messages get past the check above.
			GetTypeImplementationMessage getTypeImplementationMessage = (GetTypeImplementationMessage)message;

			MyDataOutputStream.writeSmallUTF(getTypeImplementationMessage.getUserID(), out);
			// One byte, 1 if the client authenticated the user and 0 otherwise.
			out.write(getTypeImplementationMessage.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(getTypeImplementationMessage.getUserAuthenticationAlgorithm(), out);

			byte[] signature = getTypeImplementationMessage.getSignature();

			out.writeShort(signature.length);
			out.write(signature);

			// Written last to match read, which reads the name after the signature.
			MyDataOutputStream.writeSmallUTF(getTypeImplementationMessage.getTypeName().getString(), out);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public GetTypeImplementationMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// params must be a TypeImplementationParams, or the cast throws ClassCastException.
		return new GetTypeImplementationMessageV1_0(((TypeImplementationParams)params).getTypeName(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
