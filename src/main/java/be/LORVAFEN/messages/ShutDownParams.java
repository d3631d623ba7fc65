/*
 * Declares no members, so all its state and behavior come from MessageParams.
 */
package be.LORVAFEN.messages;

public class ShutDownParams extends MessageParams {
}
