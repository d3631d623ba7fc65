/*
 * Groups input message types under one base, forwarding the type identifier and both versions
 * unchanged to ServerMessageType.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class ServerInputMessageType extends ServerMessageType {
	ServerInputMessageType(int messageTypeID, Version version, Version minimumThatSupportsThisType) {
		super(messageTypeID, version, minimumThatSupportsThisType);
	}
}
