package be.LORVAFEN.server;

import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * AGGREGATE operator, a shared singleton. The static helpers fold a tuple container into a single
 * result tuple.
 */
final class AggregateOperation extends ComparisonOperator {
    /**
     * singleton instance.
     */
    private final static ComparisonOperator instance = new AggregateOperation();

    /**
     * Aggregate the values of the tuples in the given container.
     *
     * @param from    the tuples to aggregate values of.
     * @param exe     heading of the source.
     * @param targets the aggregated attributes and their aggregation specifications.
     * @param t       the transaction that the evaluation belongs to.
     * @param wicEnv  the attribute environment for value evaluation.
     * @param db      lookup used to bind each tuple's values in the transaction.
     * @return relation with a single tuple containing all aggregated values.
     */
    static Relation aggregate(TupleContainer from,
                                        Heading2 exe,
                                        IntersectableMap targets, Transaction t,
                                        IntersectableMap wicEnv, PredicateLookup db) {
        // With fewer targets than source attributes, the result heading is cut down to the target
        // names; otherwise the whole heading is used.
        Heading2 rhRB = (Heading2) (targets.size() < exe.size() ? exe.intersect(targets.keySet()) : exe);
        IntersectableHashMap newVar = new IntersectableHashMap();
        // evaluate all aggregations for all attributes of the given component.
        Iterator tupit = from.iterator();
        LinkedList blp = new LinkedList();
        while (tupit.hasNext()) {
            Tuple2 tup = (Tuple2) tupit.next();
            // Binds the tuple's values in the transaction before the targets are resolved against
            // it.
            t.setTupleValues(db, tup);

            Iterator targetIt = targets.entrySet().iterator();
            while (targetIt.hasNext()) {
                Map.Entry se = (Map.Entry) targetIt.next();
                String nam = (String) se.getKey();
                TypedRelationInfo tsi = (TypedRelationInfo) se.getValue();
                ValueResolver id = tsi.getIndex();
                TypedValue qt = id.resolveValue(t, wicEnv);

                // value already present
                if (newVar.containsKey(nam)) {
                    TypedValue ct = (TypedValue) newVar.get(nam);
                    // blp is reused for every tuple and target; clearing it keeps exactly two
                    // arguments.
                    blp.clear();
                    blp.addLast(ct);
                    blp.addLast(qt);
                    ServerListener fd = tsi.getSource();
                    // ComparisonOperator sources evaluate with the attribute's heading; any other
                    // source is treated as an Operator.
                    if (fd instanceof ComparisonOperator) {
                        Heading2 ch = (Heading2) ((ComputedAttribute) rhRB.R(nam)).getHeading();
                        newVar.put(nam, ((Evaluator) fd).evaluate(blp, ch, t));
                    } else {
                        newVar.put(nam, ((Operator)fd).invoke(blp, t));
                    }
                } else {
                    newVar.put(nam, qt);
                }
            }
        }
        Relation ret = new Relation(rhRB);

        // Empty input leaves newVar empty, so the identity values are used. The result always
        // holds exactly one tuple.
        if (newVar.size() < 1) {
            ret.addTupleWithoutHeadingCheck(aggregateSingleTuple(rhRB, targets));
        } else {
            ret.addTupleWithoutHeadingCheck(new Tuple2(newVar, rhRB));
        }
        return ret;
    }

    /**
     * Builds the tuple of initial (identity) values of the aggregations, used
     * when there were no values to aggregate.
     *
     * @param targets list of attribute names and aggregation specifications, one entry
     *                for each aggregated value.
     * @param exe     heading of the resulting tuple
     * @return a tuple containing the identity values of the aggregations.
     */
    static Tuple2 aggregateSingleTuple(Heading2 exe, IntersectableMap targets) {
        // Per target, the identity comes from initialValue for ComparisonOperator sources and from
        // getIdentityValue otherwise.
        IntersectableHashMap newVar = new IntersectableHashMap();
        Iterator it = targets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            String newName = (String) me.getKey();
            TypedRelationInfo tsi = (TypedRelationInfo) me.getValue();
            ServerListener fd = tsi.getSource();
            if  (fd instanceof ComparisonOperator) {
                newVar.put(newName, ((Evaluator) fd).initialValue(tsi.getHeading()));
            } else {
                newVar.put(newName, ((Operator) fd).getIdentityValue());
            }
        }
        return new Tuple2(newVar, exe);
    }


    static ComparisonOperator getInstance() {
        return instance;
    }


    private AggregateOperation() {
        // empty
    }

    /**
     * Create an aggregate expression corresponding to the given parameters.
     *
     * @param ip     description of the relation part of the Aggregate expression
     * @param spec   description of the aggregate spec part
     * @param t      transaction that this aggregation was created for
     * @return the aggregate expression
     */
    @Override
    Expression createOperator(String ip,
                                         String spec, Transaction t, Scope aet,
                                         IntersectableHashMap reg, StringInterner reg2, boolean needRg) {
        return new AggregateExpression(ip, spec, t, aet, reg, reg2, needRg);
    }

    /**
     * @return the name that the operator text starts with
     */
    @Override
    String getName() {
        return "AGGREGATE";
    }

    /**
     * @return true.
     */
    @Override
    boolean isSymmetric() {
        return true;
    }

}
