package be.LORVAFEN.typeimplementations;

import java.util.Collection;

/**
 * Carries only the heading, expression and key definitions of the base details.
 */
public class RESTRICTInvocationResultDetails extends RelationalOperatorInvocationResultDetails {
    public RESTRICTInvocationResultDetails(Heading heading, String expression, Collection keyDefs) {
        super(heading, expression, keyDefs);
    }
}
