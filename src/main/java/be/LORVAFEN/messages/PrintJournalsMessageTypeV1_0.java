/*
 * Reads, writes and builds version 1.0 print-journals messages through one shared instance. write
 * emits the user ID, authenticated flag, algorithm, a short-prefixed signature, the relvar name
 * and the two dates formatted as ISO text. read takes the fields back in that same order and
 * parses the dates into a new message.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.ISOTimeStampFormat;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.ParseException;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Message version 1.0, used from LorvaFen version 1.5 on: the common header, then the relvar name
 * and the from and to timestamps as ISO text.
 */
public final class PrintJournalsMessageTypeV1_0 extends PrintJournalsMessageType {
	
	private static PrintJournalsMessageTypeV1_0 instance = new PrintJournalsMessageTypeV1_0();
	
	public static PrintJournalsMessageTypeV1_0 getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	private PrintJournalsMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_FIVE);
	}

	@Override
	@SneakyThrows
	ServerMessage read(DataInputStream dis) {
		String userID = MyDataInputStream.getSmallUTFString(dis);
		// Only a byte of exactly 1 counts as authenticated; 0, 2 or any other value reads as
		// false.
		boolean userAuthenticatedByClient = dis.readByte() == 1 ? true : false; 
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(dis);
		// The length is read as a signed short, matching writeShort in write for signature lengths
		// from 0 to 32767.
		int signatureLength = dis.readShort();
		byte[] signature = readBytes(dis, signatureLength);
		String relvarName = MyDataInputStream.getSmallUTFString(dis);
		String fromString = MyDataInputStream.getSmallUTFString(dis);
		String toString = MyDataInputStream.getSmallUTFString(dis);
		try {
			Date dFrom, dTo;
			// The shared formatter is used only under the ISOTimeStampFormat class lock, and
			// write takes the same lock.
			synchronized(ISOTimeStampFormat.class) {
				dFrom = timeStampFormat.parse(fromString);
				dTo = timeStampFormat.parse(toString);
			}
			return new PrintJournalsMessageV1_0(relvarName, dFrom, dTo, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		} catch (ParseException e) {
			throw new InvalidPrintJournalsMessageException(fromString+'/'+toString);
		}
	}

	/**
	 * Fetched once when the class loads and shared by every read and write of this type.
	 */
	private static final ISOTimeStampFormat timeStampFormat = ISOTimeStampFormat.getISOTimeStampFormatInstance();

	@Override
	@SneakyThrows
	void write(ServerMessage m, DataOutputStream dos) {
		// write accepts only the V1_0 message class and names any other class in the
		// IllegalArgumentException.
		if(m instanceof PrintJournalsMessageV1_0) {
			PrintJournalsMessageV1_0 pjm = (PrintJournalsMessageV1_0) m;

			MyDataOutputStream.writeSmallUTF(pjm.getUserID(), dos);
			dos.write(pjm.isUserAuthenticatedByClient() ? 1 : 0);
			MyDataOutputStream.writeSmallUTF(pjm.getUserAuthenticationAlgorithm(), dos);
			byte[] signature = pjm.getSignature();
			dos.writeShort(signature.length);
			dos.write(signature);
			MyDataOutputStream.writeSmallUTF(pjm.getRelvarName(), dos);
			synchronized(ISOTimeStampFormat.class) {
				MyDataOutputStream.writeSmallUTF(timeStampFormat.format(pjm.getFrom()), dos);
				MyDataOutputStream.writeSmallUTF(timeStampFormat.format(pjm.getTo()), dos);
			}
		}
		else throw new IllegalArgumentException(m.getClass().getName());
	}

	/**
	 * The caller must pass PrintJournalsParams; any other params class fails the cast with a
	 * ClassCastException.
	 */
	@Override
	public PrintJournalsMessageV1_0 message(MessageParams p, byte[] signature, String userAuthenticationAlgorithm,
			boolean userAuthenticatedByClient, String userID) {
		PrintJournalsParams pjp = (PrintJournalsParams) p;
		return new PrintJournalsMessageV1_0(pjp.getRelvarName(), pjp.getFrom(), pjp.getTo(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);
	}
}
