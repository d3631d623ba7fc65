/*
 * Pairs a set of attribute names with the error code reported for them.
 */
package be.LORVAFEN.server;

import java.util.Set;

final class Argument extends AttributeNameSet {

    private long errorCode;

    Argument(long theErrorCode, Set theNames) {
		super(theNames);
		errorCode = theErrorCode;
    }

    final long getErrorCode() {
        return errorCode;
    }
}
