/*
 * Builds the CONTAINSPOINT implementation for an interval type paired with a point type. The
 * upper-cased first name must equal what
 * IntervalTypeImplementation.getCorrespondingIntervalTypeName returns for the upper-cased second
 * name. The interval type implementation is then looked up under the first name and wrapped in an
 * IntervalContainsPointOperatorImplementation. Unlike the two-interval generators, the two names
 * are expected to differ, and no INTERVAL suffix test is made here. Failures are
 * NotFoundExceptions for CONTAINSPOINT.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * CONTAINSPOINT(i,p): whether interval i holds the point p of its base type.
 */
@OperatorGeneratorCharacteristics(name = "CONTAINSPOINT", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_CONTAINSPOINT extends ScalarOperatorGenerator {

  // Single eager instance, returned by getContainspointInstance; the private constructor blocks
  // creation by other classes.
  private static ScalarOperatorGenerator_CONTAINSPOINT instance = new ScalarOperatorGenerator_CONTAINSPOINT();

  static ScalarOperatorGenerator_CONTAINSPOINT getContainspointInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_CONTAINSPOINT() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Casts args[0] and args[1] directly, so an interval expression and a point expression must be
    // passed, in that order.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Exactly two names are required, since get(0) and get(1) are read next.
    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CONTAINSPOINT_I, lTypeNI));
    }

    // The first name is upper-cased once and reused. The second is upper-cased inline before it is
    // mapped, so both inputs enter the comparison in upper case.
    String s_upperCaseTypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString().toUpperCase();

    // The first type must be an interval type over the type of the point.
    if (s_upperCaseTypeNI0.equals(IntervalTypeImplementation.getCorrespondingIntervalTypeName(((NameIdentifier)lTypeNI.get(1)).getString().toUpperCase()))) {
      try {
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));

        return new IntervalContainsPointOperatorImplementation(iti);
      }
      catch (NotFoundException e) {
        // A failed lookup of the interval type is reported under the CONTAINSPOINT class name,
        // with the original exception as the cause.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CONTAINSPOINT_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CONTAINSPOINT_I, lTypeNI));
  }
}
