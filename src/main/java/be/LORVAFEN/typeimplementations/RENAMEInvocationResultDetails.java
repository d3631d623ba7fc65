/*
 * Extends the relational invocation details with what validating a rename produces: a map from
 * each new name back to its source name, and the set of attribute names that were not renamed.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public final class RENAMEInvocationResultDetails extends RelationalOperatorInvocationResultDetails{
    /**
     * Keyed by target name, with the source name as the value.
     */
    private HashMap renameToMap;
    private HashSet retainedAttributeNames;

    public RENAMEInvocationResultDetails(Heading heading, String predicate, Collection keyDefs, HashMap renameToMap, HashSet retainedAttributeNames) {
        super(heading, predicate, keyDefs);
        this.renameToMap = renameToMap;
        this.retainedAttributeNames = retainedAttributeNames;
    }

    public final HashMap getRenameToFromMap() {
        return renameToMap;
    }

    public final HashSet getRetainedAttributeNames() {
        return retainedAttributeNames;
    }
}
