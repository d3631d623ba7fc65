package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ClientHelloMessageTypeV1_0 extends ClientHelloMessageType {

	/**
	 * Shared instance, typed as the base so callers use it only through ServerMessageType.
	 */
	private static final ServerMessageType instance = new ClientHelloMessageTypeV1_0();

	static ServerMessageType getInstance() {
		return instance;
	}

	private ClientHelloMessageTypeV1_0() {
		// Every client sends this form first, before any version is negotiated.
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		// Field order is: version, idle time, signature names, cipher names, and the client id
		// when the version inside this message is above 1.4. write keeps the same order.
		short majorVersion = in.readShort();
		short minorVersion = in.readShort();
		long idleTime = in.readLong();
		Set clientSignatureNames = readNames(in);
		Set clientCipherNames = readNames(in);
		String clientID = ""; //$NON-NLS-1$
		// Example: version 1.4 reads no id, while 1.5 and 2.0 both read one.
		if (majorVersion > 1 || minorVersion > 4) {
			clientID = MyDataInputStream.getSmallUTFString(in);
		}
		// The version comes from the message body, not from this type's own version 1.0.
		return new ClientHelloMessageV1_0(this, clientSignatureNames, clientCipherNames, idleTime, new Version(majorVersion, minorVersion), clientID);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			if (!(message instanceof ClientHelloMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			ClientHelloMessageV1_0 helloMessageV1_0 = (ClientHelloMessageV1_0) message;
			// The version written is the client's, and it decides below whether the id is sent.
			short majorVersion = helloMessageV1_0.getClientLorvaFenVersion().getMajorVersion();
			short minorVersion = helloMessageV1_0.getClientLorvaFenVersion().getMinorVersion();
			out.writeShort(majorVersion);
			out.writeShort(minorVersion);
			out.writeLong(helloMessageV1_0.getIdleTime());
			writeNames(helloMessageV1_0.getClientSignatureNames(), out);
			writeNames(helloMessageV1_0.getClientCipherNames(), out);
			// Must be the same test the reader applies.
			if (majorVersion > 1 || minorVersion > 4) {
				MyDataOutputStream.writeSmallUTF(helloMessageV1_0.getClientID(), out);
			}
		} catch (Throwable e) {
			// An IOException from the stream passes through unchanged, even though write declares
			// none.
			throw rethrow(e);
		}
	}

	@Override
	public ClientHelloMessage message(Set clientSignatureNames, Set clientCipherNames, long idleTime, Version clientLorvaFenVersion, String clientID) {
		return new ClientHelloMessageV1_0(this, clientSignatureNames, clientCipherNames, idleTime, clientLorvaFenVersion, clientID);
	}

	// A 16-bit count, then each name as small UTF. LinkedHashSet keeps the names in the order
	// they were sent.
	private static Set readNames(DataInputStream in) throws IOException {
		Set names = new LinkedHashSet();
		// A negative count reads as no names, since the loop runs only while count is above zero.
		int count = in.readShort();
		while (count-- > 0) {
			// A repeated name is kept once, so the set may end up smaller than count.
			names.add(MyDataInputStream.getSmallUTFString(in));
		}
		return names;
	}

	private static void writeNames(Set names, DataOutputStream out) throws IOException {
		// The count must match the number of names written after it.
		out.writeShort(names.size());
		for (Iterator i = names.iterator(); i.hasNext(); ) {
			// Every element must be a String, or the cast throws ClassCastException.
			MyDataOutputStream.writeSmallUTF((String) i.next(), out);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
