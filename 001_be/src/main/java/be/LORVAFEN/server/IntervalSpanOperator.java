package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalSpanOperator extends Operator {
	
	IntervalSpanOperator(String name, OperatorDescriptor od, OperatorImplementation impl) {
		// Wraps impl with the descriptor's parameter types and names.
		super(name, new IntervalSpanOperatorImplementation(od.getParameterTypes(), od.getParameterNames(), impl), od);
	}

}
