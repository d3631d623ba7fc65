/*
 * Wraps a source Operator2 and, in buildRelation, copies the source's tuples into a new table
 * under renamed attributes. mapOfNames is split into the parallel arrays fromNames and toNames,
 * and attributes that are not map keys go to unmappedNames. Each output tuple holds, under each
 * map key, the source value found under that key's mapped name, plus the unmapped attributes under
 * their own names. Cardinality is passed straight through from the source.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An Operator2 used as an adapter to rename columns.
 */

final class RenamingTupleSource extends Operator2 {
    private Operator2 source;
    private String[] fromNames;
    private String[] toNames;
    private String[] unmappedNames;

    private Heading2 heading;
    private Set attributes;
    private RelationFactory factory;

    RenamingTupleSource(final Operator2 source, final IntersectableMap mapOfNames,
            final Heading2 heading, final Set attributes, final RelationFactory factory) {
        this.source = source;
        toNames = new String[mapOfNames.size()];

        fromNames = new String[mapOfNames.size()];

        // Sized as attribute count minus map size, so every map key must also be in attributes.
        unmappedNames = new String[attributes.size() - mapOfNames.size()];
        int count = 0;
        for (final Iterator i = mapOfNames.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            // The shared index count pairs each key with its value across fromNames and toNames.
            fromNames[count] = new String((String) entry.getKey());
            toNames[count++] = new String((String) entry.getValue());
        }

        this.heading = heading;
        this.factory = factory;
        this.attributes = attributes;
        count = 0;
        for (final Iterator j = attributes.iterator(); j.hasNext();) {
            final String tag = (String) j.next();
            if (!mapOfNames.containsKey(tag))
                unmappedNames[count++] = tag;
        }
    }
    /**
     * Build the contained relation as per container factory by copying all the tuples of the
     * source as tuples under new names.
     */

    @Override
    public Table buildRelation(final Transaction transaction, final IntersectableMap orderExpressions,
            final IntersectableMap param) {
        // The heading is intersected with attributes only when it has more names; otherwise it is
        // used as it is.
        final Heading2 localHeading = attributes.size() < heading.size() ? (Heading2) heading
                .intersect(attributes)
                : heading;
        final Table result = factory.createResult(localHeading);

        for (Iterator i = ((Iterable) source.buildRelation(transaction, orderExpressions, param)).iterator(); i
                .hasNext();) {
            final Tuple2 newTuple = (Tuple2) i.next();
            final IntersectableMap values = newTuple.getValues();
            final IntersectableHashMap hashMap = new IntersectableHashMap();

            for (int nameCount = 0; nameCount < toNames.length; nameCount++) {
                final String aName = toNames[nameCount];
                // Each map key receives the source value stored under the name it maps to.
                hashMap.put(fromNames[nameCount],
                        (TypedValue) values.get(aName));
            }
            for (int nameCount = 0; nameCount < unmappedNames.length; nameCount++) {
                final String aName = unmappedNames[nameCount];
                hashMap.put(aName, (TypedValue) values
                        .get(aName));
            }
            // The heading check is skipped, so the built map must already fit localHeading.
            result.addTupleWithoutHeadingCheck((new Tuple2(hashMap, localHeading)));
        }

        return result;
    }

    /**
     * Return the cardinality of the source.
     */
    @Override
    public long getCardinality() {
        return source.getCardinality();
    }
}
