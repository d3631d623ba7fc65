package be.LORVAFEN.server;

import java.util.LinkedList;

/**
 * A committed transaction read back from a journal file: its statements (JournalEntry objects,
 * in the order they were written) and the timestamp of the record that returned it.
 */
final class JournalTransaction {

	private final LinkedList entries;

	private final long timestamp;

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
