/*
 * Holds the data shared by every start-transaction message version: user ID, authentication flag,
 * algorithm name, signature, three transaction flags and a snapshot isolation mode. All are set
 * once in the constructor and exposed through final getters. Subclasses for older formats pass
 * false or OFF for the fields those formats lack.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.SnapShotIsolationMode;

public abstract class StartTransactionMessage extends ServerInputMessage {

  /**
   * @protected
   */
  StartTransactionMessage(StartTransactionMessageType msgType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, boolean readOnlyTransaction, boolean autoCommit, boolean captureDDL, SnapShotIsolationMode snapShotIsolationMode) {
    super(msgType);
    this.userID = userID;
    this.userAuthenticatedByClient = userAuthenticatedByClient;
    this.userAuthenticationAlgorithm = userAuthenticationAlgorithm;
    this.signature = signature;
    this.readOnlyTransaction = readOnlyTransaction;
    this.autoCommit = autoCommit;
    this.captureDDL = captureDDL;
    // Snapshot isolation is kept only for read-only transactions. With readOnly false and mode ON,
    // OFF is stored; with readOnly true and mode ON, ON is kept.
    this.snapShotIsolationMode = (readOnlyTransaction)? snapShotIsolationMode: SnapShotIsolationMode.OFF;
  }

  /**
   * @basic
   */
  public final byte[] getSignature() {
    // Returns the stored array itself, so a caller's changes to it show in the message.
    return signature;
  }
  private byte[] signature;

  /**
   * @basic
   */
  public final String getUserAuthenticationAlgorithm() {
    return userAuthenticationAlgorithm;
  }
  private String userAuthenticationAlgorithm;

  /**
   * @basic
   */
  public final String getUserID() {
    return userID;
  }

  private String userID;

  /**
   * @basic
   */
  public final boolean isAutoCommit() {
    return autoCommit;
  }
  private boolean autoCommit;

  /**
   * @basic
   */
  public final boolean isCaptureDDL() {
    return captureDDL;
  }
  private boolean captureDDL;

  /**
   * @basic
   */
  public final boolean isReadOnlyTransaction() {
    return readOnlyTransaction;
  }
  private boolean readOnlyTransaction;

  /**
   * @basic
   */
  public final boolean isUserAuthenticatedByClient() {
    return userAuthenticatedByClient;
  }
  private boolean userAuthenticatedByClient;

  /**
   * @basic
   */
  public final SnapShotIsolationMode getSnapShotIsolationMode() {
    return snapShotIsolationMode;
  }
  private SnapShotIsolationMode snapShotIsolationMode;
}
