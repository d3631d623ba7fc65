/*
 * Version 1.0 non-LorvaFen error message, always non-fatal and bound to the shared V1_0 type.
 */
package be.LORVAFEN.messages;

final class NonLorvaFenErrorMessageV1_0 extends NonLorvaFenErrorMessage {
	
	NonLorvaFenErrorMessageV1_0(String javaThrowableClassName,	String originalExceptionMessage) {
		super(NonLorvaFenErrorMessageTypeV1_0.getInstance(), javaThrowableClassName, originalExceptionMessage, false);
	}
}
