package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Map;

/**
 * A compiled expression that always yields the same value buffer.
 */
final class ConstantValueSource extends CompiledExpression {
	
	private ValueBuffer value;
	
	ConstantValueSource(ValueBuffer val) { value = val; }
	
	@Override
	ValueBuffer evaluate(Transaction t, Map cxt) { return value; }
	
	@Override
	long count(Transaction t) { return 0; }
}
