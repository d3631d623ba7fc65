package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class StartSubTransactionMessageType extends ServerInputMessageType {

  public static final int MESSAGETYPEID = 1344375413;

  /**
   * Creates a new object.
   */
  StartSubTransactionMessageType(Version version, Version minimumThatSupportsThisType) {
    super(MESSAGETYPEID, version, minimumThatSupportsThisType);
  }

  /**
   * Creates a new StartSubTransactionMessage for this protocol.
   */
  public abstract StartSubTransactionMessage message(boolean readOnlyTransaction, boolean autoCommit);
}
