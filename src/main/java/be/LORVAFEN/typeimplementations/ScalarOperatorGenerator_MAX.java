package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;
import java.util.List;

/**
 * MAX(a,b): the later of two values of an ordered type; as an aggregation its identity element is the FIRST value of the type, if any.
 */
@OperatorGeneratorCharacteristics(name = "MAX", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_MAX extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_MAX instance = new ScalarOperatorGenerator_MAX();

  static ScalarOperatorGenerator_MAX getMaxInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_MAX() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Exactly two identical type names are required; the type must have a GT operator.
    if (lTypeNI.size() == 2 && ((NameIdentifier)lTypeNI.get(0)).equalsNameIdentifier((NameIdentifier)lTypeNI.get(1))) {
      // Stays null when the type has no FIRST operator, and is passed on as null.
      OperatorImplementation_V0104 identityOperator = null;

      // The name is built with string concatenation, which calls the identifier's toString(), not
      // getString() as the interval generators use.
      try {
        // This is an optional zero-argument operator named "FIRST" joined to the type identifier.
        identityOperator = OperatorImplementationsManager.getInstance().getOperatorImplementation(NameIdentifier.get("FIRST" + ((NameIdentifier)lTypeNI.get(0))), new LinkedList());
      }
      catch (NotFoundException nfe) {
        // no FIRST operator for this type; continue without it
      }

      try {
        // GT is mandatory while FIRST was optional; only a missing GT makes MAX fail.
        return new BinaryMaxOperatorImplementation(OperatorImplementationsManager.getInstance().getOperatorImplementation(OPERATORNAMES.GT_I, lTypeNI), identityOperator);
      }
      catch (NotFoundException e) {
        // Rethrown under the MAX name, keeping the GT failure as cause.
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MAX_I, lTypeNI),e);
      }
    }
    // Reached for a count other than two or differing type names, before any lookup.
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MAX_I, lTypeNI));
  }
}
