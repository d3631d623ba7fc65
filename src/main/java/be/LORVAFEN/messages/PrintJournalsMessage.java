/*
 * Base for print-journals messages, adding a relvar name and a from and a to date to the common
 * user and signature header.
 */
package be.LORVAFEN.messages;

import java.util.Date;

public abstract class PrintJournalsMessage extends ExecuteCompiledMonitorCommandMessage {
	
	PrintJournalsMessage(String relvarName, Date from, Date to, PrintJournalsMessageType messageType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(messageType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);

		this.relvarName = relvarName;
		this.to = to;
		this.from = from;
	}
	
	/**
	 * Package-private, unlike the date getters, so only code in this package reads the relvar
	 * name, as the V1_0 write does.
	 */
	final String getRelvarName() {
		return relvarName;
	}
	
	private String relvarName;
	
	public final Date getTo() {
		return to;
	}
	
	private Date to;
	
	public final Date getFrom() {
		return from;
	}
	
	private Date from;

}
