package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Wire format for luws messages, message version 1.0, used from LorvaFen version 1.5 on. The
 * body is only the common user and signature header.
 */
public final class LuwsMessageTypeV1_0 extends LuwsMessageType {
	
	private static LuwsMessageTypeV1_0 instance = new LuwsMessageTypeV1_0();
	
	public static LuwsMessageTypeV1_0 getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	private LuwsMessageTypeV1_0() {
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
		return new LuwsMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	@SneakyThrows
	void write(ServerMessage m, DataOutputStream dos) {
		// Any other class is rejected with an IllegalArgumentException naming it.
		if(m instanceof LuwsMessageV1_0) {
			LuwsMessageV1_0 luws = (LuwsMessageV1_0) m;

			MyDataOutputStream.writeSmallUTF(luws.getUserID(), dos);
			dos.write(luws.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(luws.getUserAuthenticationAlgorithm(), dos);
			byte[] signature = luws.getSignature();
			dos.writeShort(signature.length);
			dos.write(signature);
		}
		else throw new IllegalArgumentException(m.getClass().getName());
	}

	@Override
	public LuwsMessage message(MessageParams p, byte[] signature,
			String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// The params argument is ignored, since LuwsParams holds no data.
		return new LuwsMessageV1_0(userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);	
	}
}
