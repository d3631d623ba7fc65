/*
 * Checks a constraint: the constructor fixes a message template, applies the bindings map to the
 * relation expression and builds its operator once, and check then evaluates that operator per
 * action context. Any tuple in the result is a violation, reported as a
 * ConstraintViolationException whose text is the template with §name§ placeholders filled from the
 * first tuple, names matched regardless of case.
 */
package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class AssignmentCommand {

    // Delimits attribute placeholders in message templates
    private static final char PLACEHOLDERMARKER = '\u00a7';

    /**
     * Returns the index of the opening marker of the first §placeholder§ match, comparing
     * characters case-insensitively; after the full name the closing marker must follow at once,
     * else the scan resets. Example: in "a§NAME§b" with "name", the marker at 1 starts a match, N,
     * A, M and E raise j to 4, and the marker at 6 returns 1.
     */
    static int findPlaceholder(StringBuilder queryStr, String placeholder) {
		int queryLength = queryStr.length();
		int placeholderLength = placeholder.length();
		int foundIndex = -1;
		boolean lookForEnd = false;
		int j = 0;
		for (int i=0; i<queryLength; i++) {
		    char c = queryStr.charAt(i);
		    if ( lookForEnd ) {
			if ( j<placeholderLength ) {
			    if ( Character.toUpperCase(placeholder.charAt(j)) != Character.toUpperCase(c) ) {
				lookForEnd = false;
				foundIndex = -1;
			    } else {
				j++;
			    }
            } else {
				if ( c == PLACEHOLDERMARKER ) {
						return foundIndex;
					}
					lookForEnd = false;
					foundIndex = -1;
				}
            } else {
			if ( c == PLACEHOLDERMARKER ) {
			    lookForEnd = true;
			    j = 0;
			    foundIndex = i;
			}
		    }
		}
		return foundIndex;
    }

    // Replaces each placeholder of an attribute (at most five per attribute) by its value in the tuple
    static String substitute(String queryStr, Tuple2 values) {
		
		// The upper-cased copy is searched so names match regardless of case, and every edit is
		// mirrored on both builders to keep their indices aligned.
		StringBuilder query = new StringBuilder(queryStr);
		StringBuilder upperquery = new StringBuilder(queryStr.toUpperCase());
		Iterator it = values.getValues().keySet().iterator();
		while ( it.hasNext() ) {
		    String k = (String) it.next();
		    int[] indices = {-1, -1, -1, -1, -1};
		    int nbindices = 0;
		    int ix = 0;
		    // Each removal takes the name length plus 2 characters for the two markers; the search
		    // resumes at the removal point, so recorded indices never decrease.
		    do {
			ix = upperquery.indexOf(PLACEHOLDERMARKER + k.toUpperCase() + PLACEHOLDERMARKER, ix);
			if ( ix > -1 ) {
			    indices[nbindices++] = ix;
			    query.delete(ix, ix + k.length() + 2);
			    upperquery.delete(ix, ix + k.length() + 2);
			}
		    } while ( ix > -1 && nbindices < indices.length );
		    // Inserts the value at each recorded index, shifted by the lengths already inserted.
		    // Example: "x=§A§,y=§A§" with A=7 records 2 and then 5 (found after the first
		    // removal), and inserts at 2 and 5+1, giving "x=7,y=7".
		    int offset = 0;
		    int i = 0;
		    String value = values.stringValue(k);
		    while ( i < indices.length ) {
			ix = indices[i++];
			if ( ix < 0 ) {
			    break;
			}
			query.insert(ix + offset, value);
			upperquery.insert(ix + offset, value);
			offset += value.length();
		    }
		}
		return query.toString();
    }

    private HashMap bindings = new HashMap();
    private Operator2 query;
    private String messageTemplate;
    private Phase type;
    private long errorCode;

    AssignmentCommand(RelationOperator r, String theMessageTemplate, long theErrorCode, Transaction t, Phase type) {
		errorCode = theErrorCode;
		this.type = type;

		// Without a template, the default text with the error code is followed by name=§name§ for
		// each heading attribute, comma-separated, so the violating tuple's values fill it in;
		// heading {X, Y} ends in "X=§X§,Y=§Y§".
		if ( theMessageTemplate == null || theMessageTemplate.length() == 0 ) {
	    	StringBuilder msg = new StringBuilder(Messages.getString("AssignmentConstraint.defaultConstraintMessage1") +
						  theErrorCode + Messages.getString("AssignmentConstraint.defaultConstraintMessage2"));
	    	String prefix = "";
	    	Iterator it = r.getHeading().keySet().iterator();
	    	while (it.hasNext()) {
				String name = (String)it.next();
				msg.append(prefix).append(name).append('=').append(PLACEHOLDERMARKER).append(name)
					.append(PLACEHOLDERMARKER);
				prefix = ",";
	    	}
	    	messageTemplate = msg.toString();
		}
		else {
	    messageTemplate = theMessageTemplate;
		}
    // The bindings are applied to the expression before the operator is built from it.
    r.applyBindings((Map) bindings);
		query = r.buildOperator(t);
    }

    void check(ActionContext acontext) {
		try {
	    // Only the first tuple of a non-empty result feeds the message.
	    Relation relation = (Relation)query.buildRelation(acontext, null, null);
	    if ( relation.size() > 0 ) {
			throw new ConstraintViolationException(substitute(messageTemplate, (Tuple2) relation.iterator().next()), errorCode);
		}
		} catch (Throwable e) {
			throw rethrow(e);
		}
    }

    long getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
	    return Long.toString(errorCode);
    }

    Phase getType() {
        return type;
    }

    /**
     * Throws its argument as is, checked or not, because the cast to T is erased; the return type
     * only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
