/*
 * Singleton codec for client authentication messages. read decodes a client ID and a
 * length-prefixed signature from a stream, write encodes them in the same order, and message
 * builds one for sending.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ClientAuthenticationMessageTypeV1_0 extends ClientAuthenticationMessageType {

	static ClientAuthenticationMessageType getInstance() {
		return instance;
	}

	private ClientAuthenticationMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream messageInputStream) throws IOException {
		String clientID = MyDataInputStream.getSmallUTFString(messageInputStream);
		// The signature length is a 16-bit short that comes before the bytes, mirroring writeShort
		// followed by write below.
		byte[] signature = MyDataInputStream.readExactNumberOfBytes(messageInputStream, messageInputStream.readShort());

		return new ClientAuthenticationMessageV1_0(this, clientID, signature);
	}

	@Override
	void write(ServerMessage message, DataOutputStream messageOutputStream) {
		try {
			// A message of any other class gets IllegalArgumentException naming that class; a null
			// message fails on getClass with NullPointerException.
			if (!(message instanceof ClientAuthenticationMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			ClientAuthenticationMessageV1_0 clientAuthenticationMessage = (ClientAuthenticationMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(clientAuthenticationMessage.getClientID(), messageOutputStream);
			byte[] signature = clientAuthenticationMessage.getSignature();
			messageOutputStream.writeShort(signature.length);
			messageOutputStream.write(signature);
		} catch (Throwable thrown) {
			// Lets IOException from the stream escape unchecked, since write declares no checked
			// exceptions.
			throw rethrow(thrown);
		}
	}

	public ClientAuthenticationMessage message(String clientID, byte[] signature) {
		return new ClientAuthenticationMessageV1_0(this, clientID, signature);
	}

	// Rethrows any throwable, including checked exceptions, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Created once at class initialization; the private constructor keeps this the only instance.
	 */
	private static final ClientAuthenticationMessageType instance = new ClientAuthenticationMessageTypeV1_0();

}
