/*
 * Builds the SPAN operator for operands of one interval type, using one shared generator instance.
 * The expression path always passes two type name identifiers. The name-based method tests only
 * the first two names: they must be equal ignoring case, and the upper-cased first name must end
 * in "INTERVAL". It then fetches that interval type implementation from the type registry and
 * wraps it. Failures become a NotFoundException naming SPAN and the type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "SPAN", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_SPAN extends ScalarOperatorGenerator {

  // Created eagerly when the class loads. With the private constructor, this is the only instance.
  private static ScalarOperatorGenerator_SPAN instance = new ScalarOperatorGenerator_SPAN();

  static ScalarOperatorGenerator_SPAN getSpanInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_SPAN() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {
    
    // Only a list with fewer than two names is rejected here. A longer list passes and entries
    // after the second are not checked, so ["A_INTERVAL", "a_interval", "X"] is accepted.
    if (lTypeNI.size() < 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPAN_I, lTypeNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        // The cast assumes the registry returns an IntervalTypeImplementation for this upper-cased
        // name.
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));
        
        return new IntervalSpanOperatorImplementation(iti);
      }
      catch (NotFoundException e) {
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPAN_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.SPAN_I, lTypeNI));
  }
}
