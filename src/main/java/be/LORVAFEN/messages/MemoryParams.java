/*
 * Holds no values; the memory V1_0 type ignores its parameters entirely.
 */
package be.LORVAFEN.messages;

public class MemoryParams extends MessageParams {
}
