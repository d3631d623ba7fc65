/*
 * Maps one argument type to an IntervalIsEmptyOperatorImplementation built on that type's
 * IntervalTypeImplementation, or throws NotFoundException. The argument-based entry point reduces
 * the expression argument to its declared type name and delegates to getOperatorImplementationNI,
 * so both paths share one set of checks. One static instance, reached through
 * getIsemptyintervalInstance, serves every call.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * ISEMPTYINTERVAL(i): whether interval i holds no value.
 */
@OperatorGeneratorCharacteristics(name = "ISEMPTYINTERVAL", maximumArgumentCount = 1, minimumArgumentCount = 1, signature = OperatorGeneratorArgumentType.EXPRESSION)
final class ScalarOperatorGenerator_ISEMPTYINTERVAL extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_ISEMPTYINTERVAL instance = new ScalarOperatorGenerator_ISEMPTYINTERVAL();

  static ScalarOperatorGenerator_ISEMPTYINTERVAL getIsemptyintervalInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_ISEMPTYINTERVAL() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Only args[0] is read; it must be a NonScalarOperatorGeneratorExpressionArgument, or the cast
    // throws ClassCastException.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Unary operator, so exactly one type name is accepted, and it must name an interval type.
    if (lTypeNI.size() != 1) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ISEMPTYINTERVAL_I, lTypeNI));
    }

    // Upper-casing lets a name such as intInterval pass the suffix test and be looked up as
    // INTINTERVAL.
    String s_upperCaseTypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString().toUpperCase();

    if (s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        // A type registered under this name that is not an IntervalTypeImplementation would throw
        // ClassCastException, which the catch below does not handle.
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));

        // This implementation is given the whole type implementation, not only its name.
        return new IntervalIsEmptyOperatorImplementation(iti);
      }
      catch (NotFoundException e) {
        // A failed type lookup is rewrapped under the ISEMPTYINTERVAL class name, keeping the
        // original as cause.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ISEMPTYINTERVAL_I, lTypeNI),e);
      }
    }
    // Reached for a single name without the INTERVAL suffix, for example INTEGER.
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ISEMPTYINTERVAL_I, lTypeNI));
  }
}
