package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class ConstraintViolatedErrorMessageType extends ErrorMessageType {
	public static final int MESSAGETYPEID = 201806116;	// = 0x0C075124

	ConstraintViolatedErrorMessageType(Version firstVersion, Version lastVersion) {
		super(MESSAGETYPEID, firstVersion, lastVersion);
	}

	public abstract ConstraintViolatedErrorMessage message(long errorNumber, String originalExceptionMessage);
}
