/*
 * Reads, writes and builds version 1.0 non-LorvaFen error messages through one shared instance;
 * the wire body is two short UTF strings.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message version 1.0, used for LorvaFen versions 1.0 to 1.3: class name, then exception message,
 * with no fatal byte on the wire.
 */
public final class NonLorvaFenErrorMessageTypeV1_0 extends NonLorvaFenErrorMessageType {

	private static NonLorvaFenErrorMessageType instance = new NonLorvaFenErrorMessageTypeV1_0();
	
	static NonLorvaFenErrorMessageType getInstance() {
		return instance;
	}
	
	private NonLorvaFenErrorMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}
	
	@Override
	ServerMessage read(DataInputStream dis) throws IOException {
		// read must take the strings in the order write puts them: class name first, then
		// exception message.
		String javaThrowableClassName = MyDataInputStream.getSmallUTFString(dis);
		String originalExceptionMessage = MyDataInputStream.getSmallUTFString(dis);
		return new NonLorvaFenErrorMessageV1_0(javaThrowableClassName, originalExceptionMessage);
	}

	@Override
	void write(ServerMessage m, DataOutputStream dos) {
		// Any other message class, including a 1.1 message, is rejected with its class name.
		if(m instanceof NonLorvaFenErrorMessageV1_0) {
			NonLorvaFenErrorMessageV1_0 esm = (NonLorvaFenErrorMessageV1_0) m;
			MyDataOutputStream.writeSmallUTF(esm.getJavaThrowableClassName(), dos);
			MyDataOutputStream.writeSmallUTF(esm.getOriginalExceptionMessage(), dos);
		}
		else throw new IllegalArgumentException(m.getClass().getName());
	}

	/**
	 * The fatal argument is dropped because this layout has no fatal byte, so every 1.0 message is
	 * non-fatal.
	 */
	@Override
	public NonLorvaFenErrorMessage message(
			String javaThrowableClassName,
			String originalExceptionMessage, boolean fatal) {
		return new NonLorvaFenErrorMessageV1_0(javaThrowableClassName, originalExceptionMessage);
	}

}
