package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

/**
 * evaluateAgainst implementations delegate to one another and invert the result, and unknown kinds
 * throw UnsupportedOperationException. A new implementation must therefore be handled in every
 * existing evaluateAgainst. RenameOperation rebinds comparisons through withAttribute, so that
 * method must keep the operator and right operand unchanged.
 */
interface Comparison {
    
    /**
     *
     * @return true iff this is a negated predicate. */
    public boolean isNegated();
    
    /**
     * Check the given row against this comparison.
     *
     * @param candidate row to check
     * @return true iff the row matches.
     */
    public boolean isSatisfiedBy(Row candidate);
    
    /**
     *
     * @return the name of the attribute that this predicate is an aspect of.
     */
    public String getAttributeName();
    
    /**
     * Determine how this comparison relates to the given other comparison.
     *
     * @param goal another comparison
     * @param t    the transaction that the comparison should be evaluated under
     * @return the relation between both comparisons
     * @throws ComparisonFailedException     if the comparisons cannot be compared
     * @throws ConstraintViolationException2 if both comparisons contradict each other
     */
    public Result evaluateAgainst(Comparison goal, Transaction t)
            throws ComparisonFailedException, ConstraintViolationException2;
    
    /**
     *
     * @return negated version of this comparison.
     */
    public Comparison negate();
    
    /**
     * @return right hand operand for this comparison.
     */
    public Expression2 getRightOperand();
    
    /**
     * return a new instance of this class that references the new attribute.
     *
     * @param newRef replacement attribute reference.
     * @return a comparison identical to me except for the referenced attribute.
     */
    public Comparison withAttribute(Attribute2 newRef);
    
    /**
     * Apply the bound of this comparison to the given buffer.
     *
     * @param bounds  the bounded value to apply this bound to.
     * @param current the row that this comparison applies to.
     */
    public void applyToBuffer(ScalarValueBuffer bounds, Row current);
    
    /**
     * Compare the given tuple to the comparison expression contained in this instance.
     *
     * @param candidate the tuple to check
     * @param t         the current transaction.
     * @param scope     values used to evaluate the right hand operand.
     * @param scratch   optional buffer
     * @return true iff the candidate value matches
     */
    public boolean matches(Tuple2 candidate, Transaction t, IntersectableMap scope, IntersectableMap scratch);
    
}
