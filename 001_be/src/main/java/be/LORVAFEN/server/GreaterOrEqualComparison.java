/*
 * Represents a predicate that an attribute value is greater than or equal to an operand
 * expression, decided by the attribute type's order function plus an equality check. matches
 * evaluates it on a tuple. evaluateAgainst relates two comparisons whose operands are already
 * available, classifying one as implying the other, as compatible, or as contradictory. For three
 * comparison kinds it hands the question to the other object and inverts the answer. No method
 * here changes the attribute or operand after construction; withAttribute returns a new copy
 * instead.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

final class GreaterOrEqualComparison implements Comparison {

    /**
     * The attribute being tested and the operand it is compared against, both fixed by the
     * constructor.
     */
    private Attribute2 attributeRef;
    private Expression2 valueExpr;

    GreaterOrEqualComparison(Attribute2 attributeRef, Expression2 valueExpr) {
        this.attributeRef = attributeRef;
        this.valueExpr = valueExpr;
    }

    Attribute2 getAttributeRef() {
        return attributeRef;
    }

    @Override
    public boolean isNegated() {
        return false;
    }

    /**
      *
      * @return the name of the attribute that this predicate is an aspect of. */
    @Override
    public String getAttributeName() {
        return attributeRef.getReference().getDomainName();
    }

    @Override
    public Result evaluateAgainst(Comparison other, Transaction t)
            throws ComparisonFailedException, ConstraintViolationException2 {
        // These three kinds decide the relation themselves, so the question is asked from their
        // side and the result inverted to read from this comparison's point of view.
        if (other instanceof AttributeComparison) {
            return ((AttributeComparison) other).checkPredicate(this, t).inverse();
        }
        if (other instanceof NotEqualComparison) {
            return ((NotEqualComparison) other).evaluateAgainst(this, t).inverse();
        }
        if (other instanceof GreaterThanComparison) {
            return ((GreaterThanComparison) other).evaluateAgainst(this, t).inverse();
        }
        if (other instanceof GreaterOrEqualComparison) {
            GreaterOrEqualComparison se = (GreaterOrEqualComparison) other;
            // Both operands must be available constants, which is why they can be resolved with no
            // transaction or bindings; otherwise the comparisons cannot be related and
            // ComparisonFailedException is thrown.
            if (valueExpr.isAvailable() && se.getRightOperand().isAvailable()) {
                TypedValue opA = valueExpr.resolveValue(null, null);
                TypedValue opB = se.getRightOperand().resolveValue(null, null);
                AbstractDataType tc = opA.getPossRep();
                try {
                    // The order function of the first operand's type is applied to (this operand,
                    // other operand), and its result is read back as a Java boolean.
                    Function oc = tc.getOrderSpec();
                    LinkedList l = new LinkedList();
                    l.addLast(opA);
                    l.addLast(opB);
                    TypedValue result = oc.invoke(l, t);
                    boolean resVal = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) result.getValue());
                    // If the order function holds, or if both operands are equal, this comparison
                    // implies the other; in every other case it is implied by the other.
                    if (resVal) {
                        return Result.IMPLIES_TRIVIALLY;
                    }
                    if (opA.equals(opB)) {
                        return Result.IMPLIES_TRIVIALLY;
                    }
                    return Result.IMPLIED_TRIVIALLY;
                } catch (ServerAbortException kae) {
                    // A failure while obtaining or running the order function is rethrown
                    // unchecked, wrapped in ExecutionException.
                    throw new ExecutionException(kae);
                }
            } else {
                throw new ComparisonFailedException();
            }
        }
        if (other instanceof LessOrEqualComparison) {
            LessOrEqualComparison oc = (LessOrEqualComparison) other;
            if (valueExpr.isAvailable() && oc.getRightOperand().isAvailable()) {
                TypedValue opA = valueExpr.resolveValue(null, null);
                TypedValue opB = oc.getRightOperand().resolveValue(null, null);
                AbstractDataType tc = opA.getPossRep();
                try {
                    Function orderFn = tc.getOrderSpec();
                    LinkedList l = new LinkedList();
                    l.addLast(opA);
                    l.addLast(opB);
                    TypedValue result = orderFn.invoke(l, t);
                    boolean resVal = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) result.getValue());
                    // Against a less-or-equal bound, a true order result or equal operands is
                    // reported as a contradiction, with a message built from both operands'
                    // escaped forms; anything else is compatible.
                    if (resVal) {
                        // contradiction
                        throw new ConstraintViolationException2(opA.getEscapedExternalRepresentation() + "<=" +
                                opB.getEscapedExternalRepresentation());
                    }
                    if (opA.equals(opB)) {
                        // contradiction.
                        throw new ConstraintViolationException2(opA.getEscapedExternalRepresentation() + "<=" +
                                opB.getEscapedExternalRepresentation());
                    }
                    return Result.COMPATIBLE;
                } catch (ServerAbortException kae) {
                    throw new ExecutionException(kae);
                }
            } else {
                throw new ComparisonFailedException();
            }
        }
        if (other instanceof AttributeEquality) {
            AttributeEquality oc = (AttributeEquality) other;
            if (valueExpr.isAvailable() && oc.getValue().isAvailable()) {
                TypedValue opA = valueExpr.resolveValue(null, null);
                TypedValue opB = oc.getValue().resolveValue(null, null);
                AbstractDataType tc = opA.getPossRep();
                try {
                    Function orderFn = tc.getOrderSpec();
                    LinkedList l = new LinkedList();
                    l.addLast(opA);
                    l.addLast(opB);
                    TypedValue result = orderFn.invoke(l, t);
                    boolean resVal = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) result.getValue());
                    // Against an equality, only a true order result counts as a contradiction;
                    // equal operands fall through to COMPATIBLE.
                    if (resVal) {
                        // contradiction found
                        throw new ConstraintViolationException2(opA.getEscapedExternalRepresentation() + "<=" +
                                opB.getEscapedExternalRepresentation());
                    }
                    return Result.COMPATIBLE;
                } catch (ServerAbortException kae) {
                    throw new ExecutionException(kae);
                }
            } else {
                throw new ComparisonFailedException();
            }
        }
        // Any comparison kind not tested above is rejected rather than treated as compatible.
        throw new UnsupportedOperationException("Unexpected attributecomparison type " + other.getClass().getName());
    }

    @Override
    public Comparison negate() {
        return new LessOrEqualComparison(attributeRef, valueExpr);
    }

    @Override
    public Expression2 getRightOperand() {
        return valueExpr;
    }

    @Override
    public void applyToBuffer(ScalarValueBuffer bounds, Row current) {
        current.setUpperBound(bounds, true);
    }

    @Override
    public boolean isSatisfiedBy(Row candidate) {
        return valueExpr.matchRowNegated(candidate, true);
    }

    @Override
    public Comparison withAttribute(Attribute2 newRef) {
        return new GreaterOrEqualComparison(newRef, valueExpr);
    }

    @Override
    public boolean matches(Tuple2 candidate, Transaction t, IntersectableMap preconstructedValues,
                                  IntersectableMap scratch) {
        // The tuple's value is read under the referenced attribute's domain name, and the operand
        // is resolved with the given transaction and preconstructed values.
        TypedValue vleft = candidate.attributeValue(attributeRef.getReference().getDomainName());
        TypedValue vright = valueExpr.resolveValue(t, preconstructedValues);
        Function oc = null;
        try {
            // Here the order function comes from the attribute's type, whereas evaluateAgainst
            // takes it from the operand's type.
            oc = attributeRef.getReference().getType().getOrderSpec();
        } catch (ServerAbortException kae) {
            throw new ExecutionException(kae);
        }
        LinkedList blp = new LinkedList();
        blp.addLast(vleft);
        blp.addLast(vright);
        TypedValue result = oc.invoke(blp, t);
        boolean res = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) result.getValue());
        // The tuple passes when the order function returns true for (tuple value, operand) or when
        // the two values are equal; false is returned only when both checks fail.
        if (!res) {
            if (!vright.equals(vleft)) {
                return false;
            }
        }
        return true;
    }

}
