/*
 * Declares the AGGREGATE relational operator. Its annotations register it under that name with
 * exactly two arguments, an expression followed by a string, acting on a single relation.
 * computeAggregate builds the result relation from a heading and a buffer, each derived from the
 * input relation using the same aggregateComputers map.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Map;

@MonoRelationOperator
@OperatorGeneratorCharacteristics(
    name = "AGGREGATE",
    minimumArgumentCount = 2,
    maximumArgumentCount = 2,
    signature = { OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING }
)
public abstract class AGGREGATE
    extends RelationalOperator
{
    // The heading is read from the result details that aggregateHeading returns, and it is paired
    // with the buffer that aggregateBuffer produces separately.
    public static Relation computeAggregate(Relation relation, Map aggregateComputers)
    {
        final Heading aggregatedHeading = aggregateHeading(relation.getHeading(), aggregateComputers).getHeading();
        final RelationBuffer aggregatedRelationBuffer = aggregateBuffer(relation.getRelationBuffer(), aggregateComputers);
        return new Relation(aggregatedHeading, aggregatedRelationBuffer);
    }

    private static RelationBuffer aggregateBuffer(RelationBuffer relationBuffer, Map aggregateComputers)
    {
        throw new UnsupportedOperationException();
    }

    private static AGGREGATEInvocationResultDetails aggregateHeading(Heading heading, Map aggregateComputers)
    {
        throw new UnsupportedOperationException();
    }

    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument [] arguments)
    {
        throw new UnsupportedOperationException();
    }
}
