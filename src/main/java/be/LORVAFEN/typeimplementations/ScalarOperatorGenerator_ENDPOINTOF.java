/*
 * Builds the ENDPOINTOF implementation for a single interval type. Its one type name, upper-cased,
 * must end with INTERVAL. getOperatorImplementation takes the first expression argument's type
 * name and passes it on as a one-element list to getOperatorImplementationNI. That method looks up
 * the IntervalTypeImplementation under the upper-cased name and wraps it in an
 * IntervalEndPointOfOperatorImplementation. Any refusal is a NotFoundException for ENDPOINTOF and
 * the given type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * ENDPOINTOF(i): the last value of interval i.
 */
@OperatorGeneratorCharacteristics(name = "ENDPOINTOF", maximumArgumentCount = 1, minimumArgumentCount = 1, signature = OperatorGeneratorArgumentType.EXPRESSION)
final class ScalarOperatorGenerator_ENDPOINTOF extends ScalarOperatorGenerator {

  /**
   * Eagerly built sole instance, exposed through getEndpointofInstance.
   */
  private static ScalarOperatorGenerator_ENDPOINTOF instance = new ScalarOperatorGenerator_ENDPOINTOF();

  static ScalarOperatorGenerator_ENDPOINTOF getEndpointofInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_ENDPOINTOF() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Only args[0] is read, and it is cast directly, so one expression argument is expected.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Unary operator, so exactly one type name is accepted, and it must name an interval type.
    if (lTypeNI.size() != 1) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ENDPOINTOF_I, lTypeNI));
    }

    // Upper-casing lets lower-case or mixed-case spellings pass the suffix test, and makes the
    // lookup below use the upper-case name.
    String s_upperCaseTypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString().toUpperCase();

    if (s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      try {
        IntervalTypeImplementation iti = (IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_upperCaseTypeNI0));

        return new IntervalEndPointOfOperatorImplementation(iti);
      }
      catch (NotFoundException e) {
        // A missing type implementation becomes an ENDPOINTOF NotFoundException that keeps the
        // cause.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ENDPOINTOF_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.ENDPOINTOF_I, lTypeNI));
  }
}
