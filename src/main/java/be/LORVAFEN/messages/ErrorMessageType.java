package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * Unlike the other abstract types, this one does not fix a message type ID; each subclass chooses
 * its own.
 */
abstract class ErrorMessageType extends ServerMessageType {

	ErrorMessageType(int messageTypeID, Version version, Version minimumThatSupportsThisType) {
		super(messageTypeID, version, minimumThatSupportsThisType);
	}

}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
