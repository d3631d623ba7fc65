/*
 * Builds the SPLITBY operator for two operands of the same interval type, using one shared
 * generator instance. The name-based method appears first here, but the flow matches its siblings:
 * the expression-argument method reduces both arguments to their declared type name identifiers
 * and delegates. Exactly two names, equal ignoring case, with the first ending in "INTERVAL" once
 * upper-cased, select the interval type implementation. That implementation is fetched by the
 * upper-cased name and wrapped. Anything else gives a NotFoundException naming SPLITBY.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "SPLITBY", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_SPLITBY extends ScalarOperatorGenerator {
  private static ScalarOperatorGenerator_SPLITBY instance = new ScalarOperatorGenerator_SPLITBY();

  static ScalarOperatorGenerator_SPLITBY getSplitbyInstance() {
    return instance;
  }
  
  private ScalarOperatorGenerator_SPLITBY() {
  }
  
  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lNI) throws NotFoundException {
    
    // Any size other than two, including an empty list, is rejected before an entry is read.
    if (lNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPLITBY_I, lNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    
    // For example, "Sale_Interval" with "SALE_INTERVAL" passes, while "SALE_INTERVAL" with
    // "COST_INTERVAL" fails the equality test and reaches the final throw without a cause.
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        return new IntervalSplitByOperatorImplementation((IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0)));
      }
      catch (NotFoundException e) {
        // The registry failure is kept as the cause, under the SPLITBY name.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPLITBY_I, lNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPLITBY_I, lNI));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Each argument must be a NonScalarOperatorGeneratorExpressionArgument, or the cast fails.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }
}
