/*
 * Abstract base for non-LorvaFen error formats, all sharing one type ID; subclasses build messages
 * with or without a fatal flag.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class NonLorvaFenErrorMessageType extends ErrorMessageType {

	public static final int MESSAGETYPEID = 858993459;	// = 0x33333333
	
	NonLorvaFenErrorMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
	
	/**
	 * Short form that always builds a non-fatal message.
	 */
	public final NonLorvaFenErrorMessage message(String javaThrowableClassName, String originalExceptionMessage) {
		return message(javaThrowableClassName, originalExceptionMessage, false);
	}
	
	public abstract NonLorvaFenErrorMessage message(String javaThrowableClassName, String originalExceptionMessage, boolean fatal);
}
