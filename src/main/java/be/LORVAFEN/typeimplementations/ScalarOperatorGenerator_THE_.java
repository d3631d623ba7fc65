package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

/**
 * Static helper with a private constructor, not a ScalarOperatorGenerator subclass.
 */
public final class ScalarOperatorGenerator_THE_ {

  public static OperatorImplementation_V0105 getOperatorImplementation(String s_compName, String s_TypeNI) throws NotFoundException {

    try {
      return new THE_OperatorImplementation(TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(s_TypeNI)).getPossrepImplementation(s_compName), s_compName, s_TypeNI);
    }
    catch (NotFoundException e) {
      // The message has the form THE_<component>_<type>, both upper-cased. For example, "x" and
      // "point" give "THE_X_POINT".
      throw new NotFoundException("THE_" + s_compName.toUpperCase() + '_' + s_TypeNI.toUpperCase(), e);
    }
  }

  private ScalarOperatorGenerator_THE_() {
  }
}
