/*
 * Relvar assignment command that differs from its base only in isDistinct returning true, with one
 * shared instance serving every caller.
 */
package be.LORVAFEN.server;

final class DistinctOperation extends AbstractRelvarAssignment {

///////////////////////////////////////////////////////////////////////////////
	private static CommandHandler instance = new DistinctOperation();
	static CommandHandler getInstance() {
		return instance;
	}
	private DistinctOperation() {}
///////////////////////////////////////////////////////////////////////////////
	
	boolean isDistinct() {
		return true;
	}
  
}
