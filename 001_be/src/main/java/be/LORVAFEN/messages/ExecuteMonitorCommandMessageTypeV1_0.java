/*
 * Version 1.0 encoding of monitor command messages, shared through one instance. readMessage and
 * writeMessage use the same field order: a small UTF user ID, one flag byte, a small UTF algorithm
 * name, an unsigned short length followed by that many signature bytes, and the command as a big
 * UTF string. The message factory reorders its arguments into the constructor's order.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p><code>ExecuteMonitorCommandMessageType</code> implementation
 * for Version 1.0.</p>
 *
 */

public final class ExecuteMonitorCommandMessageTypeV1_0
    extends ExecuteMonitorCommandMessageType {
    private static ServerMessageType instance =
	new ExecuteMonitorCommandMessageTypeV1_0();

    static ServerMessageType getInstance() {
	return instance;
    }

    //Make sure constructor is private for Singleton
    private ExecuteMonitorCommandMessageTypeV1_0() {
	super(Version.ONE_ZERO, Version.ONE_ZERO);
    }

    @Override
    ServerMessage readMessage(DataInputStream stream) throws IOException {
	String userID = MyDataInputStream.getSmallUTFString(stream);
	// Only the byte 1 means authenticated; every other value is read as false.
	boolean isAuthenticatedByClient = stream.readByte() == 1;
	String authenticationAlgorithm = MyDataInputStream.
	    getSmallUTFString(stream);
	// The length is read unsigned, so it ranges from 0 to 65535 bytes; readFully throws
	// EOFException if the stream ends before the array is filled.
	byte[] signature = new byte[stream.readUnsignedShort()];
	stream.readFully(signature);
	String monitorCommand = MyDataInputStream.getBigUTFString(stream);

	return new ExecuteMonitorCommandMessageV1_0(this, userID,
						      isAuthenticatedByClient,
						      authenticationAlgorithm,
						      signature,
						      monitorCommand);
    }

    @Override
    void writeMessage(ServerMessage m, DataOutputStream stream)
	throws IOException {
	if (!(m instanceof ExecuteMonitorCommandMessageV1_0)) {
	    throw new IllegalArgumentException();
	}

	ExecuteMonitorCommandMessageV1_0 executeMonitorCommandMessage =
	    (ExecuteMonitorCommandMessageV1_0) m;
	MyDataOutputStream.writeSmallUTF(executeMonitorCommandMessage.
					 getUserID(), stream);
	// write(int) emits just the low byte, matching the single byte that readMessage reads.
	stream.write(executeMonitorCommandMessage.
		     isUserAuthenticatedByClient()?1:0);
	MyDataOutputStream.writeSmallUTF(executeMonitorCommandMessage.
					 getUserAuthenticationAlgorithm(),
					 stream);
	byte[] signature = executeMonitorCommandMessage.getSignature();
	stream.writeShort(signature.length);
	stream.write(signature);
	MyDataOutputStream.writeBigUTF(executeMonitorCommandMessage.
				       getMonitorCommand(), stream);
    }

    @Override
    public ExecuteMonitorCommandMessage message(String monitorCommand,
						byte[] signature,
						String userAuthenticationAlgorithm,
						boolean isAuthenticatedByClient,
						String userID) {
	// Arguments arrive as command, signature, algorithm, flag and user ID, and are passed on in
	// the constructor's user-ID-first order.
	return new ExecuteMonitorCommandMessageV1_0(this, userID,
						      isAuthenticatedByClient,
						      userAuthenticationAlgorithm,
						      signature,
						      monitorCommand);
    }
}
