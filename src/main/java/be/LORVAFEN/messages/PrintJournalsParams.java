/*
 * Holds the relvar name and the from and to dates of a print-journals request as read-only values,
 * all set once by the constructor.
 */
package be.LORVAFEN.messages;

import java.util.Date;

/**
 * Holds the parameters in a <code>Do</code> <code>PrintJournals</code> Tutorial D command.
 */
public class PrintJournalsParams extends MessageParams {
	private Date toDate;

	private Date fromDate;

	private String relvarName;

	/**
	 * Stores each argument as given, with no null check and no check that from precedes to.
	 */
	public PrintJournalsParams(String relvarName, Date fromDate, Date toDate) {
		this.relvarName = relvarName;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public final Date getFrom() {
		return fromDate;
	}

	public final String getRelvarName() {
		return relvarName;
	}

	public final Date getTo() {
		return toDate;
	}
}
