/*
 * Lock strategy that passes page requests from transactions and client sessions straight to
 * ServerEngine.requestPage. It keeps the caller's requested lock mode. Releasing a page and
 * converting a lock are not supported and always throw DbmsRuntimeException code 162.
 */
package be.LORVAFEN.server;

/**
 * A server engine strategy switch which provides the specific implementation for "server engine" algorithms.<br>
 */
final class ServerEngineDelegate extends LockStrategy
{
	@Override
	CachedBufferPage request(PagedStorageSpace aPagingStrategyResource, int anExtent, int aPageNumber, Transaction aSession, LockMode aRequestedLockMode)
	{
		// The requested mode is forwarded unchanged; DefaultEngineStrategy substitutes the
		// session's own mode here.
		return ServerEngine.requestPage(aPagingStrategyResource, anExtent, aPageNumber, aSession, aRequestedLockMode);
	}

	@Override
	CachedBufferPage request(PagedStorageSpace aPagingStrategyResource, int anExtent, int aPageNumber, ClientSession aSession, LockMode aRequestedLockMode)
	{
		return ServerEngine.requestPage(aPagingStrategyResource, anExtent, aPageNumber, aSession, aRequestedLockMode);
	}

	@Override
	void release(CachedBufferPage aCachedBufferPage, Transaction aSession)
	{
		throw new DbmsRuntimeException(162L, new String[0]);
	}
	
	@Override
	LockMode convert(TransactionLockTable aTransactionLockTable, Transaction aSession, EmptyMarker aIndicator)
	{
		throw new DbmsRuntimeException(162L, new String[0]);
	}
	
}
