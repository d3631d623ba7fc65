/*
 * Maps a pair of equal argument types to a LessThanOperatorImplementation built on the GT
 * implementation of that type, or throws NotFoundException. The argument-based entry point
 * extracts both declared type names and delegates to getOperatorImplementationNI, which checks
 * them and fetches GT through OperatorImplementationsManager. All callers share one static
 * instance.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * LT(a,b): whether a comes before b, which is GT(b,a).
 */
@OperatorGeneratorCharacteristics(name = "LT", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_LT extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_LT instance = new ScalarOperatorGenerator_LT();

  static ScalarOperatorGenerator_LT getLtInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_LT() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Both arguments are cast to NonScalarOperatorGeneratorExpressionArgument, so another kind
    // throws ClassCastException.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Exactly two identical type names are required; the type must have a GT operator.
    if (lTypeNI.size() == 2 && ((NameIdentifier)lTypeNI.get(0)).equalsNameIdentifier((NameIdentifier)lTypeNI.get(1))) {

      try {
        // The same two-name list is used for GT; the LT implementation receives only that GT
        // implementation.
        return new LessThanOperatorImplementation(OperatorImplementationsManager.getInstance().getOperatorImplementation(OPERATORNAMES.GT_I, lTypeNI));
      }
      catch (NotFoundException e) {
        // If the type has no GT, the failure is reported under the LT class name with the GT
        // failure as cause.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.LT_I, lTypeNI),e);
      }
    }
    // Reached when the list does not hold exactly two names or the two names differ.
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.LT_I, lTypeNI));
  }
}
