/*
 * Reads tuples of a relation through an index key. A predicate or a lookup strategy is evaluated
 * by the owner into a map of index keys, and buildResult turns each key into one projected tuple.
 * bindPredicate must run before getIndexAccess returns a plan, because it stores the plan the
 * owner builds. evaluateTuple binds the key from a row, looks it up, and then restricts the result
 * by that same row.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

abstract class RecordAccessStrategy extends OwnedOperator {
    final LookupStrategy getIndexAccess() {
        return indexAccess;
    }

    final IndexKeyDef getIndexKey() {
        return indexKey;
    }

    RecordAccessStrategy(RelationVar owner, IndexKeyDef indexKey, Set attributes) {
        super(owner, attributes);
        this.indexKey = indexKey;
    }

    private IndexKeyDef indexKey;

    /**
     * Asks the owner to plan access for the attribute set. An UnknownKeyException becomes
     * ConstraintViolationException2 carrying the attribute names.
     */
    @Override
    final void bindPredicate(AttributeSet in) throws ConstraintViolationException2 {
        RelationVar owner = getOwner();

        try {
            indexAccess = owner.planAccess(in);
        } catch (UnknownKeyException ex) {
            throw new ConstraintViolationException2(in.getNames().toString());
        }
    }

    Relation lookupByPredicate(SessionState ss, Predicate predicate) {
        RelationVar owner = getOwner();

        return buildResult(ss, owner, owner.evaluatePredicate(ss, predicate));
    }

    /**
     * A strategy that does not resolve to a known key yields an empty map, and so an empty
     * relation with the database heading.
     */
    Relation lookupByStrategy(SessionState ss, LookupStrategy ixAccess, IntersectableMap operators, IntersectableMap values) {
        RelationVar owner = getOwner();
        Map bindings;

        try {
            bindings = owner.evaluatePredicate(ss, ixAccess.resolve(operators, values, ss));
        } catch (UnknownKeyException ex) {
            bindings = new HashMap();
        }

        return buildResult(ss, owner, bindings);
    }

    Predicate buildKeyPredicate(IntersectableHashMap row) throws UnknownKeyException {
        RelationVar relationVar = getOwner();

        return relationVar.bindKey(indexKey, row);
    }

    @Override
    Relation evaluateTuple(Restriction row, SessionState ss) {
        RelationVar owner = getOwner();
        Predicate predicate;
        Relation result;

        // When the row has no bindable key, the empty result uses the relvar's heading, not the
        // database heading that buildResult uses.
        try {
            predicate = owner.bindKey(indexKey, row.getValueMap());
        } catch (UnknownKeyException ex) {
            Relvar relvar = owner.getRelvar();

            // The key cannot be bound, so the result is empty
            result = new Relation(relvar.getHeading());

            return result;
        }

        // lookupByKey gets null for both maps. restrictResult then filters the result by the row
        // against the owner record type's database.
        result = lookupByKey(ss, predicate, null, null);
        return restrictResult(row, owner.getOwnerRecordType().getDatabase(), result);
    }

    abstract long getStatCount();

    @Override
    long getEstimatedCost() {
        return getBaseCost();
    }

    /**
     * The handle id of each index key links the owner's resolved columns with the columns fetched
     * from each joined record type. Key columns are then read from their stored values,
     * overwriting any column of the same name. Finally the tuple is cut down to this strategy's
     * attributes.
     */
    private Relation buildResult(SessionState ss, RelationVar ov, Map offsetResults) {
        RecordType ot = ov.getOwnerRecordType();
        IndexSpace database = ot.getDatabase();
        KeyIndex keyIndexHeading = database.getHeading();
        Relation result = new Relation(keyIndexHeading);
        Set projectionAttrs = this.getAttributes();
        Iterator col = offsetResults.keySet().iterator();

        while (col.hasNext()) {
            IndexKey offset = (IndexKey) col.next();
            long id = offset.getHandle().getId();
            IntersectableHashMap columns = ot.toColumns(ot.resolveColumns(ss, offset));

            Iterator jt = this.getJoinedRecordTypes().iterator();

            while (jt.hasNext()) {
                RecordType omt = (RecordType) jt.next();
                IntersectableHashMap jcolumns = omt.toColumns(omt.fetchJoinedKey(id, ss));

                columns.putAll(jcolumns);
            }

            // Copy the key columns from their stored values
            Iterator kt = this.getKeyNames().iterator();

            while (kt.hasNext()) {
                String columnName = (String) kt.next();
                FileBackedValue fbv2 = ServerEngine.readFileValue(database.getValueAt(columnName, id), ss);
                Value foundValue;
                // Each key value is rebuilt as a scalar of the type declared for that column in
                // the database heading.
                DataType attrType = keyIndexHeading.getAttributeDefinition(columnName).getType();

                foundValue = new Value(attrType, new ScalarValueBuffer(fbv2.readContent()));

                columns.put(columnName, foundValue);
            }

            // Finalize the result
            IntersectableHashMap resultTuple = columns.intersect(projectionAttrs);
            // The heading is intersected with the same attribute set as the tuple. Tuple and
            // heading therefore hold matching attributes when the tuple is added without a heading
            // check.
            KeyIndex preHeading = (KeyIndex) keyIndexHeading.intersect(projectionAttrs);
            Restriction resultTupleObject = new Restriction(resultTuple, preHeading, id);

            result.addTupleWithoutHeadingCheck(resultTupleObject);
        }

        return result;
    }

    @Override
    public String toString() {
        RelationVar relvar = getOwner();
        return new StringBuilder().append("Record access strategy using index key on ").append(relvar).append(" on ").append(relvar.getOwnerRecordType()).toString();
    }

    private LookupStrategy indexAccess;
}
