/*
 * Declares no members, so implementing it obliges a class to nothing.
 */
package be.LORVAFEN.server;

interface ServerListener {
}
