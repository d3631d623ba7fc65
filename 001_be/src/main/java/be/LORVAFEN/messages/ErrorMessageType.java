package be.LORVAFEN.messages;

import be.LORVAFEN.client.Version;

/**
 * <p>An error message type that represents any error message sent from the server
 * receiver. This is the generic superclass for any subtype.</p>
 *  
 */
abstract class ErrorMessageType extends ServerMessageType {

	/**
	 * Subclasses provide their own type identifier and version range.
	 */
	ErrorMessageType(int typeID, Version minVersion, Version maxVersion) {
		super(typeID, minVersion, maxVersion);
	}
}
