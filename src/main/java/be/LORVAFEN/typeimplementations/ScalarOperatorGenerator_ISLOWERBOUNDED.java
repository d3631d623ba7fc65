/*
 * Maps one argument type to an IntervalIsLowerBoundedOperatorImplementation for that interval
 * type, or throws NotFoundException. The argument-based entry point reduces its only argument to a
 * declared type name and delegates to getOperatorImplementationNI. That method checks the name,
 * resolves the type implementation and builds the result from the resolved type's name. One static
 * instance is shared.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * ISLOWERBOUNDED(i): whether interval i has a finite BEGIN.
 */
@OperatorGeneratorCharacteristics(name = "ISLOWERBOUNDED", maximumArgumentCount = 1, minimumArgumentCount = 1, signature = OperatorGeneratorArgumentType.EXPRESSION)
final class ScalarOperatorGenerator_ISLOWERBOUNDED extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_ISLOWERBOUNDED instance = new ScalarOperatorGenerator_ISLOWERBOUNDED();

  static ScalarOperatorGenerator_ISLOWERBOUNDED getIslowerboundedInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_ISLOWERBOUNDED() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Only the first argument is read, and it is cast to
    // NonScalarOperatorGeneratorExpressionArgument; a different kind throws ClassCastException.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Unary operator, so exactly one type name is accepted, and it must name an interval type.
    if (lTypeNI.size() != 1) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ISLOWERBOUNDED_I, lTypeNI));
    }

    // For example intinterval becomes INTINTERVAL, which both passes the suffix test and is the
    // key used for the lookup.
    String s_upperCaseTypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString().toUpperCase();

    if (s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        // If the name is not registered, the resulting NotFoundException goes to the catch below.
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));

        // The implementation receives the type name of the resolved implementation, not the name
        // from the list.
        return new IntervalIsLowerBoundedOperatorImplementation(iti.getTypeName());
      }
      catch (NotFoundException e) {
        // The lookup failure is reported under the ISLOWERBOUNDED class name and kept as cause.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ISLOWERBOUNDED_I, lTypeNI),e);
      }
    }
    // Reached for a single non-interval name such as INTEGER.
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ISLOWERBOUNDED_I, lTypeNI));
  }
}
