package be.LORVAFEN.typeimplementations;

/**
 * Operator node implementation for the <code>MINUSUSING</code> relational operator.
 */

// BEGIN OperatorGeneratorCharacteristics
@OperatorGeneratorCharacteristics(maximumArgumentCount = 3,minimumArgumentCount = 3,name = "MINUSUSING",signature = {OperatorGeneratorArgumentType.EXPRESSION,OperatorGeneratorArgumentType.EXPRESSION,OperatorGeneratorArgumentType.STRING})
// END OperatorGeneratorCharacteristics
public abstract class MINUSUSING extends RelationalOperator implements UsingRelationalOperator {

  /**
   * Not supported; always throws.
   */
  @Override
public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
    // The annotation fixes exactly three arguments: two relational expressions, then one string.
    // No implementation object is ever returned from this node.
    throw new UnsupportedOperationException();
  }

}
