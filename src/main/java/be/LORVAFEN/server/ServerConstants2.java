/*
 * Declares an empty final class with no fields or methods.
 */
package be.LORVAFEN.server;

final class ServerConstants2
{
}
