package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;

/**
 * One aggregation of an AGGREGATE invocation: the operator that combines the values and the
 * expression that gives the values to combine.
 */
final class AggregationSpec {

	/**
	 * Both fields are final and set once; null arguments are stored as given, without checks.
	 */
	private final AggregationOperatorImplementation aggregationOperator;
	private final BaseExpression inputExpression;

	AggregationSpec(AggregationOperatorImplementation aggregationOperator, BaseExpression inputExpression) {
		this.aggregationOperator = aggregationOperator;
		this.inputExpression = inputExpression;
	}

	AggregationOperatorImplementation getAggregationOperator() {
		return aggregationOperator;
	}

	BaseExpression getInputExpression() {
		return inputExpression;
	}

}
