/*
 * Reads and writes the hello message body in a fixed field order: signature name, cipher name, the
 * cipher details only if a cipher is named, idle time, the peer's major and minor version,
 * alternative signature names, and a challenge of SPCHALLENGE_LENGTH bytes only for versions past
 * 1.4. read and write branch on the same conditions, so a change to one must be mirrored in the
 * other. A single eagerly created instance serves as the type, and both read and message bind new
 * messages to it.
 */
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

public final class ServerHelloMessageTypeV1_0 extends ServerHelloMessageType {
   /**
    * Fixed challenge size: read takes exactly this many bytes, and write assumes the message's
    * challenge has this length.
    */
   public final static int SPCHALLENGE_LENGTH = 14;

	/**
	 * The instance of this class
	 * 
	 * @invar instance != null;
	 */
	private static final ServerMessageType instance = new ServerHelloMessageTypeV1_0();

	/**
	 * Returns the instance of the class.
	 * 
	 * @pre true;
	 * @post \ result!=null;
	 */
	static ServerMessageType getInstance() {
		return instance;
	}

	// constructor
	private ServerHelloMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String signatureName = MyDataInputStream.getSmallUTFString(in);
		String cipherName = MyDataInputStream.getSmallUTFString(in);
		// Defaults for a hello without a cipher: cipherInfo stays null and its cipher name stays
		// empty, matching write, which then omits both.
		byte[] cipherInfo = null;
		String cipherInfoCipherName = "";
		// An empty cipher name means the sender wrote no cipher details, so the cipher details are
		// read only when a cipher is named.
		if (cipherName.length() > 0) {
			cipherInfoCipherName = MyDataInputStream.getSmallUTFString(in);
			int cipherInfoLength = in.readInt();
			// A negative int length is rejected here; a length of zero gives an empty array.
			if (cipherInfoLength < 0) {
				throw new IOException(Messages.getString("ServerMessage.NegativeByteCount")); //$NON-NLS-1$
			}
			cipherInfo = readBytes(in, cipherInfoLength);
		}
		long idleTime = in.readLong();
		
		// These are the version numbers carried in the body, not this type's own 1.0, and they
		// decide below whether a challenge follows.
		short majorVersion = in.readShort();
		short minorVersion = in.readShort();
		
		// LinkedHashSet keeps the names in received order and drops duplicates; a count of zero or
		// below adds none.
		Set alternativeSignatureNames = new LinkedHashSet();
		int signatureCount = in.readShort();
		while(signatureCount-- > 0) {
			alternativeSignatureNames.add(MyDataInputStream.getSmallUTFString(in));			
		}
		
		// The challenge stays zero-filled unless it is read. Version 1.4 fails both tests and
		// keeps it; 1.5 passes minorVersion > 4 and 2.0 passes majorVersion > 1, so both of those
		// read 14 bytes.
		byte[] challenge = new byte[ServerHelloMessageTypeV1_0.SPCHALLENGE_LENGTH];
		if (majorVersion > 1 || minorVersion > 4) {
         challenge = readBytes(in, ServerHelloMessageTypeV1_0.SPCHALLENGE_LENGTH);
		}
		return new ServerHelloMessageV1_0(this, signatureName, cipherName, idleTime, new Version(majorVersion, minorVersion), alternativeSignatureNames, challenge, cipherInfo, cipherInfoCipherName);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			// Refuses any other message class, naming that class in the exception.
			if (!(message instanceof ServerHelloMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			ServerHelloMessageV1_0 helloMessageV1_0 = (ServerHelloMessageV1_0) message;
			MyDataOutputStream.writeSmallUTF(helloMessageV1_0.getSignatureName(), out);
			String cipherName = helloMessageV1_0.getCipherName(); 
			MyDataOutputStream.writeSmallUTF(cipherName, out);
			// Same condition as in read: details are written only when a cipher name is present,
			// so the message's cipher info must be non-null in that case.
			if (cipherName.length() > 0) {
				MyDataOutputStream.writeSmallUTF(helloMessageV1_0.getCipherInfoCipherName(), out);
				out.writeInt(helloMessageV1_0.getCipherInfo().length);
				out.write(helloMessageV1_0.getCipherInfo());
			}
			out.writeLong(helloMessageV1_0.getIdleTime());
			
			// Uses the version carried by the message, so the challenge test below matches what
			// the reader will decode.
			short majorVersion = helloMessageV1_0.getVersion().getMajorVersion();
			short minorVersion = helloMessageV1_0.getVersion().getMinorVersion();
			out.writeShort(majorVersion);
			out.writeShort(minorVersion);
			
			Set alternativeSignatureNames = helloMessageV1_0.getAlternativeSignatureNames();
			// The count goes out as a short, matching readShort in read; each element is cast to
			// String as it is written.
			out.writeShort(alternativeSignatureNames.size());
			for(Iterator i = alternativeSignatureNames.iterator(); i.hasNext(); ) {
				MyDataOutputStream.writeSmallUTF((String) i.next(), out);						
			}
			
			// Must mirror read's test exactly, or the reader would misparse the body or wait for
			// bytes that are never sent.
			if (majorVersion > 1 || minorVersion > 4) {
			    out.write(helloMessageV1_0.getChallenge());
			}
		} catch (Throwable e) {
			// Passes an IOException from the stream on unchanged, even though write declares no
			// checked exception here.
			throw rethrow(e);
		}
	}

	@Override
	public ServerHelloMessage message(String signatureName, String cipherName, long idleTime, Version version, Set alternativeSignatureNames, byte[] challenge, byte[] cipherInfo, String cipherInfoCipherName) {
		// Binds the new message to this instance, the same one read uses.
		return new ServerHelloMessageV1_0(this, signatureName, cipherName, idleTime, version, alternativeSignatureNames, challenge, cipherInfo, cipherInfoCipherName);
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the throw compiles without a
		// throws clause while the actual throwable keeps its type.
		throw (T) thrown;
	}
}
