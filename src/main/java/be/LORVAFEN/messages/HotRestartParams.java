/*
 * Empty parameter holder for hot restart; HotRestartMessageTypeV1_0 never reads its params.
 */
package be.LORVAFEN.messages;

public class HotRestartParams extends MessageParams {
}
