/*
 * Singleton registry of every server message type. The constructor puts each type's singleton into
 * a TreeMap keyed by type ID and message version, then sets the package's LorvaFen version.
 * Lookups either match an exact message version or pick the newest message version whose supported
 * LorvaFen version is not newer than the one requested, and throw NotFoundException when none
 * fits.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Version;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class ServerMessageTypes {

	public static ServerMessageTypes getInstance() {
		return instance;
	}

	private ServerMessageTypes() {
		register(ConstraintViolatedErrorMessageTypeV1_0.getInstance());
		register(NonLorvaFenErrorMessageTypeV1_0.getInstance());
		register(NonLorvaFenErrorMessageTypeV1_1.getInstance());
		register(LorvaFenErrorMessageTypeV1_0.getInstance());
		register(LorvaFenErrorMessageTypeV1_1.getInstance());
		register(ClientAuthenticationMessageTypeV1_0.getInstance());
		register(ClientHelloMessageTypeV1_0.getInstance());
		register(CommitRollbackMessageTypeV1_0.getInstance());
		register(CommitRollbackMessageTypeV1_1.getInstance());
		register(EndConnectionMessageTypeV1_0.getInstance());
		register(EndTransactionMessageTypeV1_0.getInstance());
		register(EndTransactionMessageTypeV1_1.getInstance());
		register(ExecuteDMLMessageTypeV1_0.getInstance());
		register(ExecuteAssignmentMessageTypeV1_0.getInstance());
		register(ExecuteQueryMessageTypeV1_0.getInstance());
		register(ExecuteMonitorCommandMessageTypeV1_0.getInstance());
		register(StartSubTransactionMessageTypeV1_0.getInstance());
		register(StartTransactionMessageTypeV1_0.getInstance());
		register(StartTransactionMessageTypeV1_1.getInstance());
		register(StartTransactionMessageTypeV1_2.getInstance());
		register(StartTransactionMessageTypeV1_3.getInstance());
		register(AuthenticationOKMessageTypeV1_0.getInstance());
		register(CommittedMessageTypeV1_0.getInstance());
		register(DmlExecutedMessageTypeV1_0.getInstance());
		register(ServerHelloMessageTypeV1_0.getInstance());
		register(TransactionEndedMessageTypeV1_0.getInstance());
		register(TransactionStartedMessageTypeV1_0.getInstance());
		register(TransactionStartedMessageTypeV1_1.getInstance());
		register(DBVerifyMessageTypeV1_0.getInstance());
		register(DumpDBMessageTypeV1_0.getInstance());
		register(FilePoolMessageTypeV1_0.getInstance());
		register(GetTypeImplementationMessageTypeV1_0.getInstance());
		register(GetOperatorImplementationMessageTypeV1_0.getInstance());
		register(HotRestartMessageTypeV1_0.getInstance());
		register(KillConnectionMessageTypeV1_0.getInstance());
		register(LuwsMessageTypeV1_0.getInstance());
		register(MemoryMessageTypeV1_0.getInstance());
		register(RelvarPoolMessageTypeV1_0.getInstance());
		register(ShutDownMessageTypeV1_0.getInstance());
		register(SpaceCalcMessageTypeV1_0.getInstance());
		register(StatisticsMessageTypeV1_0.getInstance());
		register(BackupMessageTypeV1_0.getInstance());
		register(PrintJournalsMessageTypeV1_0.getInstance());
		// Set after the registrations; getServerMessageType uses it as the default requested
		// version.
		thisPackagesLorvaFenVersion = Version.ONE_FIVE;
	}

	public ServerMessageType getServerMessageType(int messageTypeID) throws NotFoundException {
		return getServerMessageTypeForLorvaFenVersion(messageTypeID, thisPackagesLorvaFenVersion);
	}

	public ServerMessageType getServerMessageTypeForMessageVersion(int messageTypeID, int version) throws NotFoundException {
		// Uses the same packing as register: type ID 3 with version 257 gives key (3 << 32) | 257
		// = 12884902145.
		Long key = new Long((((long)messageTypeID) << 32) | version);

		// Only the exact ID and version pair matches; other versions of the same ID are not
		// considered.
		if (!messageTypes.containsKey(key)) {
			throw new NotFoundException();
		}

		return (ServerMessageType) messageTypes.get(key);
	}

	public ServerMessageType getServerMessageTypeForLorvaFenVersion(int messageTypeID, Version requestedLorvaFenVersion) throws NotFoundException {
		// The range covers every version of this ID. subMap includes lowKey and excludes highKey,
		// and its values come back in ascending key order, which means by message version.
		Long lowKey = new Long(((long)messageTypeID) << 32);
		Long highKey = new Long((((long)messageTypeID) << 32) | 0xFFFFFFFFL);
		Collection messageTypesForMessageTypeID = messageTypes.subMap(lowKey, highKey).values();
		ServerMessageType currentlyFoundServerMessageType = null;
		boolean keepSearching = true;

		// Types are ordered by message version; keep the last one not newer than the requested LorvaFen version
		for (Iterator i = messageTypesForMessageTypeID.iterator(); i.hasNext() && keepSearching; ) {
			ServerMessageType serverMessageType = (ServerMessageType) i.next();

			// compareTo below 1 means not newer than requested. Stopping at the first newer entry
			// relies on supported versions rising with message version: given entries A, not newer
			// than requested, and B, newer, A is kept and the loop halts at B.
			if (serverMessageType.getSupportedVersion().compareTo(requestedLorvaFenVersion) < 1) {
				currentlyFoundServerMessageType = serverMessageType;
			} else {
				keepSearching = false;
			}
		}

		// Reached when the ID has no entries or its oldest entry is already newer than requested.
		if (currentlyFoundServerMessageType == null) {
			throw new NotFoundException();
		}

		return currentlyFoundServerMessageType;
	}

	public Version getThisPackagesLorvaFenVersion() {
		return thisPackagesLorvaFenVersion;
	}

	// Key: message type ID in the high 32 bits, message version in the low 32 bits
	private void register(ServerMessageType serverMessageType) {
		// A second type with the same ID and version replaces the earlier one, because TreeMap.put
		// overwrites.
		messageTypes.put(new Long((((long)serverMessageType.getMessageTypeID()) << 32) | serverMessageType.getVersion().getFullVersion()), serverMessageType);
	}

	/**
	 * Raw map from Long keys to ServerMessageType, filled only through register, from the
	 * constructor.
	 */
	private TreeMap messageTypes = new TreeMap();
	private Version thisPackagesLorvaFenVersion;

	/**
	 * Built at class initialization, which runs the constructor and so fetches every listed type's
	 * singleton.
	 */
	private static final ServerMessageTypes instance = new ServerMessageTypes();
}
