/*
 * Declares a single call that returns an estimated page count as a long.
 */
package be.LORVAFEN.server;

interface SizeProvider {
    long estimatePages();
}
