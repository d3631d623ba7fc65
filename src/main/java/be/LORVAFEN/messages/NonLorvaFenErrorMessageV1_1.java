/*
 * Version 1.1 non-LorvaFen error message, keeping the fatal flag and bound to the shared V1_1
 * type.
 */
package be.LORVAFEN.messages;

final class NonLorvaFenErrorMessageV1_1 extends NonLorvaFenErrorMessage {

	NonLorvaFenErrorMessageV1_1(String javaThrowableClassName,	String originalExceptionMessage, boolean fatal) {
		super(NonLorvaFenErrorMessageTypeV1_1.getInstance(), javaThrowableClassName, originalExceptionMessage, fatal);
	}
}
