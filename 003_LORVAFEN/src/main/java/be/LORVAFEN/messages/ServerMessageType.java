package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One version of one message type: its id, the format version written into each header, and a
 * read/write pair that must mirror each other field for field.
 */
public abstract class ServerMessageType {
	private int messageTypeId;
	
	private Version version;
	
	private Version supportedVersion;
	
	ServerMessageType(int messageType, Version version, Version supportedVersion) {
		this.messageTypeId = messageType;
		this.version = version;
		this.supportedVersion = supportedVersion;
	}
	
	final short getMajorVersion() { return version.getMajorVersion(); }
	
	final int getMessageTypeID() { return messageTypeId; }
	
	final Version getVersion() { return version; }
	
	final short getMinorVersion() { return version.getMinorVersion(); }
	
	abstract ServerMessage read(DataInputStream dataInputStream) throws IOException;
	
	abstract void write(ServerMessage serverMessage, DataOutputStream dataOutputStream) throws IOException;
	
    /**
     * Stored from the constructor's third argument; it is separate from the format version above.
     */
    final Version getSupportedVersion() { return supportedVersion; } 
}
