package be.LORVAFEN.util;

/**
 * The escape character ends the text, so the character it should escape is missing.
 */
public class MissingEscapedCharacterException extends Exception {
   /**
    * Kept fixed so serialized instances stay compatible when the class is recompiled.
    */
   private static final long serialVersionUID = 5410763218937206441L;

   /**
    * pos is the position of the escape character in s.
    */
   public MissingEscapedCharacterException(int pos, String s) {
      super("Missing escaped character after position " + pos + " in " + s);
   }
}
