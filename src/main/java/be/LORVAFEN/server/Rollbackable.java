package be.LORVAFEN.server;

/**
 * Something whose changes can be undone.
 */
interface Rollbackable {
	/*
	 * Undoes the changes.
	 */
	void rollback();
}
