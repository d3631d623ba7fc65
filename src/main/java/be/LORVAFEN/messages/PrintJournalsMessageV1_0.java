/*
 * Version 1.0 print-journals message, public, and bound to the one shared V1_0 type that reads and
 * writes it.
 */
package be.LORVAFEN.messages;

import java.util.Date;

public final class PrintJournalsMessageV1_0 extends PrintJournalsMessage {
	
	PrintJournalsMessageV1_0(String relvarName, Date from, Date to, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(relvarName, from, to, PrintJournalsMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);
	}
}
