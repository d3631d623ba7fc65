/*
 * Builds the SPLITS operator for two operands of the same interval type, using one shared
 * generator instance. Expression arguments are reduced to their declared type name identifiers and
 * handed to the name-based method. That method requires exactly two names, equal ignoring case,
 * with the first ending in "INTERVAL" once upper-cased. It fetches that type's implementation from
 * the type registry by the upper-cased name and wraps it. Anything else gives a NotFoundException
 * naming SPLITS and the type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "SPLITS", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_SPLITS extends ScalarOperatorGenerator {

  // Created eagerly when the class loads. With the private constructor, this is the only instance.
  private static ScalarOperatorGenerator_SPLITS instance = new ScalarOperatorGenerator_SPLITS();

  static ScalarOperatorGenerator_SPLITS getSplitsInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_SPLITS() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Each argument must be a NonScalarOperatorGeneratorExpressionArgument, or the cast fails.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {
    
    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPLITS_I, lTypeNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    
    // The test is case-insensitive, but the lookup below always uses the upper-cased form of the
    // first name.
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        return new IntervalSplitsOperatorImplementation((IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0)));
      }
      catch (NotFoundException e) {
        // The registry failure is kept as the cause, under the SPLITS name.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPLITS_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPLITS_I, lTypeNI));
  }
}
