/*
 * Holds no values; the luws V1_0 type ignores its parameters entirely.
 */
package be.LORVAFEN.messages;

public class LuwsParams extends MessageParams {
}
