/*
 * Unchecked exception that carries a numeric error code. Its message is looked up under the key
 * DBMSRuntimeException.<number> and formatted with args. The constructor that takes t also appends
 * root-cause texts joined with spaces, and keeps t as the cause.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyException;
import be.LORVAFEN.util.MyMessageFormat;

class DbmsRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 4937563664710540076L;
	
	private long errorNumber;
	
	DbmsRuntimeException(long errorNumber, Object [] args) {
		super(MyMessageFormat.format(Messages.getString("DBMSRuntimeException." + Long.toString(errorNumber)),args));
		this.errorNumber=errorNumber;
	}
	DbmsRuntimeException(long errorNumber, Object [] args, Throwable t) {
		super(MyException.appendRootCauseTextsToMessage(MyMessageFormat.format(Messages.getString("DBMSRuntimeException." + Long.toString(errorNumber)),args),t,MyException.LineBreakStyle.SPACES), t);
		this.errorNumber=errorNumber;
	}
	long getErrorNumber() {
		return errorNumber;
	}

}
