/*
 * Declares an abstract relational operator whose annotation fixes exactly two arguments, an
 * expression then a string. computeExtend on a relation builds its result from two parts: a
 * heading derived from the input heading plus an additions map, and a buffer computed from the
 * input buffer and that same map.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Map;

@OperatorGeneratorCharacteristics(name = "EXTEND", minimumArgumentCount =2, maximumArgumentCount=2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING })
@MonoRelationOperator
public abstract class EXTEND extends RelationalOperator 
{

	public static Relation computeExtend(Relation relation, Map additions) {
		return new Relation(createResultDetails(relation.getHeading(),additions).getHeading(), computeExtend(relation.getRelationBuffer(),additions)); 
	}

	public static RelationBuffer computeExtend(RelationBuffer relationBuffer, Map additions) {
		throw new UnsupportedOperationException();
	}

	private static RelationalOperatorInvocationResultDetails createResultDetails(Heading heading, Map newColumnNameToExpressionTree) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
		throw new UnsupportedOperationException();
	}
}
