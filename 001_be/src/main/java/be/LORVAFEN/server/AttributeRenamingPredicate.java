/*
 * Wraps another tuple predicate so that it sees attributes under new names. The constructor splits
 * the target heading into renamed names, their source names and names kept as they are. Each
 * accept call then rebuilds the tuple under that heading before delegating, and the count is the
 * wrapped predicate's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;

final class AttributeRenamingPredicate implements Filter {
    private TupleVisitor predicate;
    private Heading2 heading;
    private String[] valueNames;
    private String[] keyNames;
    private String[] extraNames;

    AttributeRenamingPredicate(IntersectableHashMap pairs, TupleVisitor predicate2, Heading2 heading2) {
        this.keyNames = new String[pairs.size()];
        this.valueNames = new String[pairs.size()];
        this.extraNames = new String[(heading2.size() - pairs.size())];
        int i1 = 0;
        // Keys and values are stored in the same pass, so index i of keyNames and valueNames
        // always belongs to one map entry.
        Iterator it = pairs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) it.next();
            this.keyNames[i1] = new String((String) entry.getKey());
            int i12 = i1 + 1;
            this.valueNames[i1] = new String((String) entry.getValue());
            i1 = i12;
        }
        this.predicate = predicate2;
        this.heading = heading2;
        int i2 = 0;
        // Heading names that are not rename keys are carried over unchanged under their own name.
        Iterator it2 = heading2.keySet().iterator();
        while (it2.hasNext()) {
            String name = (String) it2.next();
            if (!pairs.containsKey(name)) {
                int i22 = i2 + 1;
                this.extraNames[i2] = name;
                i2 = i22;
            }
        }
    }

    @Override // be.LORVAFEN.server.Filter
    public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap parameters, IntersectableMap functionLibrary) {
        IntersectableHashMap renamedValues = new IntersectableHashMap();
        IntersectableMap original = tuple.getValues();
        // Each new name takes the value the tuple holds under its paired old name; e.g. the pair X
        // to Y, tuple {Y=3, Z=4} and heading {X, Z} give {X=3, Z=4}.
        for (int i1 = 0; i1 < this.keyNames.length; i1++) {
            renamedValues.put(this.keyNames[i1], (TypedValue) original.get(this.valueNames[i1]));
        }
        for (int i12 = 0; i12 < this.extraNames.length; i12++) {
            String name = this.extraNames[i12];
            renamedValues.put(name, (TypedValue) original.get(name));
        }
        return this.predicate.accept(new Tuple2(renamedValues, this.heading), transaction, parameters, functionLibrary);
    }

    @Override // be.LORVAFEN.server.Filter
    public long count() {
        return this.predicate.count();
    }
}
