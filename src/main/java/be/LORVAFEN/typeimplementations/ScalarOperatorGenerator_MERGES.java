/*
 * Builds the MERGES operator for two operands of the same interval type, using one shared
 * generator instance. It does not wrap a type implementation itself. Instead it asks the operator
 * manager for the OVERLAPS and MEETS implementations on the same type list and combines them with
 * the upper-cased type name. MERGES is therefore found only when both of those are found as well.
 * Otherwise a NotFoundException names MERGES and the type list.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

@OperatorGeneratorCharacteristics(name = "MERGES", maximumArgumentCount = 2, minimumArgumentCount = 2, signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
final class ScalarOperatorGenerator_MERGES extends ScalarOperatorGenerator {

  private static ScalarOperatorGenerator_MERGES instance = new ScalarOperatorGenerator_MERGES();

  static ScalarOperatorGenerator_MERGES getMergesInstance() {
    return instance;
  }

  private ScalarOperatorGenerator_MERGES() {
  }

  @Override
  public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) throws NotFoundException {

    // Each argument must be a NonScalarOperatorGeneratorExpressionArgument, or the cast fails.
    return getOperatorImplementationNI(MyLinkedList.createList(new NameIdentifier[] {((NonScalarOperatorGeneratorExpressionArgument) args[0]).getTypeDeclaration().getTypeNameIdentifier(), ((NonScalarOperatorGeneratorExpressionArgument) args[1]).getTypeDeclaration().getTypeNameIdentifier()}));
  }

  @Override
  @SuppressWarnings("rawtypes")
public OperatorImplementation_V0105 getOperatorImplementationNI(List lTypeNI) throws NotFoundException {

    if (lTypeNI.size() != 2) {
      throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MERGES_I, lTypeNI));
    }
    
    String s_TypeNI0 = ((NameIdentifier)lTypeNI.get(0)).getString();
    String s_upperCaseTypeNI0 = s_TypeNI0.toUpperCase();
    // The names must match ignoring case, and the first must end in "INTERVAL" once upper-cased.
    // Any other pair skips to the final throw, which has no cause.
    if (s_TypeNI0.equalsIgnoreCase(((NameIdentifier)lTypeNI.get(1)).getString()) && s_upperCaseTypeNI0.endsWith("INTERVAL")) {
      
      try {
        // The list is passed on exactly as received. OVERLAPS is fetched before MEETS, so when
        // both are missing, the chained cause reports OVERLAPS.
        IntervalOverlapsOperatorImplementation overlaps = (IntervalOverlapsOperatorImplementation) OperatorImplementationsManager.getInstance().getOperatorImplementation(OPERATORNAMES.OVERLAPS_I, lTypeNI);
        IntervalMeetsOperatorImplementation meets = (IntervalMeetsOperatorImplementation)OperatorImplementationsManager.getInstance().getOperatorImplementation(OPERATORNAMES.MEETS_I, lTypeNI);
        // The type name is passed upper-cased, so "date_interval" arrives as "DATE_INTERVAL".
        return new IntervalMergesOperatorImplementation(s_upperCaseTypeNI0,overlaps,meets);
      }
      catch (NotFoundException e) {
        throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MERGES_I, lTypeNI),e);
      }
    }
    throw new NotFoundException(OperatorImplementationsManager.getFullImplementingClassName(OPERATORNAMES.MERGES_I, lTypeNI));
  }
}
