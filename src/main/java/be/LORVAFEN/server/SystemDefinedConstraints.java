/*
 * Loads the system constraint table at construction: each property key is parsed as a numeric code
 * and each value is split into a name, a flag and a description, stored as a ConstraintInfo under
 * the code as a Long.
 */
package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class SystemDefinedConstraints extends HashMap {

	private static final long	serialVersionUID	= -4543288363409981932L;

    SystemDefinedConstraints() {
	super();
	SystemDefinedDatabaseConstraintsProperties properties = new SystemDefinedDatabaseConstraintsProperties();
	Iterator it = properties.entrySet().iterator();
	while ( it.hasNext() ) {
	    Map.Entry entry = (Map.Entry) it.next();
	    // A key that is not a number throws NumberFormatException, and a code above 99999 aborts
	    // loading with ExecutionException.
	    long code = Long.parseLong((String)entry.getKey());
	    if ( code > 99999L ) {
		throw new ExecutionException(Long.toString(code));
	    } else {
		// Each value holds three comma-separated fields, each optionally double-quoted
		String constraintInfo = (String) entry.getValue();
		String constraintName;
		String constraintFlag = "";
		String constraintDescription = "";
		// A quoted field ends at the next quote and may hold commas; the separating comma after it
		// is dropped. An empty remainder makes charAt(0) throw. Example: "\"Key
		// rule\",X,\"unique\"" gives name Key rule, flag X and description unique.
		if ( constraintInfo.charAt(0) == '"' ) {
				int index = constraintInfo.indexOf('"', 1);
				constraintName = constraintInfo.substring(1, index).trim();
				constraintInfo = constraintInfo.substring(index + 1).trim().substring(1).trim();
		} else {
				int index = constraintInfo.indexOf(',');
				constraintName = constraintInfo.substring(0, index).trim();
				constraintInfo = constraintInfo.substring(index + 1).trim();
		}
		if ( constraintInfo.charAt(0) == '"' ) {
		    int index = constraintInfo.indexOf('"', 1);
		    constraintFlag = constraintInfo.substring(1, index).trim();
		    constraintInfo = constraintInfo.substring(index + 1).trim().substring(1).trim();
		} else {
		    int index = constraintInfo.indexOf(',');
		    constraintFlag = constraintInfo.substring(0, index).trim();
		    constraintInfo = constraintInfo.substring(index + 1).trim();
		}
		if ( constraintInfo.charAt(0) == '"' ) {
		    int index = constraintInfo.indexOf('"', 1);
		    constraintDescription = constraintInfo.substring(1, index).trim();
		    constraintInfo = constraintInfo.substring(index + 1).trim();
		} else {
		    // An unquoted description needs a trailing comma; without one indexOf returns -1 and
		    // substring throws.
		    constraintDescription = constraintInfo.substring(0, constraintInfo.indexOf(',')).trim();	
		    constraintInfo = constraintInfo.substring(constraintInfo.indexOf(',') + 1).trim();
		}
		put(new Long(code), new ConstraintInfo(constraintName, constraintFlag, constraintDescription));
		}
	}
    }
}
