/*
 * Version 1.0 of the authentication-OK message type, held as one shared instance; its message has
 * no body, so read builds a message without consuming any input.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class AuthenticationOKMessageTypeV1_0 extends AuthenticationOKMessageType {
	private static final ServerMessageType instance = new AuthenticationOKMessageTypeV1_0();

	static ServerMessageType getInstance() {
		return instance;
	}

	private AuthenticationOKMessageTypeV1_0() {
		super(Version.ONE_ZERO, Version.ONE_ZERO);
	}

	@Override
	ServerMessage read(DataInputStream in) {
		return new AuthenticationOKMessageV1_0(this);
	}

	/**
	 * Nothing is written, which matches read reading nothing.
	 */
	@Override
	void write(ServerMessage message, DataOutputStream out) {
		// A message of any other class is refused, with that class name as the exception text.
		if (!(message instanceof AuthenticationOKMessageV1_0)) {
			throw new IllegalArgumentException(message.getClass().getName());
		}
	}

	@Override
	public AuthenticationOKMessage message() {
		return new AuthenticationOKMessageV1_0(this);
	}
}
