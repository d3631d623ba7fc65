/*
 * Builds the CHOOSE implementation for three argument types. The first must be the BOOLEAN type
 * name, and the second and third must be equal name identifiers. The result is a
 * ChooseOperatorImplementation built from the string of the second name. Expression arguments
 * arrive through getOperatorImplementation, which passes their three type names, in order, to
 * getOperatorImplementationNI.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * CHOOSE(c,a,b): a when the BOOLEAN c is TRUE, else b; a and b have one type.
 */
@OperatorGeneratorCharacteristics(name = "CHOOSE", maximumArgumentCount = 3, minimumArgumentCount = 3, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_CHOOSE extends ScalarOperatorGenerator {

  // Sole instance, created at class load and handed out by getChooseInstance.
  private static ScalarOperatorGenerator_CHOOSE instance = new ScalarOperatorGenerator_CHOOSE();

  static ScalarOperatorGenerator_CHOOSE getChooseInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_CHOOSE() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    // Reads args[0] to args[2] directly, so three expression arguments are expected.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[2]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    // No type lookup happens here, so no inner NotFoundException can arise. For example, (BOOLEAN,
    // T, T) yields an implementation for T, while (BOOLEAN, T, U), (T, T, T) or a list of two
    // names throws.
    if (lTypeNI.size() == 3 && ((NameIdentifier)lTypeNI.get(0)).equalsNameIdentifier(TYPENAMES.BOOLEAN_I)
        && ((NameIdentifier)lTypeNI.get(1)).equalsNameIdentifier((NameIdentifier)lTypeNI.get(2))) {
      return new ChooseOperatorImplementation(((NameIdentifier)lTypeNI.get(1)).getString());
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.CHOOSE_I, lTypeNI));
  }
}
