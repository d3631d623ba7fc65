/*
 * Checked exception that carries a cached buffer page, which the catcher reads back through
 * getResult.
 */
package be.LORVAFEN.server;

final class WaitResultException extends Exception {

	private static final long serialVersionUID = 8419446443409817257L;
	private CachedBufferPage result;

   WaitResultException(CachedBufferPage foundLeaf) {
      result = foundLeaf;
   }

   CachedBufferPage getResult() {
      return result;
   }
}
