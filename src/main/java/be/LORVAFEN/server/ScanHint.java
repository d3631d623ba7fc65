/*
 * Empty interface with no members, so implementing it adds only a type tag.
 */
package be.LORVAFEN.server;

interface ScanHint {
}
