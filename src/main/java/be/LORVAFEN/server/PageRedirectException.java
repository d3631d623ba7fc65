package be.LORVAFEN.server;

/**
 * Raised while descending a B-tree when the page searched for has been split or moved: the
 * search continues on the page this exception carries.
 */
final class PageRedirectException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 3188264570915386612L;

	private final CachedBufferPage redirectPage;

	PageRedirectException(CachedBufferPage redirectPage) {
		this.redirectPage = redirectPage;
	}

	final CachedBufferPage getRedirectPage() {
		return redirectPage;
	}
}
