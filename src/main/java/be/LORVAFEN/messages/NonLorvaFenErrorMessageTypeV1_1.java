package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Message version 1.1, used from LorvaFen version 1.4 on: the same layout as 1.0, plus one
 * trailing fatal byte.
 */
public final class NonLorvaFenErrorMessageTypeV1_1 extends NonLorvaFenErrorMessageType {

	private static NonLorvaFenErrorMessageType instance = new NonLorvaFenErrorMessageTypeV1_1();
	
	static NonLorvaFenErrorMessageType getInstance() {
		return instance;
	}
	
	private NonLorvaFenErrorMessageTypeV1_1() {
		super(Version.ONE_ONE, Version.ONE_FOUR);
	}
	
	@Override
	ServerMessage read(DataInputStream dis) throws IOException {
		String javaThrowableClassName = MyDataInputStream.getSmallUTFString(dis);
		String originalExceptionMessage = MyDataInputStream.getSmallUTFString(dis);
		// Any non-zero byte counts as fatal, while write sends only 0 or 1.
		byte isFatal = dis.readByte();
		return new NonLorvaFenErrorMessageV1_1(javaThrowableClassName, originalExceptionMessage, isFatal == 0 ? false : true);
	}

	@Override
	@SneakyThrows
	void write(ServerMessage m, DataOutputStream dos) {
		// Any other class gets an IllegalArgumentException naming it.
		if(m instanceof NonLorvaFenErrorMessageV1_1) {
			NonLorvaFenErrorMessageV1_1 esm = (NonLorvaFenErrorMessageV1_1) m;
			MyDataOutputStream.writeSmallUTF(esm.getJavaThrowableClassName(), dos);
			MyDataOutputStream.writeSmallUTF(esm.getOriginalExceptionMessage(), dos);
			// The fatal byte must come after both strings to match read.
			dos.writeByte(esm.isFatal() ? 1 : 0);
		}
		else throw new IllegalArgumentException(m.getClass().getName());
	}

	@Override
	public NonLorvaFenErrorMessage message(
			String javaThrowableClassName,
			String originalExceptionMessage, boolean fatal) {
		return new NonLorvaFenErrorMessageV1_1(javaThrowableClassName, originalExceptionMessage, fatal);
	}

}
