/*
 * Ties each message to the V1_1 type singleton and passes the fatal flag through unchanged.
 */
package be.LORVAFEN.messages;

final class LorvaFenErrorMessageV1_1 extends LorvaFenErrorMessage {

  LorvaFenErrorMessageV1_1(long number, String text, boolean fatal) {
    super(LorvaFenErrorMessageTypeV1_1.getInstance(), number, text, fatal);
  }
}
