/*
 * Abstract contract for opening pages by extent and page offset, for reading or for update,
 * releasing them, and deciding the access mode for a request.
 */
package be.LORVAFEN.server;

abstract class PageAccessStrategy {
    abstract ConcreteSpaceContext openPage(PageSource pageSource, int extentOffset, int pageOffset, SessionState ss, AccessMode mode);

    abstract ConcreteSpaceContext openPageForUpdate(PageSource pageSource, int extentOffset, int pageOffset, SessionState ss, AccessMode mode);

    abstract void releasePage(ConcreteSpaceContext ctx, SessionState ss);

    abstract AccessMode checkAccess(AccessRequest ar, SessionState ss, AccessOptions ao);
}
