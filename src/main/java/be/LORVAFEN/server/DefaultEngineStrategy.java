package be.LORVAFEN.server;

/**
 * Lock strategy that ignores the requested lock mode and always uses the session's mode.
 */
final class DefaultEngineStrategy extends LockStrategy
{
	@Override
	CachedBufferPage request(PagedStorageSpace aPagingStrategyResource, int anExtent, int aPageNumber, ClientSession aSession, LockMode aRequestedLockMode)
	{
		// The session's own lock mode is used instead of the requested one.
		return ServerEngine.requestPage(aPagingStrategyResource, anExtent, aPageNumber, aSession, aSession.getLockMode());
	}

	@Override
	CachedBufferPage request(PagedStorageSpace aPagingStrategyResource, int anExtent, int aPageNumber, Transaction aSession, LockMode aRequestedLockMode)
	{
		// The session's own lock mode is used instead of the requested one.
		return ServerEngine.requestPage(aPagingStrategyResource, anExtent, aPageNumber, aSession, aSession.getLockMode());
	}

	@Override
	void release(CachedBufferPage aCachedBufferPage, Transaction aSession)
	{
		// Releasing is left to the page itself, for the given session.
		aCachedBufferPage.onCompleted(aSession);
	}

	@Override
	LockMode convert(TransactionLockTable aTransactionLockTable, Transaction aSession, EmptyMarker aIndicator)
	{
		// Conversion always acquires a write lock in the transaction lock table.
		return aTransactionLockTable.acquireWrite(aSession, aIndicator);
	}
	
}
