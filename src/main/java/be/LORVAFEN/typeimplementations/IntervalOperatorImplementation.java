package be.LORVAFEN.typeimplementations;

/**
 * Interface to the operators defined for intervals.
 */
public interface IntervalOperatorImplementation extends
    OperatorImplementation_V0105 {
}
