package be.LORVAFEN.messages;

/**
 * Asks the server to start a transaction nested in the current one.
 */
public abstract class StartSubTransactionMessage extends ServerInputMessage {

  /**
   * Package-private. This class never changes either flag after construction.
   */
  StartSubTransactionMessage(StartSubTransactionMessageType msgType, boolean readOnlyTransaction, boolean autoCommit) {
    super(msgType);
    this.readOnlyTransaction = readOnlyTransaction;
    this.autoCommit = autoCommit;
  }

  /**
   * @basic
   */
  public final boolean isAutoCommit() {
    return autoCommit;
  }
  /**
   * Fixed at construction.
   */
  private boolean autoCommit;

  /**
   * @basic
   */
  public final boolean isReadOnlyTransaction() {
    return readOnlyTransaction;
  }
  private boolean readOnlyTransaction;
}
