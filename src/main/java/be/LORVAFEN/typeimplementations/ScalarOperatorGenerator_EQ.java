/*
 * Builds the EQ implementation for two arguments of one scalar type. The names must be equal as
 * name identifiers, and TypeDeclaration.isScalarType must accept the first. The result is a
 * ScalarEqualityOperatorImplementation built from the getTypeName of the implementation that
 * TypeImplementationsManager finds for that name. The string passed on therefore comes from the
 * registered implementation rather than from the argument list. getOperatorImplementation supplies
 * the two expression argument type names.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * EQ(a,b) for two values of one scalar type, compared by their encodings.
 */
@OperatorGeneratorCharacteristics(name = "EQ", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_EQ extends ScalarOperatorGenerator {

  // Sole instance, created eagerly and returned by getEqInstance.
  private static ScalarOperatorGenerator_EQ instance = new ScalarOperatorGenerator_EQ();

  static ScalarOperatorGenerator_EQ getEqInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_EQ() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Reads args[0] and args[1] with direct casts, so two expression arguments must be passed.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // Exactly two identical scalar type names are required. Relations and tuples have their own
    // EQ_RELATION_RELATION and EQ_TUPLE_TUPLE, found by class name before this generator.
    if (lTypeNI.size() == 2 && ((NameIdentifier)lTypeNI.get(0)).equalsNameIdentifier((NameIdentifier)lTypeNI.get(1))
        && TypeDeclaration.isScalarType((NameIdentifier)lTypeNI.get(0))) {
      try {
        // The name is looked up as given, without the upper-casing used by the interval
        // generators. A failed lookup is rethrown under the EQ class name with the original
        // exception as the cause.
        return new ScalarEqualityOperatorImplementation(TypeImplementationsManager.getInstance().getTypeImplementation((NameIdentifier)lTypeNI.get(0)).getTypeName());
      }
      catch (NotFoundException e) {
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.EQ_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.EQ_I, lTypeNI));
  }
}
