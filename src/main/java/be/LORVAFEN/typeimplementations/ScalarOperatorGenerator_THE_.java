/*
 * Builds a THE_ operator for one possrep component of a named type, taking the component's
 * implementation from the type registry. It is a static utility that cannot be instantiated.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

public final class ScalarOperatorGenerator_THE_ {

  public static OperatorImplementation_V0105 getOperatorImplementation(String componentName, String typeName) throws NotFoundException {

    try {
      return new THE_OperatorImplementation(TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeName)).getPossrepImplementation(componentName), componentName, typeName);
    }
    catch (NotFoundException e) {
      // For example, component "x" with type "point" is reported as "THE_X_POINT".
      throw new NotFoundException("THE_" + componentName.toUpperCase() + '_' + typeName.toUpperCase(), e);
    }
  }

  private ScalarOperatorGenerator_THE_() {
  }
}
