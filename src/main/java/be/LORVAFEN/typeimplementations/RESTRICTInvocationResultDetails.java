package be.LORVAFEN.typeimplementations;

import java.util.Collection;

/**
 * Carries only the heading, predicate and key definitions of the base details.
 */
public class RESTRICTInvocationResultDetails extends RelationalOperatorInvocationResultDetails {
    public RESTRICTInvocationResultDetails(Heading heading, String predicate, Collection keyDefs) {
        super(heading, predicate, keyDefs);
    }
}
