/*
 * Checked exception whose message names the character at pos in s; pos must be a valid index of s,
 * or building the message throws StringIndexOutOfBoundsException.
 */
package be.LORVAFEN.util;

public class InvalidEscapedCharacterException extends Exception {
   private static final long serialVersionUID = -4107145637648081039L;

   public InvalidEscapedCharacterException(int pos, String s) {
      super("Invalid character " + s.charAt(pos) + " at position " + pos + " in " + s);
   }
}
