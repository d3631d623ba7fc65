/*
 * Key definition over the given attribute names, always built with the false flag, that also
 * records an error code.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.KeyDef;

import java.util.Set;

/**
 * Key definition that carries an error code.
 */
final class ErrorKeyDef extends KeyDef {
	ErrorKeyDef(Set theAttributeNames, long errorNo) {
		super(theAttributeNames, false);
		this.errorCode = errorNo;
	}

	final long getErrorCode() {
		return errorCode;
	}

	private long errorCode;
}
