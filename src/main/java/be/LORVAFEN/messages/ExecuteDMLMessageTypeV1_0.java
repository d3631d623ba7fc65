/*
 * Reads and writes a DML message as one big-UTF string, through one shared instance. read builds
 * the message from the stream, and write emits the same single string.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExecuteDMLMessageTypeV1_0 extends ExecuteDMLMessageType {
	private static ExecuteDMLMessageTypeV1_0 instance = new ExecuteDMLMessageTypeV1_0();

	static ExecuteDMLMessageTypeV1_0 getInstance() {
		return instance;
	}

	private ExecuteDMLMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		String dmlCommand = MyDataInputStream.getBigUTFString(in);

		return new ExecuteDMLMessageV1_0(this, dmlCommand);
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) throws IOException {
		// Unlike the other wire forms here, write declares IOException, so stream failures reach
		// the caller as checked exceptions; a message of any other class is rejected first.
		if (!(message instanceof ExecuteDMLMessageV1_0))
			throw new IllegalArgumentException(message.getClass().getName());

		MyDataOutputStream.writeBigUTF(((ExecuteDMLMessageV1_0) message).getDmlCommand(), out);
	}

	@Override
	public ExecuteDMLMessage message(String dmlCommand) {
		return new ExecuteDMLMessageV1_0(this, dmlCommand);
	}
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
