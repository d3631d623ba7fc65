/*
 * Carries the five values that SpaceCalcMessageTypeV1_0.message copies into a new message. The
 * user and signature data are not part of it; that method takes them as separate arguments. Each
 * value is set once by the constructor and after that only read.
 */
package be.LORVAFEN.messages;

public class SpaceCalcParams extends MessageParams {

  public SpaceCalcParams(String entryTypeText, int entrySize, long entryCount, int pageSize, int gapCount) {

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
