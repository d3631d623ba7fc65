/*
 * Ties each message to the V1_0 type singleton, with the fatal flag fixed to false.
 */
package be.LORVAFEN.messages;

final class LorvaFenErrorMessageV1_0 extends LorvaFenErrorMessage {

  LorvaFenErrorMessageV1_0(long number, String text) {
    super(LorvaFenErrorMessageTypeV1_0.getInstance(), number, text, false);
  }
}
