/*
 * Builds the OVERLAPS operator for two operands of the same interval type, using one shared
 * generator instance. Expression arguments are reduced to their declared type name identifiers.
 * The name-based method accepts exactly two names that are equal ignoring case, with the first
 * ending in "INTERVAL" once upper-cased. It then fetches that type's implementation from the type
 * registry by the upper-cased name and wraps it. A mismatch or failed lookup gives a
 * NotFoundException naming OVERLAPS and the type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "OVERLAPS", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_OVERLAPS extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_OVERLAPS instance = new ScalarOperatorGenerator_OVERLAPS();

  static ScalarOperatorGenerator_OVERLAPS getOverlapsInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_OVERLAPS() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Each argument must be a NonScalarOperatorGeneratorExpressionArgument, or the cast fails.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {
    
    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.OVERLAPS_I, lTypeNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        // The lookup uses the upper-cased name, so "valid_interval" and "VALID_INTERVAL" resolve
        // to the same registry key.
        return new IntervalOverlapsOperatorImplementation((IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0)));
      }
      catch (NotFoundException e) {
        // The registry failure is kept as the cause, under the OVERLAPS name.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.OVERLAPS_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.OVERLAPS_I, lTypeNI));
  }
}
