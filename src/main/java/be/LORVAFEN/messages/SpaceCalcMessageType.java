/*
 * Fixes the type id passed to the superclass, so every subclass shares it and supplies only its
 * version pair.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class SpaceCalcMessageType extends ExecuteCompiledMonitorCommandMessageType {

  public static final int MESSAGETYPEID = 1504504860;

  /**
   * @protected
   */
  SpaceCalcMessageType(Version version, Version minimumThatSupportsThisType) {
    super(MESSAGETYPEID, version, minimumThatSupportsThisType);
  }
}
