/*
 * Version 1.0 authentication-OK message, holding nothing beyond its type.
 */
package be.LORVAFEN.messages;

final class AuthenticationOKMessageV1_0 extends AuthenticationOKMessage {
	AuthenticationOKMessageV1_0(AuthenticationOKMessageTypeV1_0 messageType) {
		super(messageType);
	}
}
