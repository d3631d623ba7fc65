/*
 * Builds the CONTAINS implementation for two arguments of the same interval type. The type names
 * must match ignoring case, and the upper-cased first name must end with INTERVAL. The expression
 * arguments' type names pass from getOperatorImplementation to getOperatorImplementationNI. That
 * method resolves the IntervalTypeImplementation through TypeImplementationsManager and wraps it
 * in an IntervalContainsOperatorImplementation. Whether the check fails or the lookup fails, the
 * caller gets a NotFoundException named for CONTAINS and the given types.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * CONTAINS(i1,i2): whether interval i2 lies within interval i1.
 */
@OperatorGeneratorCharacteristics(name = "CONTAINS", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_CONTAINS extends ScalarOperatorGenerator {

  // Created once when the class loads, and reachable from other classes only through
  // getContainsInstance.
  private static ScalarOperatorGenerator_CONTAINS instance = new ScalarOperatorGenerator_CONTAINS();

  static ScalarOperatorGenerator_CONTAINS getContainsInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_CONTAINS() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Casts the first two arguments without an instanceof test, unlike the inherited version, so
    // two expression arguments are a precondition.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // A wrong count is refused before either element is read.
    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CONTAINS_I, lTypeNI));
    }

    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();

    // Both names must match ignoring case, and the first, upper-cased, must end with "INTERVAL".
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        // The type is resolved under the upper-cased name. If it is missing, the catch below
        // rethrows it as a CONTAINS failure with the cause attached.
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));

        return new IntervalContainsOperatorImplementation(iti);
      }
      catch (NotFoundException e) {
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CONTAINS_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CONTAINS_I, lTypeNI));
  }
}
