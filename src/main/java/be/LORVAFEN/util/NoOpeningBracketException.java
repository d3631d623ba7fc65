/*
 * Checked exception that carries a message only; WaarListFactory catches it from BracketParser
 * calls.
 */
package be.LORVAFEN.util;

public class NoOpeningBracketException extends Exception {

	   private static final long serialVersionUID = -718487446564468768L;


	   public NoOpeningBracketException(String s)
	   {
	      super(s);
	   }
}
