/*
 * A lock strategy whose page requests always ask ServerEngine for LockMode.EXCLUSIVE_MODE,
 * ignoring the lock mode the caller passes. release acts on the page within the given transaction.
 * convert is answered by a read acquisition on the transaction lock table for the subject, and the
 * mode that call returns is passed back.
 */
package be.LORVAFEN.server;

final class UpdatableCursorFactory extends LockStrategy{

	@Override
	CachedBufferPage request(PagedStorageSpace storageSpace, int extent, int page, ClientSession transaction,LockMode lockStrengthOnCommittedPage) {
		return ServerEngine.requestPage(storageSpace, extent, page, transaction, LockMode.EXCLUSIVE_MODE);
	}
	
	@Override
	CachedBufferPage request(PagedStorageSpace storageSpace, int extent, int page, Transaction context,LockMode lockStrengthOnCommittedPage) {
		return ServerEngine.requestPage(storageSpace, extent, page, context, LockMode.EXCLUSIVE_MODE);
	}

	@Override
	void release(CachedBufferPage page, Transaction context) {
		// Releasing takes the page's exclusive lock within the given context.
		page.acquireExclusiveLock(context);
	}
	
	@Override
	LockMode convert(TransactionLockTable transactionLockManager, Transaction context, EmptyMarker subject) {
		return transactionLockManager.acquireRead(context, subject);
	}

}
