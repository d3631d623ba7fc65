/*
 * Two int constants, visible unqualified in every class implementing this interface.
 */
package be.LORVAFEN.server;

interface ServerConstants {

    int RELVARID = 4;

    int maxPages = 20;

}
