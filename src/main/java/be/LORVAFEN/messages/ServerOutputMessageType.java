/*
 * Groups output message types, such as the hello type, under one base, forwarding the identifier
 * and both versions unchanged to ServerMessageType.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

abstract class ServerOutputMessageType extends ServerMessageType{

	ServerOutputMessageType(int messageTypeID, Version version, Version minimumThatSupportsThisType) {
		super(messageTypeID, version, minimumThatSupportsThisType);
	}

}
