/*
 * Every subclass registers under this one type id, and each subclass builds its error message from
 * a number and a text.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class ConstraintViolatedErrorMessageType extends ErrorMessageType {
	public static final int MESSAGETYPEID = 201806116;	// = 0x0C075124

	ConstraintViolatedErrorMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	public abstract ConstraintViolatedErrorMessage message(long errorNumber, String originalExceptionMessage);
}
