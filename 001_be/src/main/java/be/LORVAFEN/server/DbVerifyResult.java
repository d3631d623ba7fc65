package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableTreeMap;
import be.LORVAFEN.util.MyMessageFormat;

/**
 * The result of a database verification: two counts, and the entries found
 * in only one of the two maps.
 */
class DbVerifyResult implements ServerMarker {
  final DbVerifier owner;

  private long leftCount, rightCount;

  private IntersectableTreeMap leftMap;

  private IntersectableTreeMap rightMap;

  /**
   * The counts are stored as given and are not derived from the map sizes.
   */
  DbVerifyResult(
      DbVerifier owner,
      IntersectableTreeMap leftMap,
      IntersectableTreeMap rightMap,
      long leftCount,
      long rightCount
  ) {
    this.owner = owner; this.leftMap = leftMap; this.rightMap = rightMap;
    this.leftCount = leftCount; this.rightCount = rightCount;
  }

  @Override
  public String toString() {
    // Report: header, both counts, then the left entries whose keys are absent from the right map,
    // and the right entries whose keys are absent from the left.
    return Messages.getString("DBVERIFY.0") + //$NON-NLS-1$
      MyMessageFormat.format(Messages.getString("DBVERIFY.1"), new Long[] {
        new Long(leftCount) }) +  //$NON-NLS-1$
      MyMessageFormat.format(Messages.getString("DBVERIFY.2"), new Long[] {
        new Long(rightCount) }) + //$NON-NLS-1$
      MyMessageFormat.format(Messages.getString("DBVERIFY.3"), //$NON-NLS-1$
        new Object[] { leftMap.minus(rightMap.keySet()) }) + //$NON-NLS-1$
      MyMessageFormat.format(Messages.getString("DBVERIFY.4"), new Object[] { //$NON-NLS-1$
        rightMap.minus(leftMap.keySet()) }); //$NON-NLS-1$
  }
}
