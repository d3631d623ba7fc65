/*
 * Strategy behind a LockMode: it converts a mode against a transaction lock table, requests a page
 * lock for a transaction or a client session, and releases a page lock.
 */
package be.LORVAFEN.server;

abstract class LockStrategy {
   
   abstract LockMode convert(TransactionLockTable lockTable, Transaction transaction, EmptyMarker resource);

   abstract CachedBufferPage request(PagedStorageSpace storageSpace, int extent, int pageNumber, Transaction entryTransaction, LockMode entryLockMode);

   abstract void release(CachedBufferPage page, Transaction entryTransaction);
   
   abstract CachedBufferPage request(PagedStorageSpace storageSpace, int extent, int pageNumber, ClientSession entryOwner, LockMode entryLockMode);
}
