/*
 * Builds the one-operand STARTPOINTOF operator, using one shared generator instance. The
 * expression argument is reduced to its declared type name identifier. The name-based method looks
 * that name up in the type registry as given, and accepts the result only if it is an
 * IntervalTypeImplementation, which it then wraps. Unlike the two-operand interval generators, it
 * neither upper-cases the name nor tests for an "INTERVAL" suffix, so the registry's result
 * decides.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "STARTPOINTOF", maximumArgumentCount = 1, minimumArgumentCount = 1, signature = OperatorGeneratorArgumentType.EXPRESSION)
final class ScalarOperatorGenerator_STARTPOINTOF extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_STARTPOINTOF instance = new ScalarOperatorGenerator_STARTPOINTOF();

  static ScalarOperatorGenerator_STARTPOINTOF getStartpointofInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_STARTPOINTOF() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {
    
    // Any list size other than one, including an empty list, is rejected before an entry is read.
    if (lTypeNI.size() != 1) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.STARTPOINTOF_I, lTypeNI));
    }
    
    // The name is used unchanged, so the lookup key keeps the caller's casing.
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    
    try {
      // A type that exists but is not an IntervalTypeImplementation is reported with a
      // NotFoundException.
      Object typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_TypeNI0));
      if (!(typeImplementation instanceof IntervalTypeImplementation)) {
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.STARTPOINTOF_I, lTypeNI));
      }
      return new IntervalStartPointOfOperatorImplementation((IntervalTypeImplementation) typeImplementation);
    }
    catch (NotFoundException e) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.STARTPOINTOF_I, lTypeNI),e);
    }
  }
}
