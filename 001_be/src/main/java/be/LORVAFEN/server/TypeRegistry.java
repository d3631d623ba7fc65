/*
 * Singleton EXTEND operator. createOperator builds an ExtendedExpression. extendTuple produces a
 * tuple holding the source values plus one computed value per extension entry. Any value whose
 * type is an OperatorDescriptor is first passed to that operator; a true result rejects the whole
 * extension.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class TypeRegistry extends ComparisonOperator {
    private static TypeRegistry INSTANCE = new TypeRegistry();

    static Restriction extendTuple(Restriction source, IntersectableHashMap extensionMap, Heading2 heading, IntersectableMap argumentMap, Transaction trans, PredicateLookup resolver) throws ExtensionRejectedException {
        // Intersection is needed when the source and extension attributes outnumber the heading.
        // For example, 3 + 2 > 4, so the values are cut down to the heading's keys.
        boolean needsIntersect = source.getHeading().size() + extensionMap.size() > heading.size();
        IntersectableHashMap values = new IntersectableHashMap();
        values.putAll(source.getValues());
        LinkedList computationValue = new LinkedList();
        for (Map.Entry entry : (Set<Map.Entry>) extensionMap.entrySet()) {
            // Set before each resolve so that the resolver sees the source tuple's values.
            trans.setTupleValues(resolver, source);
            TypedValue vv = ((ValueResolver) entry.getValue()).resolveValue(trans, argumentMap);
            AttributeType rvt = vv.getPossRep();
            if (rvt instanceof OperatorDescriptor) {
                AbstractOperator covar = ((OperatorDescriptor) rvt).getOperator();
                // The single-operand list is reused and cleared for every entry.
                computationValue.clear();
                computationValue.addLast(vv);
                if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) covar.invoke(computationValue, trans).getValue())) {
                    throw new ExtensionRejectedException();
                }
            }
            values.put((String) entry.getKey(), vv);
        }
        return new Restriction(needsIntersect ? values.intersect(heading.keySet()) : values, heading);
    }

    static TypeRegistry getInstance() {
        return INSTANCE;
    }

    private TypeRegistry() {
    }

    @Override
    Expression createOperator(String xml, String relVariable, Transaction trans, Scope scp, IntersectableHashMap aliasToAttributeNames, NameResolver nr, boolean isOrigRVA) {
        return new ExtendedExpression(xml, relVariable, trans, scp, aliasToAttributeNames, nr, isOrigRVA);
    }

    @Override
    String getName() {
        return "EXTEND";
    }

    @Override
    boolean isSymmetric() {
        return true;
    }
}
