/*
 * Singleton codec for monitor command messages. The wire order is user ID, one authenticated-flag
 * byte, authentication algorithm, an unsigned 16-bit signature length followed by the signature
 * bytes, then the command text as a big UTF string. read and write follow the same order.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.TruncatedIOException;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExecuteMonitorCommandMessageTypeV1_0 extends ExecuteMonitorCommandMessageType {

	static ServerMessageType getInstance() {
		return instance;
	}

	private ExecuteMonitorCommandMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream messageInputStream) throws IOException {
		String userID = MyDataInputStream.getSmallUTFString(messageInputStream);
		// Only the byte 1 means true; 0 or any other value reads as false.
		boolean userAuthenticatedByClient = messageInputStream.readByte() == 1;
		String userAuthenticationAlgorithm = MyDataInputStream.getSmallUTFString(messageInputStream);
		// Read unsigned, so a length of 40000 written by writeShort comes back as 40000 rather
		// than negative; the range is 0 to 65535.
		int signatureLength = messageInputStream.readUnsignedShort();
		byte[] signature = new byte[signatureLength];

		// A zero length skips the loop and yields an empty array.
		if (signatureLength > 0) {
			int toread = signature.length;
			int read = 0;

			while (read < toread) {
				// read may return fewer bytes than requested, so the loop keeps going; -1 means
				// the stream ended before the signature was complete.
				int readNow = messageInputStream.read(signature, read, toread - read);

				if (readNow < 0) {
					throw new TruncatedIOException(read, toread);
				}

				read += readNow;
			}
		}

		String monitorCommandText = MyDataInputStream.getBigUTFString(messageInputStream);

		return new ExecuteMonitorCommandMessageV1_0(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, monitorCommandText);
	}

	@Override
	void write(ServerMessage message, DataOutputStream messageOutputStream) {
		try {
			if (!(message instanceof ExecuteMonitorCommandMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			ExecuteMonitorCommandMessageV1_0 executeMonitorCommandMessage = (ExecuteMonitorCommandMessageV1_0) message;

			MyDataOutputStream.writeSmallUTF(executeMonitorCommandMessage.getUserID(), messageOutputStream);
			// write(int) sends only the low byte, here 1 or 0.
			messageOutputStream.write(executeMonitorCommandMessage.isUserAuthenticatedByClient()
				? 1
				: 0);
			MyDataOutputStream.writeSmallUTF(executeMonitorCommandMessage.getUserAuthenticationAlgorithm(), messageOutputStream);
			byte[] signature = executeMonitorCommandMessage.getSignature();
			messageOutputStream.writeShort(signature.length);
			messageOutputStream.write(signature);
			MyDataOutputStream.writeBigUTF(executeMonitorCommandMessage.getMonitorCommandText(), messageOutputStream);
		} catch (Throwable thrown) {
			// Lets IOException escape unchecked.
			throw rethrow(thrown);
		}
	}

	/**
	 * Parameters come in the reverse order of the constructor's; the call below reorders them.
	 */
	public ExecuteMonitorCommandMessage message(
		String monitorCommandText,
		byte[] signature,
		String userAuthenticationAlgorithm,
		boolean userAuthenticatedByClient,
		String userID
	) {
		return new ExecuteMonitorCommandMessageV1_0(this, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, monitorCommandText);
	}

	// Rethrows any throwable, including checked exceptions, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static ServerMessageType instance = new ExecuteMonitorCommandMessageTypeV1_0();

}
