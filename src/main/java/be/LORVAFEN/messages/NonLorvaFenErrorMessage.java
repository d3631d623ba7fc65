/*
 * Base for error messages that wrap a non-LorvaFen Java throwable by class name and message, all
 * reporting one shared error class description.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyMessageFormat;

public abstract class NonLorvaFenErrorMessage extends ServerErrorMessage {
	
	private static final String errorClassDescription = Messages.getString("NonLorvaFenErrorMessage.ErrorClassDescription");
	
	NonLorvaFenErrorMessage(NonLorvaFenErrorMessageType type, String javaThrowableClassName, String originalExceptionMessage, boolean fatal) {
		// The detail text drops the class-name prefix when the message already starts with it:
		// class "E" with message "boom" gives "E:boom", message "E: boom" stays "E: boom", and a
		// null message gives just "E".
		super(type, -1L, 
				MyMessageFormat.format(Messages.getString("NonLorvaFenErrorMessage.DBExceptionMessage"), new String[] {javaThrowableClassName, originalExceptionMessage}), 
				originalExceptionMessage == null ? javaThrowableClassName : 
				(originalExceptionMessage.startsWith(javaThrowableClassName)?"":javaThrowableClassName+':')+originalExceptionMessage, fatal);
		this.javaThrowableClassName = javaThrowableClassName;
	}
	
	public final String getJavaThrowableClassName() {
		return javaThrowableClassName;
	}
	
	private String javaThrowableClassName;

	@Override
	public final String getErrorClass() {
		return errorClassDescription;
	}
}
