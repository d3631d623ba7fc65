package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalUnionValue extends Operator {
    IntervalUnionValue(String name, IntervalMergesOperator op, OperatorDescriptor nativeType, OperatorImplementation valueOperator) {
        // The implementation is built from nativeType's base type and its own type name, with op and
        // valueOperator.
        super(name, new IntervalUnionOperatorImplementation(nativeType.getBaseType(), op, nativeType.getName(), valueOperator), nativeType);
    }
}
