/*
 * A comparison between one attribute and an operand expression, used in two ways. matches and
 * isSatisfiedBy test a single tuple or row, while evaluateAgainst classifies how this comparison
 * relates to another one, as a Result value or a StorageException. When both operands are
 * constants, that relation is settled by calling the constant's type's ordering function on the
 * two constants; otherwise the caller gets ComparisonFailedException. negate, withAttribute and
 * applyToBuffer derive related comparisons or index bounds from the same attribute and operand.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

final class GreaterThanComparison implements Comparison {

    /**
     * attribute supplies both the domain name used for lookups and the type whose ordering
     * function matches uses.
     */
    private Attribute2 attribute;

    /**
     * The right-hand side; evaluateAgainst only reasons about it when isConstant() holds.
     */
    private Expression2 operand;

    GreaterThanComparison(Attribute2 attribute, Expression2 operand) {
        this.attribute = attribute;
        this.operand = operand;
    }

    @Override
    public boolean isNegated() {
        return false;
    }

    @Override
    public String getAttributeName() {
        return attribute.getReference().getDomainName();
    }

    @Override
    public Result evaluateAgainst(Comparison arg, Transaction context) throws ComparisonFailedException, StorageException {
        // For these two kinds the other comparison does the work with this one as its argument,
        // and its answer is inverted because the roles are swapped.
        if (arg instanceof AttributeComparison) {
            return ((AttributeComparison) arg).checkPredicate(this, context).inverse();
        } else if (arg instanceof NotEqualComparison) {
            return ((NotEqualComparison) arg).evaluateAgainst(this, context).inverse();
        } else if (arg instanceof GreaterThanComparison) {
            GreaterThanComparison op2 = (GreaterThanComparison) arg;
            // Constants are evaluated with a null transaction and a null map, so this path is
            // taken only when both sides are constant; anything else ends in
            // ComparisonFailedException.
            if (operand.isConstant() && op2.getRightOperand().isConstant()) {
                TypedValue constant = operand.evaluate((Transaction) null, (IntersectableMap) null);
                TypedValue constant2 = op2.getRightOperand().evaluate((Transaction) null, (IntersectableMap) null);
                // The ordering function comes from this comparison's constant's type and is called
                // with this constant first: a true result gives IMPLIES_TRIVIALLY, false gives
                // IMPLIED_TRIVIALLY.
                AttributeType scalarClass = constant.getPossRep();
                Function ordering;
                try {
                    ordering = scalarClass.getOrderSpec();
                    LinkedList arguments = new LinkedList();
                    arguments.addLast(constant);
                    arguments.addLast(constant2);
                    ScalarValueBuffer result = (ScalarValueBuffer) ordering.invoke(arguments, context).getValue();
                    boolean isLessThan = DbmsBooleanImplementation.getJavaBoolean(result);
                    if (isLessThan) {
                        return Result.IMPLIES_TRIVIALLY;
                    }
                    return Result.IMPLIED_TRIVIALLY;
                } catch (ServerAbortException ae) {
                    throw new ExecutionException(ae);
                }
            }
            throw new ComparisonFailedException();
        } else if (arg instanceof GreaterOrEqualComparison) {
            GreaterOrEqualComparison op2 = (GreaterOrEqualComparison) arg;
            if (operand.isConstant() && op2.getRightOperand().isConstant()) {
                TypedValue constant = operand.evaluate((Transaction) null, (IntersectableMap) null);
                TypedValue constant2 = op2.getRightOperand().evaluate((Transaction) null, (IntersectableMap) null);
                AttributeType scalarClass = constant.getPossRep();
                Function ordering;
                try {
                    ordering = scalarClass.getOrderSpec();
                    LinkedList arguments = new LinkedList();
                    arguments.addLast(constant);
                    arguments.addLast(constant2);
                    ScalarValueBuffer result = (ScalarValueBuffer) ordering.invoke(arguments, context).getValue();
                    boolean isLessThan = DbmsBooleanImplementation.getJavaBoolean(result);
                    if (isLessThan) {
                        return Result.IMPLIES_TRIVIALLY;
                    }
                    // If the ordering returns false for constants 5 and 5, this equality check
                    // still yields IMPLIES_TRIVIALLY rather than IMPLIED_TRIVIALLY.
                    if (constant.equals(constant2)) {
                        return Result.IMPLIES_TRIVIALLY;
                    }
                    return Result.IMPLIED_TRIVIALLY;
                } catch (ServerAbortException ae) {
                    throw new ExecutionException(ae);
                }
            }
            throw new ComparisonFailedException();
        } else if (arg instanceof LessOrEqualComparison) {
            LessOrEqualComparison op2 = (LessOrEqualComparison) arg;
            if (operand.isConstant() && op2.getRightOperand().isConstant()) {
                TypedValue constant = operand.evaluate((Transaction) null, (IntersectableMap) null);
                TypedValue constant2 = op2.getRightOperand().evaluate((Transaction) null, (IntersectableMap) null);
                AttributeType scalarClass = constant.getPossRep();
                Function ordering;
                try {
                    ordering = scalarClass.getOrderSpec();
                    LinkedList arguments = new LinkedList();
                    arguments.addLast(constant);
                    arguments.addLast(constant2);
                    ScalarValueBuffer result = (ScalarValueBuffer) ordering.invoke(arguments, context).getValue();
                    boolean isLessThan = DbmsBooleanImplementation.getJavaBoolean(result);
                    // Against a less-or-equal bound, a true ordering result or equal constants
                    // raise a StorageException whose message joins the two escaped constants with
                    // <=; otherwise COMPATIBLE is returned.
                    if (isLessThan) {
                        // the constants are contradicting
                        throw new StorageException(new StringBuilder().append(constant.getEscapedExternalRepresentation()).append("<=").append(constant2.getEscapedExternalRepresentation()).toString());
                    }
                    if (constant.equals(constant2)) {
                        throw new StorageException(new StringBuilder().append(constant.getEscapedExternalRepresentation()).append("<=").append(constant2.getEscapedExternalRepresentation()).toString());
                    }
                    return Result.COMPATIBLE;
                } catch (ServerAbortException ae) {
                    throw new ExecutionException(ae);
                }
            }
            throw new ComparisonFailedException();
        } else if (arg instanceof AttributeEquality) {
            AttributeEquality op2 = (AttributeEquality) arg;
            if (operand.isConstant() && op2.getRightOperand().isConstant()) {
                TypedValue constant = operand.evaluate((Transaction) null, (IntersectableMap) null);
                TypedValue constant2 = op2.getRightOperand().evaluate((Transaction) null, (IntersectableMap) null);
                AttributeType scalarClass = constant.getPossRep();
                Function ordering;
                try {
                    ordering = scalarClass.getOrderSpec();
                    LinkedList arguments = new LinkedList();
                    arguments.addLast(constant);
                    arguments.addLast(constant2);
                    ScalarValueBuffer result = (ScalarValueBuffer) ordering.invoke(arguments, context).getValue();
                    boolean isLessThan = DbmsBooleanImplementation.getJavaBoolean(result);
                    // Same decision as the less-or-equal branch, applied to an equality with a
                    // constant.
                    if (isLessThan) {
                        // the constants are contradicting
                        throw new StorageException(new StringBuilder().append(constant.getEscapedExternalRepresentation()).append("<=").append(constant2.getEscapedExternalRepresentation()).toString());
                    }
                    if (constant.equals(constant2)) {
                        throw new StorageException(new StringBuilder().append(constant.getEscapedExternalRepresentation()).append("<=").append(constant2.getEscapedExternalRepresentation()).toString());
                    }
                    return Result.COMPATIBLE;
                } catch (ServerAbortException ae) {
                    throw new ExecutionException(ae);
                }
            }
            throw new ComparisonFailedException();
        }
        // Any other Comparison kind is not handled and fails with UnsupportedOperationException
        // naming its class.
        throw new UnsupportedOperationException(new StringBuilder().append("Unexpected attributecomparison type ").append(arg.getClass().getName()).toString());
    }

    @Override
    public Comparison negate() {
        // The negation is a LessOrEqualComparison on the same attribute and operand.
        return new LessOrEqualComparison(attribute, operand);
    }

    @Override
    public Expression2 getRightOperand() {
        return operand;
    }

    @Override
    public void applyToBuffer(ScalarValueBuffer fixedPart, Row buffer) {
        // fixedPart becomes the buffer's upper bound, with false passed as the flag.
        buffer.setUpperBound(fixedPart, false);
    }

    @Override
    public boolean isSatisfiedBy(Row row) {
        // Row-level checks are left to the operand, with false as its second argument.
        return operand.matchRow(row, false);
    }

    @Override
    public Comparison withAttribute(Attribute2 attribute) {
        // Only the attribute changes; the same operand object is shared with the new comparison.
        return new GreaterThanComparison(attribute, operand);
    }

    @Override
    public boolean matches(Restriction restriction, Transaction context, IntersectableMap matchTable, IntersectableMap errorMap) {
        // The tuple's value is looked up by the attribute's domain name and the operand is
        // evaluated with the given transaction and match table. The result is the ordering
        // function's boolean for the pair (attribute value, operand value).
        TypedValue attributeValue = restriction.attributeValue(attribute.getReference().getDomainName());
        TypedValue operandValue = operand.evaluate(context, matchTable);
        Function ordering;
        try {
            // Here the ordering comes from the attribute's own type, unlike evaluateAgainst, which
            // takes it from the constant; only fetching it sits inside the try.
            ordering = attribute.getReference().getType().getOrderSpec();
        } catch (ServerAbortException ae) {
            throw new ExecutionException(ae);
        }
        LinkedList arguments = new LinkedList();
        arguments.addLast(attributeValue);
        arguments.addLast(operandValue);
        TypedValue value = ordering.invoke(arguments, context);
        return DbmsBooleanImplementation.getJavaBoolean(((ScalarValueBuffer) value.getValue()));
    }
}
