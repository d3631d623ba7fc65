/*
 * Holds five values on top of the user, authentication and signature data that the superclass
 * keeps. All five are set once in the constructor and read back through final getters. No setters
 * exist, so a message keeps the values it was built with.
 */
package be.LORVAFEN.messages;

public abstract class SpaceCalcMessage extends ExecuteCompiledMonitorCommandMessage {

  /**
   * @protected
   */
  SpaceCalcMessage(SpaceCalcMessageType msgType,
                                String userID,
                                boolean userAuthenticatedByClient,
                                String userAuthenticationAlgorithm,
                                byte[] signature,
                                String entryTypeText,
                                int entrySize,
                                long entryCount,
                                int pageSize,
                                int gapCount) {
    // The superclass receives the type and authentication data; the five values below are stored
    // only in this class.
    super(msgType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
    this.entryTypeText = entryTypeText;
    this.entrySize = entrySize;
    this.entryCount = entryCount;
    this.pageSize = pageSize;
    this.gapCount = gapCount;
  }

  /**
   * @basic
   */
  public final long getEntryCount() {
    return entryCount;
  }
  /**
   * Held as a long, while the other four values are ints or text.
   */
  private long entryCount;

  /**
   * @basic
   */
  public final int getEntrySize() {
    return entrySize;
  }
  private int entrySize;

  /**
   * @basic
   */
  public final String getEntryTypeText() {
    return entryTypeText;
  }
  private String entryTypeText;

  /**
   * @basic
   */
  public final int getGapCount() {
    return gapCount;
  }
  private int gapCount;

  /**
   * @basic
   */
  public final int getPageSize() {
    return pageSize;
  }
  private int pageSize;
}
