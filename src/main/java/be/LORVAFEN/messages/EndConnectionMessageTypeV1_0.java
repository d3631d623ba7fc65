package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * <p>Version 1.0 Implementation of <code>EndConnectionMessageType</code>.</p>
 *
 */

public final class EndConnectionMessageTypeV1_0 extends EndConnectionMessageType{
    private static ServerMessageType instance =
	new EndConnectionMessageTypeV1_0();

    static ServerMessageType getInstance() {
	return instance;
    }

    //Make sure constructor is private for Singleton
    private EndConnectionMessageTypeV1_0() {
	super(Version.ONE_ZERO, Version.ONE_ZERO);
    }

    //Overwritten methods from ServerMessageType

    @Override
    ServerMessage read(DataInputStream stream) {
	// The message has no body, so nothing is read from the stream.
	return new EndConnectionMessageV1_0(this);
    }

    /**
     * Nothing is written, which matches read reading nothing.
     */
    @Override
    void write(ServerMessage m, DataOutputStream stream) {
	// Nothing to write
    }

    @Override
    public EndConnectionMessage message() {
	// Returns a new instance on each call rather than a shared one.
	return new EndConnectionMessageV1_0(this);
    }
}
