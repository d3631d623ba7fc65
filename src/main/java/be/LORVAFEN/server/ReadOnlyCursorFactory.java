/*
 * A lock strategy that passes page requests straight to ServerEngine.requestPage with the caller's
 * lock mode unchanged, for both a ClientSession and a Transaction. release and convert are not
 * supported and throw DbmsRuntimeException with code 162 and no message arguments.
 */
package be.LORVAFEN.server;

final class ReadOnlyCursorFactory extends LockStrategy{

	@Override
	CachedBufferPage request(PagedStorageSpace storageSpace, int extentMask, int page, ClientSession transaction,LockMode lockStrengthOnCommittedPage) {
		return ServerEngine.requestPage(storageSpace, extentMask, page, transaction, lockStrengthOnCommittedPage);
		
	}
	
	@Override
	CachedBufferPage request(PagedStorageSpace storageSpace, int extentMask, int page, Transaction context,LockMode lockStrengthOnCommittedPage) {
		return ServerEngine.requestPage(storageSpace, extentMask, page, context, lockStrengthOnCommittedPage);
		
	}

	@Override
	void release(CachedBufferPage page, Transaction context) {
		throw new DbmsRuntimeException(162L, new String[0]);
	}
	
	@Override
	LockMode convert(TransactionLockTable transactionLockManager, Transaction context, EmptyMarker subject) {
		throw new DbmsRuntimeException(162L, new String[0]);
	}

}
