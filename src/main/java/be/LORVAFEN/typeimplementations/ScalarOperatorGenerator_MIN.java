/*
 * Builds a two-operand MIN operator for any type whose two operand names are equal, using one
 * shared generator instance. It relies on two other operators. The GT operator for the same type
 * list is required. A zero-argument operator named "LAST" plus the type name is optional. Both are
 * passed to BinaryMinOperatorImplementation. A missing GT, a count other than two, or unequal
 * names all give a NotFoundException for MIN.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;
import java.util.List;

@OperatorGeneratorCharacteristics(name = "MIN", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_MIN extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_MIN instance = new ScalarOperatorGenerator_MIN();

  static ScalarOperatorGenerator_MIN getMinInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_MIN() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {

    // Both arguments must be NonScalarOperatorGeneratorExpressionArgument instances, or the cast
    // fails.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Unlike the interval generators, there is no name-suffix test. Equality is decided by
    // equalsNameIdentifier, and a list of any other size falls straight to the final throw.
    if (lTypeNI.size() == 2 && ((NameIdentifier)lTypeNI.get(0)).equalsNameIdentifier((NameIdentifier)lTypeNI.get(1))) {
      OperatorImplementation_V0104 identityOperator = null;
      
      try {
        // This is an optional zero-argument operator named "LAST" joined to the type identifier.
        // If none exists, identityOperator stays null and is passed on as null.
        identityOperator = OperatorImplementationsManager.getInstance().getOperatorImplementation(NameIdentifier.get("LAST" + ((NameIdentifier)lTypeNI.get(0))), new LinkedList());
      }
      catch (NotFoundException nfe) {
        // no LAST operator for this type; continue without it
      }
      
      try {
        // GT is looked up with the same two-name list. Its absence is the only failure here
        // reported with a cause.
        return new BinaryMinOperatorImplementation(OperatorImplementationsManager.getInstance().getOperatorImplementation(OPERATORNAMES.GT_I, lTypeNI),identityOperator);
      }
      catch (NotFoundException e) {
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MIN_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MIN_I, lTypeNI));
  }
}
