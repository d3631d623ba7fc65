/*
 * Page access strategy that opens pages with a SHARED lock whatever mode the caller passes.
 * Releasing a page calls isPrepared on its context, and access checks go through the lock table's
 * tryLock.
 */
package be.LORVAFEN.server;

final class LockActionType extends PageAccessStrategy {
    LockActionType() {
    }

    @Override
    ConcreteSpaceContext openPageForUpdate(IndexedStorageSpace pageSource, int indexId, int pageIndex, Transaction oldTransaction, LockMode lockMode) {
        return ServerEngine.openPageForUpdate(pageSource, indexId, pageIndex, oldTransaction, LockMode.SHARED);
    }

    @Override
    ConcreteSpaceContext openPage(IndexedStorageSpace pageSource, int indexId, int pageIndex, Transaction oldTransaction, LockMode lockMode) {
        return ServerEngine.openPage(pageSource, indexId, pageIndex, oldTransaction, LockMode.SHARED);
    }

    @Override
    void releasePage(ConcreteSpaceContext spaceContext, Transaction oldTransaction) {
        spaceContext.isPrepared(oldTransaction);
    }

    @Override
    LockMode checkAccess(LockTable lockTable, Transaction oldTransaction, ServerVisitor newHolder) {
        return lockTable.tryLock(oldTransaction, newHolder);
    }
}
