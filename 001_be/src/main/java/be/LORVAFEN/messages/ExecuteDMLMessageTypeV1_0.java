/*
 * Version 1.0 encoding of DML messages: the whole message body is the DML command text as one big
 * UTF string, read by readMessage and written by writeMessage through the matching helper pair.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p><code>ExecuteDMLMessageType</code> implementation for Version 1.0.</p>
 *
 */

public final class ExecuteDMLMessageTypeV1_0 extends ExecuteDMLMessageType{
    private static ExecuteDMLMessageTypeV1_0 instance =
	new ExecuteDMLMessageTypeV1_0();

    static ExecuteDMLMessageTypeV1_0 getInstance() {
	return instance;
    }

    //Make sure constructor is private for Singleton
    private ExecuteDMLMessageTypeV1_0() {
	// Restricted to version 1.0 at both bounds.
	super(Version.ONE_ZERO, Version.ONE_ZERO);
    }

    //Overwritten methods from ServerMessageType

    @Override
    ServerMessage readMessage(DataInputStream stream) throws IOException {
	// No other fields follow, so the stream is left just after this string.
	String queryString = MyDataInputStream.getBigUTFString(stream);
	return new ExecuteDMLMessageV1_0(this, queryString);
    }

    @Override
    void writeMessage(ServerMessage m, DataOutputStream stream)
	throws IOException {
	// Only V1_0 messages are accepted, because the cast below needs that class.
	if (!(m instanceof ExecuteDMLMessageV1_0)) {
	    throw new IllegalArgumentException();
	}

	ExecuteDMLMessageV1_0 executeDmLMessage = (ExecuteDMLMessageV1_0) m;
	MyDataOutputStream.writeBigUTF(executeDmLMessage.getDmlCommand(), stream);
    }

    @Override
    public ExecuteDMLMessage message(String dmlCommand) {
	return new ExecuteDMLMessageV1_0(this, dmlCommand);
    }
}
