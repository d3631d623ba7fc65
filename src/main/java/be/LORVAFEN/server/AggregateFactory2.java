package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;

import java.util.LinkedList;

/**
 * Creates the result source and the aggregation operator for an aggregation.
 */
interface AggregateFactory2 {
	/**
	 * Builds the result source over the group-by heading from the operands.
	 */
	ResultSource createOperator(
		Heading groupByHeading, LinkedList operandList);

	AggregationOperatorImplementation createAggregationOperator(
		Heading sourceHeading, LinkedList operandList);
}
