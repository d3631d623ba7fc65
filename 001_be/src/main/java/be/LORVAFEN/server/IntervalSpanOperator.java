package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalSpanOperator extends Operator {
	
	IntervalSpanOperator(String name, OperatorDescriptor od, OperatorImplementation impl) {
		// Wraps impl with the descriptor's base (bound) type and its own type name.
		super(name, new IntervalSpanOperatorImplementation(od.getBaseType(), od.getName(), impl), od);
	}

}
