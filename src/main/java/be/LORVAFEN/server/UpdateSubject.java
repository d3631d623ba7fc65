/*
 * Two constants, CATALOG and DATA, that tell apart the subject of an update.
 */
package be.LORVAFEN.server;

enum UpdateSubject
{
    CATALOG, DATA;
}
