/*
 * Waits on a transaction; Transaction.finish calls wakeUp on each registered waiter.
 */
package be.LORVAFEN.server;

interface Waiter {
  
  void wakeUp();
  
  Transaction getTransaction();
}
