package be.LORVAFEN.server;

import java.util.LinkedList;

/**
 * One committed transaction read back from a journal: its entries (one JournalEntry per
 * statement) and the time it was fetched.
 */
final class JournalTransaction {

	private final LinkedList entries;
	private final long timestamp;

	/**
	 * The list is stored as given and handed out by getEntries, so changes made to it by anyone
	 * show through in this object.
	 */
	JournalTransaction(LinkedList entries, long timestamp) {
		this.entries = entries;
		this.timestamp = timestamp;
	}

	final LinkedList getEntries() {
		return entries;
	}

	final long getTimestamp() {
		return timestamp;
	}
}
