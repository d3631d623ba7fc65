/*
 * Version 1.0 DumpDB request that always binds to the single DumpDBMessageTypeV1_0 instance, so
 * callers pass only the field values.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;

final class DumpDBMessageV1_0 extends DumpDBMessage {
	DumpDBMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, FileNameIdentifier fileName, DumpFileOption dumpFileOption) {
		super(DumpDBMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, fileName, dumpFileOption);
	}
}
