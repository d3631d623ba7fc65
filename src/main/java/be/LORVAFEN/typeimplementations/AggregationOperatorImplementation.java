package be.LORVAFEN.typeimplementations;

/**
 * Implementations supply the value an aggregation returns when its input set is empty.
 */
public interface AggregationOperatorImplementation
extends OperatorImplementation_V0105
{

    /**
     * Returns the identity element of the AggregationOperator. This is the
     * value that is returned for the execution of an aggregation function
     * such as SUM when executed on an empty set.
     */
    ValueBuffer getIdentityElement() throws NoIdentityElementException;
}
