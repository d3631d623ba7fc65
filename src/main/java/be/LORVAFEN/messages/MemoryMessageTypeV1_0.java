package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Wire format for memory messages, message version 1.0, used from LorvaFen version 1.5 on. The
 * body is only the common user and signature header.
 */
public final class MemoryMessageTypeV1_0 extends MemoryMessageType {
	
	private static MemoryMessageTypeV1_0 instance = new MemoryMessageTypeV1_0();
	
	public static MemoryMessageTypeV1_0 getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	private MemoryMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}
	
	@Override
	ServerMessage read(DataInputStream dis) throws IOException {
		// The read order must mirror write: user ID, flag byte, algorithm, signature length as
		// a short, then the signature bytes.
		String userID = MyDataInputStream.getSmallUTFString(dis);
		boolean userAuthenticatedByClient = dis.readByte() == 1 ? true : false; 
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(dis);
		int signatureLength = dis.readShort();
		// A length of zero leaves an empty array and reads nothing.
		byte[] signature = readBytes(dis, signatureLength);
		return new MemoryMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	@SneakyThrows
	void write(ServerMessage m, DataOutputStream dos) {
		// Any other class is rejected with an IllegalArgumentException naming it.
		if(m instanceof MemoryMessageV1_0) {
			MemoryMessageV1_0 mem = (MemoryMessageV1_0) m;

			MyDataOutputStream.writeSmallUTF(mem.getUserID(), dos);
			dos.write(mem.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(mem.getUserAuthenticationAlgorithm(), dos);
			byte[] signature = mem.getSignature();
			dos.writeShort(signature.length);
			dos.write(signature);
		}
		else throw new IllegalArgumentException(m.getClass().getName());
	}

	@Override
	public MemoryMessage message(MessageParams p, byte[] signature,
			String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// The params argument is ignored, since MemoryParams holds no data.
		return new MemoryMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);	
	}
}
