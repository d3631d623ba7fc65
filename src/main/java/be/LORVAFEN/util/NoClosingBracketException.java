/*
 * Checked exception that carries a message only; WaarListFactory catches it from BracketParser
 * calls.
 */
package be.LORVAFEN.util;

public class NoClosingBracketException extends Exception {

	   private static final long serialVersionUID = -1131765183803562557L;


	   public NoClosingBracketException(String s)
	   {
	      super(s);
	   }
}
