/*
 * Singleton INTERSECT operator. createOperator builds an IntersectOperation2 from the parsed text.
 * The operand form of evaluate needs exactly two relation-valued operands, for example three
 * operands fail with the name and the count 3. Both relations must have strictly union-compatible
 * headings. When the result heading has keys, the result comes from a natural join; otherwise it
 * comes from IntersectOperation.intersect2. The result is returned as a RELATION-typed value. The
 * heading-only evaluate always throws, since intersection needs operands. isSymmetric reports
 * false.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.LinkedList;

final class IntersectOperator extends ComparisonOperator implements Evaluator {
    private static IntersectOperator INSTANCE = new IntersectOperator();

    static IntersectOperator getInstance() {
        return INSTANCE;
    }

    private IntersectOperator() {
    }

    @Override
    Expression createOperator(String xml, String relVariable, Transaction trans, Scope scp, IntersectableHashMap aliasToAttributeNames, NameResolver nr, boolean isOrigRVA) {
        return new IntersectOperation2(xml, relVariable, trans, scp, aliasToAttributeNames, nr, isOrigRVA);
    }

    @Override
    String getName() {
        return "INTERSECT";
    }

    @Override
    boolean isSymmetric() {
        return false;
    }

    @Override
    public TypedValue evaluate(Heading2 handle) {
        throw new DbmsRuntimeException(310l, new String[]{handle.toString()});
    }

    @Override
    public TypedValue evaluate(LinkedList operandValues, Heading2 handle, Transaction trans) {
        if (operandValues.size() != 2) {
            throw new DbmsRuntimeException(306l, new String[]{getName(), Integer.toString(operandValues.size())});
        }
        // Operands are unwrapped from their RelationBuffer values; a non-relation operand fails
        // with a ClassCastException.
        Relation lhsRelation = (Relation) ((RelationBuffer) ((TypedValue) operandValues.getFirst()).getValue()).getRelation();
        Relation rhsRelation = (Relation) ((RelationBuffer) ((TypedValue) operandValues.getLast()).getValue()).getRelation();
        Heading lhsHeading = lhsRelation.getHeading();
        Heading rhsHeading = rhsRelation.getHeading();
        if (!lhsHeading.isStrictUnionCompatibleWith(rhsHeading)) {
            throw new DbmsRuntimeException(307l, new Object[]{getName(), lhsHeading, rhsHeading});
        }
        Relation retVal = handle.hasKeys() ? NaturalJoinOperator.naturalJoin(lhsRelation, rhsRelation, handle) : IntersectOperation.intersect2(lhsRelation, rhsRelation, handle);
        return new TypedValue(ServerEngine.lookupType("RELATION", null), new RelationBuffer(retVal));
    }
}
