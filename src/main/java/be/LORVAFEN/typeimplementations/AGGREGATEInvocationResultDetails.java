package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * Container for information returned by AGGREGATE operator evaluation.
 */
public class AGGREGATEInvocationResultDetails
    extends RelationalOperatorInvocationResultDetails
{
    /**
     * Creates a new AGGREGATEInvocationResultDetails.
     */
    public AGGREGATEInvocationResultDetails(Heading heading, String predicate, LinkedList keyDefs)
    {
        // Passes all three values straight to the superclass and holds no state of its own.
        super(heading, predicate, keyDefs);
    }
}
