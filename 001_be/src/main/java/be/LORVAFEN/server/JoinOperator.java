package be.LORVAFEN.server;

/**
 * Computes a result for two operands.
 * The computation swaps the operands if the first one cannot be evaluated first.
 *
 */
abstract class JoinOperator
{
    /**
     * If the left operand cannot go first, the operands are computed in reverse order and swapped
     * back, so callers always get the result in left-right order.
     */
    final Preference join(
        Action left,
        Action right,
        PreferenceContext preference)
        throws JoinException
    { 
        if (canEvaluateFirst(left))
        	return compute(left, right, preference);
        else
            return compute(right, left, preference).swap(); 
    }

    /**
     * Returns whether the operand can be evaluated first.
     */
    abstract boolean canEvaluateFirst(Action firstOperand);
    
    /**
     * Computes the preference.
     */
    abstract Preference compute(
        Action first,
        Action second,
        PreferenceContext preference)
        throws JoinException;

}
