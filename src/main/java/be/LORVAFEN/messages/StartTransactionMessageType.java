package be.LORVAFEN.messages;

import be.LORVAFEN.util.DDLCapture;
import be.LORVAFEN.util.SnapShotIsolationMode;
import be.LORVAFEN.util.Version;

/**
 * Every start-transaction version shares this type id. Each version subclass refuses the options
 * its wire format cannot carry.
 */
public abstract class StartTransactionMessageType extends ServerInputMessageType {

  /**
   * Shared by every start-transaction version. Lookups choose among them by supported LorvaFen
   * version.
   */
  public static final int MESSAGETYPEID = 1512147573;	// = 0x5A218A75

  StartTransactionMessageType(Version version, Version minimumThatSupportsThisType) {
    super(MESSAGETYPEID, version, minimumThatSupportsThisType);
  }

  /**
   * Creates a new StartTransactionMessage for this protocol.
   */
  public abstract StartTransactionMessage message(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, boolean readOnlyTransaction, boolean autoCommit, DDLCapture ddlCapture, SnapShotIsolationMode snapShotIsolationMode);
}
