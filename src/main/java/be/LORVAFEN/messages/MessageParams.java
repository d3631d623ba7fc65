/*
 * Common base for the per-message parameter holders that each message type casts to its own kind.
 */
package be.LORVAFEN.messages;

public abstract class MessageParams {
}
