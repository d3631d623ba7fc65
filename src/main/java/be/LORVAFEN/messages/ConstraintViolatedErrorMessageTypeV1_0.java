/*
 * Singleton codec for constraint-violated error messages. The wire form is an 8-byte error number
 * followed by the original exception message as a small UTF string, and read and write keep that
 * order.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConstraintViolatedErrorMessageTypeV1_0 extends ConstraintViolatedErrorMessageType {

	static ServerMessageType getInstance() {
		return instance;
	}

	private ConstraintViolatedErrorMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream messageInputStream) throws IOException {
		// Java evaluates arguments left to right, so the long is read before the string, matching
		// write.
		return new ConstraintViolatedErrorMessageV1_0(this, messageInputStream.readLong(), MyDataInputStream.getSmallUTFString(messageInputStream));
	}

	@Override
	void write(ServerMessage message, DataOutputStream messageOutputStream) {
		try {
			// Other message classes get IllegalArgumentException naming their class.
			if (!(message instanceof ConstraintViolatedErrorMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			ConstraintViolatedErrorMessageV1_0 constraintViolatedErrorMessage = (ConstraintViolatedErrorMessageV1_0)message;
			messageOutputStream.writeLong(constraintViolatedErrorMessage.getErrorNumber());
			MyDataOutputStream.writeSmallUTF(constraintViolatedErrorMessage.getOriginalExceptionMessage(), messageOutputStream);
		} catch (Throwable thrown) {
			// Rethrows stream IOExceptions unchecked, as write declares none.
			throw rethrow(thrown);
		}
	}

	public ConstraintViolatedErrorMessage message(long errorNumber, String originalExceptionMessage) {
		return new ConstraintViolatedErrorMessageV1_0(this, errorNumber, originalExceptionMessage);
	}

	// Rethrows any throwable, including checked exceptions, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Built at class initialization; getInstance returns this one object.
	 */
	private static ServerMessageType instance = new ConstraintViolatedErrorMessageTypeV1_0();

}
