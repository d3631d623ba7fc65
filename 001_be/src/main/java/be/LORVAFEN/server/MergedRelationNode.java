/*
 * Expands each tuple of its source through a set of mappings and merges expanded rows that share
 * key values. For each source tuple, TupleBinder fills a fresh table with the bound heading, and
 * that table is grouped on the heading's key attributes. Each group is either stored under its key
 * or merged into the group already stored there with KeyedUnionOperator.merge. When all source
 * tuples are done, the merged groups are copied into one output table, projected if needed.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Binds every tuple of the source relation, groups the bound results by the key attributes of the heading and merges
 * the groups that share a key.
 */
class MergedRelationNode extends Operator2 {

    private Operator2 source;
    private Heading2 heading;
    private Set attributes;
    private RelationFactory factory;
    private IntersectableHashMap mappings;

    private static Table mergeTuples(Relation source, IntersectableHashMap mappings, Heading2 heading, RelationFactory factory, Set attributes) {
        // Maps each key's attribute values to the relation merged so far for that key.
        IntersectableHashMap result = new IntersectableHashMap();
        Set attrNames = heading.getKeyAttributeNames();
        for (Iterator iter = source.iterator(); iter.hasNext();) {
            // A fresh table for each source tuple, so its groups come only from that tuple's
            // bindings.
            Table strong = factory.create(heading);
            TupleBinder.bind(mappings, (Tuple2) iter.next(), strong, heading);
            Map groups = strong.groupBy(attrNames);
            for (Iterator jter = groups.entrySet().iterator(); jter.hasNext();) {
                Map.Entry group = (Map.Entry) jter.next();
                Map key = (Map) group.getKey();
                Relation value = (Relation) group.getValue();
                if (result.containsKey(key)) {
                    Relation sub = (Relation) result.get(key);
                    // The key was already produced by an earlier source tuple: if tuples one and
                    // two both yield key ID=1, the second group is merged into the first and the
                    // result replaces it.
                    Relation ref = KeyedUnionOperator.merge(sub, value, heading);
                    result.put(key, ref);
                } else {
                    result.put(key, value);
                }
            }
        }
        boolean project = heading.size() > attributes.size();
        Heading2 newHeading = null;
        if (project) {
            newHeading = (Heading2) heading.intersect(attributes);
        } else {
            newHeading = heading;
        }
        Table destination = factory.create(newHeading);
        for (Iterator jter = result.values().iterator(); jter.hasNext();) {
            Relation relation = (Relation) jter.next();
            for (Iterator kter = relation.iterator(); kter.hasNext();) {
                Tuple2 tuple = (Tuple2) kter.next();
                // Projected copies keep only the requested attributes; without projection, the
                // merged tuple is added as it is.
                if (project) {
                    destination.addTupleWithoutHeadingCheck(new Tuple2(tuple.getValues().intersect(attributes), newHeading));
                } else {
                    destination.addTupleWithoutHeadingCheck(tuple);
                }
            }
        }
        return destination;
    }

    MergedRelationNode(Operator2 source, IntersectableHashMap mappings, Heading2 heading, RelationFactory factory, Set attrs) {
        this.mappings = mappings;
        this.heading = heading;
        this.source = source;
        this.factory = factory;
        this.attributes = attrs;
    }

    @Override
    public Table evaluate(Transaction context, IntersectableMap attributeValues, IntersectableMap relationValues) {
        // The source's table is cast to Relation, so evaluation throws ClassCastException if the
        // source returns another kind of Table.
        Relation right = (Relation) source.evaluate(context, attributeValues, relationValues);
        Table result = mergeTuples(right, mappings, heading, factory, attributes);
        return result;        
    }

    @Override
    public long estimateCost() {
        // Binding and merging add nothing to the estimate; only the source's cost counts.
        return source.estimateCost();
    }

}
