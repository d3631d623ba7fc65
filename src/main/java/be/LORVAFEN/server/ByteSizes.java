/*
 * Fixed byte widths: four for int, eight for long, four for pointers.
 */
package be.LORVAFEN.server;

interface ByteSizes
{
    final int INT_SIZE = 4;
 
    final int LONG_SIZE = 8;

    final int POINTER_SIZE = 4;
}
