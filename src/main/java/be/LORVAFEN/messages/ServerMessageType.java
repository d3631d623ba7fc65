/*
 * Base for each message type. It holds the type identifier, the type's own version and the minimum
 * version that supports it, and declares the read and write pair that each concrete type
 * implements for its body fields. ServerMessage.sendMessage writes the identifier and version from
 * here before calling write, and readMessage hands the body stream to read after lookup. readBytes
 * is shared by subclasses for length-prefixed byte fields.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.TruncatedIOException;
import be.LORVAFEN.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ServerMessageType {
	private int messageTypeId;
	
	private Version version;
	
	/**
	 * Minimum version that supports this type, as passed by each subclass.
	 */
	private Version supportedVersion;
	
	ServerMessageType(int messageTypeID, Version version, Version supportedVersion) {
		this.messageTypeId = messageTypeID;
		this.version = version;
		this.supportedVersion = supportedVersion;
	}
	
	final short getMajorVersion() { return version.getMajorVersion(); }
	
	final int getMessageTypeID() { return messageTypeId; }
	
	final Version getVersion() { return version; }
	
	final short getMinorVersion() { return version.getMinorVersion(); }
	
	abstract ServerMessage read(DataInputStream dataInputStream) throws IOException;
	
	abstract void write(ServerMessage serverMessage, DataOutputStream dataOutputStream) throws IOException;
	
	// Reads length bytes, growing the buffer only as the bytes actually arrive.
	static byte[] readBytes(DataInputStream in, int length) throws IOException {
		// The starting capacity is capped at 4096, so a large claimed length allocates little
		// until data arrives; a zero or negative length skips the loop and returns an empty array.
		ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] chunk = new byte[4096];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked for, so the loop continues until the full
			// count has arrived.
			int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (count < 0) {
				// A result of -1 means the stream ended early; the exception reports bytes
				// received against bytes expected, for example 5000 of 10000.
				throw new TruncatedIOException(length - remaining, length);
			}
			result.write(chunk, 0, count);
			remaining -= count;
		}
		return result.toByteArray();
	}
	
    final Version getSupportedVersion() { return supportedVersion; } 
}
