package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Wire format for kill-connection messages, message version 1.0, used from LorvaFen version 1.5
 * on, with one shared instance.
 */
public final class KillConnectionMessageTypeV1_0 extends KillConnectionMessageType {
	
	private static KillConnectionMessageTypeV1_0 instance = new KillConnectionMessageTypeV1_0();
	
	public static KillConnectionMessageTypeV1_0 getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	private KillConnectionMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);				
	}
	
	@Override
	ServerMessage read(DataInputStream dis) throws IOException {
		// The read order must mirror write: user ID, flag byte, algorithm, signature length as
		// a short, signature bytes, then connection ID.
		String userID = MyDataInputStream.getSmallUTFString(dis);
		boolean userAuthenticatedByClient = dis.readByte() == 1 ? true : false; 
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(dis);
		int signatureLength = dis.readShort();
		// A length of zero leaves an empty array and reads nothing.
		byte[] signature = readBytes(dis, signatureLength);
		String connectionID = MyDataInputStream.getSmallUTFString(dis);
		return new KillConnectionMessageV1_0(connectionID, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

	@Override
	@SneakyThrows
	void write(ServerMessage m, DataOutputStream dos) {
		// Only KillConnectionMessageV1_0 is accepted. Any other class gets an
		// IllegalArgumentException naming it, and a null message fails on getClass.
		if(m instanceof KillConnectionMessageV1_0) {
			KillConnectionMessageV1_0 kcm = (KillConnectionMessageV1_0) m;

			MyDataOutputStream.writeSmallUTF(kcm.getUserID(), dos);
			// The flag goes out as one byte, 1 or 0. read treats only 1 as true.
			dos.write(kcm.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(kcm.getUserAuthenticationAlgorithm(), dos);
			byte[] signature = kcm.getSignature();
			dos.writeShort(signature.length);
			dos.write(signature);
			MyDataOutputStream.writeSmallUTF(kcm.getConnectionID(), dos);
		}
		else throw new IllegalArgumentException(m.getClass().getName());
	}

	@Override
	public KillConnectionMessage message(MessageParams p, byte[] signature,
			String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID) {
		// The caller must pass KillConnectionParams, or this cast throws ClassCastException.
		KillConnectionParams killConnectionParams = (KillConnectionParams) p;
		return new KillConnectionMessageV1_0(killConnectionParams.getConnectionID(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);	
	}
}
