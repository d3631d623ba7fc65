/*
 * Builds the MEETS operator for two operands of the same interval type, using one shared generator
 * instance. A call with expression arguments is reduced to the two operands' declared type name
 * identifiers. The name-based method then checks the count and the names, fetches the interval
 * type implementation from the type registry and wraps it. Any mismatch or failed lookup ends in a
 * NotFoundException named after MEETS and the given type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "MEETS", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_MEETS extends ScalarOperatorGenerator {

  // Created eagerly when the class loads. With the private constructor, this is the only instance,
  // returned by getMeetsInstance.
  private static ScalarOperatorGenerator_MEETS instance = new ScalarOperatorGenerator_MEETS();

  static ScalarOperatorGenerator_MEETS getMeetsInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_MEETS() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Both arguments must be NonScalarOperatorGeneratorExpressionArgument instances, or the cast
    // fails before any lookup.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {
    
    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MEETS_I, lTypeNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    
    // The names are compared ignoring case, but only the first name is upper-cased for the suffix
    // test and the lookup. For example, "date_interval" with "DATE_INTERVAL" passes and looks up
    // "DATE_INTERVAL", while "INTERVAL_DATE" fails the suffix test.
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        return new IntervalMeetsOperatorImplementation((IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0)));
      }
      catch (NotFoundException e) {
        // The registry failure is kept as the cause, under the MEETS name.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MEETS_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MEETS_I, lTypeNI));
  }
}
