package be.LORVAFEN.server;

/**
 * A lock strategy that requests pages with the context's lock mode and releases nothing.
 */
final class ServerResultFactory extends LockStrategy {

	@Override
	CachedBufferPage request(
		PagedStorageSpace a_storage, int a_extent, int a_pageNumber,
		Transaction a_context, LockMode aLevel) {
		// The aLevel argument is ignored; the page is always requested with the context's own lock
		// mode.
		return ServerEngine.requestPage(
			a_storage, a_extent, a_pageNumber, a_context, a_context.getLockMode());
	}

	@Override
	CachedBufferPage request(PagedStorageSpace a_storage, int a_extent, int a_pageNumber,
		ClientSession a_session, LockMode a_lockMode) {
		// The a_lockMode argument is ignored; the session's own lock mode is used.
		return ServerEngine.requestPage(
			a_storage, a_extent, a_pageNumber, a_session, a_session.getLockMode());
	}

	@Override
	void release(CachedBufferPage a_page, Transaction a_context) {
		/*
		 * Nothing is released here.
		 */
	}

	@Override
	LockMode convert(TransactionLockTable table, Transaction a_user, EmptyMarker a_temporary) {
		/*
		 * Always the void lock mode.
		 */
		return LockMode.VOID_MODE;
	}
}
