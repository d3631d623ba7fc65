package be.LORVAFEN.server;

/** 
 * Enumeration of the supported lock modes. Each lock mode delegates the
 * request, the release and the conversion of a lock to its strategy.
 */
final class LockMode {
   
   /**
    * Codes run from 1 to 5 and must stay in the order of LOCK_MODE_NAMES, because toString indexes
    * that array with code - 1.
    */
   private static final int SHARED = 1;
   private static final int EXCLUSIVE = 2;
   private static final int SHARED_INTENT = 3;
   private static final int EXCLUSIVE_INTENT = 4;
   private static final int VOID = 5;
   static final LockMode SHARED_MODE = new LockMode(SHARED,
				    new DefaultEngineStrategy());
   static final LockMode SHARED_INTENT_MODE = new LockMode(SHARED_INTENT,
						    new ServerEngineDelegate());
   static final LockMode EXCLUSIVE_MODE = new LockMode(EXCLUSIVE,
						       new UpdatableCursorFactory());
   static final LockMode EXCLUSIVE_INTENT_MODE = new LockMode(
										EXCLUSIVE_INTENT,
										new ReadOnlyCursorFactory());
   static final LockMode VOID_MODE = new LockMode(VOID,
						  new ServerResultFactory());
   private static final String[] LOCK_MODE_NAMES = {
      "Shared",
      "Exclusive",
      "SharedIntent",
      "ExclusiveIntent",
      "Void"
   };
   
   private LockStrategy strategy;
   private int code;

   /**
    * Private, so the five constants above are the only instances ever created.
    */
   private LockMode(int code, LockStrategy strategy) {
      this.code = code;
      this.strategy = strategy;
   }

   /** 
    * Releases a lock for a specified transaction.
    */
   void release(CachedBufferPage page, Transaction entryTransaction) {
      strategy.release(page, entryTransaction);
   }

   /** 
    * Requests a lock for a specified transaction.
    * @return The cached buffer page entry that is locked
    */
   CachedBufferPage request(PagedStorageSpace storageSpace, int extent, int pageNumber, Transaction entryTransaction, LockMode entryLockMode) {
      return strategy.request(storageSpace, extent, pageNumber, entryTransaction, entryLockMode);
   }

   /** 
    * Requests a lock for a specified owner.
    * @return The cached buffer page entry that is locked
    */
   CachedBufferPage request(PagedStorageSpace storageSpace, int extent, int pageNumber, ClientSession entryOwner, LockMode entryLockMode) {
      return strategy.request(storageSpace, extent, pageNumber, entryOwner, entryLockMode);
   }
   
   /**
    * Two modes are equal exactly when their codes match, which keeps hashCode, returning the code,
    * consistent.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj instanceof LockMode)
	 return code == ((LockMode) obj).code;
      else
	 return false;
   }

   /** 
    * Returns the lock type as a string (debugging support routine).
    */
   @Override
   public String toString() {
      // Code 1 gives index 0, "Shared". A code outside 1 to 5 would throw
      // ArrayIndexOutOfBoundsException.
      return LOCK_MODE_NAMES[code - 1];
   }

   /** 
    * Returns the hash code for a specified lock type.
    */
   @Override
   public int hashCode() {
      return code;
   }

   /** 
    * Converts this lock mode by means of its strategy.
    * @return A converted lock type
    */
   LockMode convert(Transaction transaction, TransactionLockTable lockTable, EmptyMarker resource) {
      // The strategy takes the table first and the transaction second, the reverse of this
      // method's parameter order.
      return strategy.convert(lockTable, transaction,
			      resource);
   }
}
