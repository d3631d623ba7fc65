/*
 * Tests whether a tuple's attribute equals an expression, and merges that test with another
 * comparison on the same attribute. Equality is judged by calling the attribute type's order
 * operator with the right value and then the left value. It also counts as met when the two Values
 * are equal by equals. combineWith hands the other comparison kinds to their own checkPredicate,
 * and settles equality against equality itself only when both right-hand expressions are constant.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

final class AttributeEquality implements Comparison {
    Attribute2 getLeftAttribute() {
        return leftAttribute;
    }

    private Attribute2 leftAttribute;

    private Expression2 rightValue;

    AttributeEquality(Attribute2 attr, Expression2 value) {
        this.leftAttribute = attr;
        this.rightValue = value;
    }

    @Override
    public boolean evaluate(Restriction tuple, SessionState ss, IntersectableMap valueOperators, IntersectableMap aggregateResults) {
        Value left = tuple.getValueOf(leftAttribute.getDescriptor().getNameValue());
        Value right = rightValue.evaluate(ss, valueOperators);
        OrderSpecification oc;

        try {
            oc = leftAttribute.getDescriptor().getType().getOrderSpec();
        } catch (ServerAbortException ex) {
            throw new ExecutionException(ex);
        }

        // The parameters go in as right then left. The result is true when the order operator
        // returns true or, failing that, when right.equals(left).
        LinkedList params = new LinkedList();
        params.addLast(right);
        params.addLast(left);

        if (!DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) oc.call(params, ss).getBuffer()) && !right.equals(left))
            return false;

        return true;
    }

    @Override
    public boolean isAlwaysTrue() {
        return false;
    }

    @Override
    public String getAttributeName() {
        return leftAttribute.getDescriptor().getNameValue();
    }

    @Override
    public Result combineWith(Comparison co, SessionState ss) throws ComparisonFailedException, ConstraintViolationException2 {
        // For these kinds the other comparison decides the pair, given this equality as its
        // argument.
        if (co instanceof AttributeComparison)
            return ((AttributeComparison) co).checkPredicate(this, ss).toResult();
        else if (co instanceof AttributeNotEqual)
            return ((AttributeNotEqual) co).checkPredicate(this, ss).toResult();
        else if (co instanceof GreaterThanComparison)
            return ((GreaterThanComparison) co).checkPredicate(this, ss).toResult();
        else if (co instanceof GreaterOrEqualComparison)
            return ((GreaterOrEqualComparison) co).checkPredicate(this, ss).toResult();
        else if (co instanceof LessOrEqualComparison)
            return ((LessOrEqualComparison) co).checkPredicate(this, ss).toResult();
        else if (co instanceof AttributeEquality) {
            AttributeEquality ae = (AttributeEquality) co;

            // Only two constant values can be compared here
            if (this.rightValue.isConstant() && ae.getValue().isConstant()) {
                Value a = this.rightValue.evaluate(null, null);
                Value b = ae.getValue().evaluate(null, null);
                // The order operator is taken from the type of the first constant a and is called
                // with b then a. A false answer still gives TRUE when a.equals(b).
                DataType domain = a.getType();

                try {
                    OrderSpecification oc = domain.getOrderSpec();

                    LinkedList params = new LinkedList();
                    params.addLast(b);
                    params.addLast(a);

                    boolean result = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) oc.call(params, ss).getBuffer());

                    if (result)
                        return Result.TRUE;
                    else {
                        if (a.equals(b))
                            return Result.TRUE;

                        return Result.FALSE;
                    }
                } catch (ServerAbortException ex) {
                    throw new ExecutionException(ex);
                }
            } else
                throw new ComparisonFailedException();
        } else
            throw new UnsupportedOperationException(new StringBuilder().append("Unexpected attributecomparison type ").append(co.getClass().getName()).toString());
    }

    @Override
    public Comparison negate() {
        return new GreaterThanComparison(leftAttribute, rightValue);
    }

    @Override
    public Expression2 getValue() {
        return rightValue;
    }

    @Override
    public void addValue(ScalarValueBuffer offendingValue, Row row) {
        row.appendValue(offendingValue, true);
    }

    @Override
    public boolean matches(Row version) {
        return rightValue.matchesRow(version, true);
    }

    @Override
    public Comparison withAttribute(Attribute2 newAttribute) {
        return new AttributeEquality(newAttribute, rightValue);
    }
}
