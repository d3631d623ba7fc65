package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class LorvaFenErrorMessageType extends ErrorMessageType {

  public static final int  MESSAGETYPEID = 1497858657;

  /**
   * Creates a new object.
   */
  LorvaFenErrorMessageType(Version version, Version minimumThatSupportsThisType) {
    super(MESSAGETYPEID, version, minimumThatSupportsThisType);
  }

  /**
   * Creates a new, non-fatal LorvaFenErrorMessage for this protocol.
   * @return the newly created message
   */
  public final LorvaFenErrorMessage message(long number, String text) {
    // Callers that need a fatal error must call the three-argument form. Not every protocol
    // version keeps the flag.
    return message(number, text, false);
  }

  /**
   * Creates a new LorvaFenErrorMessage for this protocol.
   * @param fatal whether the error is fatal
   * @return the newly created message
   */
  public abstract LorvaFenErrorMessage message(long number, String text, boolean fatal);
}
