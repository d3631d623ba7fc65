/*
 * Listener contract; Transaction.finish calls onCompleted on each registered listener.
 */
package be.LORVAFEN.server;

interface TransactionListener {
  
  boolean acquireSharedLock(Transaction aTransaction);
  
  void onCompleted(Transaction aTransaction);
  
  void acquireExclusiveLock(Transaction aTransaction);
}
