/*
 * Produces a TUPLE-typed value each time it is resolved. Fixed values come from baseMap, and the
 * rest are computed from attribute expressions against the caller's transaction and resolver,
 * under the heading given at construction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;

//Builds a tuple value from fixed attribute values and attribute expressions

final class TupleExpression implements ValueResolver {

    private IntersectableHashMap baseMap;

    private IntersectableMap attributeExpressions;

    private KeyIndex heading;

    TupleExpression(IntersectableHashMap containedTuples, IntersectableMap alt, KeyIndex type) {
        baseMap = containedTuples;
        attributeExpressions = alt;
        heading = type;
    }

    @Override
    public TypedValue resolveValue(Transaction context, IntersectableMap resolver) {
        IntersectableMap attributeValues = new IntersectableHashMap(baseMap);
        Iterator entries = attributeExpressions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            // Expression results are put last, so for a name present in both sources the computed
            // value is the one the tuple gets.
            attributeValues.put((String) entry.getKey(), ((ValueResolver) entry.getValue()).resolveValue(context, resolver));
        }
        return new TypedValue(ServerEngine.getType("TUPLE", null), new DbmsTupleValue(new Restriction(attributeValues, heading)));
    }
}
