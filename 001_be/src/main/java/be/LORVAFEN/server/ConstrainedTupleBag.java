/*
 * Marker interface joining the client tuple bag contract with server Table.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.TupleBag;

interface ConstrainedTupleBag extends TupleBag, Table
{	
}
