/*
 * Page access strategy that opens pages, for reading or for update, by delegating directly to
 * ServerEngine. Releasing a page or checking access always fails with DbmsException 162 and no
 * arguments.
 */
package be.LORVAFEN.server;

final class ReadOnlyAccessMode extends PageAccessStrategy {

	final ConcreteSpaceContext openPage(IndexedStorageSpace iss, int pageId, int spaceId, Transaction tx, LockMode mode) {
		return ServerEngine.openPage(
			iss,
			pageId,
			spaceId,
			tx,
			mode);
	}
	
	final ConcreteSpaceContext openPageForUpdate(IndexedStorageSpace iss, int pageId, int spaceId, Transaction tx, LockMode mode) {
		return ServerEngine.openPageForUpdate(
			iss,
			pageId,
			spaceId,
			tx,
			mode);
	}
	
	final void releasePage(ConcreteSpaceContext ar, Transaction tx) {
		throw new DbmsException(162L, new String [] {});		
	}
	
	final LockMode checkAccess(LockTable tlm, Transaction tx, ScanHint hint) {
		throw new DbmsException(162L, new String [] {});		
	}	
}
