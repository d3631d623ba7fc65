/*
 * Interval MINUS operator for typeName whose work is done by an
 * IntervalMinusOperatorImplementation built from the overlaps and within operators, the split
 * check and the interval builder.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

/**
 * Interval MINUS operator, backed by an {@link IntervalMinusOperatorImplementation}
 */
final class IntervalMinusOperator extends Operator
{
  IntervalMinusOperator(String typeName, IntervalOverlapsOperator overlapsOperator, IntervalWithinOperator withinOperator, SplitCheckRef splitCheck, OperatorDescriptor intervalBuilder, OperatorImplementation intervalBuilderImplementation)
  {
    super(typeName, new IntervalMinusOperatorImplementation(intervalBuilder.getTypeImplementation(), overlapsOperator, withinOperator, intervalBuilder.getDescriptorName(), splitCheck, intervalBuilderImplementation), intervalBuilder);
  }
}
