/*
 * Builds the WITHIN operator for two operands of the same interval type, using one shared
 * generator instance. The expression-argument method reduces both arguments to their declared type
 * name identifiers and delegates to the name-based method. That method requires exactly two names,
 * equal ignoring case, with the first ending in "INTERVAL" once upper-cased. The interval type
 * implementation is then fetched from the type registry by the upper-cased name and wrapped.
 * Otherwise a NotFoundException names WITHIN and the type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "WITHIN", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_WITHIN extends ScalarOperatorGenerator {
  // Created eagerly when the class loads. With the private constructor, this is the only instance,
  // returned by getWithinInstance.
  private static ScalarOperatorGenerator_WITHIN instance = new ScalarOperatorGenerator_WITHIN();

  static ScalarOperatorGenerator_WITHIN getWithinInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_WITHIN() {
  }
  
  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.WITHIN_I, lTypeNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    
    // For example, "period_interval" with "PERIOD_INTERVAL" passes, while a pair whose first name
    // lacks the suffix goes to the final throw without a cause.
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));

        return new IntervalWithinOperatorImplementation(iti);
      }
      catch (NotFoundException e) {
        // The registry failure is kept as the cause, under the WITHIN name.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.WITHIN_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.WITHIN_I, lTypeNI));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Each argument must be a NonScalarOperatorGeneratorExpressionArgument, or the cast fails.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }
}
